package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Picks a file for the options' background, or a folder for their custom icons. The result goes
 * to the OptionsForm whose form is the back screen; Back of that section puts it in force.
 */
public final class FileBrowser extends FileSelector implements FileSelectListener {
	/** Picks an image file; the chosen path goes to the options. */
	public FileBrowser(FileSelectListener listener) {
		setListener(this);
	}

	/** Picks a folder. */
	public FileBrowser() {
		setListener(this);
		setSaveMode(true);
	}

	private static OptionsForm options() {
		Object back = Screens.backScreen;
		return back instanceof ItemForm && ((ItemForm) back).itemStateListener instanceof OptionsForm ? (OptionsForm) ((ItemForm) back).itemStateListener : null;
	}

	/** Reads the image: it becomes the form's background image and its path option 34. */
	public final void startImport(String path) {
		FileAccess file = new FileAccess();
		try {
			file.open(path);
			InputStream in = file.openInputStream();
			Image image = Image.createImage(in);
			OptionsForm form = options();
			if (form != null) {
				form.skinImage = image;
			}
			Options.setString(34, path);
		} catch (Exception e) {
			System.out.println("image not read: " + e.getMessage());
		}
		file.close();
		Screens.returnTo(this);
	}

	public final void startExport(String path) {
		OptionsForm form = options();
		if (form != null) {
			form.selectedPath = path;
		}
		Screens.returnTo(this);
	}
}
