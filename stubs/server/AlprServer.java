/*
 * Stand-in for the plate-recognition API: POST /v2/recognize_bytes?...&secret_key=KEY with the
 * base64 of an image (JPEG, PNG...) as body. The image is read by Debian's tesseract; each line of
 * its output that looks like a plate once its spaces are removed (4 to 10 capitals and digits, of
 * both kinds) is a result: {"results":[{"plate":"..."}]}, empty when there is none. Without a
 * secret_key, or when the body is not an image, it answers {"error_code":N,"error":"..."} with
 * status N.
 * Run alone: java stubs/server/AlprServer.java (port of -Dalpr.url, default the profile's 8182).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AlprServer {

    private static final Pattern PLATE = Pattern.compile("(?=.*[0-9])(?=.*[A-Z])[A-Z0-9]{4,10}");

    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = URI.create(System.getProperty("alpr.url", "http://127.0.0.1:8182")).getPort();
        new AlprServer().start(port);
        System.out.println("Plate-recognition stand-in on 127.0.0.1:" + port);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/recognize_bytes", this::recognize);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void recognize(HttpExchange exchange) throws IOException {
        String key = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("secret_key=")) {
                key = URLDecoder.decode(pair.substring("secret_key=".length()),
                        StandardCharsets.UTF_8);
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (key.isEmpty()) {
            answer(exchange, 401, "{\"error_code\":401,\"error\":\"A secret_key is required\"}");
            return;
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(body);
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        // tesseract takes a file that is not an image for a list of image files: check first.
        if (ImageIO.read(new ByteArrayInputStream(image)) == null) {
            answer(exchange, 400,
                    "{\"error_code\":400,\"error\":\"The body is not a base64-encoded image\"}");
            return;
        }
        StringJoiner results = new StringJoiner(",", "{\"results\":[", "]}");
        for (String line : tesseract(image).split("\n")) {
            String plate = line.replace(" ", "").trim();
            if (PLATE.matcher(plate).matches()) {
                results.add("{\"plate\":\"" + plate + "\"}");
            }
        }
        answer(exchange, 200, results.toString());
    }

    /** tesseract's text of the image, which it reads from a temporary file. */
    private static String tesseract(byte[] image) throws IOException {
        Path file = Files.createTempFile("alpr", ".img");
        try {
            Files.write(file, image);
            Process process = new ProcessBuilder("tesseract", file.toString(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(process.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("tesseract exited with " + process.exitValue());
            }
            return text;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.delete(file);
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
