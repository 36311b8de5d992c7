// Stand-in for the Huawei OBS service: a small HTTPS server (JDK only) that takes the SDK's path-style
// PutObject (PUT /<bucket>/<key>), stores the body as <folder>/<bucket>/<key> and answers 200 with an
// ETag. A bucket exists when its folder does; a missing one gets OBS's XML error with 404. The key is
// made with keytool on first use (target/obs-server.p12), so none is committed.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ObsServer {
    private static final char[] PASS = "obs-stand-in".toCharArray();

    public final Path folder;
    private final HttpsServer server;

    /** Starts on a free loopback port; buckets are the folders under folder. */
    public ObsServer(Path folder) throws Exception {
        this.folder = folder;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASS);
        ssl.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port as the Dart side gives the endpoint. */
    public String endpoint() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Only path-style PUT is served: GET, HEAD, DELETE, listings and every other request that the
     * real OBS service answers get a 405 here. No request signature is checked, so a request that
     * OBS would refuse for a missing or bad signature is stored here all the same.
     */
    private void handle(HttpExchange ex) {
        try (ex) {
            String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            ex.getResponseHeaders().set("x-obs-request-id", requestId);
            String path = ex.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            if (!"PUT".equals(ex.getRequestMethod()) || bucket.isEmpty() || key.isEmpty()) {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
                return;
            }
            File dir = folder.resolve(bucket).toFile();
            if (!dir.isDirectory()) {
                error(ex, 404, "NoSuchBucket", "The specified bucket does not exist", requestId);
                return;
            }
            Path target = dir.toPath().resolve(key).normalize();
            if (!target.startsWith(dir.toPath())) {
                error(ex, 400, "InvalidObjectName", "The specified object name is not valid.", requestId);
                return;
            }
            Files.createDirectories(target.getParent());
            Path part = Files.createTempFile(target.getParent(), ".put", null);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (InputStream in = ex.getRequestBody(); OutputStream out = Files.newOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    md5.update(buf, 0, n);
                    out.write(buf, 0, n);
                }
            }
            Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
            StringBuilder etag = new StringBuilder("\"");
            for (byte b : md5.digest()) etag.append(String.format("%02x", b));
            ex.getResponseHeaders().set("ETag", etag.append('"').toString());
            ex.sendResponseHeaders(200, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message, String requestId) throws Exception {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>" + ex.getLocalAddress().getHostString()
                + "</HostId></Error>").getBytes(StandardCharsets.UTF_8);
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    // The server's key pair: made once by the JDK's keytool into target/, then reused.
    private static synchronized KeyStore keyStore() throws Exception {
        File file = new File("target", "obs-server.p12");
        if (!file.isFile()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            File made = new File(file.getPath() + "." + ProcessHandle.current().pid());
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "obs", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", made.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
            Files.move(made.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASS);
        }
        return ks;
    }
}
