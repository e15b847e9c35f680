/*
 * Serves one phone connection: the run loop reads text commands from the socket, URL-decodes them,
 * and replies with listings so the phone can browse the PC's drives. TVIP stores the TV address
 * and returns the drive roots, PATH goes into a named child of currentPath, BACKTRACE climbs to
 * the parent, and EXITPC closes the connection. When PATH lands on a file, the handler replies
 * FILEOK and connectTv passes the file's directory and name to PCShare, raising pending flags for
 * other code to act on. currentPath holds the path walked so far, ending in a separator, or is
 * empty while the root list is shown.
 */
package com.syvovio.pc;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * 手机连接管理
 */
public final class ClientHandler implements Runnable {
	private Socket socket = null;  //socket
	private DataInputStream input = null; // 读取流
	private OutputStream output = null;   // 写出流
	private String currentPath = ""; // 当前手机端路径
	/**
	 * Address of the TV last matched by connectTv; when it equals PCShare.tvAddress, the device
	 * scan is skipped.
	 */
	private String currentDevice = ""; //当前连接的电视
	
	/*初始化输入和输出流*/
    public ClientHandler(Socket clientSocket) {  
		socket = clientSocket;
		if(socket != null) {
			try {
				input = new DataInputStream(socket.getInputStream());
				output = socket.getOutputStream();	
			} catch (IOException e) {
				e.printStackTrace();  
			}  
		}
	}

