/*
 * Runs one account's sign-on and reading loop on a thread of its own. connect() marks the protocol
 * connecting and starts run(), which sends the UIN and the XOR-ed password to the host and port of
 * options 1 and 2, then opens the address the reply names and presents the cookie. After
 * SNAC(01,03) it sends the status and a SNAC(01,02), marks itself connected, schedules keep-alive
 * frames on Jimm's timer and reads frames until channel 4 or a failure. send() and close() share
 * the instance lock, so a keep-alive write and a teardown do not interleave.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import jimm.Jimm;

/**
 * An account's connection to the ICQ server of options 1 (host) and 2 (port): the OSCAR sign-on
 * (UIN and roasted password, then the cookie at the address the server names), keep-alive frames
 * every keepAliveInterval, and the bytes of both ways counted in Stats.
 */
public final class IcqProtocol extends Protocol implements Runnable {
	/** Milliseconds between keep-alive frames; option 109 holds it in minutes. */
	public static int keepAliveInterval = Options.getInt(109) * 60 * 1000;
	/**
	 * Each password byte i is XOR-ed with entry i mod 16 of this table before it goes out in TLV
	 * 2.
	 */
	private static final byte[] ROAST = { (byte) 0xF3, 0x26, (byte) 0x81, (byte) 0xC4, 0x39, (byte) 0x86, (byte) 0xDB, (byte) 0x92, 0x71, (byte) 0xA3, (byte) 0xB9, (byte) 0xE6, 0x53, 0x7A, (byte) 0x95, 0x7C };

	private final Account account;
	private final Settings settings;
	/**
	 * These are volatile because the reading thread sets them while the UI thread reads them
	 * through connect, isConnected and isConnecting.
	 */
	private volatile boolean connected, connecting;
	private StreamConnection connection;
	private DataInputStream in;
	private OutputStream out;
	private int sequence;
	private TimerTask keepAlive;

	IcqProtocol(Account account, Settings settings) {
		super(account.uin);
		this.account = account;
		this.settings = settings;
	}

	public final Settings getSettings() {
		return settings;
	}

	public final boolean isConnected() {
		return connected;
	}

	public final boolean isConnecting() {
		return connecting;
	}

	public final void connect() {
		// A call while a thread is still signing on or reading returns at once, so only one run()
		// works on the streams.
		if (connected || connecting) {
			return;
		}
		connecting = true;
		new Thread(this).start();
		Jimm.getMainView().updateStatus();
	}

	public final void disconnect() {
		// Both flags are cleared first, so run() does not call disconnect a second time when its
		// read fails on the closed stream.
		connected = connecting = false;
		close();
		Stats.save();
		Jimm.getMainView().updateStatus();
	}

	/** Sends a frame from Packets with the next sequence number. */
	public final synchronized void send(byte[] frame) throws IOException {
		if (out == null) {
			throw new IOException("not connected");
		}
		// The mask keeps the number in 0..0x7FFF, so after 0x7FFF it goes back to 0. It is written
		// into header bytes 2..3 here, at send time, so frames built elsewhere need no number.
		sequence = (sequence + 1) & 0x7FFF;
		Packets.putShort(frame, 2, sequence);
		out.write(frame);
		out.flush();
		Stats.addSent(frame.length);
	}

