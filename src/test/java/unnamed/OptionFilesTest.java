package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jimm.Jimm;

/**
 * Sections 8 (key map), 14 (colours), 6 (background and icons) and 17 (import and export) of the
 * options, driven by keys; files go through the emulator's file system in App.FILES.
 */
public class OptionFilesTest {
	private int[] colors;

	@Before
	public void start() throws Exception {
		App.start();
		colors = BaseScreen.getColors();
	}

	@After
	public void restore() {
		Options.setBoolean(154, false);
		Options.setString(14, "");
		Options.setString(34, "none");
		Options.setString(43, "/");
		Options.save();
		Icons.reloadCustom();
		BaseScreen.setBackground(null);
		BaseScreen.setMenuBackground(null);
		BaseScreen.setColors(colors);
	}

	/** Opens the options and the section at the index of the options menu. */
	private static void section(int index) {
		App.mainMenu(0);
		App.keys(App.DOWN, index);
		App.key(App.FIRE);
	}

	/** Chooses the entry of the folder in a file selector; first is the count of entries before the folder's own. */
	private static void choose(File dir, String name, int first, boolean foldersOnly) {
		int down = first;
		for (File f : dir.listFiles()) {
			if (f.getName().equals(name)) {
				break;
			}
			down += !foldersOnly || f.isDirectory() ? 1 : 0;
		}
		App.keys(App.DOWN, down);
		App.key(App.FIRE);
	}

