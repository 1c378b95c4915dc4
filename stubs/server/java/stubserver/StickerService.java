// Serves the sticker SDK stand-in: shop/my lists the packs with their stickers' content ids,
// content/{id} gives the link of a sticker's image, images/{id}.png the image itself (a plain
// shape made at start), all under /stickers/.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class StickerService {
    /** Where the service lives on the HTTP server; the client's base address ends with it. */
    public static final String PATH = "/stickers/";

    /** Each pack's name, then its stickers' names. */
    private static final String[][] PACKS = {
            {"shapes", "circle", "square", "diamond", "triangle"},
            {"bright", "circle", "square", "diamond", "triangle"},
    };

    private StickerService() {
    }

    public static void register(HttpServer http) {
        Gson gson = new Gson();
        Map<String, byte[]> images = new LinkedHashMap<>();
        List<Map<String, Object>> packs = new ArrayList<>();
        for (String[] pack : PACKS) {
            List<String> ids = new ArrayList<>();
            for (int i = 1; i < pack.length; i++) {
                String id = pack[0] + "_" + pack[i];
                ids.add(id);
                images.put(id, image(images.size()));
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("pack_name", pack[0]);
            json.put("content_ids", ids);
            packs.add(json);
        }
        byte[] shop = gson.toJson(Collections.singletonMap("data", packs)).getBytes(StandardCharsets.UTF_8);

        http.createContext(PATH + "shop/my", ex -> send(ex, "application/json", shop));
        http.createContext(PATH + "content/", ex -> {
            String id = ex.getRequestURI().getPath().substring((PATH + "content/").length());
            Map<String, String> content = new LinkedHashMap<>();
            content.put("id", id);
            content.put("link", "http://" + ex.getRequestHeaders().getFirst("Host") + PATH + "images/" + id + ".png");
            send(ex, "application/json", images.containsKey(id) ? gson.toJson(content).getBytes(StandardCharsets.UTF_8) : null);
        });
        http.createContext(PATH + "images/", ex -> {
            String name = ex.getRequestURI().getPath().substring((PATH + "images/").length());
            send(ex, "image/png", images.get(name.replaceFirst("\\.png$", "")));
        });
    }

    /** A 128 px PNG with one solid shape, its kind and colour chosen by n. */
    private static byte[] image(int n) {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(n * 0.13f, 0.8f, 0.9f));
        switch (n % 4) {
            case 0:
                g.fillOval(8, 8, 112, 112);
                break;
            case 1:
                g.fillRect(16, 16, 96, 96);
                break;
            case 2:
                g.fillPolygon(new int[] {64, 120, 64, 8}, new int[] {8, 64, 120, 64}, 4);
                break;
            default:
                g.fillPolygon(new int[] {64, 120, 8}, new int[] {10, 116, 116}, 3);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
