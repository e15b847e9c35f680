package com.syvovio.pc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Job 8: when the web stops answering, the warning shows and the phone session stops reading. */
public class NetworkMonitorTest {
	@Test
	public void lostWebWarnsAndStopsThePhoneSession() throws Exception {
		ServerSocket web = TestSupport.startOnlineWeb();
		assertTrue(NetworkMonitor.isOnline());
		web.close();
		assertTrue(TestSupport.closeDialog("网络断开连接"));
		assertFalse(NetworkMonitor.isOnline());
		ServerSocket server = new ServerSocket(0);
		Socket phone = new Socket("127.0.0.1", server.getLocalPort());
		Thread handler = new Thread(new ClientHandler(server.accept()));
		handler.start();
		handler.join(3000);
		assertFalse(handler.isAlive());
		phone.close();
	}
}
