// A stand-in of the app's REST server and OSS object store, for tests and the start; not the real
// server. This file holds its in-memory data: the seed (what teachers browse but never create,
// read from seed.json) and everything the requests create.
package standin.server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final class Teacher { String keyId, mobile, password, nickName, avatar; }
    static final class Course { String keyId, name; List<CatGroup> groups = new ArrayList<>(); }
    static final class CatGroup { String keyId, name, courseId; List<CatRes> resources = new ArrayList<>(); }
    static final class CatRes { long keyId; long size; String name, ext, groupId, courseId; }
    static final class CloudCourse { String courseId, uniqueId, name; List<CloudRes> resources = new ArrayList<>(); }
    static final class CloudRes { String resUniqueId, name; long size; }
    static final class Student { String keyId, name; }

    static final class ClassCourse {
        String keyId, classCourseId, teacherId, coverImg, courseId, schoolId, schoolName, className, type, code;
        String status = "0";
        final List<String> members = new ArrayList<>();            // student keyIds, in join order
        final Set<String> cloudCourses = new LinkedHashSet<>();    // bound CloudCourse.courseId
    }

    static final class ClassGroup { String keyId, classId, name; }

    static final class ClassRes {
        String keyId, resourceId, classId, groupId, name, pic, url, ext, learningPoints;
        String status = "0";
        long size, uploadTime;
        int publishType;
        LocalDateTime timer;
        final Set<String> checkedIn = new LinkedHashSet<>();       // student keyIds
    }

    /** An attachment of a homework, template or submission: {"name","url"} as the client sends it. */
    static final class FileRef { String keyId, name, url, tabTime; }

    static final class Homework {
        String keyId, classId, teacherId, courseId, name, totalScore, detail, requirement, deadline, publishTime, tabTime;
        String status = "0", publishType;
        List<FileRef> files = new ArrayList<>();
        LocalDateTime startAt;                                     // timed publish
    }

    static final class Submission {
        String keyId, homeworkId, stuId, answer, tabTime;
        Integer score;
        long seq;
        List<FileRef> files = new ArrayList<>();
    }

    static final class Template {
        String keyId, teacherId, name, totalScore, detail, requirement, courseId, tabTime;
        List<FileRef> files = new ArrayList<>();
    }

    static final class Blob {
        final byte[] bytes; final String type;
        Blob(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    /** The layout of seed.json. */
    private static final class Seed { List<Course> courses; List<CloudCourse> cloudCourses; List<String> students; }

    final Map<String, Teacher> teachers = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();            // token -> teacher keyId
    final Map<String, String> smsCodes = new HashMap<>();          // mobile -> latest code
    final Map<String, Course> courses = new LinkedHashMap<>();
    final Map<String, CatGroup> catGroups = new LinkedHashMap<>();
    final Map<Long, CatRes> catRes = new LinkedHashMap<>();
    final Map<String, CloudCourse> cloudCourses = new LinkedHashMap<>();
    final Map<String, Student> students = new LinkedHashMap<>();
    final Map<String, String> schools = new HashMap<>();           // name -> schoolId
    final Map<String, ClassCourse> classes = new LinkedHashMap<>();
    final Map<String, ClassGroup> groups = new LinkedHashMap<>();
    final Map<String, ClassRes> resources = new LinkedHashMap<>();
    final Map<String, Homework> homeworks = new LinkedHashMap<>();
    final Map<String, Submission> submissions = new LinkedHashMap<>();
    final Map<String, Template> templates = new LinkedHashMap<>();
    final Map<String, Blob> blobs = new HashMap<>();               // decoded URL path -> bytes
    private long nextId = 1_000_000, nextClassNumber = 20_260_001, seq;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/standin/server/seed.json")) {
            if (in == null) throw new IllegalStateException("seed /standin/server/seed.json not on the classpath");
            Seed seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
            for (Course c : seed.courses) {
                courses.put(c.keyId, c);
                for (CatGroup g : c.groups) {
                    g.courseId = c.keyId;
                    catGroups.put(g.keyId, g);
                    for (CatRes r : g.resources) { r.groupId = g.keyId; r.courseId = c.keyId; catRes.put(r.keyId, r); }
                }
            }
            for (CloudCourse c : seed.cloudCourses) cloudCourses.put(c.courseId, c);
            int n = 5001;
            for (String name : seed.students) { Student s = new Student(); s.keyId = String.valueOf(n++); s.name = name; students.put(s.keyId, s); }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    String id() { return String.valueOf(nextId++); }
    String classNumber() { return String.valueOf(nextClassNumber++); }
    long seq() { return ++seq; }

    Teacher teacherByMobile(String mobile) {
        for (Teacher t : teachers.values()) if (t.mobile.equals(mobile)) return t;
        return null;
    }

    Teacher addTeacher(String mobile, String password, String nickName) {
        Teacher t = new Teacher();
        t.keyId = id(); t.mobile = mobile; t.password = password; t.nickName = nickName;
        teachers.put(t.keyId, t);
        return t;
    }

    Course courseByName(String name) {
        for (Course c : courses.values()) if (c.name.equals(name)) return c;
        Course c = new Course();
        c.keyId = id(); c.name = name;
        courses.put(c.keyId, c);
        return c;
    }

    String courseName(String courseId) {
        Course c = courseId == null ? null : courses.get(courseId);
        return c == null ? null : c.name;
    }

    String schoolId(String name) {
        if (name == null || name.isBlank()) return null;
        return schools.computeIfAbsent(name, k -> id());
    }

    Student studentByName(String name) {
        for (Student s : students.values()) if (s.name.equals(name)) return s;
        Student s = new Student();
        s.keyId = id(); s.name = name;
        students.put(s.keyId, s);
        return s;
    }

    ClassGroup groupByName(ClassCourse c, String name) {
        for (ClassGroup g : groups.values()) if (g.classId.equals(c.keyId) && g.name.equals(name)) return g;
        ClassGroup g = new ClassGroup();
        g.keyId = id(); g.classId = c.keyId; g.name = name;
        groups.put(g.keyId, g);
        return g;
    }

    /** Timed publishing: what was due by now becomes published / started. */
    void tick(LocalDateTime now) {
        for (ClassRes r : resources.values())
            if ("0".equals(r.status) && r.publishType == 1 && r.timer != null && !r.timer.isAfter(now)) r.status = "1";
        for (Homework h : homeworks.values())
            if ("0".equals(h.status) && h.startAt != null && !h.startAt.isAfter(now)) h.status = "1";
    }

    static <T> List<T> newestFirst(Collection<T> items) {
        List<T> list = new ArrayList<>(items);
        Collections.reverse(list);
        return list;
    }
}
