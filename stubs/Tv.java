// Stand-in for a smart TV on the local network (not the real device): answers the PC's UDP
// discovery on 7766, takes its TCP control connection on 7766, prints all it is sent, fetches
// each URL it is sent from the PC's HTTP server, and keeps the link up with "lineon".
// Run: java stubs/Tv.java <model>, e.g. CH_ANDROID (one process per TV, each in a network
// namespace of its own).
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

public class Tv {
    public static void main(String[] args) throws Exception {
        String model = args.length > 0 ? args[0] : "CH_ANDROID";
        DatagramSocket udp = new DatagramSocket(7766);
        ServerSocket tcp = new ServerSocket(7766);
        new Thread(() -> answerDiscovery(udp, model)).start();
        System.out.println("TV " + model + " ready on UDP and TCP 7766");
        while (true) {
            Socket pc = tcp.accept();
            System.out.println("PC connected from " + pc.getInetAddress().getHostAddress());
            new Thread(() -> serve(pc)).start();
        }
    }

    static void answerDiscovery(DatagramSocket udp, String model) {
        byte[] buffer = new byte[100];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                if (!new String(buffer, 0, packet.getLength()).equals("auto")) continue;
                System.out.println("discovery from " + packet.getAddress().getHostAddress());
                Thread.sleep(300); // the PC binds its reply port only after sending
                byte[] reply = ("CH:" + model + "/1.0").getBytes();
                udp.send(new DatagramPacket(reply, reply.length, packet.getAddress(), 7766));
            } catch (Exception e) {
                System.out.println("discovery error: " + e);
            }
        }
    }

    static void serve(Socket pc) {
        try {
            OutputStream out = pc.getOutputStream();
            Thread keepAlive = new Thread(() -> {
                try {
                    while (true) {
                        Thread.sleep(5000);
                        synchronized (out) { out.write("lineon".getBytes()); out.flush(); }
                        System.out.println("sent lineon");
                    }
                } catch (Exception e) {
                }
            });
            keepAlive.setDaemon(true);
            keepAlive.start();
            InputStream in = pc.getInputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                String chunk = new String(buffer, 0, len, "UTF-8");
                System.out.println("received: " + chunk);
                int at = chunk.indexOf("/URL:");
                if (at != -1) {
                    boolean picture = chunk.contains("TVSHARE:2");
                    String url = chunk.substring(at + 5);
                    new Thread(() -> play(url, picture, out)).start();
                }
            }
            System.out.println("PC closed the connection");
        } catch (Exception e) {
            System.out.println("connection error: " + e);
        }
    }

    static void play(String url, boolean picture, OutputStream out) {
        try {
            Thread.sleep(1000); // the player starts a moment after the URL arrives
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int status = conn.getResponseCode();
            long bytes = 0;
            InputStream body = status == 200 ? conn.getInputStream() : conn.getErrorStream();
            if (body != null) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = body.read(buffer)) > 0) bytes += len;
                body.close();
            }
            System.out.println("fetched " + url + ": HTTP " + status + ", " + bytes + " bytes");
            if (picture && status == 200) {
                synchronized (out) { out.write("pictureok".getBytes()); out.flush(); }
            }
        } catch (Exception e) {
            System.out.println("fetch of " + url + " failed: " + e);
        }
    }
}
