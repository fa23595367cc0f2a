/*
 * Checks that App.start shows the main view first and that LEFT_SOFT there opens a PopupMenu whose
 * parent is that view.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jimm.Jimm;

public class StartTest {
	@Test
	public void startsOnTheMainViewAndOpensTheMainMenu() throws Exception {
		App.start();
		assertSame(Jimm.getMainView(), App.current());
		App.key(App.LEFT_SOFT);
		assertTrue(App.current() instanceof PopupMenu);
		assertSame(Jimm.getMainView(), ((PopupMenu) App.current()).getParent());
	}
}
