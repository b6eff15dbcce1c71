/*
 * One row of the homework list: id, class, name, deadline, publish time and a numeric status.
 * getStatusShow turns the status into a display label, while getStatusData exposes the raw number.
 */
package com.renvolio.classcourse.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class WorkInfo implements Serializable {
    private String keyId;

    private String classId;

    private String deadline;
    private String name;

    private String publishTime;

    /**
     * Status code read by getStatusShow. Only 0, 1 and 2 have labels.
     */
    private int status;

    /**
     * Has a getter but no setter in this class.
     */
    private List<String> keyIdList;

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public List<String> getKeyIdList() {
        return keyIdList;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    public int getStatusData() {
        return status;
    }

    /**
     * Maps 0 to not started, 1 to in progress and 2 to ended. Any other code matches no case and
     * returns an empty string, not null.
     */
    public String getStatusShow() {
        String statusShow = "";
        switch (status) {
            case 0:
                statusShow = "未开始";
                break;
            case 1:
                statusShow = "进行中";
                break;
            case 2:
                statusShow = "已结束";
                break;
        }
        return statusShow;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getPublishTime() {
        return publishTime;
    }

    /**
     * Leaves out classId and keyIdList.
     */
    @Override
    public String toString() {
        return "WorkInfo{" +
                "keyId='" + keyId + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", deadline='" + deadline + '\'' +
                ", publishTime='" + publishTime + '\'' +
                '}';
    }
}
