// Stand-in for the app's outside servers on one local HTTP server (the JDK's com.sun.net.httpserver): the catalog server (force.json, <catalog>.zip, Basic auth), Google Drive API v3 (files.list, files.get), the Facebook Graph API (me/albums, an album's photos, picture) and Instagram (OAuth, Graph me/media, children, one media). It answers from the files of one folder.
package com.evtalor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Start it with {@code java -cp target/classes com.evtalor.standin.StandInServer FOLDER PORT USER:PASSWORD}
 * (port 0 takes a free one). The folder holds one folder per service:
 * <ul>
 * <li>catalog/: force.json, and one folder per sticker catalog, served zipped as &lt;name&gt;.zip
 * (entries &lt;name&gt;/...), all behind Basic auth with USER:PASSWORD;</li>
 * <li>drive/: My Drive; its folders are Drive folders, its files Drive files;</li>
 * <li>facebook/: one folder per album, holding the album's photos;</li>
 * <li>instagram/: the user's media, newest first; a folder is a carousel album of its files.</li>
 * </ul>
 * Ids are the paths below the folder in URL-safe Base64. The app's settings (system properties)
 * for a server at URL: catalog.base.url=URLcatalog/, catalog.credentials=USER:PASSWORD,
 * drive.root.url=URL, graph.base.url=URLgraph/, instagram.api.url=URLinstagram/,
 * instagram.graph.url=URLinstagram/graph/.
 */
public class StandInServer {

