/*
 * Gathers what a resource publish needs: the class course, the course, resource ids as strings, a
 * publish date, and a publish type code. setHandPublish or setTimerPublish chooses that code.
 * getResIdList converts the ids to longs, and the two date getters format the stored date.
 */
package com.renvolio.classcourse.teacher.bean;

import com.renvolio.classcourse.teacher.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResCondition implements Serializable {
    /**
     * Codes copied into publishType: hand is "0" and timer is "1".
     */
    public  String handPublishType = "0";
    public  String timerPublishType = "1";
    private boolean isPublish;
    private Date publishData;
    private ClassCourseInfo classCourseInfo;
    private CourseInfo courseInfo;
    private List<String> resInfoList;
    private String publishType;

    public ResCondition() {

    }
    public ResCondition(final ClassCourseInfo classCourseInfo, final CourseInfo courseInfo, final List<String> resInfoList) {
        this.classCourseInfo = classCourseInfo;
        this.courseInfo = courseInfo;
        this.resInfoList = resInfoList;
    }

    public boolean isPublish() {
        return isPublish;
    }

    public void setPublish(boolean publish) {
        isPublish = publish;
    }

    public void setPublishData(Date publishData) {
        this.publishData = publishData;
    }

    /**
     * Returns null until setPublishData is called; getPublishDateTime differs only in using the
     * zero-seconds formatter.
     */
    public String getPublishDate() {
        return publishData != null ? CommonUtil.formatDateToMinute(publishData) : null;
    }

    public String getPublishDateTime() {
        return publishData != null ? CommonUtil.formatDateToMinuteZeroSeconds(publishData) : null;
    }

    /**
     * Both publish-mode setters clear isPublish and change only publishType.
     */
    public void setHandPublish() {
        setPublish(false);
//        !!!!!!此处控制是手动还是定时
        publishType = handPublishType;
    }

    public void setTimerPublish() {
        setPublish(false);
//        !!!!!!此处控制是手动还是定时
        publishType = timerPublishType;
    }

    public ClassCourseInfo getClassCourseInfo() {
        return classCourseInfo;
    }

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public List<String> getResInfoList() {
        return resInfoList;
    }

    /**
     * Builds a new list on each call, e.g. ["12","7"] becomes [12, 7]. resInfoList must be
     * non-null, and any entry that is not a long makes Long.parseLong throw NumberFormatException.
     */
    public List<Long> getResIdList() {
        final List<Long> postList = new ArrayList<>();
        for (String info : resInfoList) {
            postList.add(Long.parseLong(info));
        }
        return postList;
    }

    public String getPublishType() {
        return publishType;
    }

}
