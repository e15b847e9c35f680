/*
 * Serves one client connection for the media server. It marks the owner inactive, then reads
 * request lines into a 10-slot array until a blank line, end of stream or a read error. Each batch
 * is passed with the output stream to the owner's processRequest. If 10 lines arrive with no blank
 * one, it reads another batch while PCShare.running holds. Afterwards both streams are closed.
 */
package com.syvovio.pc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;

final class RequestThread extends Thread {
	private MediaServer owner;
	private final BufferedReader reader;
	private final OutputStream output;
	
	RequestThread(MediaServer owner, BufferedReader reader, OutputStream output) {
		this.owner = owner;
		this.reader = reader;
		this.output = output;
	}
	
	public final void run() {
		owner.setActive(false);
        String requestString[]=new String[10];
        boolean br = false;
        String header = "";       
        
        // Slots are prefilled so any slot past the last line read holds a line break rather than
        // null. Slots are not reset between batches, so a later batch can carry earlier lines.
        for (int c=0; c<10; c++) {  requestString[c] = "\r\n";  }
        while (PCShare.running) {
        	for (int c=0; c<10; c++) {
		        try {
		        	header = reader.readLine();
			    	System.out.println(header);
		        	// On end of stream the slot is blank, which ends the header.
		        	requestString[c] = (header != null) ? header : "";
		        } catch (IOException e) {
		        	System.out.println("processRequest error:" + e.getMessage());
		        	requestString[c] = "";
		        }
		        // 空行表示请求头结束
		        if (requestString[c].equals("\r\n") || requestString[c].equals("") || requestString[c].length()==0) 
		        {
		        	br = true;
		        	break;
		        }
        	}
        	
        	try {
        		owner.processRequest(requestString, output);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    		// br is set only by a blank or failed read, so a full batch of 10 keeps the loop
    		// going.
    		if (br)
    			break;
        }
        
        // Errors while closing are ignored, and the output is closed before the reader.
        try {
        	output.close();
        	reader.close();
        } catch (Exception e) {
        }
	}
}
