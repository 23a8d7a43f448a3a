/*
 * Portal server stand-in: single sign-on for client apps (their scopes, the auth codes it issues)
 * and the emoji API's new-package check (data: apps.json, emoji.json).
 */
package portalstub;

import static portalstub.PortalServer.fail;
import static portalstub.PortalServer.obj;
import static portalstub.PortalServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import portalstub.PortalServer.Req;

final class OauthApi {

    record Scope(String scopeno, String scopename, boolean mandotary) {
    }

    record ClientApp(String clientappid, String appname, String icon, String resappid, List<Scope> scope) {
    }

    record Clients(List<ClientApp> clientapps) {
    }

    record Grant(String clientappid, String resappid, String userid, List<String> scopes) {
    }

    /** published: yyyy-MM-dd HH:mm:ss */
    record EmojiPackage(String guid, String name, String published) {
    }

    record Emoji(List<EmojiPackage> packages) {
    }

    private static Clients clients;
    private static Emoji emoji;
    /** The auth code issued for each grant (user, app, scopes): asked again, the same code. */
    private static final Map<Grant, String> CODES = new HashMap<>();
    /** When /checkpackage/new was last asked, per API base (the path before it under /bqmm; "" for /bqmm itself). */
    private static final Map<String, LocalDateTime> LAST_CHECK = new HashMap<>();

    private OauthApi() {
    }

    static void register(Map<String, Function<Req, JsonObject>> api, Set<String> open) {
        clients = PortalServer.load("apps.json", Clients.class);
        emoji = PortalServer.load("emoji.json", Emoji.class);
        api.put("oauth.scope.list", OauthApi::scopeList);
        api.put("oauth.userauth", OauthApi::userAuth);
    }

    private static ClientApp client(Req r) {
        for (ClientApp c : clients.clientapps()) {
            if (c.clientappid().equals(r.get("clientappid")) && c.resappid().equals(r.get("resappid"))) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject scopeList(Req r) {
        ClientApp c = client(r);
        if (c == null) {
            return fail(2, "未登记的应用: " + r.get("clientappid"));
        }
        return ok(obj("clientapp", obj("clientappid", c.clientappid(), "appname", c.appname(), "icon", c.icon()),
                "scope", PortalServer.GSON.toJsonTree(c.scope())));
    }

    /** scope: scope numbers joined by "," (a trailing comma and the text "null" are allowed). */
    private static JsonObject userAuth(Req r) {
        ClientApp c = client(r);
        if (c == null) {
            return fail(2, "未登记的应用: " + r.get("clientappid"));
        }
        if (LoginApi.account(r.get("userid")) == null) {
            return fail(2, "账号不存在: " + r.get("userid"));
        }
        List<String> asked = new ArrayList<>();
        for (String s : r.get("scope").split(",")) {
            if (!s.trim().isEmpty() && !s.trim().equals("null")) {
                asked.add(s.trim());
            }
        }
        for (Scope s : c.scope()) {
            if (s.mandotary() && !asked.contains(s.scopeno())) {
                return fail(3, "缺少必需的授权: " + s.scopename());
            }
        }
        for (String s : asked) {
            if (c.scope().stream().noneMatch(x -> x.scopeno().equals(s))) {
                return fail(3, "无效的授权: " + s);
            }
        }
        String code = CODES.computeIfAbsent(new Grant(c.clientappid(), c.resappid(), r.get("userid"), asked),
                g -> UUID.randomUUID().toString().replace("-", ""));
        return ok(obj("clientappid", c.clientappid(), "resappid", c.resappid(), "userid", r.get("userid"),
                "authcode", code, "scope", String.join(",", asked)));
    }

    /** The emoji API under /bqmm: packages published since the previous check of that base; null for other paths. */
    static JsonElement emoji(String path) {
        if (!path.endsWith("/checkpackage/new")) {
            return null;
        }
        String base = path.substring(0, path.length() - "/checkpackage/new".length());
        LocalDateTime lastCheck = LAST_CHECK.get(base);
        LocalDateTime now = LocalDateTime.now();
        int count = 0;
        for (EmojiPackage p : emoji.packages()) {
            LocalDateTime at = LocalDateTime.parse(p.published(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            if (!at.isAfter(now) && (lastCheck == null || at.isAfter(lastCheck))) {
                count++;
            }
        }
        LAST_CHECK.put(base, now);
        JsonObject answer = obj("code", 1, "message", "ok");
        if (count > 0) {
            long ts = now.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            answer.add("data", obj("newEmojiCount", count, "newEmojiCountTimestamp", String.valueOf(ts)));
        }
        return answer;
    }
}
