/*
 * Each open rebuilds the list for one folder: inside a folder it first adds "../" and, in save
 * mode, "./", then the folder's names, keeping only folders when saving. Entries and list items
 * share indices, because each item's value is its index, so commandAction maps the selected value
 * back to a name. The folders it builds end in '/', so a name can be appended straight to the
 * folder.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Walks the file system from its roots. To load, choosing a file hands its path to the
 * listener's startImport; to save, choosing "./" hands the folder to startExport.
 */
public class FileSelector extends ListScreen implements CommandListener {
	private FileSelectListener listener;
	private boolean saveMode;
	private String folder = "/";
	private final Vector entries = new Vector();

	public FileSelector() {
		super(Texts.get(605), (byte) 0);
		addCommand(Screens.selectCommand, 1);
		addCommand(Screens.cancelCommand, 2);
		setCommandListener(this);
	}

	public final void setListener(FileSelectListener listener) {
		this.listener = listener;
	}

	public final void setSaveMode(boolean saveMode) {
		this.saveMode = saveMode;
	}

	public final void show() {
		open(folder);
	}

	/** Shows the folder, or the roots for null or "/". */
	public final void open(String path) {
		folder = path == null ? "/" : path;
		caption = folder;
		clear();
		entries.removeAllElements();
		// "/" has length 1, so the list of roots offers neither "../" nor "./".
		if (folder.length() > 1) {
			entries.addElement("../");
			if (saveMode) {
				entries.addElement("./");
			}
		}
		FileAccess dir = new FileAccess();
		try {
			// A FileAccess that was never opened lists the file-system roots.
			if (folder.length() > 1) {
				dir.open(folder);
			}
			Vector names = dir.list();
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.elementAt(i);
				if (!saveMode || name.endsWith("/")) {
					entries.addElement(name);
				}
			}
		} catch (Exception e) {
			// On a read error, the entries gathered before it are still shown.
			System.out.println("folder not read: " + e.getMessage());
		}
		dir.close();
		for (int i = 0; i < entries.size(); i++) {
			Screens.addTextItem(this, (String) entries.elementAt(i), null, i, true);
		}
		super.show();
	}

	public void commandAction(Command c, Displayable d) {
		if (c != Screens.selectCommand) {
			Screens.returnTo(this);
			return;
		}
		int i = getSelectedValue();
		// Negative when nothing is selected, so nothing happens.
		if (i < 0) {
			return;
		}
		String name = (String) entries.elementAt(i);
		if (name.equals("../")) {
			// Searching for '/' from the second-to-last character skips the trailing slash:
			// "/root1/dir/" gives "/root1/", and "/root1/" gives "/".
			open(folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1));
		} else if (name.equals("./")) {
			listener.startExport(folder);
		} else if (name.endsWith("/")) {
			open(folder + name);
		} else {
			listener.startImport(folder + name);
		}
	}
}
