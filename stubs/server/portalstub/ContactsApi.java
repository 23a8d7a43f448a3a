/*
 * Portal server stand-in: the organisation tree, departments, persons, search, contact history,
 * IM tokens and chat groups (data: org.json; groups created by calls and contact records are kept
 * in memory).
 */
package portalstub;

import static portalstub.PortalServer.fail;
import static portalstub.PortalServer.obj;
import static portalstub.PortalServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import portalstub.PortalServer.Req;

final class ContactsApi {

    record Org(String orgno, String name, String parentno) {
    }

    /** deptno is unique within its org; parentno is the parent department ("" at the top). */
    record Dept(String orgno, String deptno, String name, String parentno) {
    }

    /** deptno "" for a duty in the org itself. */
    record Duty(String orgno, String deptno, String dutyname) {
    }

    record Person(String id, String name, String gender, String avatar, String mobile, String tel, String email,
                  String address, String linkop, List<Duty> duties) {
    }

    record Group(String id, String name, String avatar_url, String creator, List<String> members) {
    }

    record Data(List<Org> orgs, List<Dept> depts, List<Person> persons, List<Group> groups) {
    }

    private static Data data;
    private static final List<Group> GROUPS = new ArrayList<>();
    /** Contact records of ctc.myhis.ins: user id, receiver id, type. */
    private static final List<String[]> HISTORY = new ArrayList<>();

    private ContactsApi() {
    }

    static void register(Map<String, Function<Req, JsonObject>> api, Set<String> open) {
        data = PortalServer.load("org.json", Data.class);
        GROUPS.addAll(data.groups());
        api.put("ctc.org.tree", ContactsApi::orgTree);
        api.put("ctc.list.select", ContactsApi::listSelect);
        api.put("person.list", ContactsApi::personList);
        api.put("ctc.search", ContactsApi::search);
        api.put("ctc.myhis.ins", ContactsApi::historyInsert);
        api.put("ctc.getrctoken", ContactsApi::imToken);
        api.put("ctc.group.get", ContactsApi::groupGet);
        api.put("ctc.group.create", ContactsApi::groupCreate);
    }

