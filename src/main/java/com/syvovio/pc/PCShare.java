/*
 * Entry point and TV-side worker. main resolves the local address, starts the run loop and the
 * NetworkMonitor thread, and builds the window. It then binds TCP port 6677 and loops: a UDP
 * handshake through DeviceScanner.waitForPhone, then a few accept attempts whose phone socket goes
 * to a ClientHandler thread. run polls two volatile flags every 10 ms. connectPending opens a TCP
 * link to tvAddress:7766 and starts a ResponseReader; urlPending turns mediaUrlPath into a TVSHARE
 * command for the TV and starts MediaServer once. The static fields are shared state for the other
 * classes, and sendKey writes key codes on tvOutput.
 */
package com.syvovio.pc;

import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class PCShare implements Runnable {
    static Socket tvSocket = null;
    /**
     * Cleared by ExitHandler or a duplicate launch; every loop in these classes checks it to end.
     */
    static boolean running = true;
    static OutputStream tvOutput = null;
    static DataInputStream tvInput = null;
    /**
     * Set by ResponseReader when the TV sends "pictureok".
     */
    static boolean pictureReady;
    static String localIp;
    static String localHostName;
    /**
     * run reads these when the matching flag is set, so they must be assigned before urlPending or
     * connectPending is raised.
     */
    static String mediaUrlPath;
    static String urlPrefix;
    static String tvAddress = null;
    static String tvType = "";
    private static String mediaType = "";
    private String protocolHeader = "";
    /**
     * Volatile so run's thread sees flags raised elsewhere; run clears each flag before handling
     * it, so a request raised meanwhile is kept for the next pass.
     */
    static volatile boolean urlPending = false;
    static volatile boolean connectPending = false;
    // flag for the media server thread
    private boolean threadStarted = false;
    private static boolean loaded = false;
    /**
     * Opened lazily by log in append mode and closed by ResponseReader when the program exits.
     */
    static FileWriter logWriter = null;
    private static NetworkMonitor monitor = new NetworkMonitor();
    // 获取本机IP地址
    public static void resolveLocalAddress() {
        // DeviceScanner builds its broadcast address from localIp and sends localHostName to the
        // phone, so main calls this before any scan or handshake.
        try {
            InetAddress ia = InetAddress.getLocalHost();
            localHostName = ia.getHostName(); // 获取本机主机名
            localIp = ia.getHostAddress();
            System.out.println(localIp);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }
    // 追加一行到工作目录下的日志文件
    public static void log(String msg) {
        // The writer stays open across calls and is flushed after every "\r\n"-terminated line.
        try {
            if (logWriter == null) {
                logWriter = new FileWriter("pcshare.log", true);
            }
            logWriter.write(msg + "\r\n");
            logWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (running) {
            if (connectPending) {
                connectPending = false;
                try {
                    // Any earlier TV socket is closed before connecting to the new address.
                    if (tvSocket != null) {
                        tvSocket.close();
                    }
                    InetAddress tAddress = InetAddress.getByName(tvAddress);
                    tvSocket = new Socket(tAddress, 7766);
                    tvOutput = tvSocket.getOutputStream();
                    if (tvSocket != null) {
                        MainFrame.statusLabel.setText("当前连接电视:" + tvAddress);
                        // 开启线程
                        ResponseReader responseReader = new ResponseReader(this);
                        responseReader.start();
                    }
                } catch (UnknownHostException e2) {
                    // Both failure paths set the status label and show a warning dialog that
                    // blocks this loop until dismissed.
                    MainFrame.statusLabel.setText("连接失败");
                    JOptionPane.showMessageDialog(null, "请重新搜索电视", "警告",
                            JOptionPane.WARNING_MESSAGE);
                } catch (IOException e2) {
                    MainFrame.statusLabel.setText("连接失败");
                    JOptionPane.showMessageDialog(null, "请重新搜索电视", "警告",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
            if (urlPending && tvSocket != null) {
                urlPending = false;
                try {
                    // A URL waits until a connect request has set tvSocket, since the stream is
                    // fetched from it here.
                    tvOutput = tvSocket.getOutputStream();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                String vUrl = mediaUrlPath;
                // Is this a video/music file or a photo?
                String loweredUrl = mediaUrlPath.toLowerCase();
                // Suffixes are tested without a dot, so "abcd" counts as music through "cd". The
                // groups are tested in order and a later match overwrites an earlier one. A suffix
                // that matches no group leaves mediaType null, and no URL is sent.
                mediaType = null;
                if (loweredUrl.endsWith("jpg") || loweredUrl.endsWith("bmp")
                        || loweredUrl.endsWith("gif")
                        || loweredUrl.endsWith("png")
                        || loweredUrl.endsWith("tif")
                        || loweredUrl.endsWith("pcx")
                        || loweredUrl.endsWith("tga")
                        || loweredUrl.endsWith("exif")
                        || loweredUrl.endsWith("fpx")
                        || loweredUrl.endsWith("svg")
                        || loweredUrl.endsWith("psd")
                        || loweredUrl.endsWith("jpeg")
                        || loweredUrl.endsWith("esp")
                        || loweredUrl.endsWith("raw")) {
                    mediaType = "picture";
                    protocolHeader = "TVSHARE:2";
                }
                if (loweredUrl.endsWith("midi") || loweredUrl.endsWith("mp3")
                        || loweredUrl.endsWith("wma")
                        || loweredUrl.endsWith("aac")
                        || loweredUrl.endsWith("ape")
                        || loweredUrl.endsWith("mpc")
                        || loweredUrl.endsWith("ogg")
                        || loweredUrl.endsWith("wav")
                        || loweredUrl.endsWith("cd")
                        || loweredUrl.endsWith("flac")
                        || loweredUrl.endsWith("tta")
                        || loweredUrl.endsWith("aiff")
                        || loweredUrl.endsWith("au")) {
                    mediaType = "music";
                    protocolHeader = "TVSHARE:3";
                }
                if (loweredUrl.endsWith("avi") || loweredUrl.endsWith("rm")
                        || loweredUrl.endsWith("rmvb")
                        || loweredUrl.endsWith("mov")
                        || loweredUrl.endsWith("mkv")
                        || loweredUrl.endsWith("ts")
                        || loweredUrl.endsWith("3gp")
                        || loweredUrl.endsWith("mp4")
                        || loweredUrl.endsWith("wmv")
                        || loweredUrl.endsWith("flv")
                        || loweredUrl.endsWith("mpeg")
                        || loweredUrl.endsWith("asf")
                        || loweredUrl.endsWith("qt")
                        || loweredUrl.endsWith("mts")
                        || loweredUrl.endsWith("m2ts")
                        || loweredUrl.endsWith("f4v")
                        || loweredUrl.endsWith("vob")
                        || loweredUrl.endsWith("swf")) {
                    mediaType = "video";
                    protocolHeader = "TVSHARE:4";
                }
                if (mediaType != null) {
                    // Prepend the URL prefix to the media path.
                    vUrl = urlPrefix + mediaUrlPath;
                    // Unless the TV is ANDROID or LCD, encode the URL of a
                    // video or an audio file.
                    if (tvType.equals("ANDROID") || tvType.equals("LCD")) {
                    } else if (mediaType.equals("video")
                            || mediaType.equals("music")) {
                        try {
                            // URLEncoder turns '\' into "%5C" and spaces into '+', so the slash
                            // loop below only changes backslashes in URLs that were not encoded.
                            vUrl = URLEncoder.encode(vUrl, "UTF-8");
                        } catch (UnsupportedEncodingException e3) {
                            e3.printStackTrace();
                        }
                    }
                    // Replace backslashes with forward slashes.
                    int slashPos = vUrl.indexOf("\\");
                    while (slashPos != -1) {
                        vUrl = vUrl.substring(0, slashPos) + "/"
                                + vUrl.substring(slashPos + 1);
                        slashPos = vUrl.indexOf("\\");
                    }
                    // Send the URL to the TV.
                    vUrl = "/URL:http://" + localIp + ":7676/" + vUrl;
                    String urlData = protocolHeader + vUrl;
                    try {
                        // Every type except ANDROID gets a type code (SMART "16", SETBOX "76"),
                        // then "online", then 60 ms before the URL itself.
                        if (!tvType.equals("ANDROID")) {
                            String typeCode = "";
                            if (tvType.equals("SMART"))
                                typeCode = "16";
                            if (tvType.equals("SETBOX"))
                                typeCode = "76";
                            tvOutput.write(typeCode.getBytes());
                            tvOutput.write("online".getBytes());
                            try {
                                Thread.sleep(60);
                            } catch (InterruptedException e) {
                            }
                        }
                        // The URL is sent as UTF-8, while the type code and "online" use the
                        // platform default charset.
                        tvOutput.write(urlData.getBytes("UTF-8"));
                    } catch (IOException e) {
                        // The flag was already cleared, so a failed URL is not retried.
                        System.out.println("sendurl error:" + e.getMessage());
                        JOptionPane.showMessageDialog(null, "连接已断开，请重新连接",
                                "警告", JOptionPane.WARNING_MESSAGE);
                    }
                    // The media server thread starts once per PCShare instance, after the first URL
                    // attempt, even if that write failed.
                    if (!threadStarted) {
                        threadStarted = true;
                        MediaServer server = new MediaServer();
                        Thread serverThread = new Thread(server);
                        serverThread.start();
                    }
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }
    public static void main(String[] strings) {
        // To launch the application we will create an object of the PCShare
        // class.
        PCShare thisApp = new PCShare();
        ClientHandler ch;
        // Obtain the IP address of the local machine.
        resolveLocalAddress();
        // Start the thread that connects to the TV and sends it URLs.
        Thread pcThread = new Thread(thisApp);
        // The run loop goes on its own thread because main blocks below in the phone-accept loop.
        pcThread.start();
        // 网络监控
        Thread activeThread = new Thread(PCShare.monitor);
        activeThread.start();
        // Display the application's main window.
        MainFrame window = new MainFrame("长虹.智控");
        window.setSize(600, 290);
        window.setResizable(false);
        window.setLocationRelativeTo(null);
        window.buildUI();
        window.setVisible(true);
        MainFrame.statusLabel.setText("正在搜索电视，请稍后...");
        window.addWindowListener(new ExitHandler());
        // 服务端
        ServerSocket serverSocket = null;
        Socket clientSocket = null;
        try {
            serverSocket = new ServerSocket(6677);
        } catch (IOException e1) {
            e1.printStackTrace();
            // 处理异常信息
            if (e1.getMessage().startsWith("Address already in use")) {
                // Only a message starting "Address already in use" ends the program. Any other
                // bind failure falls through.
                MainFrame.showError("客户端已启动！");
                running = false;
                System.exit(0);
            }
        }
        MainFrame.log += "服务器已启动，等待手机连接！\r\n";
        MainFrame.logArea.setText(MainFrame.log);
        MainFrame.log += "正在搜索电视，请稍后...\r\n";
        MainFrame.logArea.setText(MainFrame.log);
        // 自动检测网络并获电视
        window.search();
        DeviceScanner ds = new DeviceScanner();
        int count = 0;
        while (running) {
            boolean isSuccessful = ds.waitForPhone();
            int tempCount = 0;
            while (running && isSuccessful) {
                // tempCount: 尝试连接的次数
                if (tempCount++ > 6)
                    break;
                try {
                    serverSocket.setSoTimeout(2000);
                    clientSocket = serverSocket.accept();
                } catch (SocketException e1) {
                    // ignore, its OK if socket time out.
                    continue;
                } catch (IOException e) { // ignore
                    continue;
                }
                if (clientSocket != null) {
                    MainFrame.log += "手机连接成功！\r\n";
                    MainFrame.logArea.setText(MainFrame.log);
                    // phoneAddress was set by this round's waitForPhone; substring(1) drops the
                    // leading '/'.
                    String sPhoneIP = ds.phoneAddress.toString().substring(1);
                    // 连接手机成功，指示灯变化
                    ImageIcon img = new ImageIcon("res/phone.png");
                    MainFrame.statusLabel.setIcon(img);
                    MainFrame.statusLabel.setText("当前连接手机：" + sPhoneIP);
                    // Each accepted phone gets its own ClientHandler thread, and the outer loop
                    // goes back to waiting for the next "phone" packet.
                    ch = new ClientHandler(clientSocket);
                    Thread chThread = new Thread(ch);
                    chThread.start();
                    clientSocket = null;
                    break;
                }
            }
            // Sleep for some time.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        if (!running) {
            try {
                if (serverSocket.isClosed()) {
                    return;
                } else {
                    serverSocket.close();
                }
            } catch (IOException e) {
            }
        }
    }
    /**
     * Every RemoteKey constant has a case, e.g. KEY_OK becomes "22", written as two bytes with no
     * delimiter. Nothing is sent while tvOutput is null.
     */
    public static void sendKey(RemoteKey key) {
        String keyCode = "";
        switch (key) {
        case KEY_VOL_ADD:
            keyCode = "25";
            break;
        case KEY_VOL_SUB:
            keyCode = "26";
            break;
        case KEY_EXIT:
            keyCode = "16";
            break;
        case KEY_LEFT:
            keyCode = "20";
            break;
        case KEY_RIGHT:
            keyCode = "21";
            break;
        case KEY_OK:
            keyCode = "22";
            break;
        case KEY_UP:
            keyCode = "18";
            break;
        case KEY_DOWN:
            keyCode = "19";
            break;
        }
        if (tvOutput != null) {
            try {
                tvOutput.write(keyCode.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
