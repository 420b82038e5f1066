/*
 * STAND-IN for the Seewo open platform's student service (part of the SeewoPlatform stand-in, see there):
 * keeps the students saved into classes, answers their new user uids, updates and removes them.
 */
package com.seewo.open.sdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Student records by student code: studentCode, studentName, gender, phone, classUid, userUid. */
public final class SeewoStudents {
    private static final String SERVICE = "/seewo-yunban-api/student-service/";
    public static final Map<String, JSONObject> STUDENTS = new ConcurrentHashMap<>();

    private SeewoStudents() {
    }

    static boolean serves(String path) {
        return path.equals(SERVICE + "batch-save-class-students") || path.equals(SERVICE + "update-student-info")
                || path.equals(SERVICE + "remove-class-students");
    }

    static String answer(String path, JSONObject param) {
        JSONObject query = param.getJSONObject("requestBody").getJSONObject("query");
        Object data = null;
        switch (path.substring(SERVICE.length())) {
            case "batch-save-class-students": {
                JSONArray saved = new JSONArray();
                for (Object item : query.getJSONArray("students")) {
                    JSONObject student = new JSONObject(true);
                    student.putAll((JSONObject) item);
                    JSONObject old = STUDENTS.get(student.getString("studentCode"));
                    student.put("classUid", query.getString("classUid"));
                    student.put("userUid", old == null ? SeewoPlatform.newUid() : old.getString("userUid"));
                    STUDENTS.put(student.getString("studentCode"), student);
                    JSONObject dto = new JSONObject(true);
                    dto.put("studentCode", student.getString("studentCode"));
                    dto.put("userUid", student.getString("userUid"));
                    saved.add(dto);
                }
                data = saved;
                break;
            }
            case "update-student-info": {
                JSONObject student = STUDENTS.values().stream()
                        .filter(e -> e.getString("userUid").equals(query.getString("studentUid"))).findFirst().orElse(null);
                if (student == null) {
                    return reply("400004", "学生不存在", null);
                }
                STUDENTS.remove(student.getString("studentCode"));
                student.put("studentCode", query.getString("studentCode"));
                student.put("studentName", query.getString("studentName"));
                STUDENTS.put(student.getString("studentCode"), student);
                break;
            }
            default: // remove-class-students
                for (Object code : query.getJSONArray("studentCodes")) {
                    STUDENTS.computeIfPresent(String.valueOf(code),
                            (k, v) -> query.getString("classUid").equals(v.getString("classUid")) ? null : v);
                }
                break;
        }
        return reply("000000", "success", data);
    }

    private static String reply(String code, String message, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        return answer.toJSONString();
    }
}
