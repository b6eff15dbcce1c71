/*
 * Serializable course entry built from a key id and a name. It also carries a checked flag, a
 * class id and an import-mode flag that callers set after construction.
 */
package com.renvolio.classcourse.teacher.bean;

import java.io.Serializable;

public class CourseInfo implements Serializable {
    private String keyId;
    private String name;
    private boolean isCheck;
    private String classId;
    private boolean isImportMode;

    public CourseInfo(final String keyId, final String name) {
        this.keyId = keyId;
        this.name = name;
    }

    /**
     * The two-argument constructor leaves isCheck false; this one sets it directly.
     */
    public CourseInfo(final String keyId, final String name, boolean isCheck) {
        this.keyId = keyId;
        this.name = name;
        this.isCheck = isCheck;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public boolean isImportMode() {
        return isImportMode;
    }

    public void setImportMode(boolean importMode) {
        isImportMode = importMode;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getName() {
        return name;
    }

    public String getKeyId() {
        return keyId;
    }

    /**
     * Returns only the name, so anything that renders the object as text shows the course name,
     * and a null name yields null.
     */
    @Override
    public String toString() {
        return name;
    }
}
