/*
 * Opens an implicit list of two tools over an editor. Choosing a row acts on the source or target
 * box, and any command, Cancel included, then returns to the target.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import jimm.Jimm;

/**
 * The tools of a text editor: copy the source's text to the clipboard, or clear the target.
 */
public final class TextBoxHelper {
	public static void showTools(final TextBox source, final TextBox target) {
		final List tools = new List(Texts.get(613), Choice.IMPLICIT);
		tools.append(Texts.get(614), null);
		tools.append(Texts.get(615), null);
		tools.addCommand(Screens.cancelCommand);
		tools.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				// An IMPLICIT list reports a row choice as List.SELECT_COMMAND, so row 0 copies
				// and any other row clears, while Cancel does neither.
				if (c == List.SELECT_COMMAND) {
					if (tools.getSelectedIndex() == 0) {
						Screens.copyText(source.getString());
					} else {
						target.setString("");
					}
				}
				Jimm.show(target);
			}
		});
		Jimm.show(tools);
	}
}
