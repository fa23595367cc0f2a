package unnamed;

/**
 * One account: its UIN, password and nick, and its protocol.
 */
public final class Account {
	final String uin;
	final String password;
	final String nick;
	private final IcqProtocol protocol;

	Account(String uin, String password, String nick, Settings settings) {
		this.uin = uin;
		this.password = password;
		this.nick = nick;
		this.protocol = new IcqProtocol(this, settings);
	}

	public final IcqProtocol getProtocol() {
		return protocol;
	}

	public final boolean isConnecting() {
		return protocol.isConnecting();
	}
}
