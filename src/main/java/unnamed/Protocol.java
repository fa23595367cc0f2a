package unnamed;

/**
 * An account's link to its messaging service.
 */
public abstract class Protocol {
	private final String uin;

	protected Protocol(String uin) {
		this.uin = uin;
	}

	public final String getUin() {
		return uin;
	}
}
