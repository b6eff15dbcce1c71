/*
 * Read-only holder for a course's id, unique id, picture and name; with no setters or constructor,
 * its values arrive only by reflection or deserialization.
 */
package com.renvolio.classcourse.teacher.bean;

public class CloudCourseInfo {
    private String courseId;
    private String uniqueId;
    private String pic;
    private String name;

    public String getCourseId() {
        return courseId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }
}
