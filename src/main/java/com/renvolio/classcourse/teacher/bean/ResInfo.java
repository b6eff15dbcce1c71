/*
 * Resource entry shown as a list row that can open itself in a given BaseActivity. openFile routes
 * cloud resources to a web page, mp4 and mp3 to the video preview, and common image suffixes to
 * the image preview. Anything else goes to the system opener only when a local copy exists at
 * getDownloadPath. Several getters share fields: the group id falls back from groupId to
 * classGroupId, and the group name lives in classGroupName.
 */
package com.renvolio.classcourse.teacher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.activity.VideoPreviewActivity;
import com.renvolio.classcourse.teacher.activity.WebActivity;
import com.renvolio.classcourse.teacher.util.CacheManager;
import com.renvolio.classcourse.teacher.util.CommonUtil;

import java.io.File;

public class ResInfo extends PlayInfo implements MultiItemEntity {
    private String keyId;
    private String courseId;
    private String groupId;
    private String pic;
    private String resourceId;
    private String learningPoints;
    private String classId;
    private String classGroupId;
    private String publishTime;
    private String timer;
    private String classGroupName;
    private String url;
    private String ext;
    /**
     * getSize formats this byte count; friendlysize is a separate string that this class never
     * updates from size.
     */
    private long size;  //单位是字节B
    private String friendlysize; //加过单位转换以后的值，即大小显示
    private long uploadTime;
    private boolean isChecked;
    private String status;
    private int publishType;
    private int checkedQty;
    private int uncheckedQty;
    private String checkStatus;

    public boolean openFile(final BaseActivity activity) {
        try {
            // The cloud check comes first and reads ext, not the url, so a cloud resource whose
            // url ends in .mp4 still opens as a web page; a null ext skips the check.
            if (ext != null && ext.toLowerCase().contains("cloud")) {
                activity.launchWithString(url, WebActivity.class);
                return true;
            }
            // Takes the text after the last dot and lowercases it, e.g. "media/Clip.MP4" gives
            // "mp4". With no dot, lastIndexOf is -1, so the whole url is used.
            final String fileType = getUrl().substring(getUrl().lastIndexOf(".") + 1).toLowerCase();
            CommonUtil.logDebug("fileType:" + fileType);
            switch (fileType) {
                case "mp4":
                    activity.launchWithSerializableNow(this, VideoPreviewActivity.class);
                    return true;
                case "mp3":
                    activity.launchWithSerializableNow(this, VideoPreviewActivity.class);
                    return true;
                case "png":
                    CommonUtil.previewImage(activity, url);
                    return true;
                case "jpg":
                    CommonUtil.previewImage(activity, url);
                    return true;
                case "jpeg":
                    CommonUtil.previewImage(activity, url);
                    return true;
                case "gif":
                    CommonUtil.previewImage(activity, url);
                    return true;
                default:
//                        打开文件
                    if (new File(getDownloadPath()).exists()) {
                        CommonUtil.openFile(activity, getDownloadPath());
                        return true;
                    } else {
                        return false;
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    /**
     * Writes classGroupName, which both getGroupName and getClassGroupName read.
     */
    public void setGroupName(final String groupName) {
        classGroupName = groupName;
    }

    /**
     * Same value as getLearningPoints.
     */
    public String getStudyPoint() {
        return learningPoints;
    }

    public String getGroupName() {
        return classGroupName;
    }

    /**
     * Formats the raw byte count through CacheManager on each call instead of returning
     * friendlysize.
     */
    public String getSize() {
        return CacheManager.getInstance().formatFileSize(size);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getPic() {
        return pic;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * groupId wins, and classGroupId is used only while groupId is null; getClassGroupId returns
     * the same value.
     */
    public String getGroupId() {
        return groupId == null ? classGroupId : groupId;
    }

    public String getLearningPoints() {
        return learningPoints;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassGroupId() {
        return groupId == null ? classGroupId : groupId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getTimer() {
        return timer;
    }

    public String getClassGroupName() {
        return classGroupName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public String getStatus() {
        return status;
    }

    public int getPublishType() {
        return publishType;
    }

    public int getCheckedQty() {
        return checkedQty;
    }

    public int getUncheckedQty() {
        return uncheckedQty;
    }

    public String getFriendlysize() {
        return friendlysize;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    //获取资源是否已发布的状态
    public boolean isPublish() {
        // Only status "1" counts, compared ignoring case; null or any other code is unpublished.
        return "1".equalsIgnoreCase(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDownloadPath() {
        // For example, keyId "42" with url "docs/a.pdf" gives the download dir, then /42/, then
        // the url's hash plus ".pdf". String.hashCode can be negative, which adds a leading minus,
        // and a url without a dot makes substring(-1) throw.
        return CacheManager.getInstance().getDownloadPath() + "/" + getKeyId() + "/" + getUrl().hashCode() + getUrl().substring(getUrl().lastIndexOf(".")); //下载目录/keyId/url哈希值.后缀
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public String toString() {
        // Includes the inherited name but leaves out ext and timer.
        return "ResInfo{" +
                "keyId='" + keyId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", pic='" + pic + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", name='" + name + '\'' +
                ", learningPoints='" + learningPoints + '\'' +
                ", classId='" + classId + '\'' +
                ", classGroupId='" + classGroupId + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", classGroupName='" + classGroupName + '\'' +
                ", url='" + url + '\'' +
                ", size=" + size +
                ", friendlysize=" + friendlysize +
                ", uploadTime=" + uploadTime +
                ", isChecked=" + isChecked +
                ", status='" + status + '\'' +
                ", publishType=" + publishType +
                ", checkedQty=" + checkedQty +
                ", uncheckedQty=" + uncheckedQty +
                ", checkStatus='" + checkStatus + '\'' +
                '}';
    }
}