	private static Object field(Class<?> type, Object o, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String text(ListScreen list) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object line : (Vector<?>) field(ListScreen.class, list, "lines")) {
			for (Object s : (Vector<?>) field(line.getClass(), line, "texts")) {
				sb.append(s);
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static int pixel(BaseScreen screen, int x, int y) {
		Image image = Image.createImage(screen.getWidth(), screen.getHeight());
		screen.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void aMappedKeyIsListedByNameOrCodeAndSurvivesARestart() throws Exception {
		Options.setBoolean(154, true);
		section(8);
		// Menu, add: the next key is caught, then its action is picked.
		App.key(App.LEFT_SOFT);
		App.key(App.FIRE);
		App.key(App.digit(1));
		App.keys(App.DOWN, 3);
		App.key(App.FIRE);
		App.key(App.LEFT_SOFT);
		App.key(App.FIRE);
		App.key(-20);
		App.key(App.FIRE);
		// FIRE on the selected key opens the picker on its action.
		App.key(text((ListScreen) App.current()).startsWith("0x") ? App.UP : App.DOWN);
		App.key(App.FIRE);
		App.key(App.DOWN);
		App.key(App.FIRE);
		App.key(App.LEFT_SOFT);
		App.keys(App.DOWN, 2);
		App.key(App.FIRE);
		Options.reload();
		Hashtable<?, ?> map = new Hashtable<Object, Object>();
		Options.loadKeyMap(map);
		assertEquals(2, map.get(49));
		assertEquals(0, map.get(-20));
		section(8);
		String list = text((ListScreen) App.current());
		assertTrue(list, list.contains("[#+]1: 67\n") && list.contains("0xffffffec: 16\n"));
		// Remove, then Cancel: the stored map comes back.
		App.key(App.LEFT_SOFT);
		App.key(App.DOWN);
		App.key(App.FIRE);
		assertEquals(1, text((ListScreen) App.current()).split("\n").length);
		App.key(App.RIGHT_SOFT);
		App.key(App.FIRE);
		assertEquals(list, text((ListScreen) App.current()));
	}

	@Test
	public void anAppliedColourShowsAtOnceAndSurvivesARestart() throws Exception {
		int title = BaseScreen.getColor(0);
		section(7);
		App.key(App.FIRE);
		assertEquals(title, ((ColorPicker) App.current()).getColor());
		App.keys(App.UP, 4);
		App.key(App.FIRE);
		App.key(App.LEFT_SOFT);
		App.key(App.FIRE);
		int chosen = title + 0x200000;
		assertEquals(chosen, BaseScreen.getColor(0));
		assertEquals(chosen, pixel((BaseScreen) App.current(), 0, 0));
		Options.reload();
		assertEquals(chosen, BaseScreen.getColor(0));
		// Remember the slot, change it, restore it: the picker opens on the remembered colour.
		App.keys(App.FIRE, 1);
		App.key(App.LEFT_SOFT);
		App.key(App.DOWN);
		App.key(App.FIRE);
		App.key(App.FIRE);
		App.keys(App.UP, 4);
		App.key(App.FIRE);
		App.key(App.LEFT_SOFT);
		App.keys(App.DOWN, 2);
		App.key(App.FIRE);
		App.key(App.FIRE);
		assertEquals(chosen, ((ColorPicker) App.current()).getColor());
		// A changed slot, then Cancel: the edit is dropped.
		App.keys(App.UP, 4);
		App.key(App.FIRE);
		App.key(App.RIGHT_SOFT);
		assertTrue(App.waitFor(() -> App.current() instanceof PopupMenu));
		App.keys(App.FIRE, 2);
		assertEquals(chosen, ((ColorPicker) App.current()).getColor());
		assertEquals(chosen, BaseScreen.getColor(0));
	}

	@Test
	public void aChosenBackgroundIsShownAndAChosenIconFolderIsRead() throws Exception {
		File pics = new File(App.FILES, "pics");
		new File(pics, "icons").mkdirs();
		BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.GREEN);
		g.fillRect(0, 0, 32, 16);
		ImageIO.write(image, "png", new File(pics, "bg.png"));
		ImageIO.write(image, "png", new File(pics, "icons/icons.png"));
		// Applied colours with no background image leave the flag of a large one set.
		Options.setLargeBackground(true);
		section(6);
		// The background group: row 1 opens a file browser.
		App.key(App.FIRE);
		App.keys(App.DOWN, 2);
		App.key(App.FIRE);
		choose(App.FILES, "pics", 0, true);
		choose(pics, "bg.png", 1, false);
		// The icons group, collapsed: right picks row 1, which opens a folder browser.
		App.keys(App.DOWN, 12);
		App.key(App.RIGHT);
		choose(App.FILES, "pics", 0, true);
		choose(pics, "icons", 2, true);
		App.key(App.DOWN);
		App.key(App.FIRE);
		App.key(App.LEFT_SOFT);
		Options.reload();
		assertEquals("/pics/bg.png", Options.getString(34));
		assertEquals("/pics/icons/", Options.getString(43));
		assertNotNull(Icons.common.get(1));
		Jimm.show(Jimm.getMainView());
		assertEquals(0x00FF00, pixel(Jimm.getMainView(), 100, 150));
	}

	@Test
	public void aTintedLargeBackgroundShowsThroughAndTheRestIsPlain() throws Exception {
		Image image = Image.createImage(20, 100);
		image.getGraphics().setColor(0x00FF00);
		image.getGraphics().fillRect(0, 0, 20, 100);
		BaseScreen.setBackground(image);
		ImageRegion.alpha = 48;
		BaseScreen view = Jimm.getMainView();
		int y = view.getHeight() / 2 + 40;
		int red = pixel(view, view.getWidth() / 2, y) >> 16;
		ImageRegion.alpha = 0;
		assertTrue(Integer.toHexString(red), red > 0x40 && red < 0xB0);
		assertEquals(BaseScreen.getColor(2), pixel(view, 1, y));
	}

	/** Chooses the item of section 17, the folder "transfer" and in it the file, or "./" for null. */
	private static void transfer(int item, String file) throws Exception {
		App.keys(App.DOWN, item);
		App.key(App.FIRE);
		choose(App.FILES, "transfer", 0, true);
		if (file == null) {
			App.key(App.DOWN);
			App.key(App.FIRE);
		} else {
			choose(new File(App.FILES, "transfer"), file, 1, false);
		}
		assertTrue(App.waitFor(() -> App.current() instanceof PopupMenu));
	}

	@Test
	public void exportedOptionsAndColoursComeBackIntoAFreshStore() throws Exception {
		File dir = new File(App.FILES, "transfer");
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		Options.setString(6, "kept");
		Options.save();
		Map<?, ?> values = new HashMap<Object, Object>((Map<?, ?>) field(Options.class, null, "values"));
		int[] scheme = BaseScreen.getColors();
		// The accounts form, opened and left first, must not keep section 17's items from acting.
		App.mainMenu(0);
		App.key(App.FIRE);
		App.key(App.RIGHT_SOFT);
		App.keys(App.DOWN, 14);
		App.key(App.FIRE);
		transfer(2, null);
		section(14);
		transfer(3, null);
		RecordStore.deleteRecordStore("options");
		Options.reload();
		BaseScreen.setColors(new int[27]);
		assertEquals("", Options.getString(6));
		section(14);
		transfer(0, "options.opt");
		section(14);
		transfer(1, "color_scheme.txt");
		Options.reload();
		assertEquals(values, new HashMap<Object, Object>((Map<?, ?>) field(Options.class, null, "values")));
		assertArrayEquals(scheme, BaseScreen.getColors());
	}
}
