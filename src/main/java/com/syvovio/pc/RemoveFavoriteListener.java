/*
 * Removes the first selected favorite by shifting every later entry's text and pair down one slot,
 * then hides the last visible button and lowers favoriteCount.
 */
package com.syvovio.pc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*从收藏列表删除选中项*/
final class RemoveFavoriteListener implements ActionListener {
	
	private MainFrame mainFrame;

	/** Constructor */
	RemoveFavoriteListener(MainFrame frame) {
		mainFrame = frame;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		if (MainFrame.favoriteCount <= 0) {
			return;
		}
		boolean selected = false;
		for (int j = 0; j < MainFrame.favoriteCount; j++) {
			if (mainFrame.favoriteButtons[j].isSelected()) {
				selected = true;
				mainFrame.favoriteButtons[j].setSelected(false);
				mainFrame.favoriteButtons[j].setBackground(null);
				// For example, with count 3 and index 0 selected, slots 1 and 2 move to 0 and 1,
				// button 2 is hidden, and the count becomes 2.
				for (int k = j; k < MainFrame.favoriteCount - 1; k++) {
					mainFrame.favoriteButtons[k].setText(mainFrame.favoriteButtons[k + 1].getText());
					MainFrame.favorites[k] = MainFrame.favorites[k + 1];
				}
				break;
			}
		}
		if (selected) {
			mainFrame.favoriteButtons[MainFrame.favoriteCount - 1]
					.setVisible(false);
			MainFrame.favoriteCount--;
		}
	}
}
