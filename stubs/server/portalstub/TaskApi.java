/*
 * Portal server stand-in: the task store, kept per user in memory. Repeat types O (once), D, W, M,
 * S (quarter), Y. Ending a task records a history entry dated the day it was done; a repeating
 * task then moves its next date on by its period (and closes past its end date), a one-off closes.
 */
package portalstub;

import static portalstub.PortalServer.fail;
import static portalstub.PortalServer.obj;
import static portalstub.PortalServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portalstub.PortalServer.Req;

final class TaskApi {

    static final String TYPES = "ODWMSY";
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern TIME = Pattern.compile("\\d{1,2}:\\d{2}(:\\d{2})?");

    /** Field names as the app reads them. */
    static class Task {
        String CID;
        String OPNO;
        String CTYPE;
        String CONTENT;
        String BEGIN_DATE;
        String END_DATE;
        String NEXT_DATE;
        int REMIND_AHEAD;
        String REMIND_TIME;
        String OPTIME;
        transient boolean closed;
    }

    /** A history entry: the task as it was when done, dated WORKED_DATE. */
    static final class Done extends Task {
        String TASK_ID;
        String WORKED_DATE;
    }

    private static final Map<String, Task> TASKS = new LinkedHashMap<>();
    private static final Map<String, Done> DONE = new LinkedHashMap<>();
    private static int lastId;

    private TaskApi() {
    }

    static void register(Map<String, Function<Req, JsonObject>> api, Set<String> open) {
        api.put("tsk.type.count", TaskApi::count);
        api.put("tsk.list", TaskApi::list);
        api.put("tsk.plan.list", TaskApi::plan);
        api.put("tsk.his.list", TaskApi::log);
        api.put("tsk.get", TaskApi::get);
        api.put("tsk.insert", r -> save(r, null));
        api.put("tsk.update", TaskApi::update);
        api.put("tsk.end", TaskApi::end);
        api.put("tsk.delete", TaskApi::delete);
        api.put("tsk.undone.count", TaskApi::undone);
    }

