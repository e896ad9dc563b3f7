package com.telrorio.movies.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the movie API server, which can't be reached here. On this machine it serves, from
 * the movies of stubs/movies.json: list_movies.json (all movies, or those whose title holds
 * query_term and those of genre), movie_details.json (by movie_id) and the .torrent files that the
 * replies link to. Point the app at it with the system property movies.api.host = getBaseUrl().
 */
public class ApiServer {

    private final HttpServer server;

    private final JsonArray movies;

    public ApiServer(int port) throws IOException {
        movies = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/movies.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.equals("/api/v2/list_movies.json")) {
            JsonArray found = new JsonArray();
            for (JsonElement movie : movies) {
                if (matches(movie.getAsJsonObject(), query.get("query_term"), query.get("genre"))) {
                    found.add(withUrls(movie.getAsJsonObject(), baseUrl));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("movie_count", found.size());
            data.add("movies", found);
            reply(exchange, 200, "application/json", okReply(data).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (JsonElement element : movies) {
            JsonObject movie = element.getAsJsonObject();
            if (path.equals("/api/v2/movie_details.json") && movie.get("id").getAsString().equals(query.get("movie_id"))) {
                JsonObject data = new JsonObject();
                data.add("movie", withUrls(movie, baseUrl));
                reply(exchange, 200, "application/json", okReply(data).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (JsonElement torrent : movie.getAsJsonArray("torrents")) {
                String hash = torrent.getAsJsonObject().get("hash").getAsString();
                if (path.equals("/torrent/download/" + hash)) {
                    // A .torrent file holds a bencoded dictionary; this one names the download.
                    String name = movie.get("title_english").getAsString() + " "
                            + torrent.getAsJsonObject().get("quality").getAsString();
                    // The name's length is counted in UTF-8 bytes, so "Up 1080p" gives
                    // d4:infod4:name8:Up 1080pee. The BitTorrent spec also requires piece length
                    // and pieces in the info dictionary, and this file has neither.
                    byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
                    reply(exchange, 200, "application/x-bittorrent",
                            ("d4:infod4:name" + nameBytes.length + ":" + name + "ee").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        reply(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    query.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static boolean matches(JsonObject movie, String queryTerm, String genre) {
        if (queryTerm != null && !movie.get("title_english").getAsString().toLowerCase(Locale.ROOT)
                .contains(queryTerm.toLowerCase(Locale.ROOT))) {
            return false;
        }
        if (genre == null) {
            return true;
        }
        for (JsonElement movieGenre : movie.getAsJsonArray("genres")) {
            if (movieGenre.getAsString().equalsIgnoreCase(genre)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy of the movie whose torrents carry their download URL on this server, with the
     * image URLs that the real API gives.
     */
    private static JsonObject withUrls(JsonObject movie, String baseUrl) {
        JsonObject copy = movie.deepCopy();
        String images = baseUrl + "/assets/images/movie/" + movie.get("slug").getAsString();
        copy.addProperty("large_cover_image", images + "/large-cover.jpg");
        copy.addProperty("background_image_original", images + "/background.jpg");
        for (JsonElement torrent : copy.getAsJsonArray("torrents")) {
            JsonObject torrentObject = torrent.getAsJsonObject();
            torrentObject.addProperty("url", baseUrl + "/torrent/download/" + torrentObject.get("hash").getAsString());
        }
        return copy;
    }

    private static JsonObject okReply(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("data", data);
        return reply;
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
