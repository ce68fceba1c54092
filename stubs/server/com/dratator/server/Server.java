// Stand-in for the app's backend: one HTTP server on 127.0.0.1:8110 answering the JSON envelope
// {code, api, message, more, request, data}. Routes live in classes named *Routes in this package
// (picked up by name), each adding paths with route(); State holds the data, seeded from seed.json.
package com.dratator.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Server {
    public static final int PORT = 8110;

    /** Answers one call; returns the envelope's data (or a Reply), or throws Fail. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A group of routes; every class named *Routes in this package is installed at start. */
    public interface Routes {
        void install(Server server);
    }

    /** An error answer: the envelope's code and message. */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A success answer with its own message or paging count. */
    public static class Reply {
        public int code = 200;
        public String message = "ok";
        public int more;
        public Object data;

        public Reply(Object data) {
            this.data = data;
        }

        public Reply more(int more) {
            this.more = more;
            return this;
        }

        public Reply message(String message) {
            this.message = message;
            return this;
        }
    }

    /** A web page answer, sent as HTML instead of the envelope. */
    public static class Page {
        public final String html;

        public Page(String html) {
            this.html = html;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    public final State state;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final HttpServer http;

    private Server(State state) throws Exception {
        this.state = state;
        File dir = new File(Server.class.getResource("Server.class").toURI()).getParentFile();
        String[] names = dir.list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith("Routes.class")) {
                Class<?> c = Class.forName("com.dratator.server." + name.substring(0, name.length() - 6));
                if (Routes.class.isAssignableFrom(c) && !c.isInterface()) {
                    ((Routes) c.getDeclaredConstructor().newInstance()).install(this);
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server with fresh state from the seed file. */
    public static Server start() throws Exception {
        Server server = new Server(new State());
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a route: an exact path, or a prefix ending in "/*" whose rest is Call.tail. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("server stand-in on http://127.0.0.1:" + PORT);
    }

    private Handler find(String path, Call call) {
        Handler h = routes.get(path);
        if (h != null) return h;
        for (Map.Entry<String, Handler> r : routes.entrySet()) {
            String p = r.getKey();
            if (p.endsWith("/*") && path.startsWith(p.substring(0, p.length() - 1))) {
                call.tail = path.substring(p.length() - 1);
                return r.getValue();
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Call call = new Call(ex, state);
            Handler h = find(call.path, call);
            if (h == null) {
                serveFile(ex, call.path);
                return;
            }
            Reply reply;
            try {
                Object out;
                synchronized (state) {
                    out = h.handle(call);
                }
                if (out instanceof Page) {
                    send(ex, 200, "text/html; charset=UTF-8", ((Page) out).html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply = out instanceof Reply ? (Reply) out : new Reply(out);
                if (isEmpty(reply.data)) {
                    reply.code = 204;
                    reply.message = "没有数据";
                    reply.data = null;
                }
            } catch (Fail f) {
                reply = new Reply(null);
                reply.code = f.code;
                reply.message = f.getMessage();
            }
            JsonObject env = new JsonObject();
            env.addProperty("code", reply.code);
            env.addProperty("api", call.path);
            env.addProperty("message", reply.message);
            env.addProperty("more", reply.more);
            env.addProperty("request", (int) (System.currentTimeMillis() / 1000));
            env.add("data", GSON.toJsonTree(reply.data));
            System.out.println(ex.getRequestMethod() + " " + call.path + " -> " + reply.code + " " + reply.message);
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean isEmpty(Object data) {
        return data instanceof JsonArray && ((JsonArray) data).size() == 0
                || data instanceof Collection && ((Collection<?>) data).isEmpty()
                || data instanceof Object[] && ((Object[]) data).length == 0;
    }

    /** Uploaded files under /files/, everything else from stubs/server/static. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        Path file = path.startsWith("/files/") ? state.files.resolve(path.substring(7))
                : State.STATIC.resolve(path.substring(1));
        if (path.contains("..") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
