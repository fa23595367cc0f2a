/*
 * Drives the option sections through App's simulated keys and checks what each action leaves in
 * Options, Accounts and the main view. Options.reload runs after each test, so unsaved values are
 * dropped; a test that saves a changed value writes the old one back before it ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jimm.Jimm;

public class OptionsTest {
	@Before
	public void start() throws Exception {
		App.start();
	}

	@After
	public void restore() {
		Options.reload();
	}

	@Test
	public void everySectionOpensAndBackReturnsToTheMenu() throws Exception {
		System.setProperty("video.snapshot.encodings", "encoding=jpeg&width=160&height=120 encoding=png");
		Options.setInt(83, 1);
		// Sections 8, 14 and 16 are left out; each listed one must open as an ItemForm.
		int[] sections = { 0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 15, 17 };
		for (int i = 0; i < sections.length; i++) {
			App.section(sections[i]);
			assertTrue("section " + sections[i], App.current() instanceof ItemForm);
			ItemForm form = (ItemForm) App.current();
			// Leaving differs by section: 0 takes LEFT_SOFT then FIRE, 17 takes RIGHT_SOFT, the
			// rest LEFT_SOFT; each must end on a PopupMenu rather than the form.
			if (sections[i] == 0) {
				App.key(App.LEFT_SOFT);
				App.key(App.FIRE);
			} else if (sections[i] == 17) {
				App.key(App.RIGHT_SOFT);
			} else {
				App.key(App.LEFT_SOFT);
			}
			assertTrue("section " + sections[i] + " " + App.current(), App.current() instanceof PopupMenu);
			assertFalse(form == App.current());
		}
		Options.reload();
	}

	@Test
	public void backStoresATypedValueAndCancelDropsIt() throws Exception {
		App.section(1);
		ItemForm form = (ItemForm) App.current();
		App.select(form, "242");
		App.key(App.DOWN);
		App.type(form, "host.example");
		// RIGHT_SOFT leaves without storing, so option 1 stays localhost.
		App.key(App.RIGHT_SOFT);
		assertEquals("localhost", Options.getString(1));

		App.section(1);
		form = (ItemForm) App.current();
		App.select(form, "242");
		App.key(App.DOWN);
		App.type(form, "127.0.0.1");
		// LEFT_SOFT stores the address and shows a menu whose selected type is 1; the reload
		// proves it was saved.
		App.key(App.LEFT_SOFT);
		assertEquals(1, ((PopupMenu) App.current()).getSelectedType());
		Options.reload();
		assertEquals("127.0.0.1", Options.getString(1));
		Options.setString(1, "localhost");
		Options.save();
	}

	@Test
	public void accountsAreRemovedAddedAndChosen() throws Exception {
		Options.setString(0, "111\t222");
		Options.setString(225, "p\tq");
		Options.setInt(86, 0);
		Options.saveAccounts();
		Accounts.reload();
		Jimm.getMainView().updateStatus();
		// Add, then Remove while the new entry is blank: only 222 is offered.
		App.section(0);
		App.key(App.LEFT_SOFT);
		App.key(App.DOWN);
		App.key(App.FIRE);
		App.key(App.LEFT_SOFT);
		App.keys(App.DOWN, 2);
		App.key(App.FIRE);
		App.key(App.DOWN);
		// DOWN lands on value 0 in the removal list, so FIRE removes 222 and 111 remains.
		assertEquals(0, ((ListScreen) App.current()).getSelectedValue());
		App.key(App.FIRE);
		ItemForm form = (ItemForm) App.current();
		App.key(App.LEFT_SOFT);
		App.key(App.FIRE);
		assertEquals("111", Options.getString(0));
		assertEquals(1, Accounts.count());

		App.section(0);
		form = (ItemForm) App.current();
		App.key(App.LEFT_SOFT);
		App.key(App.DOWN);
		App.key(App.FIRE);
		App.select(form, "298-2");
		App.key(App.DOWN);
		App.type(form, "333");
		// RIGHT on the choice under 327 picks the added account, so option 86 becomes 1 and the
		// main view selects it.
		App.select(form, "327");
		App.key(App.RIGHT);
		App.key(App.LEFT_SOFT);
		App.key(App.FIRE);
		assertEquals("111\t333", Options.getString(0));
		assertEquals(1, Options.getInt(86));
		assertEquals("333", Accounts.get(1).getProtocol().getUin());
		assertEquals(1, Jimm.getMainView().getSelectedValue());
	}

	@Test
	public void timeZoneKeepsTheShownHour() throws Exception {
		int hour = TimeUtil.toFields(TimeUtil.now())[2];
		App.section(11);
		ItemForm form = (ItemForm) App.current();
		// RIGHT on 336 sets option 87 to 1; option 90 must become -1 so the hour from TimeUtil
		// stays the same.
		App.select(form, "336");
		App.key(App.RIGHT);
		App.key(App.LEFT_SOFT);
		assertEquals(1, Options.getInt(87));
		assertEquals(-1, Options.getInt(90));
		assertEquals(hour, TimeUtil.toFields(TimeUtil.now())[2]);
	}

	@Test
	public void passwordGuardsItsSection() throws Exception {
		App.section(12);
		ItemForm form = (ItemForm) App.current();
		// Both fields take the same password before LEFT_SOFT stores it in option 38.
		App.select(form, "268");
		App.key(App.DOWN);
		App.type(form, "pw");
		App.select(form, "379");
		App.key(App.DOWN);
		App.type(form, "pw");
		App.key(App.LEFT_SOFT);
		assertEquals("pw", Options.getString(38));

		// With a password set, section 12 first shows a TextBox: a wrong entry returns to a
		// PopupMenu, the right one opens the form.
		App.section(12);
		((javax.microedition.lcdui.TextBox) App.current()).setString("nope");
		App.command(Screens.okCommand);
		assertTrue(App.current() instanceof PopupMenu);
		App.section(12);
		((javax.microedition.lcdui.TextBox) App.current()).setString("pw");
		App.command(Screens.okCommand);
		assertTrue(App.current() instanceof ItemForm);
		Options.setString(38, "");
		Options.save();
	}

	@Test
	public void viewOptionsApplyToMenusAtOnce() throws Exception {
		App.section(4);
		ItemForm form = (ItemForm) App.current();
		App.select(form, "273");
		App.key(App.FIRE);
		App.select(form, "[ ]377");
		App.key(App.FIRE);
		App.select(form, "[ ]199");
		App.key(App.FIRE);
		App.key(App.LEFT_SOFT);
		assertTrue(Options.getBoolean(183));
		PopupMenu options = (PopupMenu) App.current();
		// Option 183 swaps the soft keys at once: Cancel is already the left command here and on
		// the main menu below.
		assertSame(Screens.cancelCommand, options.leftCommand);
		Jimm.show(Jimm.getMainView());
		App.run(() -> { });
		App.key(App.RIGHT_SOFT);
		assertSame(Screens.cancelCommand, ((PopupMenu) App.current()).leftCommand);
		Options.setBoolean(183, false);
		Options.setBoolean(191, false);
		Options.save();
	}
}
