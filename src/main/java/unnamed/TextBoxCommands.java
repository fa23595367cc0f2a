/*
 * Shared editor commands of type SCREEN. Their priorities rise from 3 to 6, which orders them as
 * paste, convert, revert and tools.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The extra commands of a text editor.
 */
public final class TextBoxCommands {
	public static final Command paste = new Command(Texts.get(610), Command.SCREEN, 3);
	public static final Command convert = new Command(Texts.get(611), Command.SCREEN, 4);
	public static final Command revert = new Command(Texts.get(612), Command.SCREEN, 5);
	public static final Command tools = new Command(Texts.get(613), Command.SCREEN, 6);
}
