/*
 * Collects the inputs for one homework assignment: the target class or classes, course, template,
 * attached files, texts, score, deadline and publish time. Each constructor fills only the targets
 * its caller knows, and getClassListIds later folds whichever target was set into one id string.
 * The publish mode lives in publishType and is chosen through setHandPublish or setTimerPublish.
 * overTime is stored as a Date but read back only as formatted strings; publishData can be read
 * both raw and formatted.
 */
package com.renvolio.classcourse.teacher.bean;

import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.util.CommonUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class WorkCondition implements Serializable {

    /**
     * 手动发布
     */
    public String handPublishType = "0";
    /**
     * 定时发布
     */
    public String timerPublishType = "1";

    /**
     * Target fields: getClassListIds reads classInfoList first, then classInfo, then classId.
     * Several may be set at once, but only the first non-empty one counts.
     */
    private ClassInfo classInfo;
    private TemplateInfo templateInfo;
    private List<CourseInfo> courseInfoList;
    private List<ClassInfo> classInfoList;
    /**
     * The ClassCourseInfo constructor fills this together with classId and courseId.
     * setClassCourseInfo later replaces only this field and leaves those two copies as they were.
     */
    private ClassCourseInfo classCourseInfo;

    private String classId;
    private String courseId;

    /**
     * overTime has a Date setter but only String getters, getOverTime and getOverDataTime.
     */
    private Date overTime;
    private Date publishData;

    private List<FileInfo> fileInfoList;

    private String workDetail;
    private String workDemand;
    private String score;
    private String title;
    private String keyId;
    private String courseName;
    private boolean isPublish;
    /**
     * Null until setHandPublish or setTimerPublish stores one of the two type codes.
     */
    private String publishType;
    private boolean isGenerateFormwork;


    public WorkCondition() {
    }

    /**
     * Copies the key id and course id out of classCourseInfo when the object is built, so a null
     * argument throws NullPointerException here.
     */
    public WorkCondition(ClassCourseInfo classCourseInfo) {
        this.classCourseInfo = classCourseInfo;
        this.classId = classCourseInfo.getKeyId();
        this.courseId = classCourseInfo.getCourseId();
    }

    public WorkCondition(TemplateInfo templateInfo, ClassInfo classInfo) {
        this.templateInfo = templateInfo;
        this.classInfo = classInfo;
    }

    public WorkCondition(TemplateInfo templateInfo, String classId) {
        this.templateInfo = templateInfo;
        this.classId = classId;
    }

    public WorkCondition(TemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
    }

    public WorkCondition(TemplateInfo templateInfo, List<CourseInfo> courseInfoList) {
        this.templateInfo = templateInfo;
        this.courseInfoList = courseInfoList;
    }

    public List<ClassInfo> getClassInfoList() {
        return classInfoList;
    }

    public void setClassInfoList(List<ClassInfo> classInfoList) {
        this.classInfoList = classInfoList;
    }

    public Date getPublishData() {
        return publishData;
    }

    public String getHandPublishType() {
        return handPublishType;
    }

    public String getTimerPublishType() {
        return timerPublishType;
    }

    public ClassInfo getClassInfo() {
        return classInfo;
    }

    /**
     * Precedence is list, then single classInfo, then classId, with null when none is set. For
     * example, a list with key ids "a" and "b" gives "a,b", even if classId is also set.
     */
    public String getClassListIds() {
        String classIds = null;
        if (StringUtil.isNotEmpty(classInfoList)) {
            StringBuffer stringBuffer = new StringBuffer();
            for (ClassInfo classInfo : classInfoList) {
                stringBuffer.append(classInfo.getKeyId() + ",");
            }
            // Drops the trailing comma the loop leaves behind. The non-empty check above
            // guarantees at least one append, so there is always a character to remove.
            classIds = stringBuffer.deleteCharAt(stringBuffer.length() - 1).toString();
        } else if (this.classInfo != null) {
            classIds = this.classInfo.getKeyId();
        } else if (StringUtil.isNotBlank(this.classId)) {
            classIds = this.classId;
        }
        return classIds;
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
     * Chinese hour label: 20:35 on 2018-01-01 gives "2018-01-01 20时", while getPublishDateTime
     * gives "2018-01-01 20:00:00" for the same date. Both return null when no date was set.
     */
    public String getPublishDate() {
        return publishData != null ? CommonUtil.formatDateToHourChinese(publishData) : null;
    }

    public String getPublishDateTime() {
        return publishData != null ? CommonUtil.formatDateToHour(publishData) : null;
    }

    /**
     * Selects manual publishing and clears isPublish. setTimerPublish does the same with the timer
     * code, so the two differ only in what lands in publishType.
     */
    public void setHandPublish() {
        this.setPublish(false);
        this.publishType = handPublishType;
    }

    public void setTimerPublish() {
        this.setPublish(false);
        this.publishType = timerPublishType;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public ClassCourseInfo getClassCourseInfo() {
        return classCourseInfo;
    }

    public String getPublishType() {
        return publishType;
    }

    public String getWorkDetail() {
        return workDetail;
    }

    public void setWorkDetail(String workDetail) {
        this.workDetail = workDetail;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getWorkDemand() {
        return workDemand;
    }

    public void setWorkDemand(String workDemand) {
        this.workDemand = workDemand;
    }

    public boolean isGenerateFormwork() {
        return isGenerateFormwork;
    }

    public void setGenerateFormwork(boolean generateFormwork) {
        isGenerateFormwork = generateFormwork;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the deadline as a display string rather than the Date, and null when it is unset.
     */
    public String getOverTime() {
        return overTime != null ? CommonUtil.formatDateToHourChinese(overTime) : null;
    }

    public String getOverDataTime() {
        return overTime != null ? CommonUtil.formatDateToHour(overTime) : null;
    }

    public void setOverTime(Date overTime) {
        this.overTime = overTime;
    }

    public void setClassCourseInfo(ClassCourseInfo classCourseInfo) {
        this.classCourseInfo = classCourseInfo;
    }

    public List<CourseInfo> getCourseInfoList() {
        return courseInfoList;
    }

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public List<FileInfo> getFileInfoList() {
        return fileInfoList;
    }

    public void setFileInfoList(List<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
