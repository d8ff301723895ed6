/*
 * Stand-in for the remote services the app calls over HTTP (none can be reached here): the
 * remove.bg background removal API, the weishi play-page API, douyin share pages with their play
 * addresses, and the app's WeChat pay server. Plain Java, no Android classes.
 * Run: java -cp target/classes server.StandInServer <port> <folder>
 * The folder holds the files it serves; a video "<id>.mp4" in it is weishi feed <id> and douyin
 * share link /<id>/.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;

import javax.imageio.ImageIO;

public class StandInServer {
    private final File folder;
    private final HttpServer http;

    public StandInServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stand-in server on http://127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        String base = "http://127.0.0.1:" + getPort();
        byte[] body = readAll(ex);
        if (path.equals("/v1.0/removebg")) {
            // Any non-empty X-Api-Key is accepted here, while the remove.bg service also rejects
            // keys it does not know.
            String key = ex.getRequestHeaders().getFirst("X-Api-Key");
            if (key == null || key.isEmpty()) {
                json(ex, 403, "{\"errors\":[{\"title\":\"Missing API Key\"}]}");
                return;
            }
            // Only an uploaded image_file field is read here; the remove.bg API also takes the
            // image as image_url or image_file_b64.
            byte[] image = part(body, ex.getRequestHeaders().getFirst("Content-Type"), "image_file");
            BufferedImage in = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
            if (in == null) {
                json(ex, 400, "{\"errors\":[{\"title\":\"No image_file\"}]}");
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(removeBackground(in), "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else if (path.equals("/webapp/json/weishi/WSH5GetPlayPage")) {
            String form = new String(body, StandardCharsets.UTF_8);
            String id = form.contains("feedid=") ? form.substring(form.indexOf("feedid=") + 7).split("&")[0] : "";
            File video = video(id);
            json(ex, 200, video == null ? "{\"ret\":-1,\"msg\":\"feed not found\"}"
                    : "{\"ret\":0,\"data\":{\"video_url\":\"" + base + "/" + video.getName() + "\"}}");
        } else if (path.equals("/waterApi/payWithWeixin")) {
            // No payment account stands behind this server: every order stays unpaid.
            json(ex, 200, "{\"code\":1,\"msg\":\"unpaid\",\"prepayId\":\"\"}");
        } else if (path.startsWith("/share/video/")) {
            String id = path.substring(13).replace("/", "");
            if (video(id) == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String page = "<html><body><script>var data = {playAddr: \"" + base
                    + "/aweme/v1/playwm/?video_id=" + id + "\", cover: \"\"};</script></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/aweme/v1/play/") && query != null && query.startsWith("video_id=")) {
            File video = video(query.substring(9));
            redirect(ex, video == null ? null : base + "/" + video.getName());
        } else {
            File file = new File(folder, path.substring(1));
            if (file.isFile() && file.getParentFile().equals(folder)) {
                send(ex, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                // A douyin share link: /<id>/ leads to the share page of that video.
                String id = path.replace("/", "");
                redirect(ex, video(id) == null ? null : base + "/share/video/" + id + "/");
            }
        }
    }

    /** The first file of the folder named "<id>.<extension>", or null. */
    private File video(String id) {
        File[] files = folder.listFiles();
        if (id.isEmpty() || files == null) {
            return null;
        }
        for (File f : files) {
            if (f.getName().startsWith(id + ".")) {
                return f;
            }
        }
        return null;
    }

    /** Makes transparent the pixels connected to the border whose colour is close to the border's average colour. */
    static BufferedImage removeBackground(BufferedImage in) {
        // The cut-out is a flood fill from the border: it clears pixels within a colour distance
        // of 96 of the border's average colour. The remove.bg service instead finds the foreground
        // subject itself, so results differ on busy or border-touching backgrounds.
        int w = in.getWidth(), h = in.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        long r = 0, g = 0, b = 0, n = 0;
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int c = in.getRGB(x, y);
                out.setRGB(x, y, c | 0xFF000000);
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    r += (c >> 16) & 255;
                    g += (c >> 8) & 255;
                    b += c & 255;
                    n++;
                    queue.add(new int[]{x, y});
                }
            }
        }
        int[] avg = {(int) (r / n), (int) (g / n), (int) (b / n)};
        boolean[] seen = new boolean[w * h];
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            int x = p[0], y = p[1];
            if (x < 0 || y < 0 || x >= w || y >= h || seen[y * w + x]) {
                continue;
            }
            seen[y * w + x] = true;
            int c = out.getRGB(x, y);
            int d = Math.abs(((c >> 16) & 255) - avg[0]) + Math.abs(((c >> 8) & 255) - avg[1]) + Math.abs((c & 255) - avg[2]);
            if (d > 96) {
                continue;
            }
            out.setRGB(x, y, c & 0x00FFFFFF);
            queue.add(new int[]{x + 1, y});
            queue.add(new int[]{x - 1, y});
            queue.add(new int[]{x, y + 1});
            queue.add(new int[]{x, y - 1});
        }
        return out;
    }

    /** The content of the multipart/form-data field {@code name}, or null. */
    static byte[] part(byte[] body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int next = text.indexOf("\r\n" + boundary, at + boundary.length());
            int start = text.indexOf("\r\n\r\n", at);
            if (next < 0 || start < 0 || start > next) {
                return null;
            }
            if (text.substring(at, start).contains("name=\"" + name + "\"")) {
                byte[] data = new byte[next - start - 4];
                System.arraycopy(body, start + 4, data, 0, data.length);
                return data;
            }
            at = next + 2;
        }
        return null;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        if (location == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void json(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
