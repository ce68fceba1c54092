// Server stand-in: patients' reports (list by type/day, month calendar, dashboards' boot pages, BP report,
// FEV1 trend, child-report access code, report centre counts); report files are static PDFs under /reports/.
package com.dratator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportRoutes implements Server.Routes {
    @Override
    public void install(Server server) {
        final State state = server.state;
        server.route("/api/report/getallreport", call -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            String types = call.param("casetype"), day = call.param("day");
            for (JsonObject r : reports(state, call, call.need("uid"))) {
                if (types != null && !types.isEmpty() && !("," + types + ",").contains("," + str(r, "casetype") + ",")) continue;
                long t = r.get("report_time2").getAsLong();
                if (day != null && !day.isEmpty() && (t < Long.parseLong(day) || t >= Long.parseLong(day) + 86400)) continue;
                rows.add(row(call, r));
            }
            rows.sort((a, b) -> Long.compare(Long.parseLong(str(b, "report_time2")), Long.parseLong(str(a, "report_time2"))));
            int page = call.intParam("page", 1), limit = call.intParam("limit", 20);
            JsonArray plist = new JsonArray();
            for (JsonObject o : rows.subList(Math.min((page - 1) * limit, rows.size()), Math.min(page * limit, rows.size()))) plist.add(o);
            JsonObject out = new JsonObject();
            out.addProperty("count", String.valueOf(rows.size()));
            out.add("plist", plist);
            return out;
        });
        server.route("/api/users/monthreport/*", call -> {
            long from = Long.parseLong(call.need("start_time")), to = Long.parseLong(call.need("end_time"));
            JsonArray out = new JsonArray();
            for (JsonObject r : reports(state, call, call.tail)) {
                long t = r.get("report_time2").getAsLong();
                if (t < from || t >= to) continue;
                JsonObject o = new JsonObject();
                o.addProperty("report_time", t);
                o.addProperty("report_type", r.get("casetype").getAsInt());
                o.addProperty("severity", r.getAsJsonObject("severity").get("degree").getAsInt());
                out.add(o);
            }
            return out;
        });
        server.route("/api/report/bootpage", call -> {
            JsonObject r = report(state, call);
            if (!r.has("boot")) throw new Server.Fail(404, "该报告没有概要");
            JsonObject boot = r.getAsJsonObject("boot").deepCopy();
            boot.addProperty("id", r.get("id").getAsInt());
            boot.addProperty("uid", r.get("patient_uid").getAsInt());
            return boot;
        });
        server.route("/api/report/bpwbootpage", call -> {
            JsonObject r = report(state, call);
            if (!r.has("bpw")) throw new Server.Fail(404, "该报告不是动态血压报告");
            JsonObject items = new JsonObject();
            items.addProperty("report_time", time(r));
            items.addProperty("report_diagnostic", r.get("bpw").toString());
            JsonObject out = new JsonObject();
            out.addProperty("id", r.get("id").getAsInt());
            out.addProperty("uid", r.get("patient_uid").getAsInt());
            out.add("items", items);
            return out;
        });
        server.route("/api/report/fevone", call -> {
            long from = Long.parseLong(call.need("start_time")), to = Long.parseLong(call.need("end_time"));
            JsonArray out = new JsonArray();
            for (JsonObject r : reports(state, call, call.need("uid"))) {
                long t = r.get("report_time2").getAsLong();
                if (!"5".equals(str(r, "casetype")) || !r.has("boot") || t < from || t >= to) continue;
                JsonObject diagnosis = new JsonObject();
                diagnosis.add("analy_result", r.getAsJsonObject("boot").getAsJsonObject("zdresult").get("analy_result"));
                JsonObject data = new JsonObject();
                data.add("diagnosis", diagnosis);
                JsonObject o = new JsonObject();
                o.addProperty("time", t);
                o.add("data", data);
                out.add(o);
            }
            return out;
        });
        server.route("/api/report/confirmcode", call -> {
            JsonObject r = report(state, call);
            if (!call.need("code").equals(str(r, "access_code"))) throw new Server.Fail(403, "访问码错误");
            r.addProperty("code_ok", true);
            return "ok";
        });
        server.route("/api/report/lookstatus", call -> {
            JsonObject r = report(state, call);
            if (!r.has("code_ok")) throw new Server.Fail(403, "请先输入访问码");
            r.addProperty("is_child_confirmed", call.need("status"));
            return "ok";
        });
        // One row per report type over the doctor's patients' reports in the range, newest type first:
        // counts per severity degree (0-3, anything else invalid), the worst degree and the newest time.
        server.route("/api/report/reportcenter", call -> {
            String doctor = call.doctor().get("uid").getAsString();
            long from = Long.parseLong(call.need("start_time")), to = Long.parseLong(call.need("end_time"));
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonElement e : state.table("reports")) {
                JsonObject r = e.getAsJsonObject();
                long t = r.get("report_time2").getAsLong();
                if (t >= from && t <= to && mine(state, doctor, str(r, "patient_uid"))) found.add(r);
            }
            found.sort((a, b) -> Long.compare(b.get("report_time2").getAsLong(), a.get("report_time2").getAsLong()));
            String[] keys = {"statis_normalcount", "statis_lightcount", "statis_midcount", "statis_severecount", "statis_invalidcount"};
            Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
            for (JsonObject r : found) {
                JsonObject row = rows.get(str(r, "typename"));
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("report_type", str(r, "typename"));
                    for (String k : keys) row.addProperty(k, 0);
                    row.addProperty("severity", "0");
                    row.addProperty("reporttime", time(r));
                    rows.put(str(r, "typename"), row);
                }
                String degree = str(r.getAsJsonObject("severity"), "degree");
                String key = degree.matches("[0-3]") ? keys[Integer.parseInt(degree)] : keys[4];
                row.addProperty(key, row.get(key).getAsInt() + 1);
                if (degree.matches("[0-3]") && degree.compareTo(str(row, "severity")) > 0) row.addProperty("severity", degree);
            }
            List<JsonObject> all = new ArrayList<JsonObject>(rows.values());
            int page = call.intParam("page", 1), limit = call.intParam("limit", 20);
            JsonArray list = new JsonArray();
            for (JsonObject o : all.subList(Math.min((page - 1) * limit, all.size()), Math.min(page * limit, all.size()))) list.add(o);
            JsonObject out = new JsonObject();
            out.addProperty("count", all.size());
            out.add("list", list);
            return out;
        });
    }

    /** The reports of a patient (uid or uuid) of the calling doctor. */
    private static List<JsonObject> reports(State state, Call call, String patient) {
        String doctor = call.doctor().get("uid").getAsString();
        JsonObject p = state.find("patients", "uid", patient);
        if (p == null) p = state.find("patients", "uuid", patient);
        if (p == null || !mine(state, doctor, str(p, "uid"))) throw new Server.Fail(403, "不是您的患者");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : state.table("reports")) {
            if (str(p, "uid").equals(str(e.getAsJsonObject(), "patient_uid"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The report named by report_id, when its patient is the calling doctor's. */
    private static JsonObject report(State state, Call call) {
        JsonObject r = state.find("reports", "id", call.need("report_id"));
        if (r == null) throw new Server.Fail(404, "报告不存在");
        if (!mine(state, call.doctor().get("uid").getAsString(), str(r, "patient_uid"))) throw new Server.Fail(403, "不是您的患者");
        return r;
    }

    private static boolean mine(State state, String doctor, String patient) {
        for (JsonElement e : state.table("my_patients")) {
            JsonObject rel = e.getAsJsonObject();
            if (doctor.equals(str(rel, "doctor_uid")) && patient.equals(str(rel, "patient_uid"))) return true;
        }
        return false;
    }

    private static JsonObject row(Call call, JsonObject r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "typename", "version", "casetype", "is_child", "is_child_confirmed", "report_odi"}) {
            if (r.has(k)) o.add(k, r.get(k));
        }
        o.addProperty("report_diagnostic", r.has("diagnostic") ? r.get("diagnostic").toString() : "");
        o.addProperty("report_time", time(r));
        o.addProperty("report_time2", r.get("report_time2").getAsString());
        o.addProperty("reportfilename", call.url(str(r, "file")));
        o.add("severity", r.get("severity"));
        return o;
    }

    private static String time(JsonObject r) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(r.get("report_time2").getAsLong() * 1000));
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }
}
