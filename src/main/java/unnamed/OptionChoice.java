package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

/**
 * A choice group that keeps its type readable.
 */
public class OptionChoice extends ChoiceGroup {
	public final int type;

	public OptionChoice(String label, int type) {
		super(label, type);
		this.type = type;
	}
}
