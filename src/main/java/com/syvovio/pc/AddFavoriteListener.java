/*
 * Adds a file picked in a native dialog to the favorites list that MainFrame keeps, and refuses
 * when 200 entries already exist or no TV address is known yet. A new entry's directory and name
 * go into MainFrame.favorites, and the name goes onto the button at index favoriteCount. The count
 * then goes up, so it marks the next free slot.
 */
package com.syvovio.pc;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/*添加到收藏列表*/
final class AddFavoriteListener implements ActionListener {
	
	private MainFrame mainFrame;

	/** Constructor */
	AddFavoriteListener(MainFrame frame) {
		mainFrame = frame;
	}

	/** Listening events entry */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// The 200 limit matches the size of the favorites and favoriteButtons arrays built in
		// MainFrame, which keeps the write at index favoriteCount in range.
		if (MainFrame.favoriteCount >= 200) {
			JOptionPane
					.showMessageDialog(null, "收藏文件数目已达到上限！", "警告",
							JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (PCShare.tvAddress == null) {
			JOptionPane.showMessageDialog(null, 
										  "请先连接电视！", 
										  "警告",
									      JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Pop up "Select files"window
		FileDialog fd = new FileDialog(mainFrame, "选择文件");
		fd.setVisible(true);
		String file = fd.getFile();
		String dir = fd.getDirectory();
		fd.dispose();
		// Both values come back null when the user cancels the dialog.
		if (file == null || dir == null) {
			return;
		}		
		// Check whether exists
		boolean isExist = false;
		// Duplicates are matched by file name only, so a same-named file in another directory is
		// also rejected without any message.
		for (int j = 0; j < MainFrame.favoriteCount; j++) {
			if (mainFrame.favoriteButtons[j].getText().equals(file)) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			mainFrame.favoriteButtons[MainFrame.favoriteCount].setText(file);
			mainFrame.favoriteButtons[MainFrame.favoriteCount].setVisible(true);
			MainFrame.favorites[MainFrame.favoriteCount] = new ReversedStringPair(
					dir, file);
			MainFrame.favoriteCount++;
		}
	}
	
}
