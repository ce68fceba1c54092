// Server stand-in: register, SMS codes (printed to the log in place of an SMS), password reset and
// change, profile edits, doctor grades and account deletion.
package com.dratator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Random;

public class MyInfoAccountRoutes implements Server.Routes {
    private final Random random = new Random();

    @Override
    public void install(Server server) {
        final State state = server.state;
        server.route("/api/users/verifycode", call -> {
            String mobile = call.need("mobile"), type = call.need("type");
            boolean known = state.find("doctors", "mobile", mobile) != null;
            if ("0".equals(type) && known) throw new Server.Fail(410, "该手机号已注册");
            if (!"0".equals(type) && !known) throw new Server.Fail(411, "用户不存在");
            String code = String.format("%06d", random.nextInt(1000000));
            JsonObject row = codeRow(state, mobile, type);
            row.addProperty("code", code);
            System.out.println("SMS to " + mobile + ": verify code " + code);
            JsonObject data = new JsonObject();
            data.addProperty("valid", "600");
            return data;
        });
        server.route("/api/doctors/register", call -> {
            String mobile = call.need("username");
            if (state.find("doctors", "mobile", mobile) != null) throw new Server.Fail(410, "该手机号已注册");
            checkCode(state, mobile, "0", call.need("verifycode"), true);
            String uid = String.valueOf(state.nextId());
            JsonObject d = new JsonObject();
            d.addProperty("uid", uid);
            d.addProperty("uuid", "d7c1f0a2-" + uid);
            d.addProperty("username", mobile);
            d.addProperty("mobile", mobile);
            d.addProperty("password", call.need("password"));
            for (String k : new String[]{"name", "sex", "email", "grade", "speciality", "worktime", "comment", "avatar", "is_verified", "is_confirmed"}) {
                d.addProperty(k, k.startsWith("is_") ? "0" : "");
            }
            d.add("department", new JsonArray());
            d.addProperty("type", 2);
            d.addProperty("status", 1);
            d.addProperty("oid", "1");
            d.addProperty("im_username", "doctor" + uid);
            d.addProperty("im_password", "im" + uid);
            d.addProperty("im_nickname", mobile);
            state.table("doctors").add(d);
            return AccountRoutes.profile(d);
        });
        server.route("/api/users/resetpasswd", call -> {
            String mobile = call.need("username");
            JsonObject d = state.find("doctors", "mobile", mobile);
            if (d == null) throw new Server.Fail(411, "用户不存在");
            checkCode(state, mobile, "1", call.need("verifycode"), true);
            d.addProperty("password", call.need("password"));
            return null;
        });
        server.route("/api/users/checkverifycode", call -> {
            JsonObject d = call.doctor();
            checkCode(state, d.get("mobile").getAsString(), "1", call.need("verifycode"), false);
            return AccountRoutes.profile(d);
        });
        server.route("/api/users/detail/*", call -> {
            JsonObject d = call.doctor();
            if (!call.tail.equals(d.get("uid").getAsString())) throw new Server.Fail(403, "无访问权限");
            JsonObject body = JsonParser.parseString(call.need("body")).getAsJsonObject();
            if (!d.get("password").getAsString().equals(body.get("password").getAsString())) throw new Server.Fail(412, "原密码错误");
            d.addProperty("password", body.get("newpassword").getAsString());
            return AccountRoutes.profile(d);
        });
        server.route("/api/doctors/editdetails", call -> {
            JsonObject d = call.doctor();
            if (!call.need("uid").equals(d.get("uid").getAsString())) throw new Server.Fail(403, "无访问权限");
            String[][] fields = {{"uname", "name"}, {"sex", "sex"}, {"content", "comment"}, {"grade", "grade"}};
            for (String[] f : fields) {
                if (call.param(f[0]) != null) d.addProperty(f[1], call.param(f[0]));
            }
            if (call.param("parent_dept_id") != null) {
                JsonArray dep = new JsonArray();
                dep.add(call.param("parent_dept_id"));
                d.add("department", dep);
            }
            return new Server.Reply(AccountRoutes.profile(d)).message("修改成功");
        });
        server.route("/api/doctors/getdoctorgrades", call -> state.db.get("doctor_grades"));
        server.route("/api/doctors/cancelaccount", call -> {
            state.table("doctors").remove(call.doctor());
            JsonObject data = new JsonObject();
            data.addProperty("state", true);
            return data;
        });
    }

    private static JsonObject codeRow(State state, String mobile, String type) {
        for (JsonElement e : state.table("verifycodes")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("mobile").getAsString().equals(mobile) && row.get("type").getAsString().equals(type)) return row;
        }
        JsonObject row = new JsonObject();
        row.addProperty("mobile", mobile);
        row.addProperty("type", type);
        state.table("verifycodes").add(row);
        return row;
    }

    private static void checkCode(State state, String mobile, String type, String code, boolean consume) {
        JsonObject row = codeRow(state, mobile, type);
        if (!row.has("code") || !row.get("code").getAsString().equals(code)) throw new Server.Fail(415, "验证码错误");
        if (consume) row.remove("code");
    }
}
