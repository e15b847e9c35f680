/*
 * Points the JVM's HTTP proxy properties at a local server playing the web, so NetworkMonitor's
 * probes reach it. One test takes that server away mid-run; the other answers a single probe and
 * watches the connection.
 */
package com.syvovio.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** When the web stops answering, the warning shows and the phone session stops reading. */
public class NetworkMonitorTest {
	@Test
	public void lostWebWarnsAndStopsThePhoneSession() throws Exception {
		ServerSocket web = TestSupport.startOnlineWeb();
		assertTrue(NetworkMonitor.isOnline());
		web.close();
		// With the server closed, probes fail, so the warning must come and isOnline turn false.
		assertTrue(TestSupport.closeDialog("网络断开连接"));
		assertFalse(NetworkMonitor.isOnline());
		ServerSocket server = new ServerSocket(0);
		Socket phone = new Socket("127.0.0.1", server.getLocalPort());
		// A phone session opened while offline must end by itself within 3 s.
		Thread handler = new Thread(new ClientHandler(server.accept()));
		handler.start();
		handler.join(3000);
		assertFalse(handler.isAlive());
		phone.close();
	}

	@Test
	public void probeReleasesItsConnection() throws Exception {
		ServerSocket web = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.getLocalPort()));
		new Thread(new NetworkMonitor()).start();
		Socket probe = web.accept();
		probe.getInputStream().read(new byte[4096]);
		probe.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: 100\r\n\r\n"
				+ String.format("%0100d", 0)).getBytes());
		probe.setSoTimeout(3000);
		// -1 within 3 s shows the monitor closed the probe after its 100-byte body; a timeout
		// throws and fails the test.
		assertEquals(-1, probe.getInputStream().read());
	}
}
