package unnamed;

/**
 * Receives the file to load or the folder to save into, chosen in a FileSelector.
 */
public interface FileSelectListener {
	void startImport(String path);

	void startExport(String path);
}
