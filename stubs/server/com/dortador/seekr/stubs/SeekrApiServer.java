/*
 * Stand-in for the Seekr API server, which cannot be had here. It serves, from the catalogue in
 * stubs/server/catalogue.json, what DortadorAPI and HttpClient call: popular and search pages,
 * autocomplete, movie and show details, sign-in, and placeholder thumbnails.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=com.dortador.seekr.stubs.SeekrApiServer [-Dexec.args=PORT]
 */
package com.dortador.seekr.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SeekrApiServer {

    public static final String CATALOGUE = "stubs/server/catalogue.json";
    private static final String[] THUMBNAIL_SIZES = {"120x170", "240x340", "480x680"};
    private static final Pattern DETAILS = Pattern.compile("/api/v1\\.0/(movie|show)/(\\d+)");
    private static final Pattern THUMBNAIL = Pattern.compile("/thumbnails/\\w+-(\\d+)-(\\d+)x(\\d+)\\.png");

    static class Catalogue {
        List<Title> movies;
        List<Title> shows;
    }

    static class Title {
        int id;
        int popularity;
        String title, release_year, network, status, imdb_id;
        int duration;
        String[] genres, cast, writers, directors;
        List<Offer> variants;
        List<Season> seasons;
        List<Clip> clips;
        List<Offer> offers;
        transient String type;
    }

    static class Season {
        int season_number;
        String first_airdate;
        List<Clip> episodes;
    }

    static class Clip {
        String title, first_aired;
        int duration, season_number;
    }

    /** A way to watch: on a movie as it is, on a show for each episode of its seasons (all when none). */
    static class Offer {
        String display_name, source, access_type, link, app_name;
        int[] seasons;
        JsonArray formats;
    }

    private final Gson gson = new Gson();
    private final List<Title> movies;
    private final List<Title> shows;
    private final Map<String, String> userIds = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    private SeekrApiServer(Catalogue catalogue, HttpServer server) {
        this.movies = catalogue.movies;
        this.shows = catalogue.shows;
        for (Title t : movies) t.type = "movie";
        for (Title t : shows) t.type = "show";
        this.movies.sort((a, b) -> b.popularity - a.popularity);
        this.shows.sort((a, b) -> b.popularity - a.popularity);
        this.server = server;
        server.createContext("/", this::handle);
    }

    /** Serves the catalogue file on 127.0.0.1:port (0 takes a free port). */
    public static SeekrApiServer start(int port, String cataloguePath) throws IOException {
        Catalogue catalogue;
        try (Reader reader = Files.newBufferedReader(Paths.get(cataloguePath), StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(reader, Catalogue.class);
        }
        SeekrApiServer api = new SeekrApiServer(catalogue,
                HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        api.server.start();
        return api;
    }

    /** The base URL, ending in "/", for both SYSTEM_URL and the sign-in setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SeekrApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, CATALOGUE);
        System.out.println("Seekr API stand-in at " + api.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            Matcher details = DETAILS.matcher(path);
            Matcher thumbnail = THUMBNAIL.matcher(path);
            if (path.equals("/api/v1.0/popular")) {
                send(exchange, 200, page(movies, shows, query, 16, base));
            } else if (path.equals("/api/v1.0/search")) {
                String words = query.getOrDefault("query", "");
                send(exchange, 200, page(matching(movies, words), matching(shows, words), query, 10, base));
            } else if (path.equals("/api/v1.0/autocomplete")) {
                send(exchange, 200, gson.toJson(suggestions(query.getOrDefault("q", ""))));
            } else if (details.matches()) {
                Title title = find(details.group(1).equals("movie") ? movies : shows, Integer.parseInt(details.group(2)));
                if (title == null) {
                    send(exchange, 404, "{\"error\":\"not found\"}");
                } else {
                    send(exchange, 200, gson.toJson(title.type.equals("movie") ? movie(title, base) : show(title, query, base)));
                }
            } else if (path.equals("/v1/service/auth/login") && exchange.getRequestMethod().equals("POST")) {
                login(exchange);
            } else if (thumbnail.matches()) {
                sendThumbnail(exchange, Integer.parseInt(thumbnail.group(1)),
                        Integer.parseInt(thumbnail.group(2)), Integer.parseInt(thumbnail.group(3)));
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (NumberFormatException e) {
            send(exchange, 400, "{\"error\":\"bad number\"}");
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static Title find(List<Title> titles, int id) {
        for (Title t : titles) {
            if (t.id == id) return t;
        }
        return null;
    }

    private static List<Title> matching(List<Title> titles, String words) {
        List<Title> found = new ArrayList<Title>();
        for (Title t : titles) {
            if (t.title.toLowerCase(Locale.ROOT).contains(words.toLowerCase(Locale.ROOT).trim())) found.add(t);
        }
        return found;
    }

    /** Titles that start with q come first, then those that contain it; at most 8. */
    private List<String> suggestions(String q) {
        List<String> starts = new ArrayList<String>();
        List<String> contains = new ArrayList<String>();
        String needle = q.toLowerCase(Locale.ROOT).trim();
        if (!needle.isEmpty()) {
            List<Title> all = new ArrayList<Title>(movies);
            all.addAll(shows);
            for (Title t : all) {
                String name = t.title.toLowerCase(Locale.ROOT);
                if (name.startsWith(needle)) starts.add(t.title);
                else if (name.contains(needle)) contains.add(t.title);
            }
        }
        starts.addAll(contains);
        return starts.subList(0, Math.min(8, starts.size()));
    }

    /** Movies and shows merged by popularity, each list continued from its own offset. */
    private String page(List<Title> movieList, List<Title> showList, Map<String, String> query, int defaultLimit, String base) {
        int m = Integer.parseInt(query.getOrDefault("offset_movies", "0"));
        int s = Integer.parseInt(query.getOrDefault("offset_shows", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(defaultLimit)));
        JsonArray results = new JsonArray();
        while (results.size() < limit && (m < movieList.size() || s < showList.size())) {
            boolean takeMovie = s >= showList.size()
                    || (m < movieList.size() && movieList.get(m).popularity >= showList.get(s).popularity);
            results.add(summary(takeMovie ? movieList.get(m++) : showList.get(s++), base));
        }
        JsonObject page = new JsonObject();
        page.add("results", results);
        page.addProperty("has_next_movies", m < movieList.size());
        page.addProperty("has_next_shows", s < showList.size());
        page.addProperty("offset_movies", m);
        page.addProperty("offset_shows", s);
        return gson.toJson(page);
    }

    private JsonObject summary(Title t, String base) {
        JsonObject item = new JsonObject();
        item.addProperty("id", t.id);
        item.addProperty("type", t.type);
        item.addProperty("title", t.title);
        item.addProperty("release_year", t.release_year);
        item.addProperty("duration", t.duration);
        item.add("genres", gson.toJsonTree(t.genres));
        item.add("cast", gson.toJsonTree(t.cast));
        item.add("thumbnails", thumbnails(t.type, t.id, base));
        return item;
    }

    private JsonArray thumbnails(String kind, int id, String base) {
        JsonArray thumbnails = new JsonArray();
        for (String size : THUMBNAIL_SIZES) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("link", base + "thumbnails/" + kind + "-" + id + "-" + size + ".png");
            thumbnail.addProperty("size", size);
            thumbnails.add(thumbnail);
        }
        return thumbnails;
    }

    private JsonObject movie(Title t, String base) {
        JsonObject movie = summary(t, base);
        movie.addProperty("imdb_id", t.imdb_id);
        movie.add("writers", gson.toJsonTree(t.writers));
        movie.add("directors", gson.toJsonTree(t.directors));
        JsonArray variants = new JsonArray();
        for (int i = 0; i < t.variants.size(); i++) {
            variants.add(variant(t.variants.get(i), t.id + "-" + i, t.id, t.variants.get(i).link));
        }
        movie.add("variants", variants);
        return movie;
    }

    private JsonObject variant(Offer offer, String id, int parent, String link) {
        JsonObject variant = new JsonObject();
        variant.addProperty("id", id);
        variant.addProperty("parent", parent);
        variant.addProperty("display_name", offer.display_name);
        variant.addProperty("source", offer.source);
        variant.addProperty("access_type", offer.access_type);
        variant.addProperty("app_name", offer.app_name);
        variant.addProperty("platform", "web");
        variant.addProperty("link", link);
        variant.add("formats", offer.formats);
        return variant;
    }

    /**
     * Header, seasons, and the episodes of the asked season ("all" for every one) keyed by id,
     * with their variants unless extend is 0; clips of those seasons when show_clips is asked.
     */
    private JsonObject show(Title t, Map<String, String> query, String base) {
        JsonObject info = summary(t, base);
        info.addProperty("network", t.network);
        info.addProperty("status", t.status);
        info.addProperty("imdb_id", t.imdb_id);
        String season = query.getOrDefault("season", "1");
        boolean withVariants = !"0".equals(query.get("extend"));

        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        JsonArray episodesVariants = new JsonArray();
        for (Season s : t.seasons) {
            JsonObject seasonItem = new JsonObject();
            seasonItem.addProperty("season_number", s.season_number);
            seasonItem.addProperty("first_airdate", s.first_airdate);
            seasons.add(seasonItem);
            if (!season.equals("all") && Integer.parseInt(season) != s.season_number) continue;
            for (int e = 0; e < s.episodes.size(); e++) {
                int id = t.id * 1000 + s.season_number * 100 + e + 1;
                episodes.add(String.valueOf(id), episode(id, s.episodes.get(e), s.season_number, e + 1, base));
                for (int o = 0; withVariants && o < t.offers.size(); o++) {
                    Offer offer = t.offers.get(o);
                    if (offer.seasons == null || contains(offer.seasons, s.season_number)) {
                        episodesVariants.add(variant(offer, id + "-" + o, id,
                                offer.link + "/s" + s.season_number + "e" + (e + 1)));
                    }
                }
            }
        }

        JsonObject show = new JsonObject();
        show.add("info", info);
        show.add("seasons", seasons);
        show.add("episodes", episodes);
        show.add("episodes_variants", episodesVariants);
        if (query.containsKey("show_clips")) {
            JsonObject clips = new JsonObject();
            JsonArray clipsVariants = new JsonArray();
            Offer free = new Offer();
            free.display_name = "YouTube";
            free.source = "youtube";
            free.access_type = "free";
            free.formats = new JsonArray();
            for (int c = 0; c < t.clips.size(); c++) {
                Clip clip = t.clips.get(c);
                if (!season.equals("all") && Integer.parseInt(season) != clip.season_number) continue;
                int id = t.id * 1000 + 900 + c;
                clips.add(String.valueOf(id), episode(id, clip, clip.season_number, 0, base));
                clipsVariants.add(variant(free, id + "-clip", id, "https://www.youtube.com/results?search_query="
                        + t.title.replace(' ', '+') + "+" + clip.title.replace(' ', '+')));
            }
            show.add("clips", clips);
            show.add("clips_variants", clipsVariants);
        }
        return show;
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }

    private JsonObject episode(int id, Clip source, int season, int number, String base) {
        JsonObject episode = new JsonObject();
        episode.addProperty("id", id);
        episode.addProperty("type", number > 0 ? "episode" : "clip");
        episode.addProperty("title", source.title);
        episode.addProperty("duration", source.duration);
        episode.addProperty("season_number", season);
        episode.addProperty("episode_number", number);
        episode.addProperty("first_aired", source.first_aired);
        episode.add("thumbnails", thumbnails(number > 0 ? "episode" : "clip", id, base));
        return episode;
    }

    /** Reads the DeviceProfile JSON whatever its content type; one user id per Facebook id or device id. */
    private void login(HttpExchange exchange) throws IOException {
        JsonObject profile;
        try (InputStream body = exchange.getRequestBody()) {
            JsonElement parsed = gson.fromJson(new String(readAll(body), StandardCharsets.UTF_8), JsonElement.class);
            profile = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            profile = null;
        }
        if (profile == null) {
            send(exchange, 400, "{\"error\":\"no device profile\"}");
            return;
        }
        String key = profile.has("client_token") ? "device:" + profile.get("client_token").getAsString()
                : "guest:" + UUID.randomUUID();
        JsonArray socialNetworks = profile.getAsJsonArray("social_networks");
        if (socialNetworks != null && socialNetworks.size() > 0) {
            key = "facebook:" + socialNetworks.get(0).getAsJsonObject().getAsJsonObject("profile").get("fbid").getAsString();
        }
        String userId = userIds.computeIfAbsent(key, k -> String.valueOf(userIds.size() + 1));
        JsonObject answer = new JsonObject();
        answer.addProperty("session_token", UUID.randomUUID().toString());
        answer.addProperty("user_id", userId);
        send(exchange, 200, gson.toJson(answer));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A plain image of the asked size in a colour of its own for each id. */
    private static void sendThumbnail(HttpExchange exchange, int id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((id * 0.618034f) % 1f, 0.5f, 0.85f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, colour.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
