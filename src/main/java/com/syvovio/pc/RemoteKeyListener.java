/*
 * Maps each remote-control button's action command to a key sent through the shared state, and
 * appends the key's label to the log. The favorite command instead adds the current media path as
 * a new favorite button and pair. It does nothing if there is no current path or the path is
 * already listed, and it warns once 200 favorites exist.
 */
package com.syvovio.pc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RemoteKeyListener implements ActionListener {
	private MainFrame frame;
	
	/**
	 * MainFrame creates one per button.
	 */
	RemoteKeyListener(MainFrame frame) {
		this.frame = frame;
	}
	
	public final void actionPerformed(ActionEvent e) {
		// The action command is the button label. The labels all differ, so at most one branch
		// below runs per click.
		String command=e.getActionCommand();
		if (command.equals("音量+")) {
			frame.shared.sendKey(RemoteKey.KEY_VOL_ADD);
			MainFrame.log = MainFrame.log + "音量+" + "\r\n";
			MainFrame.logArea.setText(MainFrame.log);//内容显示到TextArea中
		}
		if (command.equals("音量-")) {
			frame.shared.sendKey(RemoteKey.KEY_VOL_SUB);
			MainFrame.log = MainFrame.log + "音量-" + "\r\n";
			MainFrame.logArea.setText(MainFrame.log);//内容显示到TextArea中
		}
		if (command.equals("上")) {
			frame.shared.sendKey(RemoteKey.KEY_UP);
			MainFrame.log = MainFrame.log + "上" + "\r\n";
			MainFrame.logArea.setText(MainFrame.log);//内容显示到TextArea中
		}
		if (command.equals("下")) {
			frame.shared.sendKey(RemoteKey.KEY_DOWN);
			MainFrame.log = MainFrame.log + "下" + "\r\n";
			MainFrame.logArea.setText(MainFrame.log);//内容显示到TextArea中
		}
		if (command.equals("左")) {
			frame.shared.sendKey(RemoteKey.KEY_LEFT);
			MainFrame.log = MainFrame.log + "左" + "\r\n";
			MainFrame.logArea.setText(MainFrame.log);//内容显示到TextArea中
		}
		if (command.equals("右")) {
			frame.shared.sendKey(RemoteKey.KEY_RIGHT);
			MainFrame.log = MainFrame.log + "右" + "\r\n";
			MainFrame.logArea.setText(MainFrame.log);//内容显示到TextArea中
		}
		if (command.equals("OK")) {
			frame.shared.sendKey(RemoteKey.KEY_OK);
			MainFrame.log = MainFrame.log + "OK" + "\r\n";
			MainFrame.logArea.setText(MainFrame.log);//内容显示到TextArea中
		}
		if (command.equals("退出")) {
			frame.shared.sendKey(RemoteKey.KEY_EXIT);
			MainFrame.log = MainFrame.log + "退出" + "\r\n";
			MainFrame.logArea.setText(MainFrame.log);//内容显示到TextArea中
		}
		if (command.equals("收藏")) {
			// The cap of 200 is checked before any index is used, so favoriteCount stays below 200
			// when it indexes the arrays.
			if (MainFrame.favoriteCount >= 200) {
				JOptionPane.showMessageDialog(null, "收藏文件数目已达到上限！", "警告",JOptionPane.WARNING_MESSAGE);
				return;
			}
			if (frame.shared.mediaUrlPath != null) {
				boolean bFind = false;
				// Duplicates are found by comparing button text with the path only. The same path
				// under a different prefix counts as already saved.
				for (int c=0; c<MainFrame.favoriteCount; c++) {
					if (frame.favoriteButtons[c].getText().equals(frame.shared.mediaUrlPath)) {
						bFind = true;
						break;
					}
				}
				if (!bFind) {
					// The new entry goes into the first unused slot, and the count is incremented
					// last so the button and the pair share that index.
					frame.favoriteButtons[MainFrame.favoriteCount].setText(frame.shared.mediaUrlPath);
					frame.favoriteButtons[MainFrame.favoriteCount].setVisible(true);
					MainFrame.favorites[MainFrame.favoriteCount] = new ReversedStringPair(frame.shared.urlPrefix,frame.shared.mediaUrlPath);
					MainFrame.favoriteCount ++;
				}
			}
		}
	}

}
