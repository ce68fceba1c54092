// Server stand-in: the office and profile screens: cities, hospitals, departments, real-name verification,
// feedback, the doctor's services and their followers, schedules, and the science exchange (posts, images, comments).
package com.dratator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dratator.server.TabRoutes.str;

public class OfficeRoutes implements Server.Routes {
    @Override
    public void install(Server server) {
        final State state = server.state;
        server.route("/api/setting/district", call -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : state.table("cities")) {
                JsonObject c = new JsonObject();
                c.add("code", e.getAsJsonObject().get("id"));
                c.add("name", e.getAsJsonObject().get("name"));
                rows.add(c);
            }
            return TabRoutes.page(rows, call.intParam("start", 0), call.intParam("limit", 20));
        });
        server.route("/api/setting/hospital/*", call -> listed(state.db.getAsJsonObject("hospitals").get(call.tail)));
        server.route("/api/setting/department/*", call -> listed(state.db.getAsJsonObject("departments").get(call.tail)));
        server.route("/api/setting/hospitalgrade", call -> {
            JsonObject g = state.db.getAsJsonObject("hospital_grades"), out = new JsonObject();
            for (String k : g.keySet()) out.add(k.matches("a\\d") ? k.charAt(1) + "A" : k, g.get(k));
            return out;
        });
        server.route("/api/users/feedback", call -> {
            JsonObject f = new JsonObject();
            f.addProperty("uid", str(call.doctor(), "uid"));
            f.addProperty("content", call.need("content"));
            f.addProperty("ctime", now());
            state.table("feedback").add(f);
            return new Server.Reply("ok").message("提交成功");
        });
        server.route("/api/doctors/realnameauth", call -> {
            JsonObject d = call.doctor();
            if (!call.files.containsKey("idcard_front") || !call.files.containsKey("idcard_back")
                    || !call.files.containsKey("cert_type_1") && !call.files.containsKey("cert_type_2")) {
                throw new Server.Fail(400, "请上传身份证正反面及工牌照或执业证书");
            }
            JsonObject cert = new JsonObject();
            JsonArray back = new JsonArray();
            for (String k : Arrays.asList("idcard_front", "idcard_back", "cert_type_1", "cert_type_2")) {
                if (!call.files.containsKey(k)) continue;
                String url = call.url(state.store(call.files.get(k)));
                cert.addProperty(k, url);
                JsonObject img = new JsonObject(), r = new JsonObject();
                img.addProperty("fullpicurl", url);
                img.addProperty("key", k);
                r.addProperty("status", "1");
                r.add("data", img);
                back.add(r);
            }
            JsonArray department = new JsonArray();
            department.add(call.need("hospital_name"));
            department.add(call.param("office_name") == null ? "" : call.param("office_name"));
            d.add("certfiles", cert);
            d.add("department", department);
            if (call.param("grade") != null && call.param("hospital_id") == null) {
                // A hand-entered hospital's grade stays with that hospital, listed under its city as hospital/{city} lists it.
                JsonObject h = new JsonObject(), byCity = state.db.getAsJsonObject("hospitals");
                h.addProperty("id", String.valueOf(state.nextId()));
                h.addProperty("name", call.need("hospital_name"));
                h.addProperty("grade", call.param("grade"));
                String city = call.param("city_code") == null ? "" : call.param("city_code");
                if (!byCity.has(city)) byCity.add(city, new JsonArray());
                byCity.getAsJsonArray(city).add(h);
            }
            d.addProperty("is_verified", "1");
            return back;
        });
        // Service "6" is the appointment service (appoint_info), "7" the picture-and-text consultation (consult_info).
        server.route("/api/doctors/getservices", call -> {
            JsonObject d = call.doctor();
            JsonObject info = service(d, call.need("service_id"));
            JsonArray out = new JsonArray();
            if (info != null) out.add(serviceRow(d, call.param("service_id"), info.getAsJsonObject("details")));
            return out;
        });
        server.route("/api/doctors/addservice", call -> {
            JsonObject d = call.doctor();
            String sid = call.need("service_id");
            if (service(d, sid) != null) throw new Server.Fail(409, "服务已存在");
            JsonObject info = new JsonObject(), details = new JsonObject();
            details.addProperty("name", "6".equals(sid) ? "预约就诊" : "图文咨询");
            details.addProperty("status", status(call));
            info.add("details", details);
            info.add("list", new JsonObject());
            d.add(infoKey(sid), info);
            return serviceRow(d, sid, details);
        });
        server.route("/api/doctors/editservice", call -> {
            JsonObject d = call.doctor();
            String sid = call.need("service_id");
            JsonObject info = service(d, sid);
            if (info == null) throw new Server.Fail(404, "服务不存在");
            info.getAsJsonObject("details").addProperty("status", status(call));
            return serviceRow(d, sid, info.getAsJsonObject("details"));
        });
        server.route("/api/doctors/getconsultationfollows", call -> follows(state, call, "consult_info"));
        server.route("/api/doctors/getappointmentfollows", call -> follows(state, call, "appoint_info"));
        server.route("/api/doctors/addappointmentservice", call -> {
            JsonObject slot = slot(call, "appointment");
            if (!call.need("day").matches("[1-7]") || !call.need("ts_index").matches("[01]")) throw new Server.Fail(400, "时间无效");
            for (String k : new String[]{"day", "ts_index", "type", "location"}) slot.addProperty(k, call.need(k));
            state.table("schedules").add(slot);
            return slot;
        });
        server.route("/api/doctors/addconsultationservice", call -> {
            JsonObject slot = slot(call, "consultation");
            long start = Long.parseLong(call.need("start_time"));
            if (start <= now()) throw new Server.Fail(400, "所选时间早于当前时间");
            slot.addProperty("start_time", String.valueOf(start));
            slot.addProperty("end_time", call.param("end_time"));
            state.table("schedules").add(slot);
            return slot;
        });
        server.route("/api/doctors/getappointmentlist", call -> schedules(state, call, "appointment"));
        server.route("/api/doctors/getconsultationlist", call -> schedules(state, call, "consultation"));
        server.route("/api/academy/uploadimg", call -> {
            String uid = str(call.doctor(), "uid");
            JsonArray out = new JsonArray();
            for (int i = 0; call.files.containsKey("file" + i); i++) {
                Call.Upload u = call.files.get("file" + i);
                JsonObject a = new JsonObject();
                a.addProperty("attach_id", String.valueOf(state.nextId()));
                a.addProperty("uid", uid);
                a.addProperty("name", u.filename);
                a.addProperty("size", String.valueOf(u.data.length));
                a.addProperty("fullpicurl", call.url(state.store(u)));
                a.addProperty("ctime", String.valueOf(now()));
                state.table("attachments").add(a);
                out.add(a);
            }
            return out;
        });
        server.route("/api/academy/addsharecase", call -> {
            JsonObject d = call.doctor();
            if (!str(d, "uid").equals(call.param("uid"))) throw new Server.Fail(403, "无访问权限");
            JsonObject post = new JsonObject();
            int id = state.nextId();
            post.addProperty("post_id", String.valueOf(id));
            post.addProperty("post_uid", str(d, "uid"));
            post.addProperty("title", call.need("title"));
            post.addProperty("content", call.need("content"));
            for (String k : new String[]{"sex", "age", "cause", "price", "type"}) post.addProperty(k, call.param(k));
            JsonArray attach = new JsonArray();
            for (String a : call.param("attach_ids") == null ? new String[0] : call.param("attach_ids").split(",")) {
                if (!a.isEmpty()) attach.add(Integer.parseInt(a));
            }
            post.add("attach", attach);
            post.addProperty("post_time", String.valueOf(now()));
            post.addProperty("read_count", "0");
            post.addProperty("reply_count", "0");
            post.addProperty("name", str(d, "name"));
            state.table("posts").add(post);
            JsonObject back = new JsonObject();
            back.addProperty("new_id", id);
            return new Server.Reply(back).message("发布成功");
        });
        server.route("/api/academy/mytrends", call -> {
            String uid = str(call.doctor(), "uid");
            JsonArray list = new JsonArray();
            for (JsonElement e : state.table("posts")) {
                if (uid.equals(str(e.getAsJsonObject(), "post_uid"))) list.add(e);
            }
            if (list.size() == 0) throw new Server.Fail(204, "没有数据");
            JsonObject out = new JsonObject();
            out.add("list", list);
            return out;
        });
        // params names the post as its page's query does: post_id=...&post_uid=...
        server.route("/api/academy/addcomment", call -> {
            JsonObject post = state.find("posts", "post_id", call.need("params").replaceAll("^(?:.*&)?post_id=([^&]*).*$", "$1"));
            if (post == null) throw new Server.Fail(404, "帖子不存在");
            JsonObject c = new JsonObject();
            int id = state.nextId();
            c.addProperty("id", id);
            c.addProperty("uid", str(call.doctor(), "uid"));
            c.addProperty("content", call.need("content"));
            c.addProperty("params", call.param("params"));
            c.addProperty("ctime", now());
            state.table("comments").add(c);
            post.addProperty("reply_count", String.valueOf(post.get("reply_count").getAsInt() + 1));
            JsonObject back = new JsonObject();
            back.addProperty("new_id", id);
            return new Server.Reply(back).message("评论成功");
        });
    }

    static JsonElement listed(JsonElement rows) {
        if (rows == null) throw new Server.Fail(204, "没有数据");
        return rows;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String infoKey(String sid) {
        if ("6".equals(sid)) return "appoint_info";
        if ("7".equals(sid)) return "consult_info";
        throw new Server.Fail(400, "服务类型无效");
    }

    static JsonObject service(JsonObject d, String sid) {
        String key = infoKey(sid);
        return d.has(key) && d.get(key).isJsonObject() ? d.getAsJsonObject(key) : null;
    }

    static String status(Call call) {
        String s = call.need("status");
        if (!s.equals("0") && !s.equals("1")) throw new Server.Fail(400, "状态无效");
        return s;
    }

    static JsonObject serviceRow(JsonObject d, String sid, JsonObject details) {
        JsonObject r = new JsonObject();
        r.addProperty("id", sid);
        r.addProperty("doctor_id", str(d, "uid"));
        r.addProperty("doctor_uuid", str(d, "uuid"));
        r.addProperty("type", sid);
        r.addProperty("name", str(details, "name"));
        r.addProperty("status", str(details, "status"));
        return r;
    }

    /** Followers of the doctor's services of one kind whose status is in the comma list "status". */
    static JsonArray follows(State state, Call call, String infoKey) {
        JsonObject d = call.doctor();
        String wanted = "," + call.need("status") + ",";
        JsonArray out = new JsonArray();
        if (!d.has(infoKey) || !d.getAsJsonObject(infoKey).has("list")) return out;
        JsonObject list = d.getAsJsonObject(infoKey).getAsJsonObject("list");
        for (String sid : list.keySet()) {
            JsonObject service = list.getAsJsonObject(sid);
            if (!service.has("follows")) continue;
            JsonObject follows = service.getAsJsonObject("follows");
            for (String fid : follows.keySet()) {
                JsonObject f = follows.getAsJsonObject(fid);
                if (!wanted.contains("," + str(f, "status") + ",")) continue;
                JsonObject p = state.find("patients", "uid", str(f, "pat_id"));
                JsonObject r = new JsonObject();
                r.addProperty("id", fid);
                r.addProperty("uid", str(f, "pat_id"));
                r.addProperty("pat_id", str(f, "pat_id"));
                r.addProperty("doc_id", str(d, "uid"));
                r.addProperty("service_id", sid);
                for (String k : new String[]{"day", "ts_index", "price"}) r.addProperty(k, str(service, k));
                r.addProperty("follow_status", str(f, "status"));
                r.addProperty("start_time", str(f, "start_time"));
                r.addProperty("service_ctime", str(f, "start_time"));
                r.addProperty("uname", str(p, "uname"));
                r.addProperty("mobile", str(p, "mobile"));
                r.addProperty("im_username", str(p, "im_username"));
                out.add(r);
            }
        }
        return out;
    }

    static JsonObject slot(Call call, String kind) {
        JsonObject d = call.doctor();
        if (!str(d, "uid").equals(call.param("uid"))) throw new Server.Fail(403, "无访问权限");
        JsonObject slot = new JsonObject();
        slot.addProperty("kind", kind);
        slot.addProperty("doctor_uid", str(d, "uid"));
        slot.addProperty("service_id", call.param("service_id"));
        return slot;
    }

    static Server.Reply schedules(State state, Call call, String kind) {
        String uid = str(call.doctor(), "uid");
        if (!uid.equals(call.param("uid"))) throw new Server.Fail(403, "无访问权限");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : state.table("schedules")) {
            JsonObject s = e.getAsJsonObject();
            if (kind.equals(str(s, "kind")) && uid.equals(str(s, "doctor_uid"))) rows.add(s);
        }
        return TabRoutes.page(rows, call.intParam("start", 0), call.intParam("limit", 20));
    }
}
