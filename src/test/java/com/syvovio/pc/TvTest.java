/*
 * Class setup connects a listed TV through the frame's channel button, with the test holding the
 * TV's end of TCP 7766. All tests then share that frame and socket. They drive it by setting
 * PCShare's pending-URL fields or clicking buttons, and check what the TV receives. The media
 * server on 7676 is fetched directly.
 */
package com.syvovio.pc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Connecting, playing, the remote and the favorites on a TV that the test plays on TCP 7766,
 * listed and clicked in the main window.
 */
public class TvTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static MainFrame frame;
	private static Socket tv;

	@BeforeClass
	public static void connectTheListedTv() throws Exception {
		TestSupport.startOnlineWeb();
		PCShare.localIp = "127.0.0.1";
		// No fav.dat, so the favorites start empty.
		new File("fav.dat").delete();
		frame = new MainFrame("test");
		frame.buildUI();
		new Thread(new PCShare()).start();
		// With channelCount at 0 the button has no channel behind it.
		frame.channelButtons[0].doClick(); // not listed yet: nothing happens
		assertFalse(PCShare.connectPending);
		// A channel entry filled by hand with a fresh lastSeen stands in for a search result.
		MainFrame.channelCount = 1;
		frame.channelIds[0] = "127.0.0.1";
		frame.channelNames[0] = "CH_ANDROID[127.0.0.1]";
		frame.lastSeen[0] = System.currentTimeMillis();
		// Nothing listens on 7766 yet, so the connect fails and the retry dialog shows.
		frame.channelButtons[0].doClick(); // the TV is off
		assertTrue(TestSupport.closeDialog("请重新搜索电视"));
		PCShare.urlPrefix = "/media/";
		PCShare.mediaUrlPath = "early.jpg";
		// A URL queued before any TV is connected must reach the TV once it connects.
		PCShare.urlPending = true; // waits for a connected TV
		ServerSocket tvServer = new ServerSocket(7766);
		// The accept fails after 10 s if the click never connects.
		tvServer.setSoTimeout(10000);
		frame.channelButtons[0].doClick();
		tv = tvServer.accept();
		TestSupport.readUntil(tv, "early.jpg");
	}

	@Test
	public void connectedTvGetsItsLineonEchoed() throws Exception {
		// The TV's "lineon" comes back to it, and the status label names the connected TV.
		tv.getOutputStream().write("lineon".getBytes());
		TestSupport.readUntil(tv, "lineon");
		assertEquals("当前连接电视:127.0.0.1", MainFrame.statusLabel.getText());
	}

	@Test
	public void playedFileIsSentByTypeAndServedOn7676() throws Exception {
		byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "a.jpg"));
		out.write(picture);
		out.close();
		// Each pair is a file name and the type code its extension must produce: 3 for mp3, 4 for
		// mp4, 2 for jpg.
		String[][] files = {{"song.mp3", "TVSHARE:3"}, {"film.mp4", "TVSHARE:4"}, {"a.jpg", "TVSHARE:2"}};
		String sent = "";
		for (String[] file : files) {
			PCShare.urlPrefix = folder.getRoot().getPath() + File.separator;
			PCShare.mediaUrlPath = file[0];
			PCShare.urlPending = true;
			sent = TestSupport.readUntil(tv, file[0]);
			// The message is the type code, "/URL:", then the media server's address and the
			// folder path joined to the name with "/".
			assertEquals(file[1] + "/URL:http://127.0.0.1:7676/" + folder.getRoot().getPath() + "/" + file[0], sent);
		}
		// The last message sent is the jpg's, so this is the URL of the file just written.
		String url = sent.substring(sent.indexOf("/URL:") + 5);
		HttpURLConnection served = TestSupport.fetch(url);
		assertEquals(200, served.getResponseCode());
		byte[] got = new byte[picture.length];
		new DataInputStream(served.getInputStream()).readFully(got);
		assertArrayEquals(picture, got);
		// A name with no file behind it gets 404.
		assertEquals(404, TestSupport.fetch(url.replace("a.jpg", "missing.jpg")).getResponseCode());
		Socket cut = new Socket("127.0.0.1", 7676); // ten header lines, then the TV hangs up
		cut.getOutputStream().write("GET /x HTTP/1.1\r\n1\r\n2\r\n3\r\n4\r\n5\r\n6\r\n7\r\n8\r\n9\r\n".getBytes());
		// The request ends after ten header lines with no blank line; shutting output makes the
		// server see the end of the stream.
		cut.shutdownOutput();
		TestSupport.readUntil(cut, "\r\n\r\n");
		// The server must still send a full header block, then close.
		assertEquals(-1, cut.getInputStream().read());
	}

	@Test
	public void remoteKeysReachTheTv() throws Exception {
		// Volume up reaches the TV as 25 and exit as 16, and each key name is logged on its own
		// CRLF-ended line.
		TestSupport.button(frame, "音量+").doClick();
		TestSupport.readUntil(tv, "25");
		TestSupport.button(frame, "退出").doClick();
		TestSupport.readUntil(tv, "16");
		assertTrue(MainFrame.log.endsWith("音量+\r\n退出\r\n"));
	}

	@Test
	public void favoritesKeepTheSentFilePlayItAndStopAt200() throws Exception {
		// A leading "/" in the prefix is why the sent URL shows a double slash after 7676.
		PCShare.urlPrefix = "/media/";
		PCShare.mediaUrlPath = "fav.jpg";
		final AbstractButton favorite = TestSupport.button(frame, "收藏");
		favorite.doClick();
		assertEquals(1, MainFrame.favoriteCount);
		assertEquals("fav.jpg", frame.favoriteButtons[0].getText());
		frame.favoriteButtons[0].doClick();
		TestSupport.readUntil(tv, "7676//media/fav.jpg");
		// Delete removes the favorite just added and played.
		TestSupport.button(frame, "删除").doClick();
		assertEquals(0, MainFrame.favoriteCount);

		// At 200 favorites the add is refused; the click runs on its own thread because it does
		// not return while the limit dialog is open.
		MainFrame.favoriteCount = 200;
		FutureTask<Void> full = new FutureTask<Void>(favorite::doClick, null);
		new Thread(full).start();
		assertTrue(TestSupport.closeDialog("收藏文件数目已达到上限！"));
		// The click must return within 5 s of the dialog closing.
		full.get(5, TimeUnit.SECONDS);
		assertEquals(200, MainFrame.favoriteCount);
	}
}
