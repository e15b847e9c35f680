/*
 * Plays the phone over a real loopback socket against one ClientHandler thread, with the web
 * online, and checks each command's answer and the shared PCShare state it leaves. The TV is
 * absent until answerTvDiscovery starts, so the same file is played first without a TV and then
 * with one.
 */
package com.syvovio.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A phone's session with ClientHandler, joined to its socket as PCShare.main does. */
public class PhoneTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Socket phone;

	@Test
	public void phoneBrowsesFoldersAndPlaysAMediaFileOnItsTv() throws Exception {
		File media = folder.newFolder("media");
		new File(media, "sub").mkdir();
		new File(media, "a.jpg").createNewFile();
		new File(media, "notes.txt").createNewFile();
		// Static UI fields set by hand, so the handler has a label and log to write to without a
		// built frame.
		MainFrame.statusLabel = new JLabel();
		MainFrame.logArea = new JTextArea();
		TestSupport.startOnlineWeb();
		ServerSocket server = new ServerSocket(0);
		phone = new Socket("127.0.0.1", server.getLocalPort());
		new Thread(new ClientHandler(server.accept())).start();

		assertTrue(ask("TVIP:127.0.0.1").startsWith("ROOT:"));
		assertEquals("127.0.0.1", PCShare.tvAddress);
		String listing = ask("PATH:" + media.getPath());
		// Entries end in "*"; the subfolder and the .jpg are listed, the .txt is left out.
		assertTrue(listing, listing.startsWith("PATH:") && listing.contains("sub*") && listing.contains("a.jpg*"));
		assertFalse(listing, listing.contains("notes.txt"));
		assertEquals("FILEOK", ask("PATH:a.jpg")); // no TV answers yet
		// The empty subfolder answers a bare "PATH:"; this read waits up to 40 s.
		assertEquals("PATH:", ask("PATH:sub", 40000));
		// BACKTRACE returns exactly the parent listing sent before.
		assertEquals(listing, ask("BACKTRACE"));
		// A name that is not in the folder gets no answer within 2.5 s.
		assertNull(ask("PATH:missing.jpg"));
		answerTvDiscovery();
		assertEquals("FILEOK", ask("PATH:a.jpg"));
		// Polls up to 10 s for the play to be queued.
		for (int i = 0; i < 100 && !PCShare.urlPending; i++) {
			Thread.sleep(100);
		}
		assertTrue(PCShare.connectPending && PCShare.urlPending);
		assertEquals("a.jpg", PCShare.mediaUrlPath);
		// The played path is split into the folder with a trailing "/" and the file name.
		assertEquals(media.getPath() + "/", PCShare.urlPrefix);
		assertNull(ask("EXITPC"));
		Thread.sleep(500);
		assertTrue(MainFrame.log.contains("当前手机连接已退出！"));

		// A second session ends without EXITPC: closing the socket alone must stop its handler.
		phone = new Socket("127.0.0.1", server.getLocalPort());
		Thread handler = new Thread(new ClientHandler(server.accept()));
		handler.start();
		phone.close(); // without EXITPC
		handler.join(3000);
		assertFalse(handler.isAlive());
	}

	private String ask(String command) throws IOException {
		return ask(command, 2500);
	}

	/** Sends the command as the phone does and returns the PC's answer, or null after the wait. */
	private String ask(String command, int wait) throws IOException {
		// The command is written URL-encoded with no line end; one read of at most 4096 bytes is
		// taken as the whole answer.
		phone.getOutputStream().write(URLEncoder.encode(command, "UTF-8").getBytes());
		phone.setSoTimeout(wait);
		byte[] buffer = new byte[4096];
		try {
			int len = phone.getInputStream().read(buffer);
			// A closed stream, read as -1, also gives null.
			return len > 0 ? new String(buffer, 0, len, "UTF-8") : null;
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	/** The TV at 127.0.0.1 keeps answering the PC's discovery on UDP 7766, where DeviceScanner listens. */
	private static void answerTvDiscovery() {
		// Sends every 200 ms until the JVM ends; as a daemon it does not keep the JVM alive.
		Thread tv = new Thread(() -> {
			try (DatagramSocket socket = new DatagramSocket()) {
				byte[] reply = "CH:CH_ANDROID/1.0".getBytes();
				while (true) {
					socket.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), 7766));
					Thread.sleep(200);
				}
			} catch (Exception e) {
			}
		});
		tv.setDaemon(true);
		tv.start();
	}
}
