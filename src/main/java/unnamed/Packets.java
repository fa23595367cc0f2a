package unnamed;

/**
 * Builds OSCAR frames: a FLAP header (0x2A, channel, sequence, length) with a SNAC (family,
 * subtype, flags, request id) and TLVs (type, length, value). The sequence is filled in by
 * IcqProtocol.send.
 */
public final class Packets {
	/** Capability of server-relayed messages, sent always. */
	private static final byte[] CAP_RELAY = { 0x09, 0x46, 0x13, 0x49, 0x4C, 0x7F, 0x11, (byte) 0xD1, (byte) 0x82, 0x22, 0x44, 0x45, 0x53, 0x54, 0x00, 0x00 };
	/** Capability of extended statuses, sent with the XTraz flag (8). */
	private static final byte[] CAP_XTRAZ = { 0x1A, 0x09, 0x3C, 0x6C, (byte) 0xD7, (byte) 0xFD, 0x4E, (byte) 0xC5, (byte) 0x9D, 0x51, (byte) 0xA6, 0x47, 0x4E, 0x34, (byte) 0xF5, (byte) 0xA0 };

	/** A FLAP frame of the channel around the body. */
	static byte[] flap(int channel, byte[] body) {
		byte[] frame = new byte[6 + body.length];
		frame[0] = 0x2A;
		frame[1] = (byte) channel;
		putShort(frame, 4, body.length);
		System.arraycopy(body, 0, frame, 6, body.length);
		return frame;
	}

	/** A channel 2 frame holding one SNAC with the given data. */
	static byte[] snac(int family, int subtype, byte[] data) {
		byte[] body = new byte[10 + data.length];
		putShort(body, 0, family);
		putShort(body, 2, subtype);
		body[9] = (byte) subtype;
		System.arraycopy(data, 0, body, 10, data.length);
		return flap(2, body);
	}

	static byte[] tlv(int type, byte[] value) {
		byte[] out = new byte[4 + value.length];
		putShort(out, 0, type);
		putShort(out, 2, value.length);
		System.arraycopy(value, 0, out, 4, value.length);
		return out;
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	static byte[] int32(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	static void putShort(byte[] b, int at, int v) {
		b[at] = (byte) (v >> 8);
		b[at + 1] = (byte) v;
	}

	private static Settings settings(Protocol p) {
		return ((IcqProtocol) p).getSettings();
	}

	/** SNAC(02,04) with the capabilities that the account's flags ask for (TLV 5). */
	public static byte[] createFlagsPacket(Protocol p) {
		byte[] caps = CAP_RELAY;
		if (settings(p).getFlag((byte) 8)) {
			caps = concat(caps, CAP_XTRAZ);
		}
		return snac(2, 4, tlv(5, caps));
	}

	/** SNAC(01,1E) with the status in TLV 6, and the web-aware flag (1) in its high word. */
	public static byte[] createStatusPacket(int status, Protocol p) {
		int webAware = settings(p).getFlag((byte) 1) ? 0x00010000 : 0;
		return snac(1, 0x1E, tlv(6, int32(webAware | (status & 0xFFFF))));
	}

	/** SNAC(01,14) with the privacy flags: flag 2 of the account hides its idle time. */
	public static byte[] createPrivacyPacket(Protocol p) {
		return snac(1, 0x14, int32(settings(p).getFlag((byte) 2) ? 0 : 1));
	}
}
