/*
 * One student's submission to a homework: student, answer text, submit time, score and attached
 * files. Only score and totalScore have setters; the other fields have getters only. getFileList
 * converts the submitted files into FileInfo objects the same way WorkDetailPageInfo does for the
 * homework's own attachments.
 */
package com.renvolio.classcourse.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkMemberInfo implements Serializable {
    private String homeworkId;
    private String keyId;
    private String score;
    private String totalScore;
    private String stuId;
    private String stuName;
    private String answer;
    private String tabTime;


    /**
     * Raw submitted files: getSubmissionsFileList returns this list itself, while getFileList
     * converts it.
     */
    private List<TemplateResponseInfo.TemplateResponseFile> submissionsFileList;

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    public String getStuId() {
        return stuId;
    }

    public String getStuName() {
        return stuName;
    }

    public String getAnswer() {
        return answer;
    }

    public String getTabTime() {
        return tabTime;
    }

    public List<TemplateResponseInfo.TemplateResponseFile> getSubmissionsFileList() {
        return submissionsFileList;
    }

    /**
     * Builds a fresh list per call, and null submissions give an empty list. Each entry copies
     * pic, name and url and keeps a reference to its source file.
     */
    public List<FileInfo> getFileList() {
        List<FileInfo> fileInfoList = new ArrayList<>();
        if (this.submissionsFileList != null) {
            for (TemplateResponseInfo.TemplateResponseFile templateResponseFile : this.submissionsFileList) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setPic(templateResponseFile.getPic());
                fileInfo.setName(templateResponseFile.getName());
                fileInfo.setUrl(templateResponseFile.getUrl());
                fileInfo.setTemplateResponseFile(templateResponseFile);
                fileInfoList.add(fileInfo);
            }
        }
        return fileInfoList;
    }

    /**
     * Prints under the label AnswerInfo and omits totalScore.
     */
    @Override
    public String toString() {
        return "AnswerInfo{" +
                "homeworkId='" + homeworkId + '\'' +
                ", keyId='" + keyId + '\'' +
                ", score='" + score + '\'' +
                ", stuId='" + stuId + '\'' +
                ", stuName='" + stuName + '\'' +
                ", answer='" + answer + '\'' +
                ", tabTime='" + tabTime + '\'' +
                ", submissionsFileList=" + submissionsFileList +
                '}';
    }
}
