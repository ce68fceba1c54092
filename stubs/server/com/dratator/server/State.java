// Server stand-in: the data in memory, seeded from stubs/server/seed.json; sessions and stored files.
package com.dratator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class State {
    static final Path SEED = Paths.get("stubs/server/seed.json");
    static final Path STATIC = Paths.get("stubs/server/static");

    /** Seeded tables (arrays of objects) and reference data, by name; routes add their own. */
    public final JsonObject db;
    public final Path files;
    private final Map<String, String[]> sessions = new HashMap<String, String[]>();
    private int lastId = 5000;

    State() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8)).getAsJsonObject();
        files = Files.createTempDirectory("server-files");
    }

    public synchronized JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public synchronized JsonObject find(String table, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(key) && value.equals(row.get(key).getAsString())) return row;
        }
        return null;
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    /** Opens a session for the doctor: sets oauth_token, oauth_token_secret and validtime (seconds) on a copy. */
    public synchronized JsonObject login(JsonObject doctor, long validSeconds) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        long validtime = System.currentTimeMillis() / 1000 + validSeconds;
        sessions.put(token, new String[]{secret, doctor.get("uid").getAsString(), String.valueOf(validtime)});
        JsonObject user = doctor.deepCopy();
        user.remove("password");
        user.addProperty("oauth_token", token);
        user.addProperty("oauth_token_secret", secret);
        user.addProperty("validtime", validtime);
        return user;
    }

    /** The doctor of a live session, or null. */
    public synchronized JsonObject session(String token, String secret) {
        String[] s = token == null ? null : sessions.get(token);
        if (s == null || !s[0].equals(secret) || Long.parseLong(s[2]) < System.currentTimeMillis() / 1000) return null;
        return find("doctors", "uid", s[1]);
    }

    /** Stores an uploaded file; returns its server path under /files/. */
    public synchronized String store(Call.Upload upload) throws IOException {
        String name = nextId() + "_" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(files.resolve(name), upload.data);
        return "/files/" + name;
    }
}
