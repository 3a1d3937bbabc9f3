/*
 * Stand-in for the app's content servers, on one JDK HttpServer on 127.0.0.1: the magazine API
 * (/magazine), the news feed (/feed), the premium blocks (/premium), a sign-in and subscription service
 * that always refuses (/entitlements), each issue's files (/files/<magazineId>/issue/), a tiny video
 * host (/watch, /get_video_info, /media) and the images (/img). Every answer is computed from the data
 * set in stubs/server/data; URLs in the answers use the request's Host header.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    public static final int PORT = 8089;
    /**
     * The running server is kept in the system properties, not in a static field, so that it is one
     * per JVM even when each test sandbox loads this class again.
     */
    private static final String RUNNING = "stubserver.ContentServer";

    private final File data;
    private final List<Map<String, Object>> categories, posts, videos, issues;
    private final Map<String, Object> ads;
    private final IssueFiles files;

    ContentServer(File data) throws IOException {
        this.data = data;
        categories = read("categories.json");
        posts = read("posts.json");
        videos = read("videos.json");
        issues = read("issues.json");
        ads = read("ads.json");
        files = new IssueFiles(data);
        // newest first, as a feed lists them
        Collections.sort(posts, (a, b) -> ((String) b.get("date")).compareTo((String) a.get("date")));
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running in this JVM. */
    public static synchronized HttpServer start(int port) throws IOException {
        HttpServer server = (HttpServer) System.getProperties().get(RUNNING);
        if (server != null)
            return server;
        ContentServer content = new ContentServer(new File(System.getProperty("stubs.dir", "stubs"), "server/data"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", content::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.getProperties().put(RUNNING, server);
        System.out.println("stubserver: serving " + content.data + " on http://127.0.0.1:" + port);
        return server;
    }

    public static synchronized void stop() {
        HttpServer server = (HttpServer) System.getProperties().remove(RUNNING);
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdown();
        }
    }

    /** Runs the server alone: java stubserver.ContentServer [port], from the project folder. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            while (in.read() >= 0) {
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                    host != null ? host : ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort());
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "text/plain", e.toString());
        }
        if (reply == null)
            reply = text(404, "text/plain", "not found");
        System.out.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status
                + " " + reply.body.length + " bytes");
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply route(String method, String path, Map<String, String> q, String host) throws Exception {
        Matcher m;
        if (path.equals("/magazine/all/1")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> issue : issues)
                list.add(issue(issue, host));
            return json(list);
        }
        if (path.equals("/magazine/ads/1") || path.matches("/feed/fetchBanners/?"))
            return json(map("leftMenu", img(host, ads.get("leftMenu")), "rightMenu", img(host, ads.get("rightMenu"))));
        if ((m = match("/magazine/(toc|preview)/(\\w+)/?", path)) != null)
            return json(pageWrapper(find(issues, m.group(2)), m.group(1).equals("preview"), host));
        if ((m = match("/feed/fetchHome/(\\d+)/(\\d+)/?", path)) != null)
            return json(news(null, num(m.group(1)), num(m.group(2)), host));
        if (path.matches("/feed/fetchHome/?"))
            return json(news(null, num(q.getOrDefault("toplimit", "10")), num(q.getOrDefault("offset", "0")), host));
        if ((m = match("/feed/fetchCategory/(\\w+)/(\\d+)/(\\d+)/?", path)) != null)
            return json(news(m.group(1), num(m.group(2)), num(m.group(3)), host));
        if ((m = match("/feed/fetchCategory/(\\w+)/?", path)) != null)
            return json(news(m.group(1), num(q.getOrDefault("toplimit", "10")), num(q.getOrDefault("offset", "0")), host));
        if (path.matches("/feed/fetchCategories/?"))
            return json(categories);
        if ((m = match("/feed/fetchVideo/(\\d+)/(\\d+)/?", path)) != null) {
            // The whole video list, newest first: the app takes the page it needs from it.
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> v : videos)
                list.add(video(v, host, false));
            return json(map("video-post", list));
        }
        if (path.matches("/feed/fetchTop(/|\\.json)?")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : slice(posts, 0, 5))
                list.add(post(p, host));
            return json(map("top_contents", list));
        }
        if (path.matches("/feed/fetchCover/?")) {
            Map<String, Object> newest = issues.get(0);
            for (Map<String, Object> issue : issues)
                if (((String) issue.get("date")).compareTo((String) newest.get("date")) > 0)
                    newest = issue;
            return json(map("imageCover", img(host, newest.get("cover"))));
        }
        if ((m = match("/premium/(\\w+)/distribute/blocks\\.json", path)) != null)
            return json(blocks(find(issues, m.group(1))));
        if ((m = match("/premium/(\\w+)/distribute/blocks/([\\w-]+)/images/(\\w+)/(640x426|original)\\.jpg", path)) != null) {
            Map<String, Object> image = find(list(find(list(find(issues, m.group(1)), "premium"), m.group(2)), "images"), m.group(3));
            return image == null ? null : file(new File(data, "img/" + image.get("file")));
        }
        if (method.equals("POST") && path.equals("/entitlements/security.svc/login"))
            return json(map("resultCode", 0, "message", "No subscription was found for this account.", "data", null));
        if (method.equals("POST") && path.equals("/entitlements/security.svc/verifypromocode"))
            return json(map("resultCode", 0, "message", "This promo code is not valid.", "data", null));
        if ((m = match("/files/(\\w+)/issue/([\\w.]+(/[\\w.]+)?)", path)) != null) {
            Map<String, Object> issue = find(issues, m.group(1));
            byte[] body = issue == null ? null : files.get(issue, host).get(m.group(2));
            return body == null ? null : new Reply(200, type(m.group(2)), body);
        }
        if ((m = match("/img/([\\w.-]+)", path)) != null)
            return file(new File(data, "img/" + m.group(1)));
        if ((m = match("/post/(\\w+)", path)) != null) {
            Map<String, Object> p = find(posts, m.group(1));
            return p == null ? null : text(200, "text/html; charset=utf-8", "<html><head><title>" + p.get("title")
                    + "</title></head><body><h1>" + p.get("title") + "</h1><p>" + p.get("text") + "</p></body></html>");
        }
        if (path.equals("/watch")) {
            Map<String, Object> v = find(videos, q.get("v"));
            return v == null ? null : text(200, "text/html; charset=utf-8", "<html><head><title>" + v.get("title")
                    + "</title></head><body><h1>" + v.get("title") + "</h1><video src=\"/media/" + v.get("id")
                    + ".mp4\" controls></video></body></html>");
        }
        if (path.equals("/get_video_info")) {
            Map<String, Object> v = find(videos, q.get("video_id"));
            if (v == null)
                return text(200, "application/x-www-form-urlencoded", "status=fail&reason=" + enc("Video not found"));
            String stream = "url=" + enc("http://" + host + "/media/" + v.get("id") + ".mp4")
                    + "&type=" + enc("video/mp4") + "&quality=medium&itag=18";
            return text(200, "application/x-www-form-urlencoded", "status=ok&title=" + enc((String) v.get("title"))
                    + "&url_encoded_fmt_stream_map=" + enc(stream));
        }
        if ((m = match("/media/(\\w+)\\.mp4", path)) != null) {
            // an MP4 that holds only its file type box
            byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
            // Each known video id gets the same 24-byte file holding only a file type box, with no
            // media tracks, so a player receives a valid MP4 header but nothing it can play.
            return find(videos, m.group(1)) == null ? null : new Reply(200, "video/mp4", mp4);
        }
        return null;
    }

    // --- answers, in the app's model field names

    private Map<String, Object> issue(Map<String, Object> i, String host) {
        return map("magazineId", i.get("id"), "magazineTitle", i.get("title"), "issueDate", i.get("issueDate"),
                "date", i.get("date"), "image", img(host, i.get("cover")), "productId", i.get("productId"),
                "urlFolder", folder(host, i), "numberOfPreview", String.valueOf(i.get("preview")),
                "totalPages", String.valueOf(list(i, "pages").size()), "updated", i.get("updated"));
    }

    private static String folder(String host, Map<String, Object> issue) {
        return "http://" + host + "/files/" + issue.get("id") + "/issue/";
    }

    /** Pages and sections of the issue (the first "preview" pages only, for a preview). */
    private Map<String, Object> pageWrapper(Map<String, Object> issue, boolean preview, String host) throws IOException {
        if (issue == null)
            return null;
        String id = (String) issue.get("id");
        List<Map<String, Object>> pages = list(issue, "pages");
        int count = preview ? Math.min(((Number) issue.get("preview")).intValue(), pages.size()) : pages.size();
        List<Object> outPages = new ArrayList<>(), sections = new ArrayList<>();
        String lastSection = null;
        for (int k = 0; k < count; k++) {
            Map<String, Object> p = pages.get(k);
            int position = k + 1;
            String section = (String) p.get("section");
            outPages.add(map("id", Integer.parseInt(id) * 100 + position, "position", position, "magazineId", id,
                    "section", section, "sectionName", section, "urlcontent", folder(host, issue) + position + ".zip",
                    "thumbnail", folder(host, issue) + "thumbnails/" + position + ".jpg", "credits", p.get("credits"),
                    "month", issue.get("issueDate"), "template", "pdf",
                    "zipchecksum", md5(Json.write(p) + issue.get("updated")), "visitUrl", "", "readMode", 0));
            if (!section.equals(lastSection))
                sections.add(map("name", section, "indexpage", String.valueOf(position), "image", position + ".jpg",
                        "magazineId", id));
            lastSection = section;
        }
        StringBuilder css = new StringBuilder();
        for (Map.Entry<String, byte[]> e : files.css().entrySet())
            css.append(e.getKey()).append(new String(e.getValue(), StandardCharsets.UTF_8));
        return map("pages", outPages, "sections", sections, "tocChecksum", md5(Json.write(pages.subList(0, count))),
                "cssChecksum", md5(css.toString()), "thumbChecksum", md5(Json.write(pages) + issue.get("updated")),
                "updated", issue.get("updated"));
    }

    /** A NewsWrapper: featured posts on the first page, then one slice of the standard posts. */
    private Map<String, Object> news(String categoryId, int limit, int offset, String host) {
        List<Object> featured = new ArrayList<>();
        List<Map<String, Object>> standard = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            if (categoryId != null && !categoryId.equals(p.get("cat")))
                continue;
            if (Boolean.TRUE.equals(p.get("featured")))
                featured.add(post(p, host));
            else
                standard.add(p);
        }
        Map<String, Object> news = new LinkedHashMap<>();
        if (offset == 0)
            news.put("featured-post", featured);
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> p : slice(standard, offset, limit))
            page.add(post(p, host));
        news.put("standard-post", page);
        if (categoryId == null) {
            List<Object> videoPosts = new ArrayList<>();
            for (Map<String, Object> v : slice(videos, offset, limit))
                videoPosts.add(video(v, host, true));
            news.put("video-posts", videoPosts);
        }
        return news;
    }

    private Map<String, Object> post(Map<String, Object> p, String host) {
        List<Object> images = new ArrayList<>();
        if (p.containsKey("gallery"))
            for (Object g : (List<?>) p.get("gallery"))
                images.add(map("imgUrl", img(host, g), "imgTitle", p.get("title"), "imgDescription", ""));
        String cat = (String) p.get("cat");
        return map("id", p.get("id"), "idString", p.get("id"), "date", p.get("date"), "title", p.get("title"),
                "link", "http://" + host + "/post/" + p.get("id"), "indexDescription", p.get("text"),
                "Description", "<p>" + p.get("text") + "</p>", "author", p.get("author"),
                "indexImage", img(host, p.get("image")), "IndexImageTablet", img(host, p.get("image")),
                "category", find(categories, cat).get("name"), "subCategory", "", "categoryId", cat,
                "images", images, "productId", "", "isPremium", false, "isVideo", false,
                "post-type", p.containsKey("type") ? p.get("type") : "standard");
    }

    /** A VideoPost, or (asPost) the same video as a Post. */
    private Map<String, Object> video(Map<String, Object> v, String host, boolean asPost) {
        String watch = "http://" + host + "/watch?v=" + v.get("id");
        Map<String, Object> video = map("id", v.get("id"), "date", v.get("date"), "title", v.get("title"),
                "videoUrl", watch, "indexImage", img(host, v.get("image")), "indexDescription", v.get("text"),
                asPost ? "Description" : "description", "<p>" + v.get("text") + "</p>", "productId", "",
                "category", find(categories, "2").get("name"), "link", watch, "subCategory", "",
                "author", v.get("author"), "images", new ArrayList<>());
        if (asPost) {
            video.put("idString", v.get("id"));
            video.put("isVideo", true);
            video.put("post-type", "standard");
        }
        return video;
    }

    /** The issue's premium articles as PremiumPostModels. */
    private List<Object> blocks(Map<String, Object> issue) {
        if (issue == null)
            return null;
        List<Object> blocks = new ArrayList<>();
        for (Map<String, Object> b : list(issue, "premium")) {
            List<Object> images = new ArrayList<>();
            for (Map<String, Object> i : list(b, "images"))
                images.add(map("id", i.get("id"), "caption", i.get("caption")));
            blocks.add(map("id", b.get("id"), "title", b.get("title"), "sectionName", b.get("section"),
                    "listImage", list(b, "images").get(0).get("id"),
                    "content", "<html><head><title>" + b.get("title") + "</title></head><body><article class=\"article\"><h1>"
                            + b.get("title") + "</h1><p>" + b.get("text") + "</p></article></body></html>",
                    "images", images));
        }
        return blocks;
    }

    // --- helpers

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2)
            map.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private <T> T read(String name) throws IOException {
        return (T) Json.parse(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> o, String key) {
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o.get(key);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> o : list)
            if (o.get("id").equals(id))
                return o;
        return null;
    }

    private static <T> List<T> slice(List<T> list, int offset, int limit) {
        return list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
    }

    private static String img(String host, Object name) {
        return "http://" + host + "/img/" + name;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static int num(String s) {
        return Integer.parseInt(s);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        return q;
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String type(String name) {
        return name.endsWith(".zip") ? "application/zip" : name.endsWith(".jpg") ? "image/jpeg" : "image/png";
    }

    private static Reply json(Object o) {
        return o == null ? null : text(200, "application/json; charset=utf-8", Json.write(o));
    }

    private static Reply text(int status, String type, String body) {
        return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply file(File f) throws IOException {
        return f.isFile() ? new Reply(200, type(f.getName()), Files.readAllBytes(f.toPath())) : null;
    }
}
