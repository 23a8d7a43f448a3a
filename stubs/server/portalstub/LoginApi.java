/*
 * Portal server stand-in: regions, tokens, sign-in, login expiry and the person card
 * (data: regions.json, accounts.json; persons from org.json through ContactsApi).
 */
package portalstub;

import static portalstub.PortalServer.fail;
import static portalstub.PortalServer.obj;
import static portalstub.PortalServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import portalstub.PortalServer.Req;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class LoginApi {

    /** A login stays valid this long. */
    static final Duration LOGIN_VALID = Duration.ofDays(7);

    record Setting(String citycode, int appstoresid, int portalsid, String filesvc, String homepage) {
    }

    record Region(String name, String sid, String serviceurl, Setting setting) {
    }

    record Regions(String appid, List<Region> regionlist) {
    }

    /** pwd: MD5 hex of the password. */
    record Account(String uid, String pwd, String personid) {
    }

    record Accounts(List<Account> accounts) {
    }

    private static Regions regions;
    private static Accounts accounts;

    private LoginApi() {
    }

    static void register(Map<String, Function<Req, JsonObject>> api, Set<String> open) {
        regions = PortalServer.load("regions.json", Regions.class);
        accounts = PortalServer.load("accounts.json", Accounts.class);
        api.put("region.list", LoginApi::regionList);
        api.put("token.get", LoginApi::tokenGet);
        api.put("uid.authenticate", LoginApi::authenticate);
        api.put("loginexpired.check", LoginApi::loginExpired);
        api.put("person.get", LoginApi::personGet);
        open.add("region.list");
        open.add("token.get");
    }

    static Account account(String uid) {
        for (Account a : accounts.accounts()) {
            if (a.uid().equalsIgnoreCase(uid)) {
                return a;
            }
        }
        return null;
    }

    /** Whether sid names an app of some region: its portal (sid), app store or portal site. */
    static boolean knownSid(String sid) {
        for (Region r : regions.regionlist()) {
            if (sid.equals(r.sid()) || sid.equals(String.valueOf(r.setting().appstoresid()))
                    || sid.equals(String.valueOf(r.setting().portalsid()))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject regionList(Req r) {
        if (!regions.appid().equals(r.get("appid"))) {
            return fail(2, "无效的应用: " + r.get("appid"));
        }
        return ok(obj("regionlist", PortalServer.GSON.toJsonTree(regions.regionlist())));
    }

    private static JsonObject tokenGet(Req r) {
        String appid = r.get("appid");
        if (!knownSid(appid)) {
            return fail(2, "无效的应用: " + appid);
        }
        return ok(obj("token", PortalServer.issueToken(), "appid", appid));
    }

    private static JsonObject authenticate(Req r) {
        Account a = account(r.get("uid"));
        if (a == null) {
            return fail(2, "账号不存在");
        }
        if (!a.pwd().equalsIgnoreCase(r.get("pwd"))) {
            return fail(3, "密码错误");
        }
        ContactsApi.Person p = ContactsApi.person(a.personid());
        return ok(obj("personid", a.personid(), "opname", p == null ? a.uid() : p.name()));
    }

    private static JsonObject loginExpired(Req r) {
        LocalDateTime at = parseTime(r.get("logintime"));
        LocalDateTime now = LocalDateTime.now();
        if (account(r.get("uid")) == null) {
            return fail(2, "账号不存在");
        }
        if (at == null || at.isAfter(now.plusMinutes(5)) || at.plus(LOGIN_VALID).isBefore(now)) {
            return fail(3, "登录已过期，请重新登录");
        }
        return ok(obj("logintime", r.get("logintime")));
    }

    /** yyyy-MM-dd HH:mm:ss (the app's form), yyyy-MM-dd, or epoch milliseconds; null otherwise. */
    static LocalDateTime parseTime(String s) {
        try {
            if (s.matches("\\d{13}")) {
                return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(s)), ZoneId.systemDefault());
            }
            if (s.length() == 10) {
                return LocalDate.parse(s).atStartOfDay();
            }
            return LocalDateTime.parse(s.replace('T', ' '), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject personGet(Req r) {
        ContactsApi.Person p = ContactsApi.person(r.get("pid"));
        if (p == null) {
            return fail(2, "人员不存在");
        }
        JsonArray duties = new JsonArray();
        for (ContactsApi.Duty e : p.duties()) {
            duties.add(obj("orgno", e.orgno(), "orgname", ContactsApi.orgName(e.orgno()),
                    "deptno", e.deptno(), "deptname", ContactsApi.deptName(e.orgno(), e.deptno()), "dutyname", e.dutyname()));
        }
        ContactsApi.Duty d = p.duties().isEmpty() ? new ContactsApi.Duty("", "", "") : p.duties().get(0);
        JsonObject all = obj("id", p.id(), "name", p.name(), "avatar", p.avatar(), "gender", p.gender(),
                "linkop", p.linkop(), "email", p.email(), "mobile", p.mobile(), "tel", p.tel(), "address", p.address(),
                "orgno", d.orgno(), "orgname", ContactsApi.orgName(d.orgno()),
                "deptname", ContactsApi.deptName(d.orgno(), d.deptno()), "dutyname", d.dutyname(), "dutylist", duties);
        String fields = r.get("fields");
        if (fields.isEmpty() || fields.equals("*")) {
            return ok(all);
        }
        JsonObject some = obj("id", p.id());
        for (String f : fields.split(",")) {
            if (all.has(f.trim())) {
                some.add(f.trim(), all.get(f.trim()));
            }
        }
        return ok(some);
    }
}
