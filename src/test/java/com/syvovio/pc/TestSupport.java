package com.syvovio.pc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** What the tests share: a web stand-in for NetworkMonitor, dialogs, buttons, reads and fetches. */
final class TestSupport {

	/** Starts NetworkMonitor with the JVM's proxy on a server that answers 200, once it is online. */
	static ServerSocket startOnlineWeb() throws Exception {
		final ServerSocket web = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.getLocalPort()));
		Thread server = new Thread(() -> {
			while (true) {
				try (Socket client = web.accept()) {
					client.getInputStream().read(new byte[4096]);
					client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
				} catch (IOException e) {
					return;
				}
			}
		});
		server.setDaemon(true);
		server.start();
		new Thread(new NetworkMonitor()).start();
		for (int i = 0; i < 100 && !NetworkMonitor.isOnline(); i++) {
			Thread.sleep(100);
		}
		return web;
	}

	/** Waits for a message dialog showing the message and closes it; false if none comes. */
	static boolean closeDialog(String message) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					Component pane = ((JDialog) w).getContentPane().getComponent(0);
					if (pane instanceof JOptionPane && message.equals(((JOptionPane) pane).getMessage())) {
						w.dispose();
						return true;
					}
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	static AbstractButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			AbstractButton found = c instanceof Container ? button((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Reads until the text has come; a read time-out fails the test. */
	static String readUntil(Socket socket, String expected) throws IOException {
		socket.setSoTimeout(10000);
		StringBuilder got = new StringBuilder();
		byte[] buffer = new byte[4096];
		int len;
		while (got.indexOf(expected) < 0 && (len = socket.getInputStream().read(buffer)) > 0) {
			got.append(new String(buffer, 0, len, "UTF-8"));
		}
		return got.toString();
	}

	/** GETs the URL, waiting for its server to start, and returns the answered connection. */
	static HttpURLConnection fetch(String url) throws Exception {
		for (int i = 0; ; i++) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.getResponseCode();
				return conn;
			} catch (ConnectException e) {
				if (i > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
