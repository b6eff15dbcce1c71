// A stand-in of the app's REST server and OSS object store, for tests and the start; not the real
// server. This file answers the homework, submission, template and OSS-credential endpoints.
package standin.server;

import static standin.server.StandInServer.m;
import static standin.server.StandInServer.now;
import static standin.server.StandInServer.page;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class HomeworkApi {
    private final StandInServer s;
    private final Store store;
    private final ClassApi classes;

    HomeworkApi(StandInServer s, ClassApi classes) { this.s = s; this.store = s.store; this.classes = classes; }

    void register() {
        // These keys are random hex, so nothing signed with them is accepted by real OSS, unlike
        // STS AssumeRole, which issues working temporary keys. Only the "STS." prefix and the
        // one-hour UTC expiry text copy the shape of a real reply.
        s.on("v1/homework/assumerole/get", true, r -> m("accessKeyId", "STS." + hex(16), "accessKeySecret", hex(30),
                "securityToken", hex(64), "expiration",
                LocalDateTime.now(ZoneOffset.UTC).plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"))));

        // homework
        s.on("v1/homework/hwork/deal", true, this::deal);
        s.on("v1/homework/hwork/tea/list", true, r -> {
            Store.ClassCourse c = classes.own(r, r.get("classId"));
            List<Object> rows = new ArrayList<>();
            int[] qty = new int[3];
            for (Store.Homework h : Store.newestFirst(store.homeworks.values())) {
                if (!h.classId.equals(c.keyId)) continue;
                qty[Integer.parseInt(h.status)]++;
                if (!r.has("status") || h.status.equals(r.get("status").trim()))
                    rows.add(m("keyId", h.keyId, "classId", h.classId, "name", h.name, "status", Integer.parseInt(h.status),
                            "deadline", h.deadline, "publishTime", h.publishTime));
            }
            return m("list", page(rows, r, 20), "unstartQty", qty[0], "startedQty", qty[1], "finishedQty", qty[2]);
        });
        s.on("v1/homework/hwork/detail/withoutsub/tea/get", true, r -> detail(work(r, r.get("keyId"))));
        s.on("v1/homework/hwork/detail/tea/get", true, r -> {
            Store.Homework h = work(r, r.get("keyId"));
            Map<String, Object> d = detail(h);
            d.put("submissionsList", page(submissions(h, "0", "0"), r, 20));
            return d;
        });
        s.on("v1/homework/submissions/list", true, r ->
                page(submissions(work(r, r.get("homeworkId")), r.get("type1"), r.get("type2")), r, 20));
        s.on("v1/homework/notsubmited/list", true, r -> {
            Store.Homework h = work(r, r.get("homeworkId"));
            List<Object> rows = new ArrayList<>();
            for (String id : store.classes.get(h.classId).members)
                if (store.submissions.values().stream().noneMatch(x -> x.homeworkId.equals(h.keyId) && x.stuId.equals(id)))
                    rows.add(m("homeworkId", h.keyId, "stuId", id, "stuName", store.students.get(id).name));
            return page(rows, r, 20);
        });
        s.on("v1/homework/hwork/mark", true, r -> {
            Store.Submission sub = store.submissions.get(r.get("keyId"));
            if (sub == null) throw new Req.Fail("5003", "提交记录不存在");
            Store.Homework h = work(r, sub.homeworkId);
            int score;
            try { score = Integer.parseInt(r.get("score").trim()); } catch (RuntimeException e) { score = -1; }
            if (score < 0) throw new Req.Fail("1007", "请正确输入分数！");
            Double total = number(h.totalScore);
            if (total != null && score > total) throw new Req.Fail("5002", "分数不能大于总分！");
            sub.score = score;
            return null;
        });
        s.on("v1/homework/hwork/startorclose", true, r -> {
            Store.Homework h = work(r, r.get("keyId"));
            switch (String.valueOf(r.get("status")).trim()) {
                case "1" -> { h.status = "1"; h.publishTime = now(); h.startAt = null; }
                case "2" -> h.status = "2";
                default -> throw new Req.Fail("1007", "作业状态错误");
            }
            return null;
        });
        s.on("v1/homework/hwork/delete", true, r -> {
            Store.Homework h = work(r, r.get("keyId"));
            store.homeworks.remove(h.keyId);
            store.submissions.values().removeIf(x -> x.homeworkId.equals(h.keyId));
            return null;
        });
        s.on("v1/homework/class/list", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.ClassCourse c : Store.newestFirst(store.classes.values()))
                if (c.teacherId.equals(r.user.keyId) && (!r.has("courseId") || c.courseId.equals(r.get("courseId")))
                        && (!r.has("name") || c.className.contains(r.get("name").trim())))
                    rows.add(m("keyId", c.keyId, "name", c.className));
            return page(rows, r, 20);
        });
        s.on("v1/homework/course/list", true, r -> {
            Map<String, Object> rows = new LinkedHashMap<>();
            for (Store.ClassCourse c : Store.newestFirst(store.classes.values()))
                if (c.teacherId.equals(r.user.keyId)) rows.putIfAbsent(c.courseId, m("keyId", c.courseId, "name", store.courseName(c.courseId)));
            return page(new ArrayList<>(rows.values()), r, 20);
        });

        // templates
        s.on("v1/homework/template/list", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.Template t : Store.newestFirst(store.templates.values()))
                if (t.teacherId.equals(r.user.keyId) && (!r.has("courseId") || t.courseId.equals(r.get("courseId").trim())))
                    rows.add(templateInfo(t));
            return page(rows, r, 20);
        });
        s.on("v1/homework/template/get", true, r -> {
            Store.Template t = template(r, r.get("keyId"));
            Map<String, Object> info = templateInfo(t);
            info.put("fileList", files(t.files, t.keyId));
            return info;
        });
        s.on("v1/homework/template/deal", true, r -> {
            Store.Template t = r.has("keyId") ? template(r, r.get("keyId")) : new Store.Template();
            String name = r.need("name", "请输入标题！");
            String total = r.need("totalScore", "请正确输入正整数的分数！");
            if (!total.matches("0*[1-9]\\d{0,8}")) throw new Req.Fail("5005", "请正确输入正整数的分数！");
            String detail = r.need("detail", "请输入作业详情！"), requirement = r.need("requirement", "请输入作业要求！");
            String courseId = r.need("courseId", "请选择课程！");
            if (!store.courses.containsKey(courseId)) throw new Req.Fail("3003", "课程不存在");
            List<Store.FileRef> files = parseFiles(r.get("fileList"));
            t.name = name; t.totalScore = String.valueOf(Integer.parseInt(total)); t.detail = detail;
            t.requirement = requirement; t.courseId = courseId; t.files = files;
            if (t.keyId == null) {
                t.keyId = store.id(); t.teacherId = r.user.keyId; t.tabTime = now();
                store.templates.put(t.keyId, t);
            }
            return templateInfo(t);
        });
        s.on("v1/homework/template/delete", true, r -> { store.templates.remove(template(r, r.get("keyId")).keyId); return null; });
    }

    /** Creates (no keyId: one homework per class of classIdStr) or updates homework. */
    private Object deal(Req r) throws Req.Fail {
        String name = r.need("name", "请输入标题！");
        String total = r.get("totalScore") == null ? "" : r.get("totalScore").trim();
        if (!total.isEmpty() && (number(total) == null || number(total) <= 0)) throw new Req.Fail("5005", "请输入有效的分数！");
        String detail = r.need("detail", "请输入作业详情！"), requirement = r.need("requirement", "请输入作业要求！");
        String deadline = StandInServer.parseTime(r.need("deadline", "请选择结束时间！"), "结束时间格式错误").format(StandInServer.TIME);
        List<Store.FileRef> files = parseFiles(r.get("fileList"));
        List<Store.Homework> works = new ArrayList<>();
        if (r.has("keyId")) {
            Store.Homework h = work(r, r.get("keyId"));
            if (r.has("courseId")) h.courseId = r.get("courseId").trim();
            works.add(h);
        } else {
            for (String id : r.need("classIdStr", "请选择发布班级！").split(",")) {
                Store.ClassCourse c = ClassApi.open(classes.own(r, id.trim()));
                Store.Homework h = new Store.Homework();
                h.keyId = store.id(); h.classId = c.keyId; h.teacherId = r.user.keyId; h.tabTime = now();
                h.courseId = r.has("courseId") ? r.get("courseId").trim() : c.courseId;
                works.add(h);
            }
        }
        List<String> ids = new ArrayList<>();
        for (Store.Homework h : works) {
            h.name = name; h.totalScore = total; h.detail = detail; h.requirement = requirement;
            h.deadline = deadline; h.files = files;
            if ("0".equals(h.status)) schedule(h, r);
            store.homeworks.put(h.keyId, h);
            ids.add(h.keyId);
        }
        if ("1".equals(r.get("setTemplate"))) {
            Store.Template t = new Store.Template();
            t.keyId = store.id(); t.teacherId = r.user.keyId; t.tabTime = now(); t.name = name; t.totalScore = total;
            t.detail = detail; t.requirement = requirement; t.courseId = works.get(0).courseId; t.files = files;
            store.templates.put(t.keyId, t);
        }
        return ids.size() == 1 ? m("keyId", ids.get(0)) : m("keyIdList", ids);
    }

    /** status "1" starts now; publishType "1" starts at publishTime; otherwise it waits to be started by hand. */
    private static void schedule(Store.Homework h, Req r) throws Req.Fail {
        h.publishType = r.has("publishType") ? r.get("publishType").trim() : null;
        h.startAt = null;
        if ("1".equals(r.get("status"))) {
            h.status = "1"; h.publishTime = now();
        } else if ("1".equals(h.publishType)) {
            h.startAt = StandInServer.parseTime(r.need("publishTime", "请选择发布时间！"), "发布时间格式错误");
            h.publishTime = h.startAt.format(StandInServer.TIME);
        } else {
            h.publishTime = null;
        }
    }

    private Map<String, Object> detail(Store.Homework h) {
        return m("keyId", h.keyId, "name", h.name, "totalScore", h.totalScore, "detail", h.detail, "requirement", h.requirement,
                "status", h.status, "classId", h.classId, "courseId", h.courseId, "deadline", h.deadline, "teacherId", h.teacherId,
                "tabTime", h.tabTime, "publishType", h.publishType, "courseName", store.courseName(h.courseId),
                "fileList", files(h.files, h.keyId));
    }

    /** Submissions of a homework, by time (type1 "0"/absent) or score ("1"); type2 "1" ascending, else descending. */
    private List<Object> submissions(Store.Homework h, String type1, String type2) {
        Comparator<Store.Submission> order = "1".equals(type1)
                ? Comparator.<Store.Submission>comparingInt(x -> x.score == null ? -1 : x.score).thenComparingLong(x -> x.seq)
                : Comparator.comparingLong(x -> x.seq);
        if (!"1".equals(type2)) order = order.reversed();
        List<Object> rows = new ArrayList<>();
        store.submissions.values().stream().filter(x -> x.homeworkId.equals(h.keyId)).sorted(order).forEach(x ->
                rows.add(m("homeworkId", h.keyId, "keyId", x.keyId, "score", x.score == null ? null : String.valueOf(x.score),
                        "stuId", x.stuId, "stuName", store.students.get(x.stuId).name, "answer", x.answer,
                        "tabTime", x.tabTime, "submissionsFileList", files(x.files, x.keyId))));
        return rows;
    }

    private Store.Homework work(Req r, String keyId) throws Req.Fail {
        Store.Homework h = keyId == null ? null : store.homeworks.get(keyId.trim());
        if (h == null || !h.teacherId.equals(r.user.keyId)) throw new Req.Fail("5001", "作业不存在");
        return h;
    }

    private Store.Template template(Req r, String keyId) throws Req.Fail {
        Store.Template t = keyId == null ? null : store.templates.get(keyId.trim());
        if (t == null || !t.teacherId.equals(r.user.keyId)) throw new Req.Fail("5004", "模板不存在");
        return t;
    }

    /** TemplateInfo: like TemplateResponseInfo but fileList is the JSON text of [{"name","url"}], absent when none. */
    private Map<String, Object> templateInfo(Store.Template t) {
        List<Object> plain = new ArrayList<>();
        for (Store.FileRef f : t.files) plain.add(m("name", f.name, "url", f.url));
        return m("keyId", t.keyId, "name", t.name, "totalScore", t.totalScore, "detail", t.detail, "requirement", t.requirement,
                "courseId", t.courseId, "teacherId", t.teacherId, "tabTime", t.tabTime, "courseName", store.courseName(t.courseId),
                "fileList", plain.isEmpty() ? null : StandInServer.GSON.toJson(plain));
    }

    /** TemplateResponseFile objects; type "1" image, "2" video, "3" audio, "0" anything else. */
    private List<Object> files(List<Store.FileRef> files, String relateId) {
        List<Object> out = new ArrayList<>();
        for (Store.FileRef f : files) {
            String ext = StandInServer.extOf(f.url);
            String type = switch (StandInServer.kind(ext)) { case "image" -> "1"; case "video" -> "2"; case "audio" -> "3"; default -> "0"; };
            out.add(m("keyId", f.keyId, "name", f.name, "pic", s.abs(StandInServer.icon(ext, f.url)), "type", type,
                    "relateId", relateId, "url", s.abs(f.url), "tabTime", f.tabTime));
        }
        return out;
    }

    /** The request's fileList: JSON text of [{"name","url"}]; absent means no files. */
    private List<Store.FileRef> parseFiles(String json) throws Req.Fail {
        List<Store.FileRef> files = new ArrayList<>();
        if (json == null || json.isBlank()) return files;
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String url = o.get("url").getAsString();
                String name = o.has("name") && !o.get("name").isJsonNull() ? o.get("name").getAsString() : url.substring(url.lastIndexOf('/') + 1);
                files.add(s.fileRef(name, url));
            }
        } catch (RuntimeException e) {
            throw new Req.Fail("1007", "附件格式错误");
        }
        return files;
    }

    private static Double number(String text) {
        try { return text == null || text.isBlank() ? null : Double.valueOf(text.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static String hex(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(UUID.randomUUID().toString().replace("-", ""));
        return b.substring(0, n);
    }
}
