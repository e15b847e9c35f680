/*
 * Runs with a security manager that turns every System.exit into a SecurityException, so paths
 * that end the program can run inside the test JVM; it is installed once before the tests and
 * removed after them. The first test holds port 6677 itself before starting PCShare.main. The
 * second closes the window with a TV link and a favorite in place, then checks the TV link, the
 * log and the favorites a new frame loads.
 */
package com.syvovio.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A second start is refused; closing the window saves the favorites and logs. */
public class ExitTest {

	@BeforeClass
	public static void catchExit() {
		// The empty checkPermission lets every other check pass, so only exits change behaviour.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void letExit() {
		System.setSecurityManager(null);
	}

	@Test
	public void secondStartShowsItRunsAndExits() throws Exception {
		// Holding 6677 plays the already running first instance.
		ServerSocket firstStart = new ServerSocket(6677);
		Thread secondStart = new Thread(() -> PCShare.main(new String[0]));
		secondStart.start();
		assertTrue(TestSupport.closeDialog("客户端已启动！"));
		secondStart.join(5000);
		assertFalse(secondStart.isAlive());
		firstStart.close();
	}

	@Test
	public void closingSavesFavoritesClosesTheTvAndLogs() throws Exception {
		new File("pcshare.log").delete();
		ServerSocket tvServer = new ServerSocket(0);
		PCShare.tvSocket = new Socket("127.0.0.1", tvServer.getLocalPort());
		Socket tv = tvServer.accept();
		new ResponseReader(null).start();
		new MainFrame("test");
		MainFrame.favorites[0] = new ReversedStringPair("/media/", "a.jpg");
		MainFrame.favoriteCount = 1;
		try {
			// windowClosing has to end in an exit, which arrives here as the SecurityException;
			// reaching fail means it returned without exiting.
			new ExitHandler().windowClosing(null);
			fail("no exit");
		} catch (SecurityException e) {
		}
		// -1 shows the PC closed its end of the TV link.
		assertEquals(-1, tv.getInputStream().read());
		Thread.sleep(500);
		BufferedReader log = new BufferedReader(new FileReader("pcshare.log"));
		assertEquals("exit program", log.readLine());
		log.close();

		// With the count reset, the favorite can only come back from what the exit saved.
		MainFrame.favoriteCount = 0;
		MainFrame frame = new MainFrame("test");
		frame.buildUI();
		assertEquals(1, MainFrame.favoriteCount);
		assertEquals("a.jpg", frame.favoriteButtons[0].getText());
		assertEquals("/media/", MainFrame.favorites[0].getFirst());

		// A zero-length fav.dat must load as no favorites.
		new FileOutputStream("fav.dat").close(); // an empty favorites file
		MainFrame.favoriteCount = 0;
		new MainFrame("test").buildUI();
		assertEquals(0, MainFrame.favoriteCount);
	}
}
