/*
 * Drives the running program by keys. It checks that flags are stored only on the selected
 * account, that Back discards edits and that Save copies flags to accounts ticked in SelectDialog.
 * It also checks that traffic totals survive a save and load and are cleared by a reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Before;
import org.junit.Test;

import jimm.Jimm;

public class AccountScreensTest {
	@Before
	public void twoAccounts() throws Exception {
		App.start();
		// Two accounts come from tab-separated UIN and password options, then are reloaded so each
		// gets a protocol and settings.
		Options.setString(0, "111\t222");
		Options.setString(225, "p\tq");
		Options.saveAccounts();
		Accounts.reload();
		Jimm.getMainView().updateStatus();
	}

	private static Settings settings(int account) {
		return Accounts.get(account).getProtocol().getSettings();
	}

	@Test
	public void flagsAreStoredOnTheSelectedAccountAndGivenToCheckedOnes() throws Exception {
		settings(0).flags = 0;
		settings(1).flags = 0;
		// DOWN selects the second account, so the flags form opened next belongs to 222.
		App.key(App.DOWN);
		App.mainMenu(1);
		ItemForm form = (ItemForm) App.current();
		assertEquals("222", form.caption);
		App.key(App.FIRE);
		App.key(App.LEFT_SOFT);
		App.key(App.FIRE);
		assertSame(Jimm.getMainView(), App.current());
		assertEquals(1, settings(1).flags);
		assertEquals(0, settings(0).flags);

		// Back leaves without storing.
		App.mainMenu(1);
		App.keys(App.DOWN, 3);
		App.key(App.FIRE);
		App.key(App.RIGHT_SOFT);
		assertEquals(1, settings(1).flags);

		// Save hands the flags to the accounts checked in the dialog.
		App.mainMenu(1);
		form = (ItemForm) App.current();
		App.keys(App.DOWN, 3);
		App.key(App.FIRE);
		App.key(App.LEFT_SOFT);
		App.key(App.DOWN);
		App.key(App.FIRE);
		SelectDialog dialog = (SelectDialog) App.current();
		((ChoiceGroup) dialog.get(0)).setSelectedIndex(0, true);
		dialog.commandAction(Screens.okCommand, dialog);
		// Account 0, ticked in the dialog, now holds 9, bits 1 and 8, while account 1 keeps its
		// stored 1.
		assertEquals(9, settings(0).flags);
		assertEquals(1, settings(1).flags);
		assertSame(form, App.current());

		// The options' ICQ section shows the same bits.
		App.section(3);
		form = (ItemForm) App.current();
		App.select(form, "273");
		App.key(App.FIRE);
		App.key(App.DOWN);
		assertEquals("[x]Web Aware", App.text(form));
	}

	@Test
	public void trafficShowsTheFiguresAndResetClearsThem() throws Exception {
		Stats.addReceived(3000);
		Stats.save();
		// Zeroing the field before load proves that the 3000 came back from the record store.
		Stats.totalBytes = 0;
		Stats.load();
		// The stored total may already hold bytes from earlier, hence >=.
		assertTrue(Stats.totalBytes >= 3000);
		App.mainMenu(2);
		assertTrue(App.current() instanceof StatsScreen);
		App.key(App.LEFT_SOFT);
		// The reset clears the session figures as well as the stored totals.
		assertEquals(0, Stats.totalBytes);
		assertEquals(0, Stats.sessionReceived);
		Stats.addSent(10);
		// addSent only changes memory, so reloading shows that the store still holds the reset
		// zero.
		Stats.load();
		assertEquals(0, Stats.totalBytes);
	}
}
