/*
 * Carries a course UUID, a class id and a list of resource ids as one serializable value. Each
 * field is set and read on its own, and nothing here checks that the list is non-null or
 * non-empty.
 */
package com.renvolio.classcourse.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class AddCloudResCondition implements Serializable{
    private String courseUUID;
    private String classId;
    private List<String> resIdList;

    public String getCourseUUID() {
        return courseUUID;
    }

    public void setCourseUUID(String courseUUID) {
        this.courseUUID = courseUUID;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setResIdList(List<String> resIdList) {
        this.resIdList = resIdList;
    }

    public String getClassId() {
        return classId;
    }

    public List<String> getResIdList() {
        return resIdList;
    }
}
