// Server stand-in: the doctor's patients (create, bind/unbind, profile, edit), groups and their
// members, new-patient applications, medication records and favourite case posts.
package com.dratator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dratator.server.TabRoutes.empty;
import static com.dratator.server.TabRoutes.page;
import static com.dratator.server.TabRoutes.str;

public class PatientRoutes implements Server.Routes {
    static final String[] PATIENT_FIELDS = {"name:uname", "mobile:mobile", "birthday:birthday", "idnumber:idnumber", "height:height",
            "weight:weight", "sex:sex", "patcode:patcode"};

    @Override
    public void install(Server server) {
        final State state = server.state;
        // seeded patients no doctor of the seed has yet
        state.table("patients").addAll(state.table("patients_unbound"));
        server.route("/api/doctors/getgroups", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : rows(state, "groups", "doctor_uid", uid(call))) out.add(group(g));
            return out;
        });
        server.route("/api/doctors/addgroup", call -> {
            String name = call.need("groupname");
            for (JsonObject g : rows(state, "groups", "doctor_uid", uid(call))) {
                if (name.equals(str(g, "name"))) throw new Server.Fail(400, "分组名称已存在");
            }
            JsonObject g = new JsonObject();
            g.addProperty("id", String.valueOf(state.nextId()));
            g.addProperty("doctor_uid", uid(call));
            g.addProperty("name", name);
            state.table("groups").add(g);
            return new Server.Reply(group(g)).message("添加成功");
        });
        server.route("/api/doctors/editgroup", call -> {
            ownGroup(state, call).addProperty("name", call.need("groupname"));
            return new Server.Reply(null).message("修改成功");
        });
        server.route("/api/doctors/delgroup", call -> {
            JsonObject g = ownGroup(state, call);
            state.table("groups").remove(g);
            for (JsonObject rel : rows(state, "my_patients", "doctor_uid", uid(call))) {
                if (str(g, "id").equals(str(rel, "group_id"))) rel.addProperty("group_id", "");
            }
            return new Server.Reply(null).message("删除成功");
        });
        server.route("/api/doctors/getgrouppatients", call -> {
            String groupId = str(ownGroup(state, call), "id");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject rel : bound(state, call)) {
                if (groupId.equals(str(rel, "group_id"))) out.add(patientRow(state, rel));
            }
            return page(out, call.intParam("start", 0), call.intParam("limit", 20));
        });
        server.route("/api/doctors/delgrouppatient", call -> {
            ownGroup(state, call);
            rel(state, call, call.need("patient_uid")).addProperty("group_id", "");
            return new Server.Reply(null).message("移出成功");
        });
        server.route("/api/doctors/getnogrouppatients", call -> {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject rel : bound(state, call)) {
                if (!empty(str(rel, "group_id"))) continue;
                JsonObject p = state.find("patients", "uid", str(rel, "patient_uid"));
                if (!matches(p, call.param("search"))) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"uid", "uname", "mobile", "avatar", "sex"}) row.add(k, p.get(k));
                row.addProperty("id", str(rel, "order_id"));
                out.add(row);
            }
            return page(out, call.intParam("start", 0), call.intParam("limit", 20));
        });
        server.route("/api/doctors/addgrouppatients", call -> {
            String groupId = str(ownGroup(state, call), "id");
            // the app sends a list's toString(): "[u1, u2]"
            for (String u : call.need("uids").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!u.isEmpty()) rel(state, call, u).addProperty("group_id", groupId);
            }
            return new Server.Reply(null).message("添加成功");
        });
        server.route("/api/doctors/createpatient", call -> {
            String mobile = call.need("mobile");
            call.need("name");
            if (state.find("patients", "mobile", mobile) != null) throw new Server.Fail(410, "该手机号已注册");
            groupParam(state, call);
            String uid = String.valueOf(state.nextId());
            JsonObject p = new JsonObject();
            p.addProperty("uid", uid);
            p.addProperty("uuid", "p-" + uid);
            p.addProperty("avatar", "");
            p.addProperty("im_username", "patient" + uid);
            for (String k : PATIENT_FIELDS) p.addProperty(k.split(":")[1], empty(call.param(k.split(":")[0])) ? "" : call.param(k.split(":")[0]));
            state.table("patients").add(p);
            JsonObject rel = newRel(state, call, uid, "1");
            rel.addProperty("iscds", "1".equals(call.param("iscds")) ? "1" : "0");
            return new Server.Reply(p).message("创建成功");
        });
        server.route("/api/doctors/getotherpatients", call -> {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonElement e : state.table("patients")) {
                JsonObject p = e.getAsJsonObject();
                if (findRel(state, uid(call), str(p, "uid")) != null || !matches(p, call.param("search"))) continue;
                out.add(p.deepCopy());
            }
            return page(out, call.intParam("start", 0), call.intParam("limit", 20));
        });
        server.route("/api/doctors/bindotherpatient", call -> {
            String patientUid = call.need("patient_uid");
            if (state.find("patients", "uid", patientUid) == null) throw new Server.Fail(404, "患者不存在");
            JsonObject rel = findRel(state, uid(call), patientUid);
            if (rel == null) rel = newRel(state, call, patientUid, "1");
            bind(state, call, rel);
            rel.addProperty("iscds", "1".equals(call.param("iscds")) ? "1" : "0");
            return new Server.Reply(null).message("添加成功");
        });
        server.route("/api/doctors/bindpatient", call -> {
            bind(state, call, rel(state, call, call.need("patient_uid")));
            return new Server.Reply(null).message("绑定成功");
        });
        server.route("/api/doctors/unbindpatient", call -> {
            String orderId = call.need("order_id");
            for (JsonObject rel : rows(state, "my_patients", "doctor_uid", uid(call))) {
                if (orderId.equals(str(rel, "order_id"))) {
                    state.table("my_patients").remove(rel);
                    return new Server.Reply(null).message("解绑成功");
                }
            }
            throw new Server.Fail(404, "没有该患者");
        });
        server.route("/api/users/profile/*", call -> {
            call.doctor();
            JsonObject p = state.find("patients", "uuid", call.tail);
            if (p == null) throw new Server.Fail(404, "患者不存在");
            JsonObject out = new JsonObject();
            for (String k : new String[]{"nickname:uname", "telephone:mobile", "sex:sex", "birthday:birthday", "height:height",
                    "weight:weight", "avatar:avatar", "idnumber:idnumber"}) {
                out.add(k.split(":")[0], p.get(k.split(":")[1]));
            }
            return out;
        });
        server.route("/api/doctors/editpatient", call -> {
            JsonObject rel = rel(state, call, call.need("patient_uid"));
            JsonObject p = state.find("patients", "uid", str(rel, "patient_uid"));
            for (String k : PATIENT_FIELDS) {
                if (call.param(k.split(":")[0]) != null) p.addProperty(k.split(":")[1], call.param(k.split(":")[0]));
            }
            if (call.param("groupid") != null) rel.addProperty("group_id", "0".equals(call.param("groupid")) ? "" : call.param("groupid"));
            if (call.param("iscds") != null) rel.addProperty("iscds", call.param("iscds"));
            return new Server.Reply(null).message("修改成功");
        });
        server.route("/api/doctors/allownewpatient", call -> {
            JsonObject a = application(state, call);
            String status = call.need("status");
            a.addProperty("status", status);
            JsonObject rel = findRel(state, uid(call), str(a, "patient_uid"));
            if ("1".equals(status)) {
                if (rel == null) rel = newRel(state, call, str(a, "patient_uid"), "1");
                rel.addProperty("status", "1");
            } else if (rel != null && "0".equals(str(rel, "status"))) {
                state.table("my_patients").remove(rel);
            }
            return new Server.Reply(a).message("1".equals(status) ? "绑定成功" : "已拒绝");
        });
        server.route("/api/doctors/removenewpatient", call -> {
            JsonObject a = application(state, call);
            JsonObject rel = findRel(state, uid(call), str(a, "patient_uid"));
            if (rel != null) state.table("my_patients").remove(rel);
            state.table("new_patients").remove(a);
            return new Server.Reply(null).message("解绑成功");
        });
        server.route("/api/doctors/getmedicines", call -> {
            String patientUid = str(rel(state, call, call.need("patient_uid")), "patient_uid");
            JsonArray out = new JsonArray();
            for (JsonObject m : rows(state, "medicines", "uid", patientUid)) {
                JsonObject row = m.deepCopy();
                row.addProperty("surplus_time", String.valueOf(daysLeft(m)));
                out.add(row);
            }
            return out;
        });
        server.route("/api/doctors/addmedicine", call -> {
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(state.nextId()));
            m.addProperty("uid", str(rel(state, call, call.need("patient_uid")), "patient_uid"));
            call.need("medicine_name");
            number(call.need("prescribe_time"));
            number(call.need("days_used"));
            fillMedicine(call, m);
            state.table("medicines").add(m);
            return new Server.Reply(m).message("添加成功");
        });
        server.route("/api/doctors/editmedicine", call -> {
            JsonObject m = medicine(state, call);
            if (!empty(call.param("days_used"))) number(call.param("days_used"));
            if (!empty(call.param("prescribe_time"))) number(call.param("prescribe_time"));
            fillMedicine(call, m);
            return true;
        });
        server.route("/api/doctors/delmedicine", call -> {
            state.table("medicines").remove(medicine(state, call));
            return true;
        });
        server.route("/api/academy/myfavorites", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : rows(state, "favorites", "favor_uid", uid(call))) {
                JsonObject post = state.find("posts", "post_id", str(f, "post_id")).deepCopy();
                for (String k : f.keySet()) post.add(k, f.get(k));
                out.add(post);
            }
            return out;
        });
    }

    static String uid(Call call) {
        return str(call.doctor(), "uid");
    }

    static List<JsonObject> rows(State state, String table, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : state.table(table)) {
            if (value.equals(str(e.getAsJsonObject(), key))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonObject group(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("groupid", str(g, "id"));
        o.addProperty("groupname", str(g, "name"));
        return o;
    }

    static JsonObject ownGroup(State state, Call call) {
        JsonObject g = state.find("groups", "id", call.need("groupid"));
        if (g == null || !uid(call).equals(str(g, "doctor_uid"))) throw new Server.Fail(404, "分组不存在");
        return g;
    }

    static JsonObject findRel(State state, String doctorUid, String patientUid) {
        for (JsonObject rel : rows(state, "my_patients", "doctor_uid", doctorUid)) {
            if (patientUid.equals(str(rel, "patient_uid"))) return rel;
        }
        return null;
    }

    /** The doctor's link to a patient; 403 when the patient is not the doctor's. */
    static JsonObject rel(State state, Call call, String patientUid) {
        JsonObject rel = findRel(state, uid(call), patientUid);
        if (rel == null) throw new Server.Fail(403, "不是您的患者");
        return rel;
    }

    static List<JsonObject> bound(State state, Call call) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject rel : rows(state, "my_patients", "doctor_uid", uid(call))) {
            if ("1".equals(str(rel, "status"))) out.add(rel);
        }
        return out;
    }

    static JsonObject newRel(State state, Call call, String patientUid, String status) {
        JsonObject rel = new JsonObject();
        rel.addProperty("doctor_uid", uid(call));
        rel.addProperty("patient_uid", patientUid);
        rel.addProperty("order_id", String.valueOf(state.nextId()));
        rel.addProperty("status", status);
        rel.addProperty("group_id", groupParam(state, call));
        rel.addProperty("iscds", "0");
        rel.addProperty("bdtime", System.currentTimeMillis() / 1000);
        state.table("my_patients").add(rel);
        return rel;
    }

    /** The group sent with a bind or create: "" for none or the default group "0". */
    static String groupParam(State state, Call call) {
        String g = call.param("groupid");
        if (empty(g) || "0".equals(g)) return "";
        return str(ownGroup(state, call), "id");
    }

    static void bind(State state, Call call, JsonObject rel) {
        rel.addProperty("status", "1");
        if (call.param("groupid") != null) rel.addProperty("group_id", groupParam(state, call));
        for (JsonObject a : rows(state, "new_patients", "patient_uid", str(rel, "patient_uid"))) {
            if (uid(call).equals(str(a, "doctor_uid"))) a.addProperty("status", "1");
        }
    }

    static JsonObject application(State state, Call call) {
        JsonObject a = state.find("new_patients", "id", call.need("sid"));
        if (a == null || !uid(call).equals(str(a, "doctor_uid"))) throw new Server.Fail(404, "申请不存在");
        return a;
    }

    static JsonObject patientRow(State state, JsonObject rel) {
        JsonObject row = state.find("patients", "uid", str(rel, "patient_uid")).deepCopy();
        for (String k : rel.keySet()) if (!k.equals("doctor_uid")) row.add(k, rel.get(k));
        JsonObject g = state.find("groups", "id", str(rel, "group_id"));
        row.addProperty("groupname", g == null ? "" : str(g, "name"));
        // the latest report's type, time and abnormal flag; the medication icon: none, 1 normal, -1 a week or less left, 2 used up
        JsonObject last = null;
        for (JsonObject r : rows(state, "reports", "patient_uid", str(rel, "patient_uid"))) {
            if (last == null || r.get("report_time2").getAsLong() > last.get("report_time2").getAsLong()) last = r;
        }
        row.addProperty("report_type", last == null ? "" : str(last, "casetype"));
        row.addProperty("reporttime", last == null ? 0 : last.get("report_time2").getAsLong());
        row.addProperty("positive", last == null ? null : "0".equals(str(last.getAsJsonObject("severity"), "degree")) ? "0" : "1");
        long left = -1;
        for (JsonObject m : rows(state, "medicines", "uid", str(rel, "patient_uid"))) left = Math.max(left, daysLeft(m));
        row.addProperty("surplus_time", left < 0 ? 0 : left == 0 ? 2 : left <= 7 ? -1 : 1);
        return row;
    }

    /** Whole days until a medication record's supply runs out, 0 when it has. */
    static long daysLeft(JsonObject m) {
        long end = Long.parseLong(str(m, "prescribe_time")) + Long.parseLong(str(m, "days_used")) * 86400;
        return Math.max(0, (end - System.currentTimeMillis() / 1000) / 86400);
    }

    static boolean matches(JsonObject p, String search) {
        return empty(search) || (str(p, "uname") + "|" + str(p, "mobile") + "|" + str(p, "patcode")).contains(search);
    }

    static JsonObject medicine(State state, Call call) {
        JsonObject m = state.find("medicines", "id", call.need("id"));
        if (m == null) throw new Server.Fail(404, "用药记录不存在");
        rel(state, call, str(m, "uid"));
        return m;
    }

    static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Server.Fail(400, "参数错误 " + s);
        }
    }

    static void fillMedicine(Call call, JsonObject m) {
        for (String k : new String[]{"medicine_name", "medicine_number", "take_dosage", "unit", "days_used", "suggest", "prescribe_time"}) {
            if (call.param(k) != null) m.addProperty(k, call.param(k));
        }
    }
}
