/*
 * Builds a frame, starts the search on the test thread, and has a second thread answer over
 * loopback with a CH_SMART and then a CH_ANDROID reply.
 */
package com.syvovio.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

/** The search at start lists the CH_ANDROID TVs that answer on UDP 7766. */
public class SearchTest {
	@Test
	public void searchListsTheAndroidTvsThatAnswer() throws Exception {
		PCShare.localIp = "127.0.0.1";
		MainFrame frame = new MainFrame("test");
		frame.buildUI();
		Thread tvs = new Thread(() -> {
			try (DatagramSocket socket = new DatagramSocket()) {
				// The pause gives the search time to start listening before the answers are sent.
				Thread.sleep(1000); // DeviceScanner listens on 7766 once it has sent "auto"
				for (String answer : new String[] {"CH:CH_SMART/2.0", "CH:CH_ANDROID/1.0"}) {
					socket.send(new DatagramPacket(answer.getBytes(), answer.length(),
							InetAddress.getLoopbackAddress(), 7766));
				}
			} catch (Exception e) {
			}
		});
		tvs.start();
		// search runs on this thread, so the asserts after it see its finished result.
		frame.search();
		assertEquals(1, MainFrame.channelCount);
		// The label joins the model name with the sender's address.
		assertEquals("CH_ANDROID[127.0.0.1]", frame.channelButtons[0].getText());
		assertTrue(frame.channelButtons[0].isVisible());
		// Only one answer is accepted, so the second button stays hidden.
		assertFalse(frame.channelButtons[1].isVisible());
	}
}
