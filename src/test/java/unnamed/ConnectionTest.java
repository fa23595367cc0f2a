/*
 * Starts a separate ICQ server process on a free loopback port and points the program's first
 * account at it. The test then checks the wire traffic through the server's log: login, the
 * packets built after the ICQ section is saved, keep-alives, the traffic counters, the hidden
 * credentials in section 0 and the disconnect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import jimm.Jimm;

/** Connects the real program to the stand-in server of stubs/ over a loopback port. */
public class ConnectionTest {
	private final StringBuffer log = new StringBuffer();

	private boolean logged(String text) throws Exception {
		return App.waitFor(() -> log.indexOf(text) >= 0);
	}

	@Test
	public void connectsSendsChangedFlagsKeepsAliveAndCountsTraffic() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port, and the socket closes at once so the
		// server process can take that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/IcqServer.java",
				String.valueOf(port)).redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// The first output line confirms the server listens before the program connects.
			assertEquals("listening on 127.0.0.1:" + port, out.readLine());
			// A daemon thread copies each later server line into log, which logged polls for up to
			// two seconds.
			Thread reader = new Thread(() -> out.lines().forEach(line -> log.append(line).append('\n')));
			reader.setDaemon(true);
			reader.start();

			App.start();
			Options.setString(1, "127.0.0.1");
			Options.setString(2, String.valueOf(port));
			Options.setString(0, "123456\t654321");
			Options.setString(225, "secret\tother");
			Options.saveAccounts();
			Accounts.reload();
			Jimm.getMainView().updateStatus();
			// A 50 ms keep-alive interval makes a channel 5 frame show up within the wait.
			IcqProtocol.keepAliveInterval = 50;
			IcqProtocol protocol = Accounts.get(0).getProtocol();
			App.mainMenu(3);
			assertTrue(App.waitFor(protocol::isConnected));
			assertTrue(logged("SNAC(01,02)"));
			int sent = Stats.sessionSent;
			assertTrue(sent > 0 && Stats.sessionReceived > 0);

			// The ICQ section: expand the flags group, tick its first, second and fourth rows and save.
			new OptionsForm(protocol).showOptionsMenu();
			while (((PopupMenu) App.current()).getSelectedType() != 3) {
				App.key(App.DOWN);
			}
			App.key(App.FIRE);
			App.key(App.FIRE);
			App.key(App.DOWN);
			App.key(App.FIRE);
			App.key(App.DOWN);
			App.key(App.FIRE);
			App.keys(App.DOWN, 2);
			App.key(App.FIRE);
			App.key(App.LEFT_SOFT);
			// Length 32 is two 16-byte capabilities, so flag 8 was set; 0001 at the start of TLV 6
			// is the web-aware high word from flag 1.
			assertTrue(logged("SNAC(02,04) TLV 5 len 32 "));
			assertTrue(logged("SNAC(01,1E) TLV 6 len 4 0001"));
			assertTrue(logged("SNAC(01,14)"));
			// The flag packets count toward sessionSent.
			assertTrue(Stats.sessionSent > sent);
			assertTrue(logged("channel 5 "));

			// Section 0 hides the connected account's UIN and password; only the other one is offered for removal.
			new OptionsForm(protocol).showOptionsMenu();
			App.key(App.FIRE);
			ItemForm form = (ItemForm) App.current();
			for (int i = 0; i < form.itemCount(); i++) {
				Object data = form.getItemAt(i).data;
				if (data instanceof ItemHolder && ((ItemHolder) data).item instanceof TextField) {
					String text = ((TextField) ((ItemHolder) data).item).getString();
					assertFalse(text.equals("123456") || text.equals("secret"));
				}
			}
			App.key(App.LEFT_SOFT);
			App.keys(App.DOWN, 2);
			App.key(App.FIRE);
			App.key(App.DOWN);
			assertEquals(0, ((ListScreen) App.current()).getSelectedValue());

			// Choosing item 3 of the main menu again disconnects, and the server logs the closed
			// socket.
			App.mainMenu(3);
			assertFalse(protocol.isConnected());
			assertTrue(logged(": closed"));
		} finally {
			// Destroying the server in finally stops the child process even when an assertion
			// fails.
			server.destroy();
		}
	}
}