	public void run() {
		try {
			open(Options.getString(1) + ":" + Options.getString(2));
			// Each server's first frame is read and dropped before the client writes anything.
			readFrame();
			byte[] password = account.password.getBytes();
			for (int i = 0; i < password.length; i++) {
				password[i] ^= ROAST[i % ROAST.length];
			}
			send(Packets.flap(1, Packets.concat(Packets.int32(1),
					Packets.concat(Packets.tlv(1, account.uin.getBytes()), Packets.tlv(2, password)))));
			byte[] reply = readFrame();
			// The first server's reply names the next address in TLV 5 and the cookie in TLV 6; if
			// either is missing, sign-on ends with an exception.
			byte[] address = findTlv(reply, 5);
			byte[] cookie = findTlv(reply, 6);
			if (address == null || cookie == null) {
				throw new IOException("sign-on refused");
			}
			// close() also sets out to null, so nothing is written to the first server once the
			// second connection is opening.
			close();
			open(new String(address));
			readFrame();
			send(Packets.flap(1, Packets.concat(Packets.int32(1), Packets.tlv(6, cookie))));
			// The server names its families with SNAC(01,03); the client is then ready.
			byte[] frame;
			while (!isSnac(frame = readFrame(), 1, 3)) {
				// A channel 4 frame means the server is closing; other frames before SNAC(01,03)
				// are skipped.
				if (frame[1] == 4) {
					throw new IOException("closed by server");
				}
			}
			send(Packets.createStatusPacket(settings.getValue((byte) 0), this));
			send(Packets.snac(1, 2, new byte[0]));
			connected = true;
			connecting = false;
			startKeepAlive();
			Jimm.getMainView().updateStatus();
			// The loop ends on a channel 4 frame or on an exception, which is what a close()
			// during disconnect causes.
			while (readFrame()[1] != 4) {
				// Frames of other channels carry nothing this client acts on.
			}
		} catch (Exception e) {
			System.out.println("connection: " + e.getMessage());
		}
		// This is reached after a normal end or any failure; it is skipped when a user disconnect
		// has already cleared both flags.
		if (connected || connecting) {
			disconnect();
		}
	}

	private void startKeepAlive() {
		// A value of 0 or less for option 109 turns keep-alive off.
		if (keepAliveInterval <= 0) {
			return;
		}
		keepAlive = new TimerTask() {
			public void run() {
				try {
					send(Packets.flap(5, new byte[0]));
				} catch (IOException e) {
					// A failed send, such as "not connected" after close, stops the task from
					// firing again.
					cancel();
				}
			}
		};
		// The first frame goes out one interval after sign-on, then one every interval.
		Jimm.getTimer().schedule(keepAlive, keepAliveInterval, keepAliveInterval);
	}

	private void open(String address) throws IOException {
		connection = (StreamConnection) Connector.open("socket://" + address);
		in = connection.openDataInputStream();
		out = connection.openOutputStream();
	}

	private synchronized void close() {
		if (keepAlive != null) {
			keepAlive.cancel();
			keepAlive = null;
		}
		try {
			if (connection != null) {
				in.close();
				out.close();
				connection.close();
			}
		} catch (IOException e) {
			System.out.println("close: " + e.getMessage());
		}
		connection = null;
		// With out null, later send() calls throw instead of writing.
		out = null;
	}

	/** Reads one FLAP frame, header included. */
	private byte[] readFrame() throws IOException {
		byte[] frame = new byte[6];
		in.readFully(frame);
		// Every FLAP header starts with 0x2A. Bytes 4..5 hold the payload length, big-endian, so
		// 0x01,0x02 means 258 more bytes.
		if (frame[0] != 0x2A) {
			throw new IOException("not a FLAP frame");
		}
		int length = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
		byte[] whole = new byte[6 + length];
		System.arraycopy(frame, 0, whole, 0, 6);
		in.readFully(whole, 6, length);
		Stats.addReceived(whole.length);
		return whole;
	}

	private static boolean isSnac(byte[] frame, int family, int subtype) {
		// SNACs come on channel 2. Family and subtype are read only from the low bytes (7 and 9)
		// of the 16-bit fields at offsets 6 and 8.
		return frame[1] == 2 && frame.length >= 16 && frame[7] == family && frame[9] == subtype;
	}

	/** The value of a TLV of a channel 4 frame, or null. */
	private static byte[] findTlv(byte[] frame, int type) {
		// The loop walks entries of 2 bytes type, 2 bytes length and then the value. A matching
		// entry whose value runs past the end moves the cursor beyond the frame, so the result is
		// null.
		for (int at = 6; at + 4 <= frame.length;) {
			int t = ((frame[at] & 0xFF) << 8) | (frame[at + 1] & 0xFF);
			int length = ((frame[at + 2] & 0xFF) << 8) | (frame[at + 3] & 0xFF);
			if (t == type && at + 4 + length <= frame.length) {
				byte[] value = new byte[length];
				System.arraycopy(frame, at + 4, value, 0, length);
				return value;
			}
			at += 4 + length;
		}
		return null;
	}
}
