// A stand-in for the ICQ (OSCAR/FLAP) server, which can't be had here: the real server is out of
// reach, so this small one lets the client sign on over a loopback port and shows what it sends.
//
// Start: java stubs/IcqServer.java [port]   (default 5190; listens on 127.0.0.1 only)
//
// For each client it sends the FLAP hello (channel 1, version 1). A sign-on (channel 1 with TLV 1
// UIN and TLV 2 roasted password) is accepted for any UIN with a non-empty password: the answer on
// channel 4 names this server (TLV 5 "127.0.0.1:port") and a random cookie (TLV 6) that it
// remembers; an empty password is refused on channel 4 with TLV 8 (error). A connection that
// brings a known cookie (channel 1, TLV 6) gets SNAC(01,03) and is then read until the client
// closes; an unknown cookie is closed at once. Every frame received is printed on one line.

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IcqServer {
	private static final SecureRandom random = new SecureRandom();
	private static final Set<String> cookies = Collections.synchronizedSet(new HashSet<>());
	private static int port;

	public static void main(String[] args) throws IOException {
		port = args.length > 0 ? Integer.parseInt(args[0]) : 5190;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("listening on 127.0.0.1:" + port);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static void serve(Socket socket) {
		String peer = "client " + socket.getPort() + ": ";
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			int[] sequence = { random.nextInt(0x8000) };
			send(out, sequence, 1, int32(1));
			byte[] signOn = read(in, peer);
			if (signOn == null || signOn[1] != 1) {
				System.out.println(peer + "no sign-on, closed");
				return;
			}
			Map<Integer, byte[]> tlvs = tlvs(signOn, 10);
			byte[] cookie = tlvs.get(6);
			if (cookie != null) {
				if (!cookies.remove(hex(cookie))) {
					System.out.println(peer + "unknown cookie, closed");
					return;
				}
				// The families this server speaks: 0001 (service) and 0002 (location).
				send(out, sequence, 2, snac(1, 3, new byte[] { 0, 1, 0, 2 }));
				while (read(in, peer) != null) {
					// Each frame is printed by read; nothing more is answered.
				}
				System.out.println(peer + "closed");
				return;
			}
			byte[] uin = tlvs.getOrDefault(1, new byte[0]);
			byte[] password = tlvs.get(2);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(tlv(1, uin));
			if (password == null || password.length == 0) {
				reply.write(tlv(8, new byte[] { 0, 5 }));
				System.out.println(peer + "refused " + new String(uin));
			} else {
				byte[] next = new byte[256];
				random.nextBytes(next);
				cookies.add(hex(next));
				reply.write(tlv(5, ("127.0.0.1:" + port).getBytes()));
				reply.write(tlv(6, next));
				System.out.println(peer + "accepted " + new String(uin));
			}
			send(out, sequence, 4, reply.toByteArray());
			while (read(in, peer) != null) {
				// The client closes this connection; anything it sends first is printed.
			}
		} catch (IOException e) {
			System.out.println(peer + e);
		}
	}

	/** Reads one FLAP frame and prints it; null when the client has closed. */
	private static byte[] read(DataInputStream in, String peer) throws IOException {
		byte[] frame = new byte[6];
		try {
			in.readFully(frame);
		} catch (EOFException e) {
			return null;
		}
		if (frame[0] != 0x2A) {
			throw new IOException("not a FLAP frame");
		}
		byte[] whole = new byte[6 + u16(frame, 4)];
		System.arraycopy(frame, 0, whole, 0, 6);
		in.readFully(whole, 6, whole.length - 6);
		StringBuilder line = new StringBuilder(peer).append("channel ").append(whole[1]).append(" seq ").append(u16(whole, 2));
		int at = whole.length;
		if (whole[1] == 1) {
			at = 10;
		} else if (whole[1] == 2 && whole.length >= 16) {
			line.append(String.format(" SNAC(%02X,%02X)", u16(whole, 6), u16(whole, 8)));
			at = 16;
		}
		for (; at + 4 <= whole.length && at + 4 + u16(whole, at + 2) <= whole.length; at += 4 + u16(whole, at + 2)) {
			byte[] value = new byte[u16(whole, at + 2)];
			System.arraycopy(whole, at + 4, value, 0, value.length);
			line.append(String.format(" TLV %d len %d %s", u16(whole, at), value.length, hex(value)));
		}
		if (at < whole.length) {
			byte[] rest = new byte[whole.length - at];
			System.arraycopy(whole, at, rest, 0, rest.length);
			line.append(" data ").append(hex(rest));
		}
		System.out.println(line);
		return whole;
	}

	private static void send(OutputStream out, int[] sequence, int channel, byte[] body) throws IOException {
		sequence[0] = (sequence[0] + 1) & 0x7FFF;
		byte[] frame = new byte[6 + body.length];
		frame[0] = 0x2A;
		frame[1] = (byte) channel;
		put16(frame, 2, sequence[0]);
		put16(frame, 4, body.length);
		System.arraycopy(body, 0, frame, 6, body.length);
		out.write(frame);
		out.flush();
	}

	private static byte[] snac(int family, int subtype, byte[] data) {
		byte[] body = new byte[10 + data.length];
		put16(body, 0, family);
		put16(body, 2, subtype);
		System.arraycopy(data, 0, body, 10, data.length);
		return body;
	}

	private static byte[] tlv(int type, byte[] value) {
		byte[] out = new byte[4 + value.length];
		put16(out, 0, type);
		put16(out, 2, value.length);
		System.arraycopy(value, 0, out, 4, value.length);
		return out;
	}

	/** The TLVs from the offset to the end, by type. */
	private static Map<Integer, byte[]> tlvs(byte[] frame, int at) {
		Map<Integer, byte[]> map = new HashMap<>();
		for (; at + 4 <= frame.length && at + 4 + u16(frame, at + 2) <= frame.length; at += 4 + u16(frame, at + 2)) {
			byte[] value = new byte[u16(frame, at + 2)];
			System.arraycopy(frame, at + 4, value, 0, value.length);
			map.put(u16(frame, at), value);
		}
		return map;
	}

	private static byte[] int32(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static int u16(byte[] b, int at) {
		return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
	}

	private static void put16(byte[] b, int at, int v) {
		b[at] = (byte) (v >> 8);
		b[at + 1] = (byte) v;
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02X", x));
		}
		return s.toString();
	}
}