    /**
     * Serves fake versions of several outside services from one local folder. handle logs each
     * request, merges query and POST form parameters, and picks a handler by the first path
     * segment: catalog, drive, graph, instagram or media. Each handler turns files below its own
     * subfolder into JSON or raw bytes. id and byId map files to Base64 ids and back. select trims
     * the JSON to the requested fields, and page cuts Graph-style lists into pages. The request
     * log, Instagram codes and Instagram tokens are shared across the server's daemon threads, so
     * they are held in synchronized or concurrent collections.
     */
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final DateTimeFormatter GRAPH_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);

    private final File folder;
    private final String credentials;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    /** Instagram codes handed out by authorize and not yet exchanged: code to "client_id redirect_uri". */
    private final Map<String, String> instagramCodes = new ConcurrentHashMap<>();
    private final Set<String> instagramTokens = ConcurrentHashMap.newKeySet();

    public StandInServer(File folder, int port, String catalogCredentials) throws IOException {
        this.folder = folder.getCanonicalFile();
        this.credentials = catalogCredentials;
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StandInServer");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: StandInServer FOLDER PORT USER:PASSWORD");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(args[0]), Integer.parseInt(args[1]), args[2]);
        System.out.println("Serving " + server.folder + " at " + server.url(""));
    }

    /** The URL of a path on this server, e.g. url("graph/"). */
    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + "/" + path;
    }

    /** Every request so far, as "METHOD /path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath().substring(1);
            int slash = path.indexOf('/');
            String area = slash < 0 ? path : path.substring(0, slash);
            String rest = slash < 0 ? "" : path.substring(slash + 1);
            switch (area) {
                case "catalog":
                    catalog(exchange, rest);
                    break;
                case "drive":
                    drive(exchange, rest, params);
                    break;
                case "graph":
                    graph(exchange, rest, params);
                    break;
                case "instagram":
                    instagram(exchange, rest, params);
                    break;
                case "media":
                    File file = byId(folder, rest);
                    if (file != null && file.isFile()) {
                        sendFile(exchange, file);
                    } else {
                        send(exchange, 404, "text/plain", ("No such media: " + rest).getBytes(StandardCharsets.UTF_8));
                    }
                    break;
                default:
                    send(exchange, 404, "text/plain", ("Not found: /" + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    //region Catalog server

    private void catalog(HttpExchange exchange, String path) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"catalogs\"");
            send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File dir = new File(folder, "catalog");
        File file = inside(dir, path);
        if (file != null && file.isFile()) {
            sendFile(exchange, file);
            return;
        }
        File catalog = path.endsWith(".zip") ? inside(dir, path.substring(0, path.length() - 4)) : null;
        if (catalog == null || !catalog.isDirectory()) {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (File entry : walk(catalog, true)) {
                String name = catalog.getParentFile().toPath().relativize(entry.toPath()).toString().replace(File.separatorChar, '/');
                out.putNextEntry(new ZipEntry(entry.isDirectory() ? name + "/" : name));
                if (entry.isFile()) {
                    Files.copy(entry.toPath(), out);
                }
                out.closeEntry();
            }
        }
        send(exchange, 200, "application/zip", zip.toByteArray());
    }
    //endregion

    //region Google Drive API v3

    private void drive(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token passes here, while Google Drive checks the token and its
        // scopes.
        if (auth == null || !auth.startsWith("Bearer ") || auth.trim().length() <= "Bearer".length()) {
            driveError(exchange, 401, "required", "Request is missing required authentication credential.");
            return;
        }
        File root = new File(folder, "drive");
        if (path.equals("v3/files")) {
            driveList(exchange, root, params);
        } else if (path.startsWith("v3/files/")) {
            String id = path.substring("v3/files/".length());
            File file = "root".equals(id) ? root : byId(root, id);
            if (file == null || !file.exists()) {
                driveError(exchange, 404, "notFound", "File not found: " + id + ".");
            } else if (!"media".equals(params.get("alt"))) {
                sendJson(exchange, 200, select(driveFile(root, file), params.getOrDefault("fields", "kind,id,name,mimeType")));
            } else if (file.isDirectory()) {
                driveError(exchange, 403, "fileNotDownloadable", "Only files with binary content can be downloaded.");
            } else {
                sendFile(exchange, file);
            }
        } else {
            driveError(exchange, 404, "notFound", "Not Found");
        }
    }

    /** files.list: every file and folder below My Drive that q selects, sorted by orderBy, one page of pageSize. */
    private void driveList(HttpExchange exchange, File root, Map<String, String> params) throws IOException {
        Predicate<File> query;
        Comparator<File> order;
        int pageSize, offset;
        try {
            query = params.containsKey("q") ? new DriveQuery(params.get("q"), root).parse() : f -> true;
            order = driveOrder(params.getOrDefault("orderBy", "name"));
            pageSize = Math.min(Math.max(Integer.parseInt(params.getOrDefault("pageSize", "100")), 1), 1000);
            String token = params.get("pageToken");
            offset = token == null ? 0 : Integer.parseInt(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            driveError(exchange, 400, "invalid", "Invalid Value: " + e.getMessage());
            return;
        }
        List<File> found = new ArrayList<>();
        for (File file : walk(root, false)) {
            if (query.test(file)) {
                found.add(file);
            }
        }
        found.sort(order);
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("kind", "drive#fileList");
        int end = Math.min(found.size(), offset + pageSize);
        if (end < found.size()) {
            list.put("nextPageToken", Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(end).getBytes(StandardCharsets.UTF_8)));
        }
        list.put("incompleteSearch", false);
        List<Object> files = new ArrayList<>();
        for (File file : found.subList(Math.min(offset, end), end)) {
            files.add(driveFile(root, file));
        }
        list.put("files", files);
        sendJson(exchange, 200, select(list, params.getOrDefault("fields", "kind,nextPageToken,incompleteSearch,files(kind,id,name,mimeType)")));
    }

    private Map<String, Object> driveFile(File root, File file) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("kind", "drive#file");
        json.put("id", id(file));
        json.put("name", file.equals(root) ? "My Drive" : file.getName());
        json.put("mimeType", driveMimeType(file));
        if (!file.equals(root)) {
            json.put("parents", Collections.singletonList(id(file.getParentFile())));
        }
        json.put("trashed", false);
        json.put("modifiedTime", Instant.ofEpochMilli(file.lastModified()).toString());
        if (file.isFile()) {
            json.put("size", String.valueOf(file.length()));
            String type = mimeType(file.getName());
            if (type.startsWith("image/") || type.startsWith("video/")) {
                json.put("hasThumbnail", true);
                // thumbnailLink here serves the whole file, not a scaled thumbnail image as
                // Drive's does.
                json.put("thumbnailLink", url("media/" + id(file)));
            }
        }
        return json;
    }

    private String driveMimeType(File file) {
        return file.isDirectory() ? FOLDER_MIME_TYPE : mimeType(file.getName());
    }

    /** orderBy keys: folder (folders first), name, name_natural, modifiedTime, createdTime, recency, quotaBytesUsed; each may end in " desc". */
    private Comparator<File> driveOrder(String orderBy) {
        Comparator<File> order = null;
        for (String key : orderBy.split(",")) {
            String[] words = key.trim().split("\\s+");
            Comparator<File> next;
            switch (words[0]) {
                case "folder":
                    next = Comparator.comparing(f -> !f.isDirectory());
                    break;
                case "name":
                // name_natural sorts the same as name here, case-insensitively by text, without
                // Drive's natural ordering of numbers inside names.
                case "name_natural":
                    next = Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER);
                    break;
                case "modifiedTime":
                case "createdTime":
                // createdTime and recency sort by the last-modified time here, because a file here
                // has no separate creation time.
                case "recency":
                    next = Comparator.comparingLong(File::lastModified);
                    break;
                case "quotaBytesUsed":
                    next = Comparator.comparingLong(File::length);
                    break;
                default:
                    throw new IllegalArgumentException("orderBy " + orderBy);
            }
            if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        return order.thenComparing(File::getName);
    }

    private void driveError(HttpExchange exchange, int code, String reason, String message) throws IOException {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("domain", "global");
        detail.put("reason", reason);
        detail.put("message", message);
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        error.put("errors", Collections.singletonList(detail));
        sendJson(exchange, code, Collections.singletonMap("error", error));
    }

    /**
     * A files.list q: conditions joined by and, or, not and brackets: 'ID' in parents ('root' is My
     * Drive), name and mimeType with = != contains, modifiedTime with = != &lt; &lt;= &gt; &gt;=,
     * trashed and starred with = != (nothing here is trashed or starred).
     */
    private final class DriveQuery {
        private final List<String> tokens = new ArrayList<>();
        private final File root;
        private int pos;

        DriveQuery(String q, File root) {
            this.root = root;
            Matcher m = Pattern.compile("\\s*('(?:\\\\.|[^'\\\\])*'|!=|<=|>=|[()=<>]|[^\\s()=<>!']+)\\s*").matcher(q);
            int end = 0;
            while (end < q.length() && m.find(end) && m.start() == end) {
                tokens.add(m.group(1));
                end = m.end();
            }
            if (end < q.length()) {
                throw new IllegalArgumentException("q near " + q.substring(end));
            }
        }

        Predicate<File> parse() {
            Predicate<File> query = or();
            if (pos < tokens.size()) {
                throw new IllegalArgumentException("q near " + tokens.get(pos));
            }
            return query;
        }

        private Predicate<File> or() {
            Predicate<File> query = and();
            while (accept("or")) {
                query = query.or(and());
            }
            return query;
        }

        private Predicate<File> and() {
            Predicate<File> query = unary();
            while (accept("and")) {
                query = query.and(unary());
            }
            return query;
        }

        private Predicate<File> unary() {
            if (accept("not")) {
                return unary().negate();
            }
            if (accept("(")) {
                Predicate<File> query = or();
                expect(")");
                return query;
            }
            String left = next();
            if (left.startsWith("'")) {
                expect("in");
                expect("parents");
                String id = string(left);
                File parent = "root".equals(id) ? root : byId(root, id);
                return f -> f.getParentFile().equals(parent);
            }
            String op = next();
            String value = next();
            switch (left) {
                case "name":
                    return compare(File::getName, op, string(value), true);
                case "mimeType":
                    return compare(StandInServer.this::driveMimeType, op, string(value), true);
                case "modifiedTime":
                    return compare(f -> Instant.ofEpochMilli(f.lastModified()).toString(), op, string(value), false);
                case "trashed":
                case "starred":
                    if (!value.equals("true") && !value.equals("false")) {
                        throw new IllegalArgumentException(left + " " + value);
                    }
                    return compare(f -> "false", op, value, false);
                default:
                    throw new IllegalArgumentException("field " + left);
            }
        }

        private Predicate<File> compare(Function<File, String> field, String op, String value, boolean text) {
            switch (op) {
                case "=":
                    return f -> field.apply(f).equals(value);
                case "!=":
                    return f -> !field.apply(f).equals(value);
                case "contains":
                    if (text) {
                        // contains matches any substring here, while Drive matches a name only
                        // against the starts of its words.
                        return f -> field.apply(f).contains(value);
                    }
                    break;
                case "<":
                    return f -> field.apply(f).compareTo(value) < 0;
                case "<=":
                    return f -> field.apply(f).compareTo(value) <= 0;
                case ">":
                    return f -> field.apply(f).compareTo(value) > 0;
                case ">=":
                    return f -> field.apply(f).compareTo(value) >= 0;
            }
            throw new IllegalArgumentException("operator " + op);
        }

        private String string(String token) {
            if (token.length() < 2 || !token.startsWith("'") || !token.endsWith("'")) {
                throw new IllegalArgumentException("string " + token);
            }
            return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
        }

        private boolean accept(String token) {
            if (pos < tokens.size() && tokens.get(pos).equals(token)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!accept(token)) {
                throw new IllegalArgumentException("q expects " + token);
            }
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("q ends early");
            }
            return tokens.get(pos++);
        }
    }
    //endregion

    //region Facebook Graph API

    /**
     * me/albums (the album folders) and ALBUM/photos (its pictures) need an access_token;
     * ID/picture (a photo, or an album's cover) is public, as Facebook's CDN is.
     */
    private void graph(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        File root = new File(folder, "facebook");
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[1].equals("picture")) {
            File file = byId(root, parts[0]);
            File picture = file != null && file.isDirectory() ? first(photos(file)) : file;
            if (picture == null || !picture.isFile()) {
                graphError(exchange, 404, "Unsupported get request. Object with ID '" + parts[0] + "' does not exist", 100);
            } else {
                // The image bytes are sent directly here, while Graph's picture edge by default
                // answers with a redirect to the image.
                sendFile(exchange, picture);
            }
            return;
        }
        String token = params.get("access_token");
        // Any non-empty access_token is accepted here, while Graph checks the token and its
        // permissions.
        if (token == null || token.isEmpty()) {
            graphError(exchange, 400, "An active access token must be used to query information about the current user.", 2500);
            return;
        }
        File album = parts.length == 2 && parts[1].equals("photos") ? byId(root, parts[0]) : null;
        if (path.equals("me/albums")) {
            List<File> albums = new ArrayList<>();
            for (File file : list(root)) {
                if (file.isDirectory()) {
                    albums.add(file);
                }
            }
            sendJson(exchange, 200, page("graph/" + path, albums, params, "id,name,created_time", this::album));
        } else if (album != null && album.isDirectory()) {
            sendJson(exchange, 200, page("graph/" + path, photos(album), params, "id,created_time", this::photo));
        } else {
            graphError(exchange, 400, "Unknown path components: /" + path, 2500);
        }
    }

    private Map<String, Object> album(File dir) {
        List<File> photos = photos(dir);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id(dir));
        json.put("name", dir.getName());
        json.put("link", url("graph/" + id(dir)));
        json.put("count", photos.size());
        json.put("created_time", GRAPH_TIME.format(Instant.ofEpochMilli(dir.lastModified())));
        if (!photos.isEmpty()) {
            json.put("cover_photo", Collections.singletonMap("id", id(photos.get(0))));
        }
        return json;
    }

    private Map<String, Object> photo(File file) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id(file));
        json.put("picture", url("graph/" + id(file) + "/picture"));
        json.put("images", Collections.singletonList(Collections.singletonMap("source", url("media/" + id(file)))));
        json.put("created_time", GRAPH_TIME.format(Instant.ofEpochMilli(file.lastModified())));
        return json;
    }

    private List<File> photos(File album) {
        List<File> photos = new ArrayList<>();
        for (File file : list(album)) {
            if (file.isFile() && mimeType(file.getName()).startsWith("image/")) {
                photos.add(file);
            }
        }
        return photos;
    }

    private void graphError(HttpExchange exchange, int status, String message, int code) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("message", message);
        error.put("type", "OAuthException");
        error.put("code", code);
        sendJson(exchange, status, Collections.singletonMap("error", error));
    }
    //endregion

    //region Instagram

    /**
     * oauth/authorize hands out a code at once, for the user signed in, and redirects to
     * redirect_uri as the app's login page sees it: inside Instagram's link shim
     * (https://l.instagram.com/?u=REDIRECT_URI%3Fcode%3DCODE%23_&e=...). oauth/access_token takes
     * each code once, for the same client_id and redirect_uri. graph/... needs a token it gave.
     */
    private void instagram(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        File root = new File(folder, "instagram");
        if (path.equals("oauth/authorize") || path.equals("oauth/authorize/")) {
            String client = params.get("client_id"), redirect = params.get("redirect_uri");
            if (client == null || client.isEmpty() || redirect == null || redirect.isEmpty() || !"code".equals(params.get("response_type"))) {
                instagramOAuthError(exchange, "Invalid client_id, redirect_uri or response_type");
                return;
            }
            String code = randomHex(32);
            instagramCodes.put(code, client + " " + redirect);
            exchange.getResponseHeaders().set("Location", "https://l.instagram.com/?u="
                    + URLEncoder.encode(redirect + "?code=" + code + "#_", StandardCharsets.UTF_8) + "&e=" + randomHex(16));
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.equals("oauth/access_token")) {
            String code = params.get("code");
            String issuedFor = code == null ? null : instagramCodes.remove(code);
            String secret = params.get("client_secret");
            if (!"POST".equals(exchange.getRequestMethod()) || !"authorization_code".equals(params.get("grant_type"))
                    || issuedFor == null || !issuedFor.equals(params.get("client_id") + " " + params.get("redirect_uri"))
                    || secret == null || secret.isEmpty()) {
                instagramOAuthError(exchange, "Invalid authorization code");
                return;
            }
            String token = "IG" + randomHex(32);
            // Tokens stay valid until the server stops, while Instagram's access tokens expire.
            instagramTokens.add(token);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("access_token", token);
            // user_id is a number fixed by the folder's name and is the same for every login, not
            // an account's id.
            json.put("user_id", (long) root.getName().hashCode() & 0xffffffffL);
            sendJson(exchange, 200, json);
        } else if (path.startsWith("graph/")) {
            String graphPath = path.substring("graph/".length());
            String[] parts = graphPath.split("/");
            File media = byId(root, parts[0]);
            if (!instagramTokens.contains(params.getOrDefault("access_token", ""))) {
                graphError(exchange, 400, "Invalid OAuth access token - Cannot parse access token", 190);
            } else if (graphPath.equals("me/media")) {
                List<File> all = list(root);
                all.sort(Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName));
                sendJson(exchange, 200, page("instagram/" + path, all, params, "id", this::instagramMedia));
            } else if (media != null && parts.length == 2 && parts[1].equals("children") && media.isDirectory()) {
                sendJson(exchange, 200, page("instagram/" + path, list(media), params, "id", this::instagramMedia));
            } else if (media != null && parts.length == 1) {
                sendJson(exchange, 200, select(instagramMedia(media), "id," + params.getOrDefault("fields", "id")));
            } else {
                graphError(exchange, 400, "Unsupported get request: /" + graphPath, 100);
            }
        } else {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> instagramMedia(File file) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id(file));
        if (file.isDirectory()) {
            List<File> children = list(file);
            json.put("media_type", "CAROUSEL_ALBUM");
            if (!children.isEmpty()) {
                json.put("media_url", url("media/" + id(children.get(0))));
            }
            List<Object> data = new ArrayList<>();
            for (File child : children) {
                data.add(Collections.singletonMap("id", id(child)));
            }
            json.put("children", Collections.singletonMap("data", data));
        } else {
            json.put("media_type", mimeType(file.getName()).startsWith("video/") ? "VIDEO" : "IMAGE");
            json.put("media_url", url("media/" + id(file)));
        }
        json.put("timestamp", GRAPH_TIME.format(Instant.ofEpochMilli(file.lastModified())));
        return json;
    }

    private void instagramOAuthError(HttpExchange exchange, String message) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("error_type", "OAuthException");
        json.put("code", 400);
        json.put("error_message", message);
        sendJson(exchange, 400, json);
    }
    //endregion

    //region Graph paging, fields, ids and files

    /**
     * One page of a Graph edge: up to limit (25, at most 100) items after the cursor "after" (an
     * item id), the fields asked for (id always), cursors, and a next link while more remain.
     * path is the edge's path on this server.
     */
    private Map<String, Object> page(String path, List<File> items, Map<String, String> params, String defaultFields, Function<File, Map<String, Object>> toJson) {
        int limit = Math.min(Math.max(Integer.parseInt(params.getOrDefault("limit", "25")), 1), 100);
        int from = 0;
        if (params.containsKey("after")) {
            // Cursors here are plain item ids found by a linear scan, so an unknown cursor gives
            // an empty page; Graph's cursors are opaque strings.
            while (from < items.size() && !id(items.get(from)).equals(params.get("after"))) {
                from++;
            }
            from++;
        }
        List<File> page = items.subList(Math.min(from, items.size()), Math.min(items.size(), from + limit));
        List<Object> data = new ArrayList<>();
        for (File file : page) {
            data.add(toJson.apply(file));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("data", select(data, "id," + params.getOrDefault("fields", defaultFields)));
        if (!page.isEmpty()) {
            Map<String, Object> cursors = new LinkedHashMap<>();
            cursors.put("before", id(page.get(0)));
            cursors.put("after", id(page.get(page.size() - 1)));
            Map<String, Object> paging = new LinkedHashMap<>();
            paging.put("cursors", cursors);
            if (from + limit < items.size()) {
                Map<String, String> next = new LinkedHashMap<>(params);
                next.put("after", id(page.get(page.size() - 1)));
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> param : next.entrySet()) {
                    query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                            .append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
                }
                paging.put("next", url(path + query));
            }
            json.put("paging", paging);
        }
        return json;
    }

    /**
     * Keeps the fields named, as in "nextPageToken,files(id,name)" or Graph's "cover_photo{id}";
     * "*" keeps all. On a Graph edge ({"data": [...]}) the fields apply to its items.
     */
    @SuppressWarnings("unchecked")
    private static Object select(Object value, String fields) {
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                out.add(select(item, fields));
            }
            return out;
        }
        if (!(value instanceof Map) || fields.trim().equals("*")) {
            return value;
        }
        Map<String, Object> in = (Map<String, Object>) value;
        Map<String, Object> out = new LinkedHashMap<>();
        if (in.get("data") instanceof List) {
            out.putAll(in);
            out.put("data", select(in.get("data"), fields));
            return out;
        }
        int depth = 0, start = 0;
        List<String> names = new ArrayList<>();
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            depth += c == '(' || c == '{' ? 1 : c == ')' || c == '}' ? -1 : 0;
            if (c == ',' && depth == 0) {
                names.add(fields.substring(start, i).trim());
                start = i + 1;
            }
        }
        for (String field : names) {
            int open = field.replace('{', '(').indexOf('(');
            String name = open < 0 ? field : field.substring(0, open).trim();
            if (in.containsKey(name)) {
                out.put(name, open < 0 ? in.get(name) : select(in.get(name), field.substring(open + 1, field.length() - 1)));
            }
        }
        return out;
    }

    /** The id of a file: its path below the folder in URL-safe Base64. */
    private String id(File file) {
        String path = folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        return Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes(StandardCharsets.UTF_8));
    }

    /** The file or folder an id names, when it lies inside area and exists; else null. */
    private File byId(File area, String id) {
        try {
            File file = inside(folder, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
            return file != null && file.exists() && !file.equals(folder) && file.toPath().startsWith(area.toPath()) ? file : null;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /** The file at a relative path, when it does not lead out of dir; else null. */
    private static File inside(File dir, String path) throws IOException {
        File file = new File(dir, path).getCanonicalFile();
        return file.toPath().startsWith(dir.getCanonicalFile().toPath()) ? file : null;
    }

    /** The folder's entries sorted by name; hidden files left out. */
    private static List<File> list(File dir) {
        File[] files = dir.listFiles(f -> !f.getName().startsWith("."));
        List<File> list = new ArrayList<>(files == null ? Collections.emptyList() : Arrays.asList(files));
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    /** Everything below dir, folders before their contents; dir itself first when withDir. */
    private static List<File> walk(File dir, boolean withDir) {
        List<File> all = new ArrayList<>();
        if (withDir) {
            all.add(dir);
        }
        for (File file : list(dir)) {
            all.addAll(file.isDirectory() ? walk(file, true) : Collections.singletonList(file));
        }
        return all;
    }

    private static File first(List<File> files) {
        return files.isEmpty() ? null : files.get(0);
    }

    private static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
            case "heic":
                return "image/" + extension;
            case "mp4":
            case "webm":
            case "3gp":
                return "video/" + extension;
            case "mov":
                return "video/quicktime";
            case "json":
                return "application/json";
            case "zip":
                return "application/zip";
            default:
                return "application/octet-stream";
        }
    }

    private String randomHex(int length) {
        StringBuilder hex = new StringBuilder();
        while (hex.length() < length) {
            hex.append(Integer.toHexString(random.nextInt(16)));
        }
        return hex.toString();
    }
    //endregion

    //region HTTP

    private static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The file's bytes, or the part a "Range: bytes=FROM-[TO]" header asks for (206). */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length(), from = 0, to = length - 1;
        int status = 200;
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (range.matches()) {
            from = Long.parseLong(range.group(1));
            to = range.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(range.group(2)));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", mimeType(file.getName()));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        exchange.sendResponseHeaders(status, count <= 0 ? -1 : count);
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.skip(from);
            byte[] buffer = new byte[8192];
            for (int n; count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) != -1; count -= n) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        StringBuilder out = new StringBuilder();
        writeJson(out, json);
        send(exchange, status, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void writeJson(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (out.charAt(out.length() - 1) != '{') {
                    out.append(',');
                }
                writeJson(out, entry.getKey());
                out.append(':');
                writeJson(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<Object>) value) {
                if (out.charAt(out.length() - 1) != '[') {
                    out.append(',');
                }
                writeJson(out, item);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean || value == null) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    //endregion
}
