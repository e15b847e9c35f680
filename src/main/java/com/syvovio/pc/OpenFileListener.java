/*
 * Lets the user pick a local media file and queues it for the TV: the directory and name are
 * stored in PCShare and urlPending is raised for other code to consume.
 */
package com.syvovio.pc;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/*文件选择，开启媒体文件播放*/
final class OpenFileListener implements ActionListener {
	
	private MainFrame mainFrame;

	/** Constructor */
	 OpenFileListener(MainFrame frame) {
		mainFrame = frame;
	}

	/** Listening events entry */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		if (PCShare.tvAddress == null) {
			JOptionPane.showMessageDialog(
										  null, 
										  "请先连接电视", 
										  "错误",
										  JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Create and pop up "Open files" dialog window
		FileDialog fd = new FileDialog(mainFrame, "打开文件");
		// FileDialog is modal, so this call blocks until the dialog closes.
		fd.setVisible(true);
		PCShare.mediaUrlPath = fd.getFile();
		PCShare.urlPrefix = fd.getDirectory();
		// PCShare is written before this check, so a cancel leaves both fields null and urlPending
		// unchanged.
		if (PCShare.mediaUrlPath == null || PCShare.urlPrefix == null) {
			return;
		}
		MainFrame.log += PCShare.urlPrefix + PCShare.mediaUrlPath + "\r\n";
		MainFrame.logArea.setText(MainFrame.log);
		PCShare.urlPending = true;
	}
}
