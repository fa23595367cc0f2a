package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A file or folder of the phone's file system (JSR-75), named by its path such as
 * "/root1/dir/file.txt".
 */
public final class FileAccess {
	private FileConnection connection;
	private InputStream in;
	private OutputStream out;

	public final void open(String path) throws IOException {
		connection = (FileConnection) Connector.open("file://" + path);
	}

	public final InputStream openInputStream() throws IOException {
		return in = connection.openInputStream();
	}

	/** Writes the file anew, creating it when it does not exist. */
	public final OutputStream openOutputStream() throws IOException {
		if (!connection.exists()) {
			connection.create();
		} else {
			connection.truncate(0);
		}
		return out = connection.openOutputStream();
	}

	/** The names in the folder, folders ending in '/'; the roots for "/". */
	public final Vector list() throws IOException {
		Vector names = new Vector();
		Enumeration e = connection == null ? FileSystemRegistry.listRoots() : connection.list();
		while (e.hasMoreElements()) {
			names.addElement(e.nextElement());
		}
		return names;
	}

	public final void close() {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
			System.out.println("close: " + e.getMessage());
		}
		in = null;
		out = null;
		connection = null;
	}
}