    /**
     * 开启监听
     */
	@Override  
	public final void run() {

		// The 2-second read timeout makes read return regularly, so these two flags are rechecked
		// even while the phone is silent.
		while(PCShare.running && NetworkMonitor.isOnline()) {

			String readData = null;  
			int len = 0; 
			byte[] b = new byte[1500];
			try {
				socket.setSoTimeout(2 * 1000);
				len = input.read(b);
			} catch (IOException e) { // 本次读取失败时
				// A timeout or any other read error just starts the next pass.
				continue;
			}
			// A return of -1 means the phone closed its side of the stream.
			if (len < 0) { // 手机未发送EXITPC就断开了连接
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}

			if(len > 0) {
				// Each read is treated as one whole command, decoded with the platform charset and
				// then URL-decoded. For example, "PATH:C%3A" becomes "PATH:C:", which splits into
				// command "PATH" and value "C:".
				readData = new String(b, 0, len);
				try {
					readData = URLDecoder.decode(readData, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String command = "";
				// The split is at the first colon, so the value may itself contain colons, as a
				// drive name does.
				int pos = readData.indexOf(":");
				if (pos != -1){
					command = readData.substring(0, pos);
					String p = readData.substring(pos + 1).trim();
					if (command.equals("TVIP")) { // 手机发来tv的IP地址
						PCShare.tvAddress = p;
						readData = listRoots();
						try {
							output.write(readData.getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (command.equals("PATH")) {
						browsePath(p);
					}
				}else{
					if (readData.equals("BACKTRACE")) { // 手机发来的回退到父路径的信号
						readData = browseParent(currentPath);
						try {
							output.write(readData.getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (readData.equals("EXITPC")) { // 手机发来关闭连接的请求
						try {
							if (socket != null) {
								socket.close();
							}
							if (input != null) {
								input.close();
							}
							if (output != null) {
								output.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						MainFrame.log += "当前手机连接已退出！" + "\r\n"+"服务器已启动，等待手机连接！"; // 显示连接断开并重新等待信息
						MainFrame.logArea.setText(MainFrame.log);
						break;
					}
				}
			}
			
			try{
				Thread.sleep(10);
			}catch (InterruptedException e){
				e.printStackTrace();
			}
		}
			// Resources are closed here only when the loop ended because the application stopped.
			if (!PCShare.running){
			PCShare.log("phone mainThread stoped");
			try {//关闭socket等资源
				if (socket != null) {
					socket.close();
				}
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
    /*响应手机端的请求*/
	private void browsePath(String param){ 
		// For example, "PATH:C:" with an empty currentPath on Windows gives "C:\".
		String s = "PATH:"; 
		param = param + File.separator;
		currentPath = currentPath + param; // 得完整路径
		File f = new File(currentPath);
		// A missing or unreadable path undoes the append, so currentPath stays at the last good
		// directory and no reply is sent.
		if ((f.exists()) && (f.canRead())) {
			if(f.isFile()) // 为文件则播放视频
			{				
				// Backslashes become forward slashes so that splitCurrentPath can split on "/".
				int pos = currentPath.indexOf("\\");
				while(pos != -1){
				currentPath = currentPath.substring(0,pos) + "/" +currentPath.substring(pos +1);
				pos = currentPath.indexOf("\\");
				}
				s = "FILEOK";
				try {
					output.write(s.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}	
				connectTv(); // 连接电视
				// Removes the file name and its trailing separator; the length still matches
				// because each backslash was swapped for exactly one character.
				currentPath = currentPath.substring(0, currentPath.length() -param.length()); // 获得回退路径
				
				return;
				
			} else if(f.isDirectory()) // 为路径则发送路径下的所有文件和文件夹
			{
				// Reply format: "PATH:" then each accepted entry followed by "*", for example
				// "PATH:Music*a.mp4*".
				String[] str = f.list();
				for (String file : str) {
					if(isBrowsable(currentPath,file))
					{
						s+=file+"*";					
					}	
				}
				try {
					
					output.write(s.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
		} else {
			currentPath = currentPath.substring(0, currentPath.length() -param.length());
		}
	}
	
	/*文件过滤，只有文件夹和图片、音乐、视频文件显示在手机端list中*/
	private static boolean isBrowsable(String path,String fileName){  
		// Accepts non-hidden directories and names whose lowercase form ends with a listed image,
		// audio or video extension. The test is a plain suffix with no dot, so a name such as
		// "shorts" passes through "ts".
		String fileT = fileName.toLowerCase();	
		String fileType = null;
		
		File f =new File(path,fileName);
		if (f.isDirectory() && (!f.isHidden())) {
			return true;
		}
		if(fileT.endsWith("jpg")||fileT.endsWith("bmp")
				||fileT.endsWith("gif") ||fileT.endsWith("png")
				||fileT.endsWith("tif")||fileT.endsWith("pcx")
				||fileT.endsWith("tga")||fileT.endsWith("exif")
				||fileT.endsWith("fpx")||fileT.endsWith("svg")
				||fileT.endsWith("psd") ||fileT.endsWith("jpeg")
				||fileT.endsWith("esp") ||fileT.endsWith("raw")){
			fileType = "picture";		
		}

		if(fileT.endsWith("midi")||fileT.endsWith("mp3")
				||fileT.endsWith("wma") ||fileT.endsWith("aac")
				||fileT.endsWith("ape") ||fileT.endsWith("mpc")
				||fileT.endsWith("ogg") ||fileT.endsWith("wav")
				||fileT.endsWith("cd") ||fileT.endsWith("flac") 
				||fileT.endsWith("tta") ||fileT.endsWith("aiff")
				||fileT.endsWith("au")){
				fileType = "music";		
		}
		
	  	if(fileT.endsWith("avi")||fileT.endsWith("rm")
				||fileT.endsWith("mov")||fileT.endsWith("ts")
				||fileT.endsWith("3gp")||fileT.endsWith("mp4") 
				||fileT.endsWith("wmv")||fileT.endsWith("flv") 
				||fileT.endsWith("mpeg")||fileT.endsWith("asf")
				||fileT.endsWith("qt")||fileT.endsWith("mts")
				||fileT.endsWith("m2ts")||fileT.endsWith("f4v")
				||fileT.endsWith("vob")||fileT.endsWith("swf")
				||fileT.endsWith("bdtp")){
				
				fileType = "video";		
		}
	  	
		if(fileType!= null){
			return true;
		}
		return false;
	}  
	
	/*连接电视。从已连接的电视列表中查找需要连接的电视*/
	private void connectTv() {  
		// With a new TV address, scans up to three times. On the first hit it records the device,
		// sets the TV type and status label, splits the path, and raises both connectPending and
		// urlPending. With the same TV, it only splits the path and raises urlPending.
		if(PCShare.tvAddress == null)  
		return;
		
		if(!PCShare.tvAddress.equals(currentDevice)) {
			DeviceScanner scanner = new DeviceScanner();
			for (int i = 0; i < 3; i++) { // 电视无回应时最多搜索3次
				scanner.scanDevices(PCShare.tvAddress);
				if (scanner.deviceCount > 0 && scanner.selectedDevice[0] != null)	{
					currentDevice = scanner.selectedDevice[0];
					PCShare.tvType = MainFrame.deviceTypeOf(scanner.selectedDevice[1]);
					MainFrame.statusLabel.setText("当前连接电视："+scanner.selectedDevice[1]);
					if(currentPath != null) {
						splitCurrentPath(currentPath);
						PCShare.connectPending = true;
						PCShare.urlPending = true;
						return;
					}
				}
			}
		}else if(currentPath != null) {
			splitCurrentPath(currentPath);
			PCShare.urlPending = true;	
		}
	}
	/*返回本地目录列表*/
	private static String listRoots() {  
		// Concatenates the readable roots and replaces each backslash with "*", so Windows roots
		// C:\ and D:\ give "ROOT:C:*D:*".
		String s = "ROOT:";
		
		File[] roots = File.listRoots();
		for (File file : roots) {
			if (file.canRead())
				s+=file;	
		}
        //将路径分隔符替换为*
		int pos = s.indexOf("\\");
		 while(pos != -1){
			 s = s.substring(0,pos) + "*" +s.substring(pos +1);
			 pos = s.indexOf("\\");
		 }
		return s;
	}  
	
	/*返回父路径*/
	private String browseParent(String param){
		String s = null;
		String absoluteFile = null; 
		String parent = null;
		boolean isRoot = false;
		File f = new File(param);
		// getAbsoluteFile resolves an empty path against the working directory, which has a
		// parent. At a drive root such as C:\, getParent returns null and the root list is sent
		// instead.
		absoluteFile = f.getAbsoluteFile().getParent(); 
		if (absoluteFile !=null && !param.isEmpty()) { // 已在根目录列表时不取工作目录的父目录
			parent = absoluteFile;			
		}else{
			isRoot = true;
		}
		
		if (!isRoot) { 

			s = "PATH:"; 
			currentPath = parent + File.separator;
			File file = new File(parent);
			// Entries are filtered as in browsePath, and the reply uses the same "PATH:" format.
			String[] str = file.list();
			for (String file1 : str) {
				if(isBrowsable(currentPath,file1))
				{
					s+=file1+"*";					
				}	
			}
		}
		
		if (isRoot) { 
			currentPath = ""; 
			s = listRoots();
		}
		
		return s;
	}
	
	//由当前路径分离出需要请求的媒体文件名和所在目录
	private static void splitCurrentPath(String path){
		// Drops the trailing separator and splits at the last "/". For example, "C:/Media/a.mp4/"
		// gives mediaUrlPath "a.mp4" and urlPrefix "C:/Media/".
		path = path.substring(0, path.length() -1);
		int pos = path.lastIndexOf("/");
		if(pos != -1){
			PCShare.mediaUrlPath = path.substring(pos+1);
			PCShare.urlPrefix = path.substring(0,pos)+"/";
		}
	}
}
