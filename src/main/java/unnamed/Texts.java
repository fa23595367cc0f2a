package unnamed;

/**
 * The program's texts. They stand behind numeric ids; no text table ships, so an id shows as its
 * digits and a key as itself.
 */
public final class Texts {
	public static final String[] languages = { "en" };

	public static String get(int id) {
		return String.valueOf(id);
	}

	/** Form k of the text, such as a plural. */
	public static String getForm(int id, int form) {
		return id + "." + form;
	}

	public static String getByKey(String key) {
		return key;
	}
}
