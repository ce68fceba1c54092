// Server stand-in: the science exchange's web pages under /apphtml5 (case list, search, a post's page,
// the doctor's favourites), rendered from the posts, their images and the favourites in the state.
package com.dratator.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dratator.server.TabRoutes.empty;
import static com.dratator.server.TabRoutes.str;

public class PageRoutes implements Server.Routes {
    /** ScienceWebActivity calls search("<text>&oauth_token=…&oauth_token_secret=…"): reload with the text as q. */
    static final String SEARCH = "<script>function search(q) { var i = q.lastIndexOf('&oauth_token=');"
            + " location.href = 'search.html?q=' + encodeURIComponent(q.substring(0, i)) + q.substring(i); }</script>";

    @Override
    public void install(Server server) {
        final State state = server.state;
        server.route("/apphtml5/cases.html", call -> page("病例", "", "<h3>病例交流</h3>" + list(posts(state, ""), "还没有医生分享病例。")));
        server.route("/apphtml5/search.html", call -> {
            String q = call.param("q");
            return page("搜索", SEARCH, empty(q) ? "<p>请输入关键字搜索病例和课程</p>"
                    : "<h3>搜索：" + esc(q) + "</h3>" + list(posts(state, q), "没有找到相关病例。"));
        });
        server.route("/apphtml5/detailhtml5.html", call -> {
            JsonObject p = state.find("posts", "post_id", call.need("post_id"));
            if (p == null) throw new Server.Fail(404, "帖子不存在");
            StringBuilder b = new StringBuilder("<h3>" + esc(str(p, "title")) + "</h3>" + meta(p) + "<p>" + esc(str(p, "content")) + "</p>");
            for (JsonElement a : p.getAsJsonArray("attach")) {
                JsonObject img = state.find("attachments", "attach_id", a.getAsString());
                if (img != null) b.append("<img src=\"").append(esc(str(img, "fullpicurl"))).append("\" width=\"100%\">");
            }
            return page(esc(str(p, "title")), "", b.toString());
        });
        server.route("/apphtml5/collection.html", call -> {
            List<JsonObject> posts = new ArrayList<JsonObject>();
            for (JsonObject f : PatientRoutes.rows(state, "favorites", "favor_uid", str(call.doctor(), "uid"))) {
                posts.add(state.find("posts", "post_id", str(f, "post_id")));
            }
            return page("收藏", "", "<h3>我的收藏</h3>" + list(posts, "还没有收藏的病例。"));
        });
    }

    /** The posts whose title or content holds q, newest first. */
    static List<JsonObject> posts(State state, String q) {
        List<JsonObject> posts = new ArrayList<JsonObject>();
        for (JsonElement e : state.table("posts")) {
            JsonObject p = e.getAsJsonObject();
            if ((str(p, "title") + str(p, "content")).contains(q)) posts.add(p);
        }
        posts.sort((a, b) -> Long.compare(Long.parseLong(str(b, "post_time")), Long.parseLong(str(a, "post_time"))));
        return posts;
    }

    /** The posts as links to their pages, or the text for none. */
    static String list(List<JsonObject> posts, String none) {
        StringBuilder b = new StringBuilder();
        for (JsonObject p : posts) b.append(item(p));
        return posts.isEmpty() ? "<p>" + none + "</p>" : b.toString();
    }

    static String item(JsonObject p) {
        return "<p><a href=\"detailhtml5.html?post_id=" + esc(str(p, "post_id")) + "&amp;post_uid=" + esc(str(p, "post_uid")) + "\">"
                + esc(str(p, "title")) + "</a></p>" + meta(p);
    }

    static String meta(JsonObject p) {
        return "<p>" + esc(str(p, "name")) + " · 阅读 " + str(p, "read_count") + " · 回复 " + str(p, "reply_count") + "</p>";
    }

    static Server.Page page(String title, String head, String body) {
        return new Server.Page("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title>" + head
                + "</head>\n<body>" + body + "</body></html>\n");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
