package com.syvovio.pc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * 媒体文件服务端：电视从本机TCP 7676端口取PCShare发给它的URL所指的文件。
 * Each connection is handed to a RequestThread, which passes the request's header lines back to
 * processRequest.
 */
final class MediaServer implements Runnable {
	private boolean active = false; // set on accepting a connection, cleared by its RequestThread

	@Override
	public final void run() {
		ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket(7676);
			// The 2 s timeout makes accept return, so running is rechecked regularly.
			serverSocket.setSoTimeout(2000);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		while (PCShare.running) {
			try {
				Socket socket = serverSocket.accept();
				setActive(true);
				new RequestThread(this, new BufferedReader(new InputStreamReader(
						socket.getInputStream(), "UTF-8")), socket.getOutputStream()).start();
			} catch (IOException e) { // ignore, its OK if socket time out.
				continue;
			}
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
	}

	final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Answers a batch whose first line is "GET /<path> HTTP/1.1", where path is the URL-encoded
	 * file path PCShare sent; other batches are left unanswered.
	 */
	final void processRequest(String[] headerLines, OutputStream output) throws IOException {
		String requestLine = headerLines[0];
		int end = requestLine.lastIndexOf(" HTTP/");
		if (!requestLine.startsWith("GET /") || end < 0) {
			return;
		}
		File file = new File(URLDecoder.decode(requestLine.substring(5, end), "UTF-8"));
		if (!file.isFile() || !file.canRead()) {
			output.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
					.getBytes());
			output.flush();
			return;
		}
		String contentType = URLConnection.guessContentTypeFromName(file.getName());
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		output.write(("HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\nContent-Length: "
				+ file.length() + "\r\nConnection: close\r\n\r\n").getBytes());
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				output.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		output.flush();
	}
}
