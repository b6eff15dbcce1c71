/*
 * Read-only view of one published homework, with its attachments and a page of student
 * submissions. It exposes getters only. getFileInfoList adapts the raw attachment list into
 * FileInfo objects, and toString prints every field, including both lists.
 */
package com.renvolio.classcourse.teacher.bean;

import java.util.ArrayList;
import java.util.List;

public class WorkDetailPageInfo {
    private String keyId;
    private String name;
    private String totalScore;
    private String detail;
    private String requirement;
    private String status;
    private String classId;
    private String courseId;
    private String deadline;
    private String teacherId;
    private String tabTime;
    private String publishType;
    private String courseName;

    /**
     * Builds a new list on each call, so edits to the result do not change fileList. A null
     * fileList yields an empty list, never null. Each FileInfo copies pic, url and name and also
     * keeps a reference to its source file object.
     */
    public List<FileInfo> getFileInfoList() {
        List<FileInfo> fileInfoList = new ArrayList<>();
        if (this.fileList != null) {
            for (TemplateResponseInfo.TemplateResponseFile templateResponseFile : this.fileList) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setPic(templateResponseFile.getPic());
                fileInfo.setUrl(templateResponseFile.getUrl());
                fileInfo.setName(templateResponseFile.getName());
                fileInfo.setTemplateResponseFile(templateResponseFile);
                fileInfoList.add(fileInfo);
            }
        }
        return fileInfoList;
    }

    /**
     * Raw attachments as received: getFileList returns this same list, while getFileInfoList
     * converts it.
     */
    private List<TemplateResponseInfo.TemplateResponseFile> fileList;
    /**
     * Submissions arrive already paged inside PageInfo.
     */
    private PageInfo<WorkMemberInfo> submissionsList;

    public PageInfo<WorkMemberInfo> getSubmissionsList() {
        return submissionsList;
    }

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

    public String getStatus() {
        return status;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTabTime() {
        return tabTime;
    }

    public String getPublishType() {
        return publishType;
    }

    public String getCourseName() {
        return courseName;
    }

    public List<TemplateResponseInfo.TemplateResponseFile> getFileList() {
        return fileList;
    }

    @Override
    public String toString() {
        return "WorkDetailPageInfo{" +
                "keyId='" + keyId + '\'' +
                ", name='" + name + '\'' +
                ", totalScore='" + totalScore + '\'' +
                ", detail='" + detail + '\'' +
                ", requirement='" + requirement + '\'' +
                ", status='" + status + '\'' +
                ", classId='" + classId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", deadline='" + deadline + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", tabTime='" + tabTime + '\'' +
                ", publishType='" + publishType + '\'' +
                ", courseName='" + courseName + '\'' +
                ", fileList=" + fileList +
                ", submissionsList=" + submissionsList +
                '}';
    }
}
