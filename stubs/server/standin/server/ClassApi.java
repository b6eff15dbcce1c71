// A stand-in of the app's REST server and OSS object store, for tests and the start; not the real
// server. This file answers the class-course, member, class-resource, course-catalogue and
// cloud-course endpoints, and renders the few HTML pages whose URLs those endpoints hand out.
package standin.server;

import static standin.server.StandInServer.extOf;
import static standin.server.StandInServer.friendly;
import static standin.server.StandInServer.icon;
import static standin.server.StandInServer.m;
import static standin.server.StandInServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ClassApi {
    private static final String DEFAULT_COVER = "seed/pic/cover.png", CLOUD_PIC = "seed/pic/cloud.png";
    private final StandInServer s;
    private final Store store;

    ClassApi(StandInServer s) { this.s = s; this.store = s.store; }

    void register() {
        // class courses and members
        s.on("v1/teacher/class/list", true, r -> page(mine(r).stream().map(this::classJson).toList(), r, 10));
        s.on("v1/teacher/class/create", true, r -> {
            Store.ClassCourse c = new Store.ClassCourse();
            c.keyId = store.id(); c.classCourseId = store.classNumber(); c.teacherId = r.user.keyId;
            fill(c, r);
            c.coverImg = r.fileBytes != null ? s.saveUpload(r) : DEFAULT_COVER;
            store.classes.put(c.keyId, c);
            return classJson(c);
        });
        s.on("v1/teacher/class/update", true, r -> {
            Store.ClassCourse c = own(r, r.get("keyId"));
            fill(c, r);
            c.coverImg = r.fileBytes != null ? s.saveUpload(r) : r.has("coverImg") ? r.get("coverImg") : DEFAULT_COVER;
            return classJson(c);
        });
        s.on("v1/teacher/class/get", true, r -> classJson(own(r, r.get("classId"))));
        s.on("v1/teacher/class/close", true, r -> { own(r, r.get("classId")).status = "1"; return null; });
        s.on("v1/teacher/class/delete", true, r -> {
            Store.ClassCourse c = own(r, r.get("classId"));
            if (!"1".equals(c.status)) throw new Req.Fail("2003", "请先关闭班课");
            store.classes.remove(c.keyId);
            store.groups.values().removeIf(g -> g.classId.equals(c.keyId));
            store.resources.values().removeIf(x -> x.classId.equals(c.keyId));
            store.homeworks.values().removeIf(h -> h.classId.equals(c.keyId));
            store.submissions.values().removeIf(x -> !store.homeworks.containsKey(x.homeworkId));
            return null;
        });
        s.on("v1/teacher/class/name/query", true, r -> {
            List<Object> rows = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Store.ClassCourse c : mine(r))
                if (contains(c.className, r.get("searchContent")) && !seen.contains(c.className)) {
                    seen.add(c.className);
                    rows.add(m("keyId", c.keyId, "name", c.className));
                }
            return page(rows, r, 10);
        });
        s.on("v1/teacher/member/list", true, r -> {
            Store.ClassCourse c = own(r, r.get("classId"));
            return page(c.members.stream().map(this::memberJson).toList(), r, 20);
        });
        s.on("v1/teacher/member/delete", true, r -> {
            if (!own(r, r.get("classId")).members.remove(r.get("memberId"))) throw new Req.Fail("2004", "成员不存在");
            return null;
        });

        // course catalogue
        s.on("v1/teacher/course/list", true, r -> page(courses(null), r, 10));
        s.on("v1/teacher/course/query", true, r -> page(courses(r.get("searchContent")), r, 10));
        s.on("v1/teacher/course/group/resource/list", true, r -> {
            Store.Course course = course(r.get("courseId"));
            List<Object> rows = new ArrayList<>();
            for (Store.CatGroup g : course.groups)
                rows.add(m("keyId", g.keyId, "courseId", course.keyId, "name", g.name, "resourceCount", g.resources.size(),
                        "resourceList", g.resources.stream().limit(3).map(this::catResJson).toList()));
            return page(rows, r, Math.max(1, rows.size()));
        });
        s.on("v1/teacher/course/group/resource/list/more", true, r -> {
            Store.CatGroup g = store.catGroups.get(r.get("groupId"));
            if (g == null) throw new Req.Fail("3002", "分组不存在");
            return page(g.resources.stream().map(this::catResJson).toList(), r, 10);
        });
        s.on("v1/teacher/course/resource/query", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.CatRes x : store.catRes.values())
                if ((!r.has("courseId") || x.courseId.equals(r.get("courseId"))) && (!r.has("groupId") || x.groupId.equals(r.get("groupId")))
                        && contains(x.name, r.get("searchContent"))) rows.add(catResJson(x));
            return page(rows, r, 10);
        });

        // class resources
        s.on("v1/teacher/class/group/list", true, r -> {
            Store.ClassCourse c = own(r, r.get("classId"));
            List<Object> rows = new ArrayList<>();
            for (Store.ClassGroup g : store.groups.values())
                if (g.classId.equals(c.keyId))
                    rows.add(m("keyId", g.keyId, "courseId", c.courseId, "name", g.name, "resourceCount",
                            store.resources.values().stream().filter(x -> x.groupId.equals(g.keyId)).count()));
            return page(rows, r, 10);
        });
        s.on("v1/teacher/resource/list", true, r -> {
            Store.ClassCourse c = own(r, r.get("classId"));
            List<Object> rows = new ArrayList<>();
            for (Store.ClassRes x : Store.newestFirst(store.resources.values()))
                if (x.classId.equals(c.keyId) && x.groupId.equals(r.get("groupId"))) rows.add(resJson(x));
            return page(rows, r, 10);
        });
        s.on("v1/teacher/resource/get", true, r -> resJson(ownRes(r)));
        s.on("v1/teacher/resource/member/list", true, r -> {
            Store.ClassRes x = ownRes(r);
            boolean checked = "1".equals(r.get("isChecked"));
            return page(store.classes.get(x.classId).members.stream().filter(id -> x.checkedIn.contains(id) == checked)
                    .map(this::memberJson).toList(), r, 10);
        });
        s.on("v1/teacher/resource/update", true, r -> {
            Store.ClassRes x = ownRes(r);
            Store.ClassCourse c = store.classes.get(x.classId);
            x.name = r.need("name", "请输入资源名称");
            x.groupId = group(c, r).keyId;
            if (r.get("learningPoints") != null) x.learningPoints = r.get("learningPoints");
            publish(x, r);
            return resJson(x);
        });
        s.on("v1/teacher/resource/publish", true, r -> {
            Store.ClassRes x = ownRes(r);
            x.status = "1"; x.publishType = 0; x.timer = null;
            return null;
        });
        s.on("v1/teacher/resource/delete", true, r -> { store.resources.remove(ownRes(r).keyId); return null; });
        s.on("v1/teacher/resource/upload", true, r -> {
            Store.ClassCourse c = open(own(r, r.get("classId")));
            String name = r.need("name", "请输入资源名称");
            Store.ClassGroup g = group(c, r);
            String url = s.saveUpload(r), ext = extOf(r.fileName);
            Store.ClassRes x = add(c, g, store.id(), name, ext, r.fileBytes.length, url, icon(ext, url));
            x.learningPoints = r.get("learningPoints");
            publish(x, r);
            return resJson(x);
        });
        s.on("v1/teacher/resource/import", true, r -> {
            Store.ClassCourse c = open(own(r, r.get("classCourseId")));
            if (r.all("resId").isEmpty()) throw new Req.Fail("1007", "请先选择资源！");
            List<Store.CatRes> picked = new ArrayList<>();
            for (String id : r.all("resId")) {
                Store.CatRes cr = null;
                try { cr = store.catRes.get(Long.parseLong(id.trim())); } catch (NumberFormatException ignored) { }
                if (cr == null) throw new Req.Fail("3001", "资源不存在");
                picked.add(cr);
            }
            for (Store.CatRes cr : picked) {
                Store.ClassGroup g = store.groupByName(c, store.catGroups.get(cr.groupId).name);
                String url = catUrl(cr);
                publish(add(c, g, String.valueOf(cr.keyId), cr.name, cr.ext, cr.size, url, icon(cr.ext, url)), r);
            }
            return null;
        });
        s.on("v1/teacher/server/url", true, r -> s.baseUrl() + "upload");
        s.on("v1/teacher/resource/url", true, r -> s.baseUrl() + "page/system");

        // cloud courses
        s.on("v1/cloudcourse/course/list", true, r -> page(byNumber(r, r.get("classId")).cloudCourses.stream()
                .map(id -> cloudJson(store.cloudCourses.get(id))).toList(), r, 10));
        s.on("v1/cloudcourse/course/bind", true, r -> {
            Store.ClassCourse c = open(byNumber(r, r.get("classId")));
            Store.CloudCourse cc = cloud(r.get("uniqueId"));
            if (cc == null) throw new Req.Fail("4001", "二维码无效");
            if (!c.cloudCourses.add(cc.courseId)) throw new Req.Fail("4002", "该云课程已绑定");
            return null;
        });
        s.on("v1/cloudcourse/course/delete", true, r -> {
            boolean removed = false;
            for (Store.ClassCourse c : mine(r)) removed |= c.cloudCourses.remove(r.get("courseId"));
            if (!removed) throw new Req.Fail("4003", "云课程不存在");
            return null;
        });
        s.on("v1/cloudcourse/url/get", true, r -> s.baseUrl() + "page/cloud/" + knownCloud(r.get("uniqueId")).uniqueId);
        s.on("v1/cloudcourse/resource/list", true, r -> {
            Store.CloudCourse cc = store.cloudCourses.get(r.get("courseId"));
            if (cc == null) throw new Req.Fail("4003", "云课程不存在");
            return page(cc.resources.stream().map(x -> m("name", x.name, "friendlysize", friendly(x.size),
                    "resUniqueId", x.resUniqueId, "pic", s.abs(CLOUD_PIC))).toList(), r, 10);
        });
        s.on("v1/cloudcourse/resource/get", true, r -> {
            Store.CloudCourse cc = knownCloud(r.get("uniqueId"));
            return s.baseUrl() + "page/cloudres/" + cc.uniqueId + "/" + cloudRes(cc, r.get("resUniqueId")).resUniqueId;
        });
        s.on("v1/cloudcourse/resource/set", true, r -> {
            Store.CloudCourse cc = knownCloud(r.get("courseUUID"));
            Store.ClassCourse c = open(own(r, r.get("classId")));
            if (r.all("resUniqueIdList").isEmpty()) throw new Req.Fail("1007", "请先选择资源！");
            List<Store.CloudRes> picked = new ArrayList<>();
            for (String id : r.all("resUniqueIdList")) picked.add(cloudRes(cc, id));
            Store.ClassGroup g = group(c, r);
            for (Store.CloudRes x : picked) {
                Store.ClassRes res = add(c, g, x.resUniqueId, x.name, "cloud", x.size,
                        "page/cloudres/" + cc.uniqueId + "/" + x.resUniqueId, CLOUD_PIC);
                res.learningPoints = r.get("learningPoints");
                publish(res, r);
            }
            return null;
        });
    }

    // ---- pages served over GET -------------------------------------------------------------

    /** The HTML of a page this server hands out URLs for, or null. */
    String pageHtml(String path) {
        String[] p = path.split("/");
        if (path.equals("/upload"))
            return html("电脑上传", "<p>请在电脑浏览器中打开本地址，登录后上传资源到班课。</p>");
        if (path.equals("/page/system")) {
            StringBuilder b = new StringBuilder("<ul>");
            for (Store.Course c : store.courses.values()) b.append("<li>").append(esc(c.name)).append("</li>");
            return html("课程系统", b.append("</ul>").toString());
        }
        Store.CloudCourse cc = p.length >= 4 ? cloud(p[3]) : null;
        if (cc == null) return null;
        if (p.length == 4 && p[2].equals("cloud")) {
            StringBuilder b = new StringBuilder("<ol>");
            for (Store.CloudRes x : cc.resources) b.append("<li>").append(esc(x.name)).append("</li>");
            return html(cc.name, b.append("</ol>").toString());
        }
        if (p.length == 5 && p[2].equals("cloudres"))
            for (Store.CloudRes x : cc.resources)
                if (x.resUniqueId.equals(p[4])) return html(x.name, "<p>" + esc(cc.name) + "</p>");
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---- lookups and checks ----------------------------------------------------------------

    private List<Store.ClassCourse> mine(Req r) {
        return Store.newestFirst(store.classes.values()).stream().filter(c -> c.teacherId.equals(r.user.keyId)).toList();
    }

    /** The logged-in teacher's class with this keyId. */
    Store.ClassCourse own(Req r, String keyId) throws Req.Fail {
        Store.ClassCourse c = keyId == null ? null : store.classes.get(keyId);
        if (c == null || !c.teacherId.equals(r.user.keyId)) throw new Req.Fail("2001", "班课不存在");
        return c;
    }

    /** The logged-in teacher's class with this 班课号 (classCourseId). */
    private Store.ClassCourse byNumber(Req r, String number) throws Req.Fail {
        for (Store.ClassCourse c : mine(r)) if (c.classCourseId.equals(number)) return c;
        throw new Req.Fail("2001", "班课不存在");
    }

    static Store.ClassCourse open(Store.ClassCourse c) throws Req.Fail {
        if ("1".equals(c.status)) throw new Req.Fail("2002", "班课已关闭");
        return c;
    }

    private Store.ClassRes ownRes(Req r) throws Req.Fail {
        Store.ClassRes x = store.resources.get(r.get("classResourceId"));
        if (x == null || !store.classes.get(x.classId).teacherId.equals(r.user.keyId)) throw new Req.Fail("3001", "资源不存在");
        return x;
    }

    private Store.Course course(String courseId) throws Req.Fail {
        Store.Course c = courseId == null ? null : store.courses.get(courseId);
        if (c == null) throw new Req.Fail("3003", "课程不存在");
        return c;
    }

    /** The class group named by classGroupId, or found / made by classGroupName. */
    private Store.ClassGroup group(Store.ClassCourse c, Req r) throws Req.Fail {
        if (!r.has("classGroupId")) return store.groupByName(c, r.need("classGroupName", "请输入分组名称！"));
        Store.ClassGroup g = store.groups.get(r.get("classGroupId"));
        if (g == null || !g.classId.equals(c.keyId)) throw new Req.Fail("3002", "分组不存在");
        return g;
    }

    /** A cloud course by uniqueId (or by courseId, as a scanned resource code carries it). */
    private Store.CloudCourse cloud(String id) {
        for (Store.CloudCourse cc : store.cloudCourses.values())
            if (cc.uniqueId.equals(id) || cc.courseId.equals(id)) return cc;
        return null;
    }

    private Store.CloudCourse knownCloud(String id) throws Req.Fail {
        Store.CloudCourse cc = cloud(id);
        if (cc == null) throw new Req.Fail("4003", "云课程不存在");
        return cc;
    }

    private static Store.CloudRes cloudRes(Store.CloudCourse cc, String resUniqueId) throws Req.Fail {
        for (Store.CloudRes x : cc.resources) if (x.resUniqueId.equals(resUniqueId)) return x;
        throw new Req.Fail("4004", "云资源不存在");
    }

    private static boolean contains(String text, String search) {
        return search == null || search.isBlank() || text.contains(search.trim());
    }

    // ---- changes ---------------------------------------------------------------------------

    private void fill(Store.ClassCourse c, Req r) throws Req.Fail {
        String courseName = r.need("courseName", "请输入课程名称");
        c.className = r.need("className", "请输入班级名称");
        c.type = r.has("type") ? r.get("type").trim() : "0";
        c.code = "0".equals(c.type) ? null : r.need("code", "请输入班课密码");
        c.schoolName = r.has("schoolName") ? r.get("schoolName").trim() : null;
        c.schoolId = store.schoolId(c.schoolName);
        c.courseId = store.courseByName(courseName.trim()).keyId;
    }

    private Store.ClassRes add(Store.ClassCourse c, Store.ClassGroup g, String resourceId, String name, String ext,
                               long size, String url, String pic) {
        Store.ClassRes x = new Store.ClassRes();
        x.keyId = store.id(); x.resourceId = resourceId; x.classId = c.keyId; x.groupId = g.keyId;
        x.name = name; x.ext = ext; x.size = size; x.url = url; x.pic = pic; x.uploadTime = System.currentTimeMillis();
        store.resources.put(x.keyId, x);
        return x;
    }

    /** status "1" publishes now; otherwise publishType "1" with publishTime schedules, "0" waits for a manual publish. */
    private static void publish(Store.ClassRes x, Req r) throws Req.Fail {
        if ("1".equals(x.status)) return;
        if ("1".equals(r.get("status"))) {
            x.status = "1"; x.publishType = 0; x.timer = null;
        } else if ("1".equals(r.get("publishType"))) {
            x.publishType = 1;
            x.timer = StandInServer.parseTime(r.need("publishTime", "请选择发布时间！"), "发布时间格式错误");
        } else if ("0".equals(r.get("publishType"))) {
            x.publishType = 0; x.timer = null;
        }
    }

    // ---- JSON shapes -----------------------------------------------------------------------

    Map<String, Object> classJson(Store.ClassCourse c) {
        return m("keyId", c.keyId, "classCourseId", c.classCourseId, "coverImg", s.abs(c.coverImg), "courseId", c.courseId,
                "courseName", store.courseName(c.courseId), "className", c.className, "name", c.className,
                "schoolId", c.schoolId, "schoolName", c.schoolName, "type", c.type, "code", c.code, "status", c.status);
    }

    private List<Object> courses(String search) {
        List<Object> rows = new ArrayList<>();
        for (Store.Course c : store.courses.values())
            if (contains(c.name, search)) rows.add(m("keyId", c.keyId, "name", c.name));
        return rows;
    }

    private Object memberJson(String studentId) { return m("memberId", studentId, "name", store.students.get(studentId).name); }

    private Object cloudJson(Store.CloudCourse cc) {
        return m("courseId", cc.courseId, "uniqueId", cc.uniqueId, "name", cc.name, "pic", s.abs("seed/pic/cloud-" + cc.courseId + ".png"));
    }

    private static String catUrl(Store.CatRes x) { return "seed/files/" + x.keyId + "." + x.ext; }

    private Object catResJson(Store.CatRes x) {
        String url = catUrl(x);
        return m("keyId", String.valueOf(x.keyId), "resourceId", String.valueOf(x.keyId), "courseId", x.courseId,
                "groupId", x.groupId, "name", x.name, "pic", s.abs(icon(x.ext, url)), "url", s.abs(url), "ext", x.ext,
                "size", x.size, "friendlysize", friendly(x.size));
    }

    private Object resJson(Store.ClassRes x) {
        Store.ClassCourse c = store.classes.get(x.classId);
        int checked = (int) c.members.stream().filter(x.checkedIn::contains).count();
        return m("keyId", x.keyId, "resourceId", x.resourceId, "classId", x.classId, "courseId", c.courseId,
                "groupId", x.groupId, "classGroupId", x.groupId, "classGroupName", store.groups.get(x.groupId).name,
                "name", x.name, "pic", s.abs(x.pic), "url", s.abs(x.url), "ext", x.ext, "size", x.size,
                "friendlysize", friendly(x.size), "status", x.status, "publishType", x.publishType,
                "timer", x.timer == null ? null : x.timer.format(StandInServer.TIME), "learningPoints", x.learningPoints,
                "checkedQty", checked, "uncheckedQty", c.members.size() - checked, "uploadTime", x.uploadTime);
    }
}
