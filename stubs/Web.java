// Stand-in for the web (not a real site): an HTTP server that answers every request 200 with a
// short page naming what was asked. The program reaches it as its HTTP proxy
// (-Dhttp.proxyHost/-Dhttp.proxyPort), so NetworkMonitor's probes succeed.
// Run: java stubs/Web.java [port, default 8080]
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Web {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ServerSocket server = new ServerSocket(port);
        System.out.println("web stand-in on port " + port);
        while (true) {
            try (Socket client = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String asked = in.readLine();
                for (String line = asked; line != null && !line.isEmpty(); line = in.readLine()) { }
                System.out.println(asked);
                byte[] page = ("<html><body>You asked for " + asked + "</body></html>").getBytes("UTF-8");
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + page.length
                        + "\r\nConnection: close\r\n\r\n").getBytes());
                out.write(page);
            } catch (Exception e) {
                System.out.println("request error: " + e);
            }
        }
    }
}
