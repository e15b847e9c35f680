/*
 * Handles the connect button for the selected TV channel. It clears every channel button's
 * highlight and takes the address, name and index of the selected one; if more than one is
 * selected, the last one wins. If that TV has sent nothing for over 14 seconds it is scanned for
 * again before being marked connected. Otherwise it is marked connected directly. Either way the
 * shared address and device type are stored and the connect-pending flag is raised.
 */
package com.syvovio.pc;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

final class ConnectListener implements ActionListener {
	private MainFrame frame;
	
	ConnectListener(MainFrame frame) {
		this.frame = frame;
	}
	public final void actionPerformed(ActionEvent e) {
		boolean bAlive = true;//TV 是否断开连接了，断开连接需要重新搜索连接一次，保持连接后再发送命令。
		String tvAddress = "";
        String tvName = "";
        int c;
        int selectedIndex = -1;//暂存选中的电视机索引
        for (c=0; c<MainFrame.channelCount; c++) {
        	frame.channelButtons[c].setBackground(null);
			if (frame.channelButtons[c].isSelected()) {
				tvAddress = frame.channelIds[c];
				tvName = frame.channelNames[c];
				selectedIndex = c;

				long lCurrentTime = System.currentTimeMillis();
				// This is a stale check measured against the button's last-seen time. For example,
				// lastSeen 1000 and now 16000 gives 15000, which is over 14000, so a rescan is
				// forced.
				if (lCurrentTime - frame.lastSeen[c] > 14000) {
					bAlive = false;//超过计时器规定间隔时间无数据返回，则认为无连接了
				}
			}
        }
        // bAlive only turns false inside the selected-button branch, so selectedIndex is a valid
        // index here.
        if (bAlive == false) {
        	DeviceScanner scanner = new DeviceScanner();//搜索TV并建立连接
			scanner.scanDevices(tvAddress);
        	if (scanner.deviceCount > 0 && scanner.selectedDevice[0] != null) {
        		frame.shared.tvAddress = tvAddress;
	    		ImageIcon icon = new ImageIcon("res/tv.png");
				MainFrame.statusLabel.setIcon(icon);
				MainFrame.statusLabel.setText("当前连接电视: " + scanner.selectedDevice[1]);
				MainFrame.log = MainFrame.log + "连接成功！\r\n";
				MainFrame.logArea.setText(MainFrame.log);//内容显示到TextArea中
				frame.channelButtons[selectedIndex].setBackground(Color.green);
				// The last-seen time is refreshed after a successful scan so the next click within
				// 14 s skips the rescan.
				frame.lastSeen[selectedIndex] = System.currentTimeMillis();
				frame.shared.tvType = MainFrame.deviceTypeOf(tvName);
		        frame.shared.connectPending = true; 
        	} else {
        		JOptionPane.showMessageDialog(null, "连接失败", "提示", JOptionPane.ERROR_MESSAGE);
        	}
        } else if (selectedIndex != -1) {
        	frame.shared.tvAddress = tvAddress;
			frame.channelButtons[selectedIndex].setBackground(Color.green);
			MainFrame.log = MainFrame.log + "连接成功" + "\r\n";
			MainFrame.logArea.setText(MainFrame.log);//内容显示到TextArea中
			frame.shared.tvType = MainFrame.deviceTypeOf(tvName);
	        frame.shared.connectPending = true; 
        }
	}

}
