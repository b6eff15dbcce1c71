/*
 * Template record whose file list arrives as a JSON string. getFileList parses it with Gson into
 * TemplateFile objects on every call, so each call returns a fresh list, changes to it are not
 * kept, and a null string yields null.
 */
package com.renvolio.classcourse.teacher.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class TemplateInfo implements Serializable {
    private String keyId;
    private String name;
    private String totalScore;
    private String detail;
    private String requirement;
    private String courseId;
    private String teacherId;
    private String tabTime;
    private String courseName;
    private String fileList;

    public String getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public String getDetail() {
        return detail;
    }

    public String getRequirement() {
        return requirement;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTabTime() {
        return tabTime;
    }

    public String getCourseName() {
        return courseName;
    }

    public List<TemplateFile> getFileList() {
        // The anonymous TypeToken subclass keeps the generic List<TemplateFile> type at runtime;
        // malformed JSON makes Gson throw JsonSyntaxException.
        return new Gson().fromJson(fileList, new TypeToken<List<TemplateFile>>() {
        }.getType());
    }

}
