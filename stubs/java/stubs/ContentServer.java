/*
 * Serves book lists, song details, reading texts, generated MP3, PDF and PNG files and database
 * files over HTTP on the loopback address, and also through an HTTPS server that clients reach via
 * a CONNECT tunnel socket; all three share one pool of daemon threads. Each request goes from
 * handle to answer, which reads the books and readings text files of the data folder again, then
 * matches the path against book and reading paths, the fixed /Download routes and
 * /kind/book/number.ext media links. A path that matches nothing gets 404 and a thrown exception
 * gets 500. The tunnel reads a CONNECT request up to its blank line, replies 200, then copies
 * bytes both ways between the client and the TLS server. port, tunnelPort and clientTls need an
 * instance from start, and stop closes the servers, the tunnel socket and the pool.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A stand-in for the app's content server, written for this project: book lists and song
 * details (JSON), the responsive readings, sung audio and beat (MP3), sheets (PDF and PNG) and
 * database updates (version check and the database file). It answers every host by path, since
 * the app reaches it through the JVM's http.proxyHost / http.proxyPort settings. For https
 * (https.proxyHost / https.proxyPort = tunnelPort()) it is also a CONNECT proxy whose tunnels all
 * lead to the same answers over TLS, with the self-signed certificate for data.example in
 * tls/data.example.p12 (made here with keytool; clientTls() trusts it).
 *
 * Every answer is computed from the data folder (stubs/data, see its README.md), read again on
 * each request. Anything the data does not hold gets 404.
 *
 * In tests: {@code ContentServer server = ContentServer.start(0); server.port(); server.stop();}
 * Standalone: {@code java stubs/java/stubs/ContentServer.java [port [dataFolder]]}
 */
public final class ContentServer {

    /** The host the details JSON names for audio, beat and sheet files (any host reaches us). */
    static final String MEDIA_HOST = "http://media.example";

    private static final char[] TLS_PASSWORD = "content".toCharArray();

    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnel;
    private final ExecutorService pool;
    private final Path data;

    private ContentServer(HttpServer server, HttpsServer tls, ServerSocket tunnel, ExecutorService pool, Path data) {
        this.server = server;
        this.tls = tls;
        this.tunnel = tunnel;
        this.pool = pool;
        this.data = data;
    }

