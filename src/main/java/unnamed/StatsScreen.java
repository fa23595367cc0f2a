/*
 * Shows traffic statistics as a list of labelled lines built from the shared Stats fields,
 * rebuilding it on each show and when traffic has grown enough. The reset command zeroes the
 * session counters, restarts the start time and rebuilds the list; the back command calls
 * Screens.exit.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class StatsScreen extends ListScreen implements CommandListener {
    private Command resetCommand;
    private Command exitCommand;

    /**
     * Minimum growth in whole kilobytes before a non-forced refresh rebuilds the list.
     */
    private byte threshold = 1;
    /**
     * Kilobyte count of Stats.totalBytes at the last rebuild, first taken when the screen is
     * built.
     */
    private int lastKb = Stats.totalBytes / 1024;


    public StatsScreen() {
        super(Texts.get(102), (byte) 0);
        resetCommand = new Command(Texts.get(564), Command.SCREEN, 2);
        exitCommand = new Command(Texts.get(56), Command.BACK, 1);

        setMode(0);
        setRoot(BaseScreen.getRootScreen());
        addCommand(resetCommand,1);
        addCommand(exitCommand,2);
        setCommandListener(this);
    }

    public final void onShow() {
        // Forced so the list is current before the base class shows it.
        refresh(true);
        
        super.onShow();
    }

    // Rebuilds the item list only when traffic grew by at least threshold KB, or when forced.
    public final void refresh(boolean force) {
        // Integer division: with lastKb 10 and totalBytes 11264, 11 - 10 = 1 meets threshold 1 and
        // the list is rebuilt.
        if (Stats.totalBytes / 1024 - lastKb >= threshold || force) {
            int w = super.getWidth();
            clear();

            addItem(new StringBuffer().append(Texts.get(562)).append(":\n").toString(), w, 1, -1)
                .addItem(new StringBuffer().append(Stats.getLabel(11)).append("\n").toString(), w, 0, -1)
                .addItem(new StringBuffer().append(Stats.getLabel(12)).append("\n").toString(), w, 0, -1)
                .addItem(new StringBuffer().append(Stats.getLabel(13)).append("\n").toString(), w, 0, -1)

                .addItem(Texts.get(563)+" ", w, 1, -1)
                .addItem(new StringBuffer().append(Stats.getLabel( 4)).append("\n").toString(), w, 1, -1)
                .addItem(new StringBuffer().append(Stats.getLabel(21)).append("\n").toString(), w, 0, -1)
                .addItem(new StringBuffer().append(Stats.getLabel(22)).append("\n").toString(), w, 0, -1)
                .addItem(new StringBuffer().append(Stats.getLabel(23)).append("\n").toString(), w, 0, -1);

            // Next non-forced refresh measures growth from this rebuild.
            lastKb = Stats.totalBytes / 1024;
            repaint();
        }
    }


    public final void commandAction(Command command, Displayable displayable) {
        if (command==resetCommand) {
            Stats.sessionReceived = 0;
            Stats.sessionSent  = 0;
            Stats.startTime.setTime((new Date()).getTime());
            // Any exception from Stats.reset is swallowed, so the list is still rebuilt.
            try {
                Stats.reset();
            } catch (Exception e) { }
            // Forced because totalBytes has not grown since the last rebuild.
            refresh(true);
            repaint();
        }
        if (command == exitCommand)
            Screens.exit();
    }
}