    static Person person(String id) {
        for (Person p : data.persons()) {
            if (p.id().equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static Org org(String orgno) {
        for (Org o : data.orgs()) {
            if (o.orgno().equals(orgno)) {
                return o;
            }
        }
        return null;
    }

    private static Dept dept(String orgno, String deptno) {
        for (Dept d : data.depts()) {
            if (d.orgno().equals(orgno) && d.deptno().equals(deptno)) {
                return d;
            }
        }
        return null;
    }

    static String orgName(String orgno) {
        Org o = org(orgno);
        return o == null ? "" : o.name();
    }

    static String deptName(String orgno, String deptno) {
        Dept d = dept(orgno, deptno);
        return d == null ? "" : d.name();
    }

    private static JsonObject orgRow(Org o) {
        return obj("CNAME", o.name(), "FLAG", "org", "ORGNO", o.orgno(), "CNO", o.orgno(), "PARENTNO", o.parentno());
    }

    private static JsonObject deptRow(Dept d) {
        return obj("CNAME", d.name(), "FLAG", "dept", "ORGNO", d.orgno(), "CNO", d.deptno(), "PARENTNO", d.parentno());
    }

    /** The departments of an org directly under parentno ("" = top), then its direct sub-orgs. */
    private static JsonArray children(String orgno, String parentno) {
        JsonArray rows = new JsonArray();
        for (Dept d : data.depts()) {
            if (d.orgno().equals(orgno) && d.parentno().equals(parentno)) {
                rows.add(deptRow(d));
            }
        }
        for (Org o : data.orgs()) {
            if (parentno.isEmpty() && o.parentno().equals(orgno)) {
                rows.add(orgRow(o));
            }
        }
        return rows;
    }

    private static JsonObject orgTree(Req r) {
        JsonArray tops = new JsonArray();
        for (Org o : data.orgs()) {
            if (o.parentno().isEmpty()) {
                JsonObject row = orgRow(o);
                row.add("CHILDREN", children(o.orgno(), ""));
                tops.add(row);
            }
        }
        return ok(obj("data", tops));
    }

    /** Whether p holds a duty right in that department (deptno "": in the org outside departments). */
    private static boolean worksIn(Person p, String orgno, String deptno) {
        for (Duty d : p.duties()) {
            if (d.orgno().equals(orgno) && d.deptno().equals(deptno)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject listSelect(Req r) {
        String orgno = r.get("orgno");
        boolean ofOrg = r.get("flag").equals("org");
        String deptno = ofOrg ? "" : r.get("deptno");
        if (org(orgno) == null) {
            return fail(2, "单位不存在: " + orgno);
        }
        if (!ofOrg && dept(orgno, deptno) == null) {
            return fail(2, "部门不存在: " + deptno);
        }
        JsonArray persons = new JsonArray();
        for (Person p : data.persons()) {
            if (worksIn(p, orgno, deptno)) {
                persons.add(obj("ID", p.id(), "CNAME", p.name(), "AVATAR", p.avatar()));
            }
        }
        return ok(obj("data", obj("org", children(orgno, deptno), "person", persons)));
    }

    /** Whether the department is deptno or lies under it. */
    private static boolean within(Dept d, String deptno) {
        for (Dept at = d; at != null; at = at.parentno().isEmpty() ? null : dept(at.orgno(), at.parentno())) {
            if (at.deptno().equals(deptno)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject item(Person p) {
        Duty d = p.duties().isEmpty() ? new Duty("", "", "") : p.duties().get(0);
        return obj("id", p.id(), "name", p.name(), "avatar", p.avatar(), "mobile", p.mobile(), "dutyname", d.dutyname());
    }

    /** Persons of an org (all its departments) or of a department and the ones under it. */
    private static JsonObject personList(Req r) {
        String orgno = r.get("orgno");
        String deptno = r.get("deptno");
        Integer rows = r.getInt("rows", 0);
        Integer page = r.getInt("page", 1);
        if (org(orgno) == null) {
            return fail(2, "单位不存在: " + orgno);
        }
        if (!deptno.isEmpty() && dept(orgno, deptno) == null) {
            return fail(2, "部门不存在: " + deptno);
        }
        if (rows == null || page == null || rows < 0 || page < 1) {
            return fail(2, "分页参数错误");
        }
        List<Person> found = new ArrayList<>();
        for (Person p : data.persons()) {
            for (Duty d : p.duties()) {
                Dept at = dept(d.orgno(), d.deptno());
                if (d.orgno().equals(orgno) && (deptno.isEmpty() || at != null && within(at, deptno))) {
                    found.add(p);
                    break;
                }
            }
        }
        JsonArray items = new JsonArray();
        int from = rows == 0 ? 0 : (page - 1) * rows;
        int to = rows == 0 ? found.size() : Math.min(found.size(), from + rows);
        for (int i = from; i < to; i++) {
            items.add(item(found.get(i)));
        }
        return ok(obj("items", items, "total", found.size()));
    }

    private static boolean matches(String text, String cond) {
        return text != null && text.toLowerCase().contains(cond.toLowerCase());
    }

    private static void section(JsonArray results, String restype, String resname, JsonArray items) {
        if (!items.isEmpty()) {
            results.add(obj("restype", restype, "resname", resname, "items", items));
        }
    }

    /** Persons (by name or mobile), the user's groups, departments and orgs whose names hold cond. */
    private static JsonObject search(Req r) {
        String cond = r.get("cond");
        String userid = r.get("userid");
        JsonArray results = new JsonArray();
        if (cond.isEmpty()) {
            return ok(obj("results", results));
        }
        JsonArray persons = new JsonArray();
        for (Person p : data.persons()) {
            if (matches(p.name(), cond) || matches(p.mobile(), cond)) {
                persons.add(item(p));
            }
        }
        JsonArray groups = new JsonArray();
        for (Group g : GROUPS) {
            if (matches(g.name(), cond) && (userid.isEmpty() || g.members().contains(userid))) {
                groups.add(obj("id", g.id(), "name", g.name(), "avatar", g.avatar_url()));
            }
        }
        JsonArray depts = new JsonArray();
        for (Dept d : data.depts()) {
            if (matches(d.name(), cond)) {
                depts.add(obj("id", d.orgno() + "_" + d.deptno(), "name", d.name(), "avatar", ""));
            }
        }
        JsonArray orgs = new JsonArray();
        for (Org o : data.orgs()) {
            if (matches(o.name(), cond)) {
                orgs.add(obj("id", o.orgno(), "name", o.name(), "avatar", ""));
            }
        }
        section(results, "PERSON", "联系人", persons);
        section(results, "GROUP", "群组", groups);
        section(results, "DEPT", "部门", depts);
        section(results, "ORG", "单位", orgs);
        return ok(obj("results", results));
    }

    private static JsonObject historyInsert(Req r) {
        String user = r.get("user_id");
        String receiver = r.get("receiver_id");
        if (person(user) == null || person(receiver) == null) {
            return fail(2, "人员不存在");
        }
        HISTORY.add(new String[]{user, receiver, r.get("type")});
        int cnt = 0;
        for (String[] h : HISTORY) {
            cnt += h[0].equals(user) ? 1 : 0;
        }
        return ok(obj("cnt", cnt));
    }

    private static JsonObject imToken(Req r) {
        Person p = person(r.get("user_id"));
        if (p == null) {
            return fail(2, "人员不存在");
        }
        return ok(obj("userId", p.id(), "token", "rc-" + p.id() + "-" + UUID.randomUUID().toString().replace("-", "")));
    }

    private static JsonObject groupJson(Group g) {
        return obj("id", g.id(), "name", g.name(), "avatar_url", g.avatar_url(), "members", PortalServer.GSON.toJsonTree(g.members()));
    }

    private static JsonObject groupGet(Req r) {
        for (Group g : GROUPS) {
            if (g.id().equals(r.get("id"))) {
                return ok(obj("group", groupJson(g)));
            }
        }
        return fail(2, "群组不存在");
    }

    /** The creator and the members named; the name defaults to the first members' names. */
    private static JsonObject groupCreate(Req r) {
        Person creator = person(r.get("creator"));
        if (creator == null) {
            return fail(2, "创建人不存在");
        }
        Set<String> members = new LinkedHashSet<>();
        for (String id : r.get("members").split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals(creator.id())) {
                if (person(id.trim()) == null) {
                    return fail(2, "人员不存在: " + id.trim());
                }
                members.add(id.trim());
            }
        }
        if (members.isEmpty()) {
            return fail(2, "请选择群组成员");
        }
        List<String> all = new ArrayList<>();
        all.add(creator.id());
        all.addAll(members);
        String name = r.get("name");
        if (name.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String id : all.subList(0, Math.min(3, all.size()))) {
                names.add(person(id).name());
            }
            name = String.join("、", names);
        }
        Group g = new Group("G" + (GROUPS.size() + 1), name, "", creator.id(), all);
        GROUPS.add(g);
        return ok(obj("group", groupJson(g)));
    }
}
