/*
 * Refreshes the TV list: hides and clears all 100 buttons, resolves the local address, scans with
 * "SELF", and fills the buttons and MainFrame's parallel arrays from the result.
 */
package com.syvovio.pc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/*监听搜索事件*/
final class SearchListener implements ActionListener {
	
	private MainFrame mainFrame;

	/** Constructor */
	SearchListener(MainFrame frame) {
		mainFrame = frame;
	}

	/** Listening events entry */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// The reset comes before the scan, so a scan that finds nothing or too many leaves the
		// list empty with channelCount 0.
		MainFrame.channelCount = 0;
		for (int j = 0; j < 100; j++) {
			mainFrame.channelButtons[j].setBackground(null);
			mainFrame.channelButtons[j].setSelected(false);
			mainFrame.channelButtons[j].setVisible(false);
		}
		PCShare.resolveLocalAddress();
		DeviceScanner scanner = new DeviceScanner();
		scanner.scanDevices("SELF");
		// Check whether find the TV
		if (scanner.deviceCount == 0) {
			MainFrame.showError("未搜索到电视");
			return;
		}
		// More than 100 devices would overrun the 100-slot arrays, so the whole result is dropped.
		if (scanner.deviceCount > 100) {
			JOptionPane.showMessageDialog(null, 
					   					  "当前连接电视数据超出最大值" , 
					   					  "警告",
					   					  JOptionPane.WARNING_MESSAGE);
					return;
		} else {
			MainFrame.channelCount = scanner.deviceCount;
			for (int i = 0; i < MainFrame.channelCount; i++) {
				mainFrame.channelButtons[i].setText(scanner.deviceNames[i]);
				mainFrame.channelButtons[i].setVisible(true);
				mainFrame.channelIds[i] = scanner.deviceAddresses[i];
				mainFrame.channelNames[i] = scanner.deviceNames[i];
				// The discovery time, in milliseconds since the epoch, is kept per slot alongside
				// the address and name.
				mainFrame.lastSeen[i] = System.currentTimeMillis();
			}
		}
		
		MainFrame.log += "搜索完成" + "\r\n";
		MainFrame.logArea.setText(MainFrame.log);
	}
	
}