    /** yyyy-M-d (the app's labels) or yyyy-MM-dd; null when it is no date. */
    static LocalDate date(String s) {
        Matcher m = DATE.matcher(s);
        if (!m.lookingAt()) {
            return null;
        }
        try {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate next(LocalDate d, String type) {
        switch (type) {
            case "D": return d.plusDays(1);
            case "W": return d.plusWeeks(1);
            case "M": return d.plusMonths(1);
            case "S": return d.plusMonths(3);
            case "Y": return d.plusYears(1);
            default: return null;
        }
    }

    /** The user's open tasks of a list: TODAY (due today or before), PLAN (all) or a repeat type. */
    private static List<Task> open(String user, String list) {
        String today = LocalDate.now().toString();
        List<Task> found = new ArrayList<>();
        for (Task t : TASKS.values()) {
            if (!t.closed && t.OPNO.equals(user) && (list.equals("PLAN") || list.equals(t.CTYPE)
                    || list.equals("TODAY") && t.NEXT_DATE.compareTo(today) <= 0)) {
                found.add(t);
            }
        }
        found.sort(Comparator.comparing((Task t) -> t.NEXT_DATE));
        return found;
    }

    private static List<Done> history(String user) {
        List<Done> found = new ArrayList<>();
        for (Done d : DONE.values()) {
            if (d.OPNO.equals(user)) {
                found.add(d);
            }
        }
        found.sort(Comparator.comparing((Done d) -> d.WORKED_DATE).thenComparing(d -> Integer.parseInt(d.CID)).reversed());
        return found;
    }

    private static JsonObject noUser(String user) {
        return fail(2, user.isEmpty() ? "缺少用户" : "用户不存在: " + user);
    }

    private static JsonObject count(Req r) {
        String user = r.get("user_id");
        if (ContactsApi.person(user) == null) {
            return noUser(user);
        }
        JsonArray data = new JsonArray();
        for (String list : new String[]{"TODAY", "PLAN", "O", "D", "W", "M", "S", "Y"}) {
            data.add(obj("type", list, "cnt", open(user, list).size()));
        }
        data.add(obj("type", "LOG", "cnt", history(user).size()));
        return ok(obj("data", data));
    }

    private static JsonObject list(Req r) {
        String user = r.get("user_id");
        String type = r.get("type");
        if (ContactsApi.person(user) == null) {
            return noUser(user);
        }
        if (!type.equals("TODAY") && (type.length() != 1 || !TYPES.contains(type))) {
            return fail(2, "未知的任务类型: " + type);
        }
        return ok(obj("data", PortalServer.GSON.toJsonTree(open(user, type))));
    }

    private static JsonObject plan(Req r) {
        String user = r.get("user_id");
        if (ContactsApi.person(user) == null) {
            return noUser(user);
        }
        Map<String, JsonArray> byDate = new TreeMap<>();
        for (Task t : open(user, "PLAN")) {
            byDate.computeIfAbsent(t.NEXT_DATE, k -> new JsonArray())
                    .add(obj("CID", t.CID, "CONTENT", t.CONTENT, "CTYPE", t.CTYPE));
        }
        JsonArray data = new JsonArray();
        byDate.forEach((day, tasks) -> data.add(obj("date", day, "data", tasks)));
        return ok(obj("data", data));
    }

    private static JsonObject log(Req r) {
        String user = r.get("user_id");
        if (ContactsApi.person(user) == null) {
            return noUser(user);
        }
        Map<String, JsonArray> byMonth = new TreeMap<>(Comparator.reverseOrder());
        for (Done d : history(user)) {
            byMonth.computeIfAbsent(d.WORKED_DATE.substring(0, 7), k -> new JsonArray())
                    .add(obj("CID", d.CID, "WORKED_DATE", d.WORKED_DATE, "CONTENT", d.CONTENT));
        }
        JsonArray data = new JsonArray();
        byMonth.forEach((month, done) -> data.add(obj("month", month, "data", done)));
        return ok(obj("data", data));
    }

    private static JsonObject get(Req r) {
        Task t = r.get("flag").equals("his") ? DONE.get(r.get("id")) : TASKS.get(r.get("id"));
        if (t == null) {
            return fail(2, "任务不存在: " + r.get("id"));
        }
        return ok(PortalServer.GSON.toJsonTree(t));
    }

    private static JsonObject update(Req r) {
        Task t = TASKS.get(r.get("id"));
        if (t == null) {
            return fail(2, "任务不存在: " + r.get("id"));
        }
        if (t.closed) {
            return fail(3, "任务已完成");
        }
        return save(r, t);
    }

    /** tsk.insert (t null) and tsk.update: checks every field before changing anything. */
    private static JsonObject save(Req r, Task t) {
        String user = r.get("user_id");
        String type = r.get("type");
        LocalDate begin = date(r.get("begin_date"));
        LocalDate end = r.get("end_date").isEmpty() ? null : date(r.get("end_date"));
        Integer ahead = r.getInt("remind_ahead", 0);
        String time = r.get("remind_time").equals("null") ? "" : r.get("remind_time");
        if (ContactsApi.person(user) == null) {
            return noUser(user);
        }
        if (t != null && !t.OPNO.equals(user)) {
            return fail(3, "不是该用户的任务");
        }
        if (type.length() != 1 || !TYPES.contains(type)) {
            return fail(2, "未知的任务类型: " + type);
        }
        if (r.get("content").isEmpty()) {
            return fail(2, "请输入内容");
        }
        if (begin == null) {
            return fail(2, "开始时间有误: " + r.get("begin_date"));
        }
        if (end == null && !r.get("end_date").isEmpty() || end != null && end.isBefore(begin)) {
            return fail(2, "结束时间有误: " + r.get("end_date"));
        }
        if (ahead == null || ahead > 0 || !time.isEmpty() && !TIME.matcher(time).matches()) {
            return fail(2, "提醒时间有误");
        }
        if (t == null) {
            t = new Task();
            t.CID = String.valueOf(++lastId);
            t.OPNO = user;
            t.BEGIN_DATE = begin.toString();
            TASKS.put(t.CID, t);
        } else if (begin.toString().compareTo(t.BEGIN_DATE) < 0) {
            t.BEGIN_DATE = begin.toString();
        }
        t.CTYPE = type;
        t.CONTENT = r.get("content");
        t.NEXT_DATE = begin.toString();
        t.END_DATE = end == null ? "" : end.toString();
        t.REMIND_AHEAD = ahead;
        t.REMIND_TIME = time;
        t.OPTIME = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return ok(obj("CID", t.CID));
    }

    private static JsonObject end(Req r) {
        Task t = TASKS.get(r.get("tsk_id"));
        if (t == null) {
            return fail(2, "任务不存在: " + r.get("tsk_id"));
        }
        if (t.closed) {
            return fail(3, "任务已完成");
        }
        Done d = PortalServer.GSON.fromJson(PortalServer.GSON.toJsonTree(t), Done.class);
        d.CID = String.valueOf(++lastId);
        d.TASK_ID = t.CID;
        d.WORKED_DATE = LocalDate.now().toString();
        DONE.put(d.CID, d);
        LocalDate next = next(LocalDate.parse(t.NEXT_DATE), t.CTYPE);
        if (next == null || !t.END_DATE.isEmpty() && next.isAfter(LocalDate.parse(t.END_DATE))) {
            t.closed = true;
        } else {
            t.NEXT_DATE = next.toString();
        }
        return ok(obj("CID", d.CID, "NEXT_DATE", t.closed ? "" : t.NEXT_DATE));
    }

    /** flag "his" removes a history entry, any other flag the task itself. */
    private static JsonObject delete(Req r) {
        Map<String, ? extends Task> from = r.get("flag").equals("his") ? DONE : TASKS;
        if (from.remove(r.get("id")) == null) {
            return fail(2, "任务不存在: " + r.get("id"));
        }
        return ok(obj("CID", r.get("id")));
    }

    /** The user's open tasks due today or before; the app sends the user under tsk_id. */
    private static JsonObject undone(Req r) {
        String user = r.get("tsk_id").isEmpty() ? r.get("user_id") : r.get("tsk_id");
        if (ContactsApi.person(user) == null) {
            return noUser(user);
        }
        return ok(obj("cnt", open(user, "TODAY").size()));
    }
}
