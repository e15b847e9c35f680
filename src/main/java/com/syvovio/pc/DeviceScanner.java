/*
 * Finds TV devices on the LAN over UDP and handshakes with a phone. scanDevices sends "auto" to
 * port 7766, either at the local address with its last octet set to 255 or at a given target. It
 * then binds port 7766 itself and collects replies, keeping those whose label starts with
 * "CH_ANDROID" in the parallel deviceAddresses and deviceNames arrays indexed by deviceCount.
 * waitForPhone blocks on UDP port 6677 until a "phone" packet arrives or PCShare.running is
 * cleared, stores the sender in phoneAddress and answers with PCShare.localHostName.
 */
package com.syvovio.pc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class DeviceScanner {

	// 待连接手机
	InetAddress phoneAddress = null;
	/**
	 * Number of accepted replies and the next free slot in both 100-entry arrays; it is only ever
	 * incremented, so successive scans accumulate.
	 */
	int deviceCount = 0;
	String[] deviceAddresses = new String[100];
	String[] deviceNames = new String[100];
	String[] selectedDevice = new String[2];

	/**
	 * Cleared when scanDevices gets a specific target; while false, the reply loop stops at the
	 * first accepted device.
	 */
	private boolean broadcastMode = true;

	public DeviceScanner() {

	}

	// Sends out a UDP broadcast packet to discover the IP addresses of the
	// devices that are compatible with the program.
	public final void scanDevices(String target) {
		DatagramSocket socket = null;
		DatagramPacket packet = null;
		String msg = "auto";

		String broadcastAddress = "";
		// Convert our message from string to bytes.
		byte[] byteMsg = msg.getBytes();
		// 自动连接
		if (target.equals("SELF")) {
			
			String tmp = PCShare.localIp;
			int index = tmp.lastIndexOf(".");
			if (index > 0) {
				broadcastAddress = tmp.substring(0, index + 1).concat("255");
			} else {
				System.out.println("PCShare.localIp error");
			}
		} else {
			broadcastAddress = target;
			broadcastMode = false;
		}
		// Try to send the packet a total of 3 times
		for (int i = 0; i < 3; i++) {
			try {
				// Each attempt opens a fresh socket, and a send that returns ends the loop, so at
				// most one packet goes out per scan.
				socket = new DatagramSocket();
				packet = new DatagramPacket(byteMsg, msg.length(),
						InetAddress.getByName(broadcastAddress), 7766);
				socket.send(packet);
				socket.close();
				break;
			} catch (SocketException e1) {
				if (!socket.isClosed()) {
					socket.close();
				}
			} catch (UnknownHostException e1) {
				if (!socket.isClosed()) {
					socket.close();
				}
			} catch (IOException e) {
				if (!socket.isClosed()) {
					socket.close();
				}
			}
		}
		if (!socket.isClosed()) {
			socket.close();
		}
		byte[] buffer = new byte[100];
		// Now create another socket and try to bind it to port 7766.
		for (int t = 0; t < 3; t++) {
			try {
				// Replies come back to the same port 7766 the query went to, so this socket must
				// bind it; the first successful bind ends the retries.
				socket = new DatagramSocket(7766);
				break;
			} catch (SocketException e1) {
				if (!socket.isClosed()) {
					socket.close();
				}
			}
		}
		// Now listen for the replies coming from the devices.
		// The socket will stop listening after 20 tries if no device replies.
        for(int i = 0; i < 20; i++) {
            try {
                packet = new DatagramPacket(buffer, buffer.length);
                socket.setSoTimeout(2200);
                socket.receive(packet);
                String ipAddress = packet.getAddress().toString().substring(1);
                if (ipAddress != null) {
                    String response = new String(packet.getData(), 0,
                            packet.getLength()).trim();
                    // The label is stored in the next free slot before the check, so a rejected
                    // reply's label is overwritten by the next reply.
                    deviceNames[deviceCount] = buildDeviceLabel(response,
                            ipAddress);
                    String tt = deviceNames[deviceCount];
                    int idx = tt.indexOf("[");
                    String temp = tt.substring(0, idx);
                    if (temp.equals("CH_ANDROID")) {
                        deviceAddresses[deviceCount] = ipAddress;
                        deviceCount++;
                        // In single-target mode the first accepted reply is copied to
                        // selectedDevice and listening ends.
                        if (broadcastMode == false) {
                            selectedDevice[0] = ipAddress;
                            selectedDevice[1] = buildDeviceLabel(response,
                                    ipAddress);
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                // Exceptions at i = 0 to 3 are retried, and from i = 4 any exception ends
                // listening. With no replies that is five 2200 ms timeouts, about 11 s. A reply
                // with no '/' after its ':' makes buildDeviceLabel throw and also lands here.
                if (i > 3)
                    break;
            }
        }
        if (!socket.isClosed())
            socket.close();
    }
	// 等待手机发来的"phone"包，并回复本机主机名
	public final boolean waitForPhone() {
		DatagramSocket socket = null;
		boolean successful = false;
		byte[] buffer = new byte[100];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		// Create an UDP socket that will listen for phone sign on
		// packets.
		try {
			socket = new DatagramSocket(6677);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Now receive the phone's IP.
		while (PCShare.running) {
			try {
				// Each receive waits 2000 ms; a timeout is caught below and retried after 10 ms
				// while PCShare.running holds.
				socket.setSoTimeout(2000);
				socket.receive(packet);
				int pLength = packet.getLength();
				if (pLength > 0) {
					String phoneStatus = new String(buffer, 0, packet
							.getLength());
					// Only the exact payload "phone" is accepted; anything else leaves the wait
					// running.
					if (phoneStatus.equals("phone")) {
						phoneAddress = packet.getAddress();
						String phIP = phoneAddress.toString();
						System.out.println("phIP:"+phIP);
						if (phIP != null) {
							socket.close();
							break;
						}
					}
				}
			} catch (Exception ex) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Send the PC's hostname to the phone.
		byte[] hName_bytes = PCShare.localHostName.getBytes();
		try {
			// The host name is sent from a new socket to the phone's address on port 6677;
			// successful becomes true only once send returns.
			socket = new DatagramSocket();
			packet = new DatagramPacket(hName_bytes, hName_bytes.length,
					phoneAddress, 6677);
			socket.send(packet);
			successful = true;
		} catch (IOException e) {
			socket.close();
			e.printStackTrace();
		}
		socket.close();
		return successful;
	}

	private static String buildDeviceLabel(String description, String address) {
		String temp = description.substring(description.indexOf(":") + 1);
		int idx = temp.indexOf("/");
		String model = temp.substring(0, idx);
		idx = address.lastIndexOf("/");
		String ip = address.substring(idx + 1);
		return model + "[" + ip + "]";
	}
}
