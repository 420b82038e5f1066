/*
 * STAND-IN for the Seewo open-platform SDK (com.seewo.open.sdk, open-sdk-java), which no package
 * registry serves. Same package and the API this project uses; it calls no network: DefaultSeewoClient
 * hands each request to SeewoPlatform, the local stand-in of the platform.
 */
package com.seewo.open.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
        if (HELD.containsKey(path)) {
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
