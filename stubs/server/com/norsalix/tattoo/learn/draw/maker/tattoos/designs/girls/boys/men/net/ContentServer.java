// Stand-in for the app's content server (it can't be had here): a small HTTP server on 127.0.0.1
// that serves the catalogue kept in stubs/server/data.
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the app's requests from a data folder. The paths and parameter keys are the ones the
 * app's own AdConfig produces at run time, so this server shares them without naming them:
 * <ul>
 * <li>the app settings path: settings.json as a ResponseApp, its "meta_data" object sent as a JSON
 * string, and every relative file in it (app icons, body parts, textures) made a URL of this
 * server;</li>
 * <li>the ideas path: a Category page of ideas.json, from the offset and count the app sends;</li>
 * <li>the image path, /WxH/name/hash.jpg: the image file of the idea with that hash;</li>
 * <li>the directory path: a JSON array of the URLs of the files in files/&lt;query&gt;;</li>
 * <li>/files/...: the files themselves.</li>
 * </ul>
 * Points the app at it with the system property app.server.url = getBaseUrl().
 */
public class ContentServer {

    private final HttpServer server;
    private final File dataFolder;
    private final String baseUrl;

    private ContentServer(File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static ContentServer start(File dataFolder) throws IOException {
        ContentServer contentServer = new ContentServer(dataFolder);
        contentServer.server.start();
        return contentServer;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
            AdConfig config = new AdConfig();
            if (path.equals(config.getTattooPath())) {
                send(exchange, 200, "application/json", settings().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(config.getSdkPath())) {
                String page = ideasPage(intParam(params, config.getUserIdKey()), intParam(params, config.getImageIdKey()));
                send(exchange, 200, "application/json", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(config.getThumbPath())) {
                send(exchange, 200, "application/json", directory(params.get(config.getQueryKey())).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(config.getImagePath() + "/")) {
                sendFile(exchange, ideaFile(path.substring(path.lastIndexOf('/') + 1).replace(".jpg", "")));
            } else if (path.startsWith("/files/")) {
                sendFile(exchange, new File(dataFolder, path.substring(1)));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseParams(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static int intParam(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private JsonElement readJson(String name) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(dataFolder, name).toPath()), StandardCharsets.UTF_8), JsonElement.class);
    }

    private String fileUrl(String relativePath) {
        return baseUrl + "/files/" + relativePath;
    }

    private void toUrls(JsonObject object, String key) {
        if (object.has(key) && object.get(key).isJsonArray()) {
            JsonArray urls = new JsonArray();
            for (JsonElement file : object.getAsJsonArray(key)) {
                urls.add(fileUrl(file.getAsString()));
            }
            object.add(key, urls);
        }
    }

    private String settings() throws IOException {
        JsonObject settings = readJson("settings.json").getAsJsonObject();
        for (JsonElement app : settings.getAsJsonArray("related")) {
            JsonObject related = app.getAsJsonObject();
            related.addProperty("app_icon_url", fileUrl(related.get("app_icon_url").getAsString()));
        }
        JsonObject metaData = settings.getAsJsonObject("meta_data");
        toUrls(metaData, "body_parts");
        toUrls(metaData, "texture");
        settings.addProperty("meta_data", metaData.toString());
        return settings.toString();
    }

    /**
     * Ideas from offset on, at most count of them; an offset past the end gives an empty page.
     */
    private String ideasPage(int offset, int count) throws IOException {
        JsonArray ideas = readJson("ideas.json").getAsJsonArray();
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, offset); i < ideas.size() && i < offset + count; i++) {
            JsonObject idea = ideas.get(i).getAsJsonObject().deepCopy();
            idea.remove("file");
            page.add(idea);
        }
        JsonObject category = new JsonObject();
        category.addProperty("statuscode", 1);
        category.addProperty("total_count", String.valueOf(ideas.size()));
        category.add("image_data", page);
        return category.toString();
    }

    private File ideaFile(String hash) throws IOException {
        for (JsonElement idea : readJson("ideas.json").getAsJsonArray()) {
            if (hash.equals(idea.getAsJsonObject().get("hash").getAsString())) {
                return new File(dataFolder, "files/" + idea.getAsJsonObject().get("file").getAsString());
            }
        }
        return null;
    }

    /**
     * The files of one category folder, e.g. "tattoos/1" for dir_path "tattoos/" and category "1".
     */
    private String directory(String folder) {
        JsonArray urls = new JsonArray();
        File directory = new File(dataFolder, "files/" + folder);
        File[] files = folder == null ? null : directory.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                urls.add(fileUrl(folder + "/" + file.getName()));
            }
        }
        return urls.toString();
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        try (InputStream ignored = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                out.write(body);
            }
        }
    }
}
