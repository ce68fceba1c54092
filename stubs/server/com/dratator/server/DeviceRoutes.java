// Server stand-in: bound devices, the patients a device reading is filed under, and device data uploads.
package com.dratator.server;

import static com.dratator.server.TabRoutes.empty;
import static com.dratator.server.TabRoutes.page;
import static com.dratator.server.TabRoutes.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class DeviceRoutes implements Server.Routes {
    @Override
    public void install(Server server) {
        final State state = server.state;
        server.route("/api/device/getbinddevices", call -> {
            String uid = str(call.doctor(), "uid");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : state.table("bind_devices")) {
                if (uid.equals(str(e.getAsJsonObject(), "doctor_uid"))) rows.add(e.getAsJsonObject());
            }
            int limit = call.intParam("limit", 10), start = (call.intParam("page", 1) - 1) * limit;
            JsonObject out = new JsonObject();
            out.addProperty("count", String.valueOf(rows.size()));
            out.add("plist", Server.GSON.toJsonTree(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()))));
            return out;
        });
        server.route("/api/device/register", call -> {
            String uid = str(call.doctor(), "uid"), sn = call.need("sn");
            for (JsonElement e : state.table("bind_devices")) {
                if (sn.equals(str(e.getAsJsonObject(), "sn"))) throw new Server.Fail(409, "该设备已被绑定");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(state.nextId()));
            row.addProperty("device_id", row.get("id").getAsString());
            row.addProperty("doctor_uid", uid);
            row.addProperty("type", call.need("name"));
            row.addProperty("device_name", call.need("name"));
            row.addProperty("sn", sn);
            state.table("bind_devices").add(row);
            return null;
        });
        server.route("/api/device/detail/*", call -> {
            String uid = str(call.doctor(), "uid");
            if (!"DELETE".equals(call.param("_method"))) throw new Server.Fail(405, "不支持的操作");
            for (Iterator<JsonElement> it = state.table("bind_devices").iterator(); it.hasNext(); ) {
                JsonObject row = it.next().getAsJsonObject();
                if (call.tail.equals(str(row, "id")) && uid.equals(str(row, "doctor_uid"))) {
                    it.remove();
                    return null;
                }
            }
            throw new Server.Fail(404, "设备不存在");
        });
        server.route("/api/doctors/getfollowusers", call -> {
            String uid = str(call.doctor(), "uid"), key = call.param("key");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : state.table("my_patients")) {
                JsonObject rel = e.getAsJsonObject();
                if (!uid.equals(str(rel, "doctor_uid"))) continue;
                JsonObject p = state.find("patients", "uid", str(rel, "patient_uid"));
                if (p == null || !empty(key) && !(str(p, "uname") + "|" + str(p, "mobile") + "|" + str(p, "patcode")).contains(key)) continue;
                JsonObject row = p.deepCopy();
                row.addProperty("patient_id", str(p, "uid"));
                row.addProperty("patient_uuid", str(p, "uuid"));
                row.addProperty("realname", str(p, "uname"));
                rows.add(row);
            }
            return page(rows, call.intParam("start", 0), call.intParam("limit", 10));
        });
        server.route("/api/doctors/addfollowuser", call -> {
            String uid = str(call.doctor(), "uid"), mobile = call.param("mobile"), patcode = call.param("patcode");
            JsonObject p = empty(mobile) ? null : state.find("patients", "mobile", mobile);
            if (p == null && !empty(patcode)) p = state.find("patients", "patcode", patcode);
            if (p == null) {
                p = new JsonObject();
                int id = state.nextId();
                p.addProperty("uid", String.valueOf(id));
                p.addProperty("uuid", "p-" + id);
                p.addProperty("avatar", "");
                state.table("patients").add(p);
            }
            for (String k : new String[]{"uname", "birthday", "height", "weight", "sex", "mobile", "patcode", "idnumber"}) {
                if (call.param(k) != null) p.addProperty(k, call.param(k));
            }
            boolean bound = false;
            for (JsonElement e : state.table("my_patients")) {
                JsonObject rel = e.getAsJsonObject();
                bound |= uid.equals(str(rel, "doctor_uid")) && str(p, "uid").equals(str(rel, "patient_uid"));
            }
            if (!bound) {
                long now = System.currentTimeMillis() / 1000;
                JsonObject rel = new JsonObject();
                rel.addProperty("doctor_uid", uid);
                rel.addProperty("patient_uid", str(p, "uid"));
                rel.addProperty("status", "1");
                rel.addProperty("group_id", "");
                rel.addProperty("iscds", "0");
                rel.addProperty("bdtime", now);
                state.table("my_patients").add(rel);
            }
            return p;
        });
        Server.Handler upload = call -> {
            String doctor = str(call.doctor(), "uid");
            String uid = call.need("uid");
            if (state.find("patients", "uid", uid) == null) throw new Server.Fail(404, "患者不存在");
            JsonObject body;
            try {
                byte[] raw = Base64.getDecoder().decode(call.need("body"));
                if ("1".equals(call.param("isgizp"))) raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
                body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                throw new Server.Fail(400, "数据格式错误");
            }
            JsonObject row = new JsonObject();
            row.addProperty("caseid", String.valueOf(state.nextId()));
            row.addProperty("uid", uid);
            row.addProperty("doc_uid", doctor);
            for (String k : new String[]{"device_code", "device_name", "device_type", "device_version", "case_type", "collector", "collect_time", "data_source", "upload_time"}) {
                if (call.param(k) != null) row.addProperty(k, call.param(k));
            }
            row.add("data", body);
            state.table("device_cases").add(row);
            JsonObject out = new JsonObject();
            out.addProperty("caseid", row.get("caseid").getAsString());
            return out;
        };
        server.route("/api/device/uploaddata", upload);
        server.route("/api/device/uploadnewdata", upload);
    }
}
