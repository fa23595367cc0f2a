/*
 * Exercises the shared screens through simulated keys: PopupMenu navigation, slide transitions,
 * the soft-key swap, ItemForm groups, the text-box editor commands and the form menu.
 * Options.reload after each test drops unsaved option flags; holder reaches the LCDUI item behind
 * the selected form line through its ItemHolder data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jimm.Jimm;

public class UiTest {
	@Before
	public void start() throws Exception {
		App.start();
	}

	@After
	public void restore() {
		Options.reload();
	}

	private static ItemHolder holder(ItemForm form) {
		return (ItemHolder) form.getSelected().data;
	}

	@Test
	public void menuKeysMoveSelectCopyAndClose() throws Exception {
		App.key(App.LEFT_SOFT);
		PopupMenu menu = (PopupMenu) App.current();
		// UP from the first entry wraps to index 4 and DOWN wraps back; digits 7 and 9 jump to the
		// last entry, 1 and 3 to the first.
		App.key(App.UP);
		assertEquals(4, menu.getSelected());
		App.key(App.DOWN);
		assertEquals(0, menu.getSelected());
		App.key(App.digit(7));
		assertEquals(4, menu.getSelected());
		App.key(App.digit(1));
		assertEquals(0, menu.getSelected());
		App.key(App.digit(9));
		assertEquals(4, menu.getSelected());
		App.key(App.digit(3));
		assertEquals(0, menu.getSelected());
		App.key(App.DOWN);
		// '*' copies the selected entry's label to the clipboard; LEFT closes the menu.
		App.key('*');
		assertEquals("273", Screens.getClipboardText(false));
		App.key(App.LEFT);
		assertSame(Jimm.getMainView(), App.current());
		App.key(App.LEFT_SOFT);
		App.keys(App.DOWN, 2);
		App.key(App.RIGHT);
		assertTrue(App.current() instanceof StatsScreen);
	}

	@Test
	public void menuSlidesInAndOutWithOption179() throws Exception {
		Options.setBoolean(179, true);
		App.key(App.LEFT_SOFT);
		// With option 179 set, opening and closing the menu pass through a SlideTransition first.
		assertTrue(App.current() instanceof SlideTransition);
		assertTrue(App.waitFor(() -> App.current() instanceof PopupMenu));
		App.key(App.LEFT);
		assertTrue(App.current() instanceof SlideTransition);
		assertTrue(App.waitFor(() -> App.current() == Jimm.getMainView()));

		// A command that shows its own screen after closing the menu stays on top after the slide.
		Options.setBoolean(179, false);
		// The form opens with 179 off so no slide runs; the first menu entry then shows its own
		// PopupMenu, which must still be current after the slide rather than the form.
		App.section(0);
		ItemForm form = (ItemForm) App.current();
		Options.setBoolean(179, true);
		App.key(App.LEFT_SOFT);
		assertTrue(App.waitFor(() -> App.current() instanceof PopupMenu));
		App.key(App.FIRE);
		Thread.sleep(400);
		assertTrue(App.current() instanceof PopupMenu);
		assertNotSame(form, App.current());
	}

	@Test
	public void softKeysSwapWithOption183() throws Exception {
		Options.setBoolean(183, true);
		App.key(App.LEFT_SOFT);
		assertSame(Screens.cancelCommand, ((PopupMenu) App.current()).leftCommand);
		App.key(App.LEFT);
		assertTrue(App.waitFor(() -> Jimm.getMainView().commandsSwapped));
		App.key(App.RIGHT_SOFT);
		assertTrue(App.current() instanceof PopupMenu);
	}

	@Test
	public void formGroupsGaugesAndKeys() throws Exception {
		App.section(9);
		ItemForm form = (ItemForm) App.current();
		// A gauge moves with left and right inside its range.
		App.select(form, "304");
		App.key(App.DOWN);
		Gauge gauge = (Gauge) holder(form).item;
		App.keys(App.RIGHT, 7);
		assertEquals(10, gauge.getValue());
		App.key(App.LEFT);
		assertEquals(9, gauge.getValue());
		// Left and right cycle a collapsed exclusive group with wrap-around.
		App.select(form, "241");
		ChoiceGroup group = (ChoiceGroup) holder(form).item;
		// LEFT gives 2 and RIGHT then 0, so RIGHT wraps from the last of three choices to the
		// first.
		App.key(App.LEFT);
		assertEquals(2, group.getSelectedIndex());
		App.key(App.RIGHT);
		assertEquals(0, group.getSelectedIndex());
		// FIRE expands a header; choosing an option keeps one choice; '0' collapses every group.
		App.key(App.FIRE);
		// The expanded header is checked; two DOWNs reach the second option, index 1.
		assertTrue(form.getSelected().isChecked());
		App.keys(App.DOWN, 2);
		App.key(App.FIRE);
		assertEquals(1, group.getSelectedIndex());
		assertFalse(group.isSelected(0));
		// The collapsed header shows the selected option's label in brackets, 324 for index 1.
		App.key('0');
		assertEquals("241 [324]", App.text(form));
		assertFalse(form.getSelected().isChecked());
		// Checkboxes of a multiple group toggle.
		App.select(form, "[ ]190");
		App.key(App.FIRE);
		assertEquals("[x]190", App.text(form));
		// '*' on a line opens an InfoPopup, and FIRE closes it back to the form.
		App.key('*');
		assertTrue(App.current() instanceof InfoPopup);
		App.key(App.FIRE);
		assertSame(form, App.current());
	}

	@Test
	public void textFieldEditorOkBackPasteAndConvert() throws Exception {
		Options.setInt(83, 1);
		App.section(2);
		ItemForm form = (ItemForm) App.current();
		App.select(form, "316");
		App.key(App.DOWN);
		App.type(form, "abc");
		assertEquals(" [***]", App.text(form));
		App.select(form, "212");
		App.key(App.DOWN);
		App.key(App.FIRE);
		TextBox box = (TextBox) App.current();
		Screens.copyText("hy\n\n");
		form.commandAction(TextBoxCommands.paste, box);
		assertEquals("hy", box.getString());
		form.commandAction(TextBoxCommands.convert, box);
		assertEquals("\u0445\u044b", box.getString());
		form.commandAction(TextBoxCommands.revert, box);
		assertEquals("hy", box.getString());
		Screens.copyText("");
		// With the clipboard empty, the first tools entry copies the box text into it and the box
		// stays shown.
		form.commandAction(TextBoxCommands.tools, box);
		App.command(javax.microedition.lcdui.List.SELECT_COMMAND);
		assertEquals("hy", Screens.getClipboardText(false));
		assertSame(box, App.current());
		// Cancel returns to the form without storing, so the field stays empty.
		form.commandAction(Screens.cancelCommand, box);
		assertSame(form, App.current());
		assertEquals(" []", App.text(form));
	}

	@Test
	public void formMenuIsSortedByPriorityAndRunsTheChoice() throws Exception {
		App.section(0);
		ItemForm form = (ItemForm) App.current();
		App.key(App.LEFT_SOFT);
		PopupMenu menu = (PopupMenu) App.current();
		// The form menu opens on the entry labelled 8; its second entry keeps the form shown with
		// two lines whose data is ---.
		assertEquals("8", menu.getSelectedLabel());
		App.key(App.DOWN);
		App.key(App.FIRE);
		assertSame(form, App.current());
		assertEquals(2, accountsless(form));
	}

	private static int accountsless(ItemForm form) {
		int n = 0;
		for (int i = 0; i < form.itemCount(); i++) {
			if ("---".equals(form.getItemAt(i).data)) {
				n++;
			}
		}
		return n;
	}
}
