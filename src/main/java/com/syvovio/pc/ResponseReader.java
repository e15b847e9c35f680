/*
 * Thread that PCShare.run starts after each TV connect. While running, if tvSocket exists and
 * NetworkMonitor reports online, it reads up to 10 bytes with a 4000 ms timeout. "lineon" is
 * echoed back and "pictureok" sets PCShare.pictureReady. Repeated read failures make it send
 * "online". After running is cleared it logs and closes PCShare.logWriter.
 */
package com.syvovio.pc;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.SocketException;

/**
 * 读取电视端的回应并维持与电视的连接。
 */
final class ResponseReader extends Thread {
	ResponseReader(final PCShare pubShare) {
	}

	@Override
	public final void run() {
		int recvFailed = 0;
		// A message must arrive in one read and match exactly; "lineon" (6) and "pictureok" (9)
		// fit in 10 bytes.
		byte[] line = new byte[10];
		while (PCShare.running) {
			try {
				if ((PCShare.tvSocket != null)
						&& NetworkMonitor.isOnline()) {
					try {
						PCShare.tvSocket.setSoTimeout(4000);
					} catch (SocketException e2) {
						continue;
					}
					try {
						PCShare.tvInput = new DataInputStream(
								PCShare.tvSocket.getInputStream());
						int numBytes;
						numBytes = PCShare.tvInput.read(line);
						if (numBytes > 0) {
							recvFailed = 0;
							String fromTV = new String(line, 0, numBytes);
							if (fromTV.equals("lineon")) {
								try {
									PrintWriter linewriter = new PrintWriter(
											new BufferedWriter(
													new OutputStreamWriter(
															PCShare.tvSocket
																	.getOutputStream())),
											true);
									linewriter.write("lineon");
									linewriter.flush();
								} catch (Exception e) {
									continue;
								}
							}
							if (fromTV.equals("pictureok")) {
								PCShare.pictureReady = true;
							}
						}
					} catch (IOException e) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// Trace with continuous failures: counts 1 to 3 send nothing, and counts
						// 4, 5 and 6 each send "online", after which 6 resets to 0. Any successful
						// read also resets it.
						recvFailed++;
						if (recvFailed > 3) {
							PrintWriter linewriter;
							try {
								linewriter = new PrintWriter(
										new BufferedWriter(
												new OutputStreamWriter(
														PCShare.tvSocket
																.getOutputStream())),
										true);
								linewriter.write("online");
								linewriter.flush();
							} catch (Exception e1) {
								continue;
							}
						}
						if (recvFailed > 5) {
							recvFailed = 0;
						}
					}
				}
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		if (!PCShare.running) {
			PCShare.log("exit program");
			if (PCShare.logWriter != null) {
				try {
					PCShare.logWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
