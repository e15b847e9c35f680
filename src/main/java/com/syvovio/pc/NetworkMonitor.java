/*
 * Checks internet reachability on its own thread while PCShare.running is set. Each round tries
 * the probe URLs in order and stops at the first that answers, storing the outcome in the static
 * online flag that ResponseReader reads through isOnline. A failed round shows an error dialog,
 * which blocks this thread until dismissed, and then waits retryDelay plus checkInterval, 15 s in
 * all; a good round waits 5 s.
 */
package com.syvovio.pc;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * 本类监测网络连接状态。
 * 
 */
public final class NetworkMonitor implements Runnable {

    /**已测试外网连通属性的结果,布尔类型*/
    private static boolean online;
    /**测试外网连通性的网络地址*/
    private String[] probeUrls = {
            "http://baidu.com", "http://hao123.com"
    };
    /**测试外网连通性时，从网络读取到的缓冲区的长度*/
    private int bufferSize = 50;
    /**多次进行网络地址测试的毫秒间隔*/
    private int checkInterval = 5000;
    /**网络断开后额外等待的毫秒数*/
    private int retryDelay = 10000;

    public NetworkMonitor() {
    }

    /**
     * 不断检查网络连接并在连接断开后报错并重试。方法在单独的线程中运行
     */
    @Override
    public final void run() {
        while (PCShare.running == true) {
            try {
                int hostCount = probeUrls.length;
                boolean isConnected = false;
                for (int i = 0; i < hostCount; i++) {
                    if (isReachable(probeUrls[i])) {//如果能连通，
                        isConnected = true;
                        break;
                    }
                }
                online = isConnected;
                //not connected
                if (!isConnected) {
					JOptionPane.showMessageDialog(null, "网络断开连接", "错误",
							JOptionPane.ERROR_MESSAGE);
                    Thread.sleep(retryDelay);
                }
                Thread.sleep(checkInterval);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 返回最近一次网络检测的结果
     * @return true 在线, false 离线
     */
    public static boolean isOnline() {
        return online;
    }

    /**
     * 检查能否连接给定的URL并读取到数据
     * @param url the URL to check
     * @return true 如果URL可达, 否则false
     */
    private boolean isReachable(String url) {
        // inResult stays empty only when an exception skips the assignment; new String(buf) always
        // has bufferSize chars, so any URL whose response stream opens counts as reachable.
        String inResult = "";
        try {
            URL urlObj = new URL(url);
            HttpURLConnection connUrl = (HttpURLConnection) urlObj
                    .openConnection();
            connUrl.setRequestProperty("User-Agent", "Mozilla/4.0");
            connUrl.connect();
            InputStream in = connUrl.getInputStream();
            byte[] buf = new byte[bufferSize];
            in.read(buf);
            in.close();
            inResult = new String(buf);
        } catch (Exception e) {
        }
        if (inResult.equals("")) {
            return false;
        } else {
            return true;
        }
    }
}