    /** Starts on the given port (0: any free port) with the data folder stubs/data (or -Dstubs.data). */
    public static ContentServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubs.data", "stubs/data")));
    }

    public static ContentServer start(int port, Path data) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext(data, true)));
        ServerSocket tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        ContentServer cs = new ContentServer(http, https, tunnel, pool, data);
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", cs::handle);
            s.setExecutor(pool);
            s.start();
        }
        pool.execute(cs::tunnels);
        return cs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The CONNECT proxy's port, for https.proxyPort. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Sockets that trust this server's certificate alone, e.g. for HttpsURLConnection. */
    public SSLSocketFactory clientTls() throws IOException {
        return tlsContext(data, false).getSocketFactory();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ContentServer cs = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Content server on 127.0.0.1:" + cs.port() + " (https: CONNECT proxy on "
                + cs.tunnelPort() + "), data " + cs.data.toAbsolutePath());
    }

    // ---------------------------------------------------------------- HTTPS

    private static SSLContext tlsContext(Path data, boolean server) throws IOException {
        try (InputStream in = Files.newInputStream(data.resolve("tls/data.example.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TLS_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, TLS_PASSWORD);
                ssl.init(kmf.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keys);
                ssl.init(null, tmf.getTrustManagers(), null);
            }
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT (whatever host it names) with 200 and joins it to the TLS endpoint. */
    private void tunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                pool.execute(() -> {
                    try (Socket c = client;
                         Socket t = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
                        InputStream in = c.getInputStream();
                        for (int last = 0; last != 0x0d0a0d0a; ) {     // the request ends with an empty line
                            int b = in.read();
                            if (b < 0) return;
                            last = last << 8 | b;
                        }
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                                .getBytes(StandardCharsets.US_ASCII));
                        pool.execute(() -> pipe(t, c));
                        pipe(c, t);
                    } catch (IOException e) {
                        // the client or the endpoint closed the tunnel
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = null;
        String type = null;
        int code = 404;
        try {
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Answer answer = answer(ex.getRequestURI().getPath(), query);
            if (answer != null) {
                body = answer.body;
                type = answer.type;
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
        }
        if (body == null) {
            body = (code == 404 ? "Not found\n" : "Server error\n").getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            code = 200;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static final class Answer {
        final byte[] body;
        final String type;

        Answer(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }

        static Answer json(String s) {
            return new Answer(s.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Answer text(String s) {
            return new Answer(s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
    }

    /** The answer for a path and query, or null (404). */
    Answer answer(String path, Map<String, String> q) throws IOException {
        List<Book> books = loadBooks();
        boolean json = "json".equals(q.get("format"));
        for (Book b : books) {
            if (json && path.equals(b.path)) return Answer.json(b.listJson());
            if (json && path.equals(b.path + "/all")) return Answer.json(b.detailsJson());
        }
        for (Readings r : loadReadings()) {
            if (json && path.equals(r.path)) return Answer.json(r.listJson());
            if (json && path.equals(r.path + "/all")) return Answer.json(r.detailsJson());
        }
        switch (path) {
            case "/Download/File": {         // the sung audio, by song number alone
                Song s = findById(books, q.get("songId"), "audio");
                return s == null ? null : new Answer(mp3(s, "audio"), "audio/mpeg");
            }
            case "/Download/FileImage": {    // the sheet as an image; typeSize and the like are ignored
                Song s = findById(books, q.get("songId"), "sheet");
                return s == null ? null : new Answer(png(s), "image/png");
            }
            case "/Download/VersionDatabase": {
                String newest = new String(Files.readAllBytes(data.resolve("database/version.txt")),
                        StandardCharsets.UTF_8).trim();
                return Answer.text(isNewest(q.get("version"), newest) ? "No" : newest);
            }
            case "/Download/Database":
                return new Answer(Files.readAllBytes(data.resolve("database/Playlist_DB.db")),
                        "application/octet-stream");
            default:
                break;
        }
        // Media links named in the details JSON: /<kind>/<book>/<number>.<ext>
        String[] p = path.split("/");
        if (p.length == 4) {
            for (Book b : books) {
                for (Song s : b.songs) {
                    if (!b.id.equals(p[2]) || !s.media.contains(p[1]) || !p[3].equals(s.id + extension(p[1]))) continue;
                    return p[1].equals("sheet") ? new Answer(pdf(s), "application/pdf")
                            : new Answer(mp3(s, p[1]), "audio/mpeg");
                }
            }
        }
        return null;
    }

    private static boolean isNewest(String asked, String newest) {
        try {
            return Float.parseFloat(asked.trim()) >= Float.parseFloat(newest);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Song findById(List<Book> books, String songId, String kind) {
        for (Book b : books) {
            for (Song s : b.songs) {
                if (String.valueOf(s.id).equals(songId) && s.media.contains(kind)) return s;
            }
        }
        return null;
    }

    static String extension(String kind) {
        return kind.equals("sheet") ? ".pdf" : ".mp3";
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    // ---------------------------------------------------------------- data folder

    /** One "key = value" line of a data file, or a "[section]" line (key "[", value the name). */
    private static List<String[]> readEntries(Path file) throws IOException {
        List<String[]> entries = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                entries.add(new String[]{"[", line.substring(1, line.length() - 1).trim()});
            } else {
                int eq = line.indexOf('=');
                entries.add(new String[]{line.substring(0, eq).trim(), line.substring(eq + 1).trim()});
            }
        }
        return entries;
    }

    private List<Path> files(String folder) throws IOException {
        try (Stream<Path> s = Files.list(data.resolve(folder))) {
            return s.filter(f -> f.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
        }
    }

    private List<Book> loadBooks() throws IOException {
        List<Book> books = new ArrayList<>();
        for (Path f : files("books")) {
            Book b = new Book();
            b.id = f.getFileName().toString().replace(".txt", "");
            Song song = null;
            for (String[] e : readEntries(f)) {
                if (e[0].equals("[")) {
                    song = new Song();
                    song.book = b.id;
                    song.id = Integer.parseInt(e[1]);
                    b.songs.add(song);
                } else if (song == null) {
                    if (e[0].equals("version")) b.version = e[1];
                    if (e[0].equals("path")) b.path = e[1];
                } else if (e[0].equals("media")) {
                    song.media = e[1].isEmpty() ? Collections.<String>emptyList() : Arrays.asList(e[1].split("\\s+"));
                } else if (e[0].equals("verse") || e[0].equals("chorus")) {
                    song.lyric.add(e);
                } else {
                    song.fields.put(e[0], e[1]);
                }
            }
            books.add(b);
        }
        return books;
    }

    private List<Readings> loadReadings() throws IOException {
        List<Readings> all = new ArrayList<>();
        for (Path f : files("readings")) {
            Readings r = new Readings();
            for (String[] e : readEntries(f)) {
                switch (e[0]) {
                    case "version": r.version = e[1]; break;
                    case "path": r.path = e[1]; break;
                    case "count": r.count = Integer.parseInt(e[1]); break;
                    case "title": r.titles.add(e[1]); break;
                    case "verse": r.verses.add(e[1]); break;
                    case "line": r.lines.add(e[1].split("\\s*\\|\\s*", 2)); break;
                    default: break;
                }
            }
            all.add(r);
        }
        return all;
    }

    static final class Song {
        String book;
        int id;
        Map<String, String> fields = new HashMap<>();
        List<String> media = Collections.emptyList();
        List<String[]> lyric = new ArrayList<>();    // {"verse"|"chorus", "line / line"}

        String field(String key) {
            return fields.getOrDefault(key, "");
        }

        /** Verses numbered "1.", "2." ..., choruses "ĐK:", lines split at " / ". */
        String lyricHtml() {
            StringBuilder sb = new StringBuilder("<dl>");
            int verse = 0;
            for (String[] part : lyric) {
                String label = part[0].equals("verse") ? (++verse) + "." : "ĐK:";
                sb.append("<dt>").append(label).append("</dt><dd>")
                        .append(String.join("<br/>", part[1].split("\\s*/\\s*"))).append("</dd>");
            }
            return sb.append("</dl>").toString();
        }

        String lyricText() {
            return lyric.stream().map(part -> part[1].replaceAll("\\s*/\\s*", "\n"))
                    .collect(Collectors.joining("\n\n"));
        }

        String link(String kind) {
            return media.contains(kind) ? MEDIA_HOST + "/" + kind + "/" + book + "/" + id + extension(kind) : "";
        }
    }

    static final class Book {
        String id;
        String path;
        String version;
        List<Song> songs = new ArrayList<>();

        /** {"version": "...", "contents": {"<number>": {cat_top, ..., audio: bool, ...}}} */
        String listJson() {
            StringBuilder sb = new StringBuilder("{\"version\":").append(q(version)).append(",\"contents\":{");
            for (int i = 0; i < songs.size(); i++) {
                Song s = songs.get(i);
                sb.append(i == 0 ? "" : ",").append(q(String.valueOf(s.id))).append(":{")
                        .append("\"cat_top\":").append(q(s.field("cat_top")))
                        .append(",\"cat_sub\":").append(q(s.field("cat_sub")))
                        .append(",\"name\":").append(q(s.field("name")))
                        .append(",\"abc\":").append(q(deAccent(s.field("name"))))
                        .append(",\"songwriter\":").append(q(s.field("songwriter")))
                        .append(",\"composer\":").append(q(s.field("composer")))
                        .append(",\"lyric\":").append(q(s.lyricHtml()))
                        .append(",\"lyric_abc\":").append(q(deAccent(s.lyricText())))
                        .append(",\"audio\":").append(s.media.contains("audio"))
                        .append(",\"beat\":").append(s.media.contains("beat"))
                        .append(",\"sheet\":").append(s.media.contains("sheet"))
                        .append(",\"ppt\":false}");
            }
            return sb.append("}}").toString();
        }

        /** [{"id": number, cat_top, ..., "audio": "<link or empty>", ...}] */
        String detailsJson() {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < songs.size(); i++) {
                Song s = songs.get(i);
                sb.append(i == 0 ? "" : ",").append("{\"id\":").append(s.id)
                        .append(",\"cat_top\":").append(q(s.field("cat_top")))
                        .append(",\"cat_sub\":").append(q(s.field("cat_sub")))
                        .append(",\"name\":").append(q(s.field("name")))
                        .append(",\"songwriter\":").append(q(s.field("songwriter")))
                        .append(",\"composer\":").append(q(s.field("composer")))
                        .append(",\"lyric\":").append(q(s.lyricHtml()))
                        .append(",\"audio\":").append(q(s.link("audio")))
                        .append(",\"beat\":").append(q(s.link("beat")))
                        .append(",\"sheet\":").append(q(s.link("sheet")))
                        .append(",\"ppt\":\"\"}");
            }
            return sb.append("]").toString();
        }
    }

    static final class Readings {
        String version;
        String path;
        int count;
        List<String> titles = new ArrayList<>();
        List<String> verses = new ArrayList<>();
        List<String[]> lines = new ArrayList<>();    // {speaker, text}

        String name(int n) {
            int round = (n - 1) / titles.size() + 1;
            return titles.get((n - 1) % titles.size()) + (round > 1 ? " (" + round + ")" : "");
        }

        String lyricHtml(int n) {
            StringBuilder sb = new StringBuilder();
            for (String[] line : lines) {
                String text = line[1].replace("{n}", String.valueOf(n)).replace("{title}", name(n))
                        .replace("{verse1}", verses.get((n - 1) % verses.size()))
                        .replace("{verse2}", verses.get(n % verses.size()));
                sb.append("<p><b>").append(line[0]).append(":</b> ").append(text).append("</p>");
            }
            return sb.toString();
        }

        /** {"version": "...", "contents": {"1": {"name": "..."}, ... }} */
        String listJson() {
            StringBuilder sb = new StringBuilder("{\"version\":").append(q(version)).append(",\"contents\":{");
            for (int n = 1; n <= count; n++) {
                sb.append(n == 1 ? "" : ",").append(q(String.valueOf(n))).append(":{\"name\":").append(q(name(n))).append("}");
            }
            return sb.append("}}").toString();
        }

        /** [{"id": n, "name": "...", "lyric": "<p>...</p>"}, ...] in number order */
        String detailsJson() {
            StringBuilder sb = new StringBuilder("[");
            for (int n = 1; n <= count; n++) {
                sb.append(n == 1 ? "" : ",").append("{\"id\":").append(n).append(",\"name\":").append(q(name(n)))
                        .append(",\"lyric\":").append(q(lyricHtml(n))).append("}");
            }
            return sb.append("]").toString();
        }
    }

    /** A JSON string; everything outside ASCII is written as \\uXXXX so no reader's charset matters. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Vietnamese marks off, đ -> d. */
    static String deAccent(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D');
    }

    // ---------------------------------------------------------------- media bytes

    /**
     * An ID3v2.4 tag (title) and silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono),
     * a few seconds long depending on the song number; audio and beat differ in title and length.
     */
    static byte[] mp3(Song s, String kind) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] title = (s.field("name") + (kind.equals("beat") ? " (beat)" : "")).getBytes(StandardCharsets.UTF_8);
        int frameSize = 1 + title.length;                  // encoding byte + text
        int tagSize = 10 + frameSize;
        out.write(new byte[]{'I', 'D', '3', 4, 0, 0});
        out.write(synchsafe(tagSize));
        out.write(new byte[]{'T', 'I', 'T', '2'});
        out.write(synchsafe(frameSize));
        out.write(new byte[]{0, 0, 3});                    // flags, UTF-8
        out.write(title);
        int seconds = kind.equals("beat") ? 2 + s.id % 3 : 3 + s.id % 5;
        byte[] frame = new byte[417];                      // 144 * 128000 / 44100
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        for (int i = 0; i < seconds * 38; i++) out.write(frame);
        return out.toByteArray();
    }

    private static byte[] synchsafe(int n) {
        return new byte[]{(byte) (n >> 21 & 0x7F), (byte) (n >> 14 & 0x7F), (byte) (n >> 7 & 0x7F), (byte) (n & 0x7F)};
    }

    /** A one-page PDF (A4) with the song's number and title (marks off for the standard font). */
    static byte[] pdf(Song s) {
        String text = (s.id + " " + deAccent(s.field("name"))).replace("\\", "").replace("(", "").replace(")", "");
        String stream = "BT /F1 24 Tf 72 760 Td (" + text + ") Tj 0 -36 Td /F1 14 Tf (Sheet nhac - " + s.book
                + ") Tj ET\n";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A 480x160 greyscale PNG: five staff lines and note heads placed by the song's number and title. */
    static byte[] png(Song s) throws IOException {
        int w = 480, h = 160;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        String notes = s.id + s.field("name");
        for (int y = 0; y < h; y++) {
            raw.write(0);                                   // filter: none
            for (int x = 0; x < w; x++) {
                boolean staff = y >= 40 && y <= 120 && (y - 40) % 20 == 0 && x >= 20 && x < w - 20;
                int i = (x - 40) / 40;
                boolean note = false;
                if (x >= 40 && i < notes.length() && i < 10) {
                    int cy = 120 - (notes.charAt(i) % 9) * 10, cx = 40 + i * 40 + 20;
                    note = (x - cx) * (x - cx) + (y - cy) * (y - cy) * 2 <= 64;
                }
                raw.write(staff || note ? 0 : 255);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        ihdr.write(int4(w));
        ihdr.write(int4(h));
        ihdr.write(new byte[]{8, 0, 0, 0, 0});             // 8-bit greyscale
        chunk(png, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(int4(body.length));
        out.write(t);
        out.write(body);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int n) {
        return new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
    }
}
