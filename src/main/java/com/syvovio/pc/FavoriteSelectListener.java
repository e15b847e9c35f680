/*
 * Handles a click on a favorite button. Every favorite's highlight is cleared and the selected one
 * is highlighted. Its stored prefix and path are copied into the shared state, but only once a TV
 * address is set; otherwise the user is warned.
 */
package com.syvovio.pc;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class FavoriteSelectListener implements ActionListener {
	private MainFrame frame;
	
	FavoriteSelectListener(MainFrame frame) {
		this.frame = frame;	
	}

	public final void actionPerformed(ActionEvent e) {
		for (int c=0; c<MainFrame.favoriteCount; c++) {
			frame.favoriteButtons[c].setBackground(null);
			if (frame.favoriteButtons[c].isSelected()) {
				if (frame.shared.tvAddress != null) {
					frame.favoriteButtons[c].setBackground(Color.green);
					
					frame.shared.urlPrefix = MainFrame.favorites[c].getFirst();
					// The path is stored even when it is null. urlPending is raised only when both
					// the path and the prefix are non-null.
					if ((frame.shared.mediaUrlPath = MainFrame.favorites[c].getSecond()) != null && frame.shared.urlPrefix != null)
						frame.shared.urlPending = true;//标记有待播放的收藏文件
				} else {
					JOptionPane.showMessageDialog(null, "请先连接电视！", "警告",JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}

}
