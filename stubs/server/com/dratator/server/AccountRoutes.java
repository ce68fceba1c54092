// Server stand-in: doctor login, profile and avatar.
package com.dratator.server;

import com.google.gson.JsonObject;

public class AccountRoutes implements Server.Routes {
    static final long VALID_SECONDS = 30L * 24 * 3600;

    @Override
    public void install(Server server) {
        final State state = server.state;
        server.route("/api/doctors/login2", call -> {
            JsonObject d = state.find("doctors", "username", call.need("username"));
            if (d == null) throw new Server.Fail(411, "用户不存在");
            if (!d.get("password").getAsString().equals(call.need("password"))) throw new Server.Fail(412, "用户名或密码错误");
            return state.login(d, VALID_SECONDS);
        });
        server.route("/api/doctors/getdetails", call -> profile(call.doctor()));
        server.route("/api/users/avatar/*", call -> {
            JsonObject d = call.doctor();
            if (!call.tail.equals(d.get("uid").getAsString())) throw new Server.Fail(403, "无访问权限");
            Call.Upload avatar = call.files.get("avatar");
            if (avatar == null) throw new Server.Fail(400, "缺少参数 avatar");
            d.addProperty("avatar", call.url(state.store(avatar)));
            return profile(d);
        });
    }

    /** The doctor as the app reads it back (no password). */
    static JsonObject profile(JsonObject doctor) {
        JsonObject p = doctor.deepCopy();
        p.remove("password");
        return p;
    }
}
