/*
 * Maps each character through two parallel alphabets. A character found at index k of one string
 * becomes the character at index k of the other, and any other character passes unchanged.
 */
package unnamed;

/**
 * Text helpers of the editors: convert writes Latin letters as Cyrillic ones, revert the reverse.
 */
public final class StringUtils {
	private static final String LATIN = "abvgdezijklmnoprstufhcyABVGDEZIJKLMNOPRSTUFHCY";
	/**
	 * Must match LATIN in length and order, because map pairs the two strings by index.
	 */
	private static final String CYRILLIC = "\u0430\u0431\u0432\u0433\u0434\u0435\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u044b"
			+ "\u0410\u0411\u0412\u0413\u0414\u0415\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u042b";

	public static String notNull(String s) {
		return s == null ? "" : s;
	}

	public final String convert(String text) {
		return map(text, LATIN, CYRILLIC);
	}

	public final String revert(String text) {
		return map(text, CYRILLIC, LATIN);
	}

	private static String map(String text, String from, String to) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int k = from.indexOf(c);
			sb.append(k < 0 ? c : to.charAt(k));
		}
		return sb.toString();
	}
}
