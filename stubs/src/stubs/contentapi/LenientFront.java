/*
 * Stand-in for the content API, which can't be had here: the front of its HTTP server.
 *
 * The app's signed requests send their parameter values unencoded (a purchase's JSON, with "{"
 * and "}"), as the real server accepts; the JDK's HttpServer refuses any request line that
 * java.net.URI can't parse (400). This front listens on the public port, percent-encodes those
 * characters in each request line and passes the connection on to the server's own port.
 */
package stubs.contentapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

final class LenientFront {
    /** Characters java.net.URI refuses in a query; the request line's spaces are its separators. */
    private static final String ENCODE = "{}|\\^`\"<>";

    private final ServerSocket socket;
    private final int target;
    private final ExecutorService executor;

    LenientFront(int port, int target, ExecutorService executor) throws IOException {
        this.target = target;
        this.executor = executor;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        executor.execute(this::acceptAll);
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void acceptAll() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Socket server = new Socket(InetAddress.getLoopbackAddress(), target);
                executor.execute(() -> copy(server, client, false));
                executor.execute(() -> copy(client, server, true));
            } catch (IOException e) {
                // the socket was closed, or one connection failed
            }
        }
    }

    /** Copies from one socket to the other; requests get their request lines mended. */
    private static void copy(Socket from, Socket to, boolean requests) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            if (requests) {
                for (String head; (head = readHead(in)) != null; ) {
                    out.write(mend(head).getBytes(StandardCharsets.ISO_8859_1));
                    String lower = head.toLowerCase(Locale.ROOT);
                    if (lower.contains("\ntransfer-encoding:")) {
                        break; // a chunked body: the rest is copied as it comes
                    }
                    int at = lower.indexOf("\ncontent-length:");
                    long length = at < 0 ? 0 : Long.parseLong(lower.substring(at + 16, lower.indexOf('\r', at)).trim());
                    byte[] buf = new byte[8192];
                    for (int n; length > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, length))) > 0; length -= n) {
                        out.write(buf, 0, n);
                    }
                    out.flush();
                }
            }
            in.transferTo(out);
        } catch (IOException | RuntimeException e) {
            // the connection ended
        } finally {
            close(from);
            close(to);
        }
    }

    /** A request's line and headers, through the blank line; null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        for (int b; (b = in.read()) >= 0; ) {
            head.write(b);
            last4 = (last4 << 8) | b;
            if (last4 == 0x0d0a0d0a) {
                return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static String mend(String head) {
        int end = head.indexOf("\r\n");
        StringBuilder line = new StringBuilder();
        for (char c : head.substring(0, end).toCharArray()) {
            line.append(ENCODE.indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
        }
        return line + head.substring(end);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }
}
