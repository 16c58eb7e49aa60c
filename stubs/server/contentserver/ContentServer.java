/*
 * Each connection gets its own daemon thread that reads one request line, skips the headers and
 * answers once. Unlike a real web server, it reads no request body, ignores the method and every
 * header, including Host on plain requests, and closes after a single HTTP/1.0 response. start()
 * replaces the JVM-wide proxy properties and default SSL context, and stop() leaves them set.
 */
package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the news content servers (country lists, newspaper lists, feeds, hot topics, Google
 * News, favicons): an HTTP proxy on 127.0.0.1 that serves files from a data folder laid out as
 * {@code <data>/<host>/<path>}, the query left out, 404 when missing. https goes through CONNECT and
 * TLS with the self-signed certificate in stubs/server/contentserver.p12. start() points the JVM's
 * proxy settings and trust at it, so the app's URLConnections reach it unchanged.
 */
public class ContentServer {
    private static final File KEYSTORE = new File("stubs/server/contentserver.p12");
    private static final char[] PASSWORD = "contentserver".toCharArray();

    private final File dataDir;
    private final ServerSocket serverSocket;
    private final SSLContext sslContext;

    private ContentServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts serving dataDir and makes it the JVM's HTTP and HTTPS proxy, trusted for TLS. */
    public static ContentServer start(File dataDir) throws Exception {
        final ContentServer server = new ContentServer(dataDir);
        String port = String.valueOf(server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The default context may already be made, so the trusting one replaces it.
        SSLContext.setDefault(server.sslContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext.getSocketFactory());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "content-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread handler = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                }, "content-server-connection");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void handle(Socket socket) {
        try {
            String requestLine = readRequest(socket.getInputStream());
            if (requestLine != null && requestLine.startsWith("CONNECT ")) {
                // "CONNECT host:443 HTTP/1.1": the tunnel carries TLS with the request for that host
                String host = requestLine.split(" ")[1].split(":")[0];
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory()
                        .createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                serve(host, readRequest(tls.getInputStream()), tls.getOutputStream());
                tls.close();
            } else {
                serve(null, requestLine, socket.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Serves "METHOD target HTTP/x": target is http://host/path through the proxy, else /path on host. */
    private void serve(String host, String requestLine, OutputStream out) throws IOException {
        if (requestLine == null) {
            return;
        }
        int start = requestLine.indexOf(' ') + 1;
        int end = requestLine.lastIndexOf(" HTTP/");
        String target = requestLine.substring(start, end > start ? end : requestLine.length());
        if (target.startsWith("http://") || target.startsWith("https://")) {
            target = target.substring(target.indexOf("//") + 2);
            int slash = target.indexOf('/');
            host = slash < 0 ? target : target.substring(0, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        host = host == null ? "" : host.split(":")[0];
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        File file = new File(new File(dataDir, host), URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"));
        byte[] body;
        String status;
        String type;
        if (!host.isEmpty() && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            status = "200 OK";
            type = URLConnection.guessContentTypeFromName(file.getName());
        } else {
            body = ("Not found: " + host + path).getBytes(StandardCharsets.UTF_8);
            status = "404 Not Found";
            type = "text/plain";
        }
        String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** Reads a request line and its headers byte by byte (nothing past them), returning the request line. */
    private static String readRequest(InputStream in) throws IOException {
        String requestLine = readLine(in);
        String line = requestLine;
        while (line != null && !line.isEmpty()) {
            line = readLine(in);
        }
        return requestLine;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
