/*
 * Describes one class course and exposes display getters plus two flags decoded from string codes:
 * status "1" means closed and type "0" means public. Only type, status and fileUploadPath have
 * setters; the other fields have no writer in this class.
 */
package com.renvolio.classcourse.teacher.bean;

import java.io.Serializable;

public class ClassCourseInfo implements Serializable {
    private String keyId;
    private String coverImg;
    private String courseId;
    private String type;
    private String code;
    private String schoolId;
    private String schoolName;
    private String courseName;
    private String className;
    private String name;
    private String status;
    private String fileUploadPath;
    private String classCourseId;

    public String getCover() {
        return coverImg;
    }

    public String getCourse() {
        return courseName;
    }

    /**
     * Falls back to name only when className is null, so className null with name "Grade 3" shows
     * "Grade 3"; an empty className is still returned as it is.
     */
    public String getClassGrade() {
        return className == null ? name : className;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setFileUploadPath(String fileUploadPath) {
        this.fileUploadPath = fileUploadPath;
    }

    public String getFileUploadPath() {
        return fileUploadPath;
    }

    /**
     * equalsIgnoreCase on a literal returns false for null, so an unset status counts as open.
     */
    public boolean isClosed() {
        return "1".equalsIgnoreCase(status);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClassCourseId() {
        return classCourseId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * A null type, or any code other than "0", counts as not public.
     */
    public boolean isPublic() {
        return "0".equalsIgnoreCase(type);
    }

    public String getCode() {
        return code;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getCourseName() {
        return courseName;
    }

    @Override
    public String toString() {
        // Leaves out fileUploadPath and classCourseId.
        return "ClassCourseInfo{" +
                "keyId='" + keyId + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", courseId='" + courseId + '\'' +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", code='" + code + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", courseName='" + courseName + '\'' +
                ", className='" + className + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
