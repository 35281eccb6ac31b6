// Stand-in for the app's frame server, whose real host the code does not name. It serves a folder
// over plain HTTP on this machine (127.0.0.1 only), at the port of the app's frame_server_url
// setting: a folder gives its index page (one link per entry, "name/" for a sub-folder, as a static
// web server lists it; FrameExtractor reads those links), a file gives its bytes. The folder holds
// frames/<name>/{thumb.png, frame.png, dimen.txt}. Started and stopped by the host (tests, start
// example).
package host.frames;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class FrameServer {

    private final HttpServer server;
    private final File root;

    private FrameServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /**
     * Serves root at the port of url (for example the app's "http://127.0.0.1:8089/"), bound to
     * 127.0.0.1 only; waits up to a minute while another run holds the port.
     */
    public static FrameServer start(String url, File root) throws IOException, InterruptedException {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", URI.create(url).getPort());
        HttpServer server = null;
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(address, 0);
            } catch (BindException e) { // another run on this machine still holds the port: wait for it
                if (tries == 200) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
        FrameServer frames = new FrameServer(server, root.getCanonicalFile());
        server.createContext("/", frames::handle);
        server.start();
        return frames;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            File file = new File(root, path).getCanonicalFile();
            byte[] body;
            String type;
            if (!file.toPath().startsWith(root.toPath()) || !file.exists()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            } else if (file.isDirectory()) {
                StringBuilder html = new StringBuilder("<html><body>\n");
                String[] names = file.list();
                Arrays.sort(names);
                for (String name : names) {
                    String link = URLEncoder.encode(name, "UTF-8").replace("+", "%20")
                            + (new File(file, name).isDirectory() ? "/" : "");
                    html.append("<a href=\"").append(link).append("\">").append(name).append("</a><br>\n");
                }
                body = html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = Files.readAllBytes(file.toPath());
                type = file.getName().endsWith(".png") ? "image/png" : "text/plain";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
