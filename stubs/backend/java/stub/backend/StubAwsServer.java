// Stand-in for AWS S3 and Cognito Identity, which cannot be had here (ported from the SDK recipe's
// LocalAwsServer): HTTPS on 127.0.0.1 with a self-signed certificate. It answers the Cognito calls
// of the AWS Android SDK 2.7.7 (GetId, GetOpenIdToken, GetCredentialsForIdentity, STS
// AssumeRoleWithWebIdentity) and stores, serves and deletes S3 objects by path
// ("/<bucket path>/<key>"). The SDK reaches it through a regions override file and a trusted
// default SSL socket factory, which useFromSdk() sets up and stop() undoes.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class StubAwsServer {

    public static final int DEFAULT_PORT = 8443;
    public static final String REGIONS_PROPERTY = "com.amazonaws.regions.RegionUtils.fileOverride";
    private static final String IDENTITY = "eu-west-1:11111111-2222-3333-4444-555555555555";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static File keystore;

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> contentTypes = new ConcurrentHashMap<>();
    private final SSLContext sslContext;
    private final HttpsServer server;
    private SSLSocketFactory previousFactory;

    private StubAwsServer(int port) throws IOException, GeneralSecurityException, InterruptedException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore())) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static StubAwsServer start(int port) {
        try {
            return new StubAwsServer(port);
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("cannot start the stub S3 + Cognito server on port " + port, e);
        }
    }

    /** Stops the server and undoes useFromSdk(). */
    public void stop() {
        if (previousFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
            System.clearProperty(REGIONS_PROPERTY);
            previousFactory = null;
        }
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "https://127.0.0.1:<port>/"; an uploaded object is served at base URL + "<bucket path>/<key>". */
    public String baseUrl() {
        return "https://127.0.0.1:" + port() + "/";
    }

    /** Trusts this server's certificate (and serves it). */
    public SSLContext sslContext() {
        return sslContext;
    }

    /** The stored objects by path, e.g. "/example-bucket/users/42/pic.jpg". */
    public Map<String, byte[]> objects() {
        return objects;
    }

    /**
     * Points the AWS SDK at this server: writes the regions override (s3, cognito-identity and sts of
     * eu-west-1 on 127.0.0.1:port) into dir, sets the system property REGIONS_PROPERTY to it and
     * makes HttpsURLConnection trust this server. A sandbox that has already used the SDK's
     * RegionUtils must then call RegionUtils.init() to reload the table.
     */
    public File useFromSdk(File dir) throws IOException {
        File file = writeRegionsFile(dir);
        System.setProperty(REGIONS_PROPERTY, file.getAbsolutePath());
        if (previousFactory == null) previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        return file;
    }

    /** The regions file alone; it replaces the SDK's whole table, so only eu-west-1 exists afterwards. */
    public File writeRegionsFile(File dir) throws IOException {
        StringBuilder endpoints = new StringBuilder();
        for (String service : new String[]{"s3", "cognito-identity", "sts"}) {
            endpoints.append("<Endpoint><ServiceName>").append(service).append("</ServiceName><Http>false</Http><Https>true</Https>")
                    .append("<Hostname>127.0.0.1:").append(port()).append("</Hostname></Endpoint>");
        }
        File file = new File(dir, "aws-regions-override.xml");
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<XML><Regions><Region><Name>eu-west-1</Name>"
                + "<Domain>amazonaws.com</Domain>" + endpoints + "</Region></Regions></XML>");
        return file;
    }

    /**
     * The self-signed certificate for 127.0.0.1, made once per JVM by the JDK's keytool with
     * keytool -genkeypair -alias local -keyalg RSA -keysize 2048 -validity 36500 -dname CN=127.0.0.1
     *   -ext san=ip:127.0.0.1 -keystore localhost.p12 -storetype PKCS12 -storepass changeit -keypass changeit
     */
    private static synchronized File keystore() throws IOException, InterruptedException {
        if (keystore != null) return keystore;
        File dir = Files.createTempDirectory("stub-aws").toFile();
        File file = new File(dir, "localhost.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "36500", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", file.getPath(),
                "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).redirectOutput(new File(dir, "keytool.log")).start();
        if (process.waitFor() != 0) throw new IOException("keytool failed, see " + dir + "/keytool.log");
        keystore = file;
        return file;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            if ("AWSCognitoIdentityService.GetId".equals(target)) {
                json(ex, "{\"IdentityId\":\"" + IDENTITY + "\"}");
            } else if ("AWSCognitoIdentityService.GetOpenIdToken".equals(target)) {
                json(ex, "{\"IdentityId\":\"" + IDENTITY + "\",\"Token\":\"local-open-id-token\"}");
            } else if ("AWSCognitoIdentityService.GetCredentialsForIdentity".equals(target)) {
                json(ex, "{\"IdentityId\":\"" + IDENTITY + "\",\"Credentials\":{\"AccessKeyId\":\"ASIALOCALSTUB\",\"SecretKey\":\"local-secret\","
                        + "\"SessionToken\":\"local-token\",\"Expiration\":" + (System.currentTimeMillis() / 1000 + 3600) + "}}");
            } else if (method.equals("POST") && new String(body, StandardCharsets.UTF_8).contains("Action=AssumeRoleWithWebIdentity")) {
                send(ex, 200, "text/xml", ("<AssumeRoleWithWebIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">"
                        + "<AssumeRoleWithWebIdentityResult><Credentials><SessionToken>local-token</SessionToken>"
                        + "<SecretAccessKey>local-secret</SecretAccessKey><Expiration>2099-01-01T00:00:00Z</Expiration>"
                        + "<AccessKeyId>ASIALOCALSTUB</AccessKeyId></Credentials><SubjectFromWebIdentityToken>stub</SubjectFromWebIdentityToken>"
                        + "</AssumeRoleWithWebIdentityResult><ResponseMetadata><RequestId>1</RequestId></ResponseMetadata>"
                        + "</AssumeRoleWithWebIdentityResponse>").getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("PUT")) {
                String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
                String sha = ex.getRequestHeaders().getFirst("X-Amz-Content-Sha256");
                boolean chunked = (encoding != null && encoding.contains("aws-chunked")) || (sha != null && sha.startsWith("STREAMING"));
                byte[] data = chunked ? decodeAwsChunked(body) : body;
                objects.put(path, data);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                contentTypes.put(path, type == null ? "application/octet-stream" : type);
                ex.getResponseHeaders().add("ETag", "\"" + md5(data) + "\""); // the SDK checks the MD5
                ex.sendResponseHeaders(200, -1);
            } else if (method.equals("GET") && objects.containsKey(path)) {
                send(ex, 200, contentTypes.getOrDefault(path, "application/octet-stream"), objects.get(path));
            } else if (method.equals("DELETE")) {
                objects.remove(path);
                contentTypes.remove(path);
                ex.sendResponseHeaders(204, -1);
            } else {
                ex.sendResponseHeaders(method.equals("GET") ? 404 : 400, -1);
            }
        }
    }

    private static void json(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/x-amz-json-1.1", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** aws-chunked: "<hex size>;chunk-signature=<sig>\r\n<data>\r\n" ... "0;chunk-signature=<sig>\r\n\r\n". */
    private static byte[] decodeAwsChunked(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int j = i;
            while (j + 1 < b.length && !(b[j] == '\r' && b[j + 1] == '\n')) j++;
            String header = new String(b, i, j - i, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            i = j + 2;
            if (size == 0) break;
            out.write(b, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }
}
