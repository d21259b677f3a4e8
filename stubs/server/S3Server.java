/*
 * Stand-in for Amazon S3: stores each uploaded object (PutObject, path-style
 * /<bucket>/<key>, body plain or aws-chunked) as the file <folder>/<bucket>/<key> and answers
 * with the ETag S3 gives (the quoted MD5 of the stored bytes); a Content-MD5 that does not
 * match is refused as S3 refuses it. Errors come as S3's XML.
 * Signatures are not checked: the request only has to carry an access key.
 * Run alone: java stubs/server/S3Server.java (port of -Ds3.endpoint, default the profile's 8183;
 * folder stubs/server/data/s3).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Pattern;

public class S3Server {

    /** The access key of "AWS4-HMAC-SHA256 Credential=KEY/..." (V4) or "AWS KEY:signature" (V2). */
    private static final Pattern ACCESS_KEY = Pattern.compile("^(?:AWS4-HMAC-SHA256 Credential=|AWS )([^/:\\s,]+)");

    private final Path folder;
    private HttpServer server;

    public S3Server(Path folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = URI.create(System.getProperty("s3.endpoint", "http://127.0.0.1:8183")).getPort();
        new S3Server(Paths.get("stubs/server/data/s3")).start(port);
        System.out.println("S3 stand-in on 127.0.0.1:" + port);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            if (auth == null || !ACCESS_KEY.matcher(auth).find()) {
                error(exchange, 403, "AccessDenied", "Access Denied", path);
                return;
            }
            int slash = path.indexOf('/', 1);
            // Every method but PUT, and any path with no key after the bucket, gets 405 here,
            // whereas S3 itself also serves GET, HEAD, DELETE, listings and bucket operations.
            if (!"PUT".equals(exchange.getRequestMethod()) || slash < 0 || slash == path.length() - 1) {
                error(exchange, 405, "MethodNotAllowed",
                        "The specified method is not allowed against this resource.", path);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) {
                body = unchunk(body);
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
            String contentMd5 = exchange.getRequestHeaders().getFirst("Content-MD5");
            if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
                error(exchange, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.", path);
                return;
            }
            Path file = folder.resolve(path.substring(1));
            // The bucket folder is created on demand, so a PUT to any bucket name succeeds, while
            // S3 answers NoSuchBucket when the bucket does not exist.
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            exchange.getResponseHeaders().set("ETag", "\"" + HexFormat.of().formatHex(md5) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            error(exchange, 400, "IncompleteBody", "The request body is not complete aws-chunked data.", path);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            exchange.close();
        }
    }

    /** Decodes aws-chunked framing: "hex-size;chunk-signature=...\r\n" data "\r\n", up to size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (true) {
            int eol = indexOfCrLf(body, pos);
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            pos = eol + 2;
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(body, pos, size);
            pos += size + 2;
        }
    }

    private static int indexOfCrLf(byte[] body, int from) {
        for (int i = from; i + 1 < body.length; i++) {
            if (body[i] == '\r' && body[i + 1] == '\n') {
                return i;
            }
        }
        throw new IllegalArgumentException("Chunk framing is incomplete");
    }

    private static void error(HttpExchange exchange, int status, String code, String message, String resource)
            throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message><Resource>" + resource + "</Resource></Error>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, xml.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(xml);
        }
    }
}
