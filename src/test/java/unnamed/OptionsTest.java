package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class OptionsTest {
	@Before
	public void start() throws Exception {
		App.start();
	}

	@Test
	public void everySectionOpensAndBackReturnsToTheMenu() throws Exception {
		System.setProperty("video.snapshot.encodings", "encoding=jpeg&width=160&height=120 encoding=png");
		Options.setInt(83, 1);
		int[] sections = { 0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 15, 17 };
		for (int i = 0; i < sections.length; i++) {
			App.section(sections[i]);
			assertTrue("section " + sections[i], App.current() instanceof ItemForm);
			ItemForm form = (ItemForm) App.current();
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
		App.key(App.RIGHT_SOFT);
		assertEquals("localhost", Options.getString(1));

		App.section(1);
		form = (ItemForm) App.current();
		App.select(form, "242");
		App.key(App.DOWN);
		App.type(form, "127.0.0.1");
		App.key(App.LEFT_SOFT);
		Options.reload();
		assertEquals("127.0.0.1", Options.getString(1));
		Options.setString(1, "localhost");
		Options.save();
	}
}
