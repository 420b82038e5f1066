/*
 * STAND-IN for the Seewo open-platform SDK (com.seewo.open.sdk, open-sdk-java), which no package
 * registry serves. Same package and the API this project uses; it calls no network: DefaultSeewoClient
 * hands each request to SeewoPlatform, the local stand-in of the platform.
 */
package com.seewo.open.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in of the platform. Answers {"code":"000000","message":"success","data":...}:
 * - a failure set with fail(path, code, message) is answered once, in place of the normal answer;
 * - records held for a path (hold) are the data of its queries;
 * - a call that saves things (path with save/create/add/init/set) answers, per item of the first list in the
 *   request, a copy of the item with a new "uid" (no list: one object with a new "uid");
 * - any other call answers data null.
 * Every request is kept: requests(path). Area helpers add cases for their paths in answer() below.
 */
public final class SeewoPlatform {
    private static final Map<String, List<JSONObject>> HELD = new ConcurrentHashMap<>();
    private static final Map<String, List<JSONObject>> REQUESTS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> FAILURES = new ConcurrentHashMap<>();
    /** Class nodes of the school: grade node uid per admission year, class uid per admission year and class number. */
    private static final Map<String, String> CLASS_NODES = new ConcurrentHashMap<>();

    static {
        // a run gives the records through a JSON file {"<path>": [records], ...} named by -Dseewo.records or SEEWO_RECORDS
        String file = System.getProperty("seewo.records", System.getenv("SEEWO_RECORDS"));
        if (file != null && !file.isEmpty()) {
            try {
                JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                        .forEach((path, records) -> hold(path, (JSONArray) records));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private SeewoPlatform() {
    }

    /** Gives the platform the records it holds for a path (answered as data of that path's queries). */
    public static void hold(String path, List<?> records) {
        List<JSONObject> list = new CopyOnWriteArrayList<>();
        for (Object record : records) {
            list.add((JSONObject) JSON.toJSON(record));
        }
        HELD.put(path, list);
    }

    /** The next call of this path answers this code and message. */
    public static void fail(String path, String code, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("message", message);
        FAILURES.put(path, answer);
    }

    /** The business models this path received, oldest first. */
    public static List<JSONObject> requests(String path) {
        return new ArrayList<>(REQUESTS.getOrDefault(path, new ArrayList<>()));
    }

    /** Forgets held records, failures and requests. */
    public static void reset() {
        HELD.clear();
        REQUESTS.clear();
        FAILURES.clear();
        CLASS_NODES.clear();
    }

    /** The reply body for one call. */
    public static String answer(String path, JSONObject param) {
        REQUESTS.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(param);
        JSONObject failure = FAILURES.remove(path);
        if (failure != null) {
            return failure.toJSONString();
        }
        if (SeewoStudents.serves(path)) {
            return SeewoStudents.answer(path, param);
        }
        Object data = null;
        // (area cases: else-if on path here)
        if (path.endsWith("/organization-node-service/init-school-classes")) {
            data = classNodes(param, false);
        } else if (path.endsWith("/class-service/batch-save-class")) {
            data = classNodes(param, true);
        } else if (path.endsWith("/send-note-to-kid")) {
            // 家校留言: the note is kept as the request; its new uid is the data
            data = newUid();
        } else if (path.startsWith("/seewo-yunban-api/personal-leave/") || path.startsWith("/seewo-yunban-api/attendance-")) {
            data = attendanceData(path, param.getJSONObject("requestBody").getJSONObject("query"));
        } else if (HELD.containsKey(path)) {
            data = new JSONArray(new ArrayList<>(HELD.get(path)));
        } else if (savesThings(path)) {
            data = savedItems(param);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("code", "000000");
        answer.put("message", "success");
        answer.put("data", data);
        return answer.toJSONString();
    }

    /**
     * Attendance: the held records of the path that fit the query. Leave records overlap startDate..endDate;
     * class events and attendance records match the query's classUid, eventId, date/attendDate (a record without
     * one of these fields fits any value of it). Leave records and events are paged by page/pageSize.
     */
    private static Object attendanceData(String path, JSONObject query) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : HELD.getOrDefault(path, new ArrayList<>())) {
            if (path.endsWith("/list-school-period-records")
                    ? r.getString("startTime").substring(0, 10).compareTo(query.getString("endDate")) <= 0
                    && r.getString("endTime").substring(0, 10).compareTo(query.getString("startDate")) >= 0
                    : fits(r, "classUid", query) && fits(r, "eventId", query) && fits(r, "date", query) && fits(r, "attendDate", query)) {
                found.add(r);
            }
        }
        JSONObject data = new JSONObject(true);
        if (path.endsWith("/list-attend-class-records")) {
            data.put("classUid", query.getString("classUid"));
            data.put("records", found);
            return data;
        }
        int page = query.getIntValue("page");
        int size = query.getIntValue("pageSize");
        List<JSONObject> onePage = new ArrayList<>(found.subList(Math.min((page - 1) * size, found.size()), Math.min(page * size, found.size())));
        if (path.endsWith("/list-event-by-clazz")) {
            return onePage;
        }
        data.put("totalCount", found.size());
        data.put("page", page);
        data.put("pageSize", size);
        data.put("result", onePage);
        return data;
    }

    private static boolean fits(JSONObject record, String field, JSONObject query) {
        return !record.containsKey(field) || record.getString(field).equals(query.getString(field));
    }

    /** A new platform uid. */
    public static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean savesThings(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        return last.contains("save") || last.contains("create") || last.contains("add")
                || last.contains("init") || last.startsWith("set") || last.contains("-set-");
    }

    private static Object savedItems(JSONObject param) {
        JSONArray items = firstList(param);
        if (items == null) {
            JSONObject one = new JSONObject(true);
            one.put("uid", newUid());
            return one;
        }
        JSONArray saved = new JSONArray();
        for (Object item : items) {
            JSONObject copy = new JSONObject(true);
            if (item instanceof JSONObject) {
                copy.putAll((JSONObject) item);
            } else {
                copy.put("value", item);
            }
            copy.put("uid", newUid());
            saved.add(copy);
        }
        return saved;
    }

    /** Grade nodes (init-school-classes) or classes (batch-save-class, with their grade's uid); a saved class keeps its uid. */
    private static Object classNodes(JSONObject param, boolean classes) {
        JSONArray saved = new JSONArray();
        for (Object item : firstList(param)) {
            JSONObject node = new JSONObject(true);
            node.putAll((JSONObject) item);
            String grade = "grade:" + node.get("gradeYear");
            node.put(classes ? "gradeUid" : "uid", CLASS_NODES.computeIfAbsent(grade, k -> newUid()));
            if (classes) {
                node.put("uid", CLASS_NODES.computeIfAbsent(grade + "/class:" + node.get("clazz"), k -> newUid()));
            }
            saved.add(node);
        }
        return saved;
    }

    /** The first list met in the request, depth first. */
    private static JSONArray firstList(Object node) {
        if (node instanceof JSONArray) {
            return (JSONArray) node;
        }
        if (node instanceof JSONObject) {
            for (Object value : ((JSONObject) node).values()) {
                JSONArray found = firstList(value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
