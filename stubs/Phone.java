// Stand-in for the phone app (not the real one): knocks "phone" on the PC's UDP 6677, prints the
// host name the PC answers, connects to the PC's TCP 6677 and sends each command URL-encoded,
// printing the PC's reply or "(no reply)".
// Run: java stubs/Phone.java <pc address> [command ...]; without commands it reads them from
// standard input, a line each: TVIP:<tv address>, PATH:<name>, BACKTRACE, EXITPC.
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class Phone {
    public static void main(String[] args) throws Exception {
        InetAddress pc = InetAddress.getByName(args[0]);
        try (DatagramSocket udp = new DatagramSocket(6677)) {
            udp.send(new DatagramPacket("phone".getBytes(), 5, pc, 6677));
            byte[] buffer = new byte[256];
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            udp.setSoTimeout(10000);
            udp.receive(answer);
            System.out.println("PC host name: " + new String(buffer, 0, answer.getLength()));
        }
        try (Socket socket = new Socket(pc, 6677)) {
            System.out.println("connected to " + args[0] + ":6677");
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            List<String> commands = Arrays.asList(args).subList(1, args.length);
            BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (int i = 0; ; i++) {
                String command = args.length > 1 ? (i < commands.size() ? commands.get(i) : null)
                        : stdin.readLine();
                if (command == null) break;
                if (command.trim().isEmpty()) continue;
                out.write(URLEncoder.encode(command.trim(), "UTF-8").getBytes());
                out.flush();
                System.out.println("> " + command.trim());
                System.out.println(readReply(socket, in));
            }
        }
    }

    static String readReply(Socket socket, InputStream in) throws Exception {
        StringBuilder reply = new StringBuilder();
        byte[] buffer = new byte[65536];
        socket.setSoTimeout(4000);
        try {
            int len;
            while ((len = in.read(buffer)) > 0) {
                reply.append(new String(buffer, 0, len, "UTF-8"));
                socket.setSoTimeout(300); // the rest of a long listing follows at once
            }
        } catch (SocketTimeoutException e) {
        }
        return reply.length() > 0 ? reply.toString() : "(no reply)";
    }
}
