package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import jimm.Jimm;

/**
 * Lists the titles of the targets as checkboxes in the given group. OK returns to the screen
 * shown before and hands the command to the listener; Back only returns.
 */
public final class SelectDialog extends Form implements CommandListener {
	private final CommandListener listener;
	private final Command okCommand;
	private Object previous;

	public SelectDialog(CommandListener listener, Command okCommand, Vector targets, OptionChoice group) {
		super(null);
		this.listener = listener;
		this.okCommand = okCommand;
		group.deleteAll();
		for (int i = 0; i < targets.size(); i++) {
			group.append(((Settings) targets.elementAt(i)).title, null);
		}
		append(group);
		addCommand(okCommand);
		addCommand(Screens.cancelCommand);
		setCommandListener(this);
	}

	/** Shows the dialog on the program's display. */
	public final void show(Display display) {
		previous = Jimm.getCurrentScreen();
		Jimm.show(this);
	}

	public void commandAction(Command c, Displayable d) {
		Jimm.show(previous);
		if (c == okCommand) {
			listener.commandAction(c, this);
		}
	}
}
