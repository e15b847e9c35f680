/*
 * On window close, clears PCShare.running so the polling loops stop, closes the TV socket and both
 * streams, saves the favorites to fav.dat in the working directory, pauses 100 ms and exits the
 * JVM.
 */
package com.syvovio.pc;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

final class ExitHandler extends WindowAdapter {
	@Override
	public final void windowClosing(WindowEvent we) {
		PCShare.running = false;
		// Close the TV connection and save the favorites before exiting.
		ObjectOutputStream out;
		try {
			if(PCShare.tvSocket!=null){
				PCShare.tvSocket.close();
			}
			if(PCShare.tvOutput!=null){
				PCShare.tvOutput.close();
			}
			if(PCShare.tvInput!=null){
				PCShare.tvInput.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// The file holds one int count followed by that many objects; a save failure is only
			// printed and the exit still happens.
			out = new ObjectOutputStream(new FileOutputStream("fav.dat"));
			out.writeInt(MainFrame.favoriteCount);
			for(int i=0; i < MainFrame.favoriteCount; i++) {
				out.writeObject(MainFrame.favorites[i]);
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
