/*
 * Serializable resource group holding a key id, course id, name and list of ResInfo. resourceCount
 * is a separate value that this class never derives from the list. The class-closed flag and class
 * course id are set by callers.
 */
package com.renvolio.classcourse.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class GroupInfo implements Serializable {
    private String keyId;
    private String courseId;
    private String name;
    private boolean isClassClosed;
    private String classCourseId;
    private List<ResInfo> resourceList;
    private int resourceCount;

    public boolean isClassClosed() {
        return isClassClosed;
    }

    public void setClassClosed(boolean classClosed) {
        isClassClosed = classClosed;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getCourseId() {
        return courseId;
    }

    public List<ResInfo> getResourceList() {
        return resourceList;
    }

    public String getName() {
        return name;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public String getClassCourseId() {
        return classCourseId;
    }

    public void setClassCourseId(String classCourseId) {
        this.classCourseId = classCourseId;
    }

    /**
     * Returns just the name, so text rendering shows the group name.
     */
    @Override
    public String toString() {
        return name;
    }
}
