/*
 * Portal server stand-in: the region's app store list, the portal app's versions, update log and
 * function notes (data: apps.json, versions.json; the apk itself is served from download/).
 */
package portalstub;

import static portalstub.PortalServer.fail;
import static portalstub.PortalServer.obj;
import static portalstub.PortalServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import portalstub.PortalServer.Req;

final class AppApi {

    record StoreApp(String name, String packagename, String icon) {
    }

    record Store(int sid, List<StoreApp> apps) {
    }

    record Stores(List<Store> appstores) {
    }

    record Version(String version, String revdate, String uploadlog, List<String> functions) {
    }

    /** The portal app: id (as the update log asks) and appid (as the version check asks). */
    record App(String id, String appid, String platform, String downurl, List<Version> versions) {
    }

    record Apps(List<App> apps) {
    }

    private static Stores stores;
    private static Apps apps;

    private AppApi() {
    }

    static void register(Map<String, Function<Req, JsonObject>> api, Set<String> open) {
        stores = PortalServer.load("apps.json", Stores.class);
        apps = PortalServer.load("versions.json", Apps.class);
        api.put("app.list", AppApi::appList);
        api.put("im.app.version", AppApi::version);
        api.put("im.app.updatelog", AppApi::updateLog);
        api.put("im.app.function.info", AppApi::functionInfo);
        open.add("im.app.version");
        open.add("im.app.updatelog");
        open.add("im.app.function.info");
    }

    /** Compares dotted version numbers part by part ("1.10" > "1.9"); missing parts count 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject appList(Req r) {
        for (Store s : stores.appstores()) {
            if (String.valueOf(s.sid()).equals(r.get("sid"))) {
                return ok(obj("items", PortalServer.GSON.toJsonTree(s.apps())));
            }
        }
        return fail(2, "该区域没有应用商店: " + r.get("sid"));
    }

    private static App app(Req r) {
        String id = r.get("id").isEmpty() ? r.get("appid") : r.get("id");
        for (App a : apps.apps()) {
            if ((a.id().equals(id) || a.appid().equals(id)) && a.platform().equalsIgnoreCase(r.get("platform"))) {
                return a;
            }
        }
        return null;
    }

    /** The versions of the app, newest first, up to max (null: all). */
    private static List<Version> upTo(App a, String max) {
        List<Version> list = new ArrayList<>();
        for (Version v : a.versions()) {
            if (max == null || compare(v.version(), max) <= 0) {
                list.add(v);
            }
        }
        list.sort((v, w) -> compare(w.version(), v.version()));
        return list;
    }

    private static JsonObject version(Req r) {
        App a = app(r);
        if (a == null || a.versions().isEmpty()) {
            return fail(2, "没有该应用的版本");
        }
        Version v = upTo(a, null).get(0);
        return ok(obj("appid", a.appid(), "version", v.version(), "revdate", v.revdate(),
                "uploadlog", v.uploadlog(), "downurl", a.downurl()));
    }

    /** The log of the versions up to ver, newest first, page (from 1) of row entries. */
    private static JsonObject updateLog(Req r) {
        App a = app(r);
        Integer row = r.getInt("row", 10);
        Integer page = r.getInt("page", 1);
        if (a == null) {
            return fail(2, "没有该应用");
        }
        if (row == null || page == null || row < 1 || page < 1) {
            return fail(2, "分页参数错误");
        }
        List<Version> list = upTo(a, r.get("ver").isEmpty() ? null : r.get("ver"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * row; i < Math.min(list.size(), page * row); i++) {
            Version v = list.get(i);
            items.add(obj("version", v.version(), "revdate", v.revdate(), "uploadlog", v.uploadlog()));
        }
        return ok(obj("items", items, "total", list.size()));
    }

    /** The function notes of a version as HTML. */
    private static JsonObject functionInfo(Req r) {
        App a = app(r);
        for (Version v : a == null ? List.<Version>of() : a.versions()) {
            if (v.version().equals(r.get("version"))) {
                StringBuilder html = new StringBuilder("<html><body><h3>版本 " + v.version() + "（" + v.revdate() + "）</h3><ul>");
                for (String f : v.functions() == null ? List.of(v.uploadlog()) : v.functions()) {
                    html.append("<li>").append(f).append("</li>");
                }
                return ok(obj("version", v.version(), "remark", html.append("</ul></body></html>").toString()));
            }
        }
        return fail(2, "没有该版本的功能介绍: " + r.get("version"));
    }
}
