// Server stand-in: app settings (latest version per platform and app type).
package com.dratator.server;

import com.google.gson.JsonObject;

/**
 * Returns a copy of the platform-apptype version entry, or fails with 204.
 */
public class SettingRoutes implements Server.Routes {
    @Override
    public void install(Server server) {
        server.route("/api/setting/version", call -> {
            String key = call.need("platform") + "-" + call.need("apptype");
            if (!server.state.db.getAsJsonObject("versions").has(key)) throw new Server.Fail(204, "没有数据");
            JsonObject v = server.state.db.getAsJsonObject("versions").getAsJsonObject(key).deepCopy();
            v.addProperty("downloadUrl", call.url(v.get("downloadUrl").getAsString()));
            return v;
        });
    }
}
