package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/**
 * Asks for the password of option 38 before a protected screen opens. The right password shows
 * the screen; a wrong one or Cancel goes back to the screen that was shown before.
 */
public final class PasswordPrompt implements CommandListener {
	private final Displayable protectedScreen;
	private final Object previous;
	private final TextBox box;

	public PasswordPrompt(Jimm midlet, Displayable protectedScreen) {
		this.protectedScreen = protectedScreen;
		this.previous = Jimm.getCurrentScreen();
		box = new TextBox(Texts.get(268), "", 20, TextField.PASSWORD);
		box.addCommand(Screens.okCommand);
		box.addCommand(Screens.cancelCommand);
		box.setCommandListener(this);
	}

	public final void show(boolean exitOnFail) {
		Jimm.show(box);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == Screens.okCommand && box.getString().equals(Options.getString(38))) {
			Jimm.show(protectedScreen);
		} else {
			Jimm.show(previous);
		}
	}
}
