/*
 * Edits an eight-bit flag byte of a Settings object through a multiple-choice list on an ItemForm,
 * which the constructor builds and shows at once. The constructor unpacks the byte into checkbox
 * states. Every command first repacks the checkboxes into a byte. Back stores that byte in the
 * edited settings and saves. Save opens a selection dialog over items from the settings store, and
 * ok copies the byte to each chosen item and saves. Cancel leaves without storing anything. The ok
 * branch reads targets, which only the save branch fills, so ok depends on save having run first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

public final class FlagsOptionsScreen implements CommandListener {
	private final Command saveCommand;
	private final OptionChoice flagsGroup;
	private final OptionChoice targetsGroup;
	private Vector targets;
	private Settings settings;

	public FlagsOptionsScreen(Settings settings) {
		this.saveCommand = new Command(Texts.getForm(8, 1), Command.SCREEN, 1);
		this.flagsGroup = new OptionChoice(null, Choice.MULTIPLE);
		this.targetsGroup = new OptionChoice(null, Choice.MULTIPLE);
		this.settings = settings;
		byte flags = settings.flags;
		this.flagsGroup.append(Texts.get(1), null);
		this.flagsGroup.append(Texts.get(7), null);
		this.flagsGroup.append(Texts.get(4), null);
		this.flagsGroup.append(Texts.get(3), null);
		this.flagsGroup.append(Texts.get(6), null);
		this.flagsGroup.append(Texts.get(0), null);
		this.flagsGroup.append(Texts.get(5), null);
		this.flagsGroup.append(Texts.get(2), null);
		// Checkbox i starts ticked when bit i of the stored byte is set. The labels above are
		// appended in bit order, not in text-index order.
		this.flagsGroup.setSelectedFlags(toFlags(flags));
		ItemForm form;
		(form = new ItemForm(this.settings.title, Screens.cancelCommand)).addMenuCommand(OptionsForm.backCommand);
		form.addMenuCommand(this.saveCommand);
		form.appendItem(this.flagsGroup);
		form.setCommandListener(this);
		Jimm.show(form);
	}

	// Bit i of the byte maps to checkbox i
	private static boolean[] toFlags(byte flags) {
		boolean[] selected = new boolean[8];
		for (int i = 0; i < 8; ++i) {
			// For example, flags 5 (binary 101) ticks checkboxes 0 and 2. A negative byte such as
			// -128 ticks only checkbox 7, because the bits that sign extension adds above bit 7
			// are never tested.
			selected[i] = (flags & 1 << i) != 0;
		}
		return selected;
	}

	public final void commandAction(Command command, Displayable displayable) {
		boolean[] selected = new boolean[8];
		this.flagsGroup.getSelectedFlags(selected);
		byte flags = 0;

		for (int i = 0; i < selected.length; ++i) {
			// The compound |= narrows the result back to byte. Ticking only checkbox 7 gives 128,
			// which is stored as -128, and toFlags reads that back as bit 7 alone.
			flags |= (selected[i] ? 1 : 0) << i;
		}

		if (command == OptionsForm.backCommand) {
			this.settings.flags = flags;
			Screens.resetState();
			Screens.returnTo(Jimm.getCurrentScreen());
			this.settings.store.save();
		} else if (command == this.saveCommand) {
			this.targets = this.settings.store.getItems(2);
			(new SelectDialog(this, Screens.okCommand, this.targets, this.targetsGroup)).show(Jimm.getDisplay());
		} else if (command == Screens.okCommand) {
			// Choice index i is used directly as an index into targets, so the dialog's choices
			// must line up with the vector from getItems.
			for (int i = this.targetsGroup.size() - 1; i >= 0; --i) {
				if (this.targetsGroup.isSelected(i)) {
					((Settings) this.targets.elementAt(i)).flags = flags;
				}
			}

			this.settings.store.save();
			((BaseScreen) Jimm.getCurrentScreen()).refresh();
		} else if (command == Screens.cancelCommand) {
			Screens.resetState();
			Screens.returnTo(Jimm.getCurrentScreen());
		}
	}
}
