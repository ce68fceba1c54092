// Server stand-in: what the main tabs read: the doctor's patient list with its filters, and new patient applications.
package com.dratator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Installs three doctor routes over State tables. The patient list keeps the calling doctor's
 * my_patients rows, filters them by cds flag, group, comma-listed report type, upload window in
 * days and search, then sorts by bdtime or reporttime, descending unless sort is asc. The filters
 * route lists report type, group and upload time options, and the new-patients route joins
 * applications to patient fields, giving sex as text. page slices by start and limit: 25 rows with
 * start 0 and limit 20 give 20 rows and more 5.
 */
public class TabRoutes implements Server.Routes {
    @Override
    public void install(Server server) {
        final State state = server.state;
        server.route("/api/doctors/getmypatients", call -> {
            String uid = call.doctor().get("uid").getAsString();
            JsonObject op = call.param("operation") == null ? new JsonObject() : JsonParser.parseString(call.param("operation")).getAsJsonObject();
            String group = str(op, "groupid"), types = str(op, "report_type"), days = str(op, "upload_time");
            String search = call.param("search"), iscds = call.param("iscds");
            long now = System.currentTimeMillis() / 1000;
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : state.table("my_patients")) {
                JsonObject rel = e.getAsJsonObject();
                if (!uid.equals(str(rel, "doctor_uid"))) continue;
                if ("1".equals(iscds) && !"1".equals(str(rel, "iscds"))) continue;
                if (!empty(group) && !group.equals(str(rel, "group_id"))) continue;
                JsonObject row = PatientRoutes.patientRow(state, rel);
                if (!empty(types) && !"all".equals(types) && !("," + types + ",").contains("," + str(row, "report_type") + ",")) continue;
                if (!empty(days) && !"0".equals(days) && row.get("reporttime").getAsLong() < now - Long.parseLong(days) * 86400) continue;
                if (!PatientRoutes.matches(row, search)) continue;
                rows.add(row);
            }
            final String order = "reporttime".equals(call.param("order")) ? "reporttime" : "bdtime";
            Comparator<JsonObject> by = Comparator.comparingLong(r -> r.get(order).getAsLong());
            rows.sort("asc".equals(call.param("sort")) ? by : by.reversed());
            return page(rows, call.intParam("start", 0), call.intParam("limit", 20));
        });
        server.route("/api/doctors/getfilters", call -> {
            String uid = call.doctor().get("uid").getAsString();
            JsonArray groups = new JsonArray();
            groups.add(item("全部", ""));
            for (JsonElement e : state.table("groups")) {
                JsonObject g = e.getAsJsonObject();
                if (uid.equals(str(g, "doctor_uid"))) groups.add(item(str(g, "name"), str(g, "id")));
            }
            JsonArray out = new JsonArray();
            out.add(filter("report_type", "报告类型", state.db.getAsJsonArray("report_types")));
            out.add(filter("group", "分组", groups));
            out.add(filter("upload_time", "上传时间", state.db.getAsJsonArray("upload_windows")));
            return out;
        });
        server.route("/api/doctors/getnewpatients", call -> {
            JsonObject doctor = call.doctor();
            String status = call.param("status");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : state.table("new_patients")) {
                JsonObject a = e.getAsJsonObject();
                if (!str(doctor, "uid").equals(str(a, "doctor_uid")) || status != null && !status.equals(str(a, "status"))) continue;
                JsonObject p = state.find("patients", "uid", str(a, "patient_uid"));
                JsonObject row = a.deepCopy();
                row.addProperty("sid", str(a, "id"));
                row.addProperty("patient_id", str(p, "uid"));
                row.addProperty("patient_uuid", str(p, "uuid"));
                row.addProperty("doctor_uuid", str(doctor, "uuid"));
                for (String k : new String[]{"name:uname", "mobile:mobile", "birthday:birthday", "avatar:avatar", "im_username:im_username"}) {
                    row.addProperty(k.split(":")[0], str(p, k.split(":")[1]));
                }
                // NewPaientmesAdapter shows sex as sent: the text, not the code (0 man, 1 woman)
                row.addProperty("sex", "1".equals(str(p, "sex")) ? "女" : "男");
                rows.add(row);
            }
            return page(rows, call.intParam("start", 0), call.intParam("limit", 10));
        });
    }

    /** One page of rows; more = how many rows follow it. */
    static Server.Reply page(List<JsonObject> rows, int start, int limit) {
        List<JsonObject> page = rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()));
        return new Server.Reply(new ArrayList<JsonObject>(page)).more(Math.max(0, rows.size() - start - limit));
    }

    static JsonObject item(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("type_name", name);
        o.addProperty("type_value", value);
        return o;
    }

    static JsonObject filter(String type, String title, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("condition_title", title);
        o.add("condition_items", items);
        return o;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
