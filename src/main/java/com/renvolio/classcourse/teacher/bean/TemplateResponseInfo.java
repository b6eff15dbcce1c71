/*
 * Template as returned to the app, with its files already parsed into a list of
 * TemplateResponseFile. Each file can open itself in a BaseActivity. mp4, mov and mp3 are wrapped
 * in a new ResInfo and sent to the video preview activity, and common image suffixes go to the
 * image preview. Anything else opens through the system only if a local copy exists at its
 * download path. FileInfo.openFile delegates here when it holds one of these files.
 */
package com.renvolio.classcourse.teacher.bean;

import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.activity.VideoPreviewActivity;
import com.renvolio.classcourse.teacher.util.CacheManager;
import com.renvolio.classcourse.teacher.util.CommonUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * @ClassName TemplateResponseInfo
 * @Description app端查询到的模版信息
 */


public class TemplateResponseInfo implements Serializable {
    private String keyId;
    private String name;
    private String totalScore;
    private String detail;
    private String requirement;
    private String courseId;
    private String teacherId;
    private String tabTime;
    private String courseName;
    /**
     * Unlike TemplateInfo, the files come as a typed list, not a JSON string.
     */
    private List<TemplateResponseFile> fileList;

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

    public String getCourseId() {
        return courseId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTabTime() {
        return tabTime;
    }

    public String getCourseName() {
        return courseName;
    }

    public List<TemplateResponseFile> getFileList() {
        return fileList;
    }


    /**
     * A non-static inner class, so each instance holds a reference to its TemplateResponseInfo,
     * and Java serialization writes that outer object too. Its own keyId and name fields shadow
     * the outer ones.
     */
    public class TemplateResponseFile implements Serializable {
        private String keyId;
        private String name;
        private String pic;
        private String type;
        private String relateId;
        private String url;
        private String tabTime;

        public String getKeyId() {
            return keyId;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getType() {
            return type;
        }

        public String getRelateId() {
            return relateId;
        }

        public String getUrl() {
            return url;
        }

        public String getTabTime() {
            return tabTime;
        }

        // 打开文件
        public boolean openFile(final BaseActivity activity) {
            try {
                // For example, "media/Intro.MOV" gives "mov", and without a dot the whole url is
                // used. Unlike ResInfo.openFile, there is no cloud check here, and mov is handled.
                final String fileType = getUrl().substring(getUrl().lastIndexOf(".") + 1).toLowerCase();
                CommonUtil.logDebug("fileType:" + fileType);
                switch (fileType) {
                    case "mp4":
                        // The player gets a new ResInfo holding only this file's name and url; its
                        // keyId and other fields stay unset.
                        final ResInfo info = new ResInfo();
                        info.setName(name);
                        info.setUrl(url);
                        activity.launchWithSerializableNow(info, VideoPreviewActivity.class);
                        return true;
                    case "mov":
                        final ResInfo movInfo = new ResInfo();
                        movInfo.setName(name);
                        movInfo.setUrl(url);
                        activity.launchWithSerializableNow(movInfo, VideoPreviewActivity.class);
                        return true;
                    case "mp3":
                        final ResInfo mp3Info = new ResInfo();
                        mp3Info.setName(name);
                        mp3Info.setUrl(url);
                        activity.launchWithSerializableNow(mp3Info, VideoPreviewActivity.class);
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
                // Exceptions, such as from a null url or a dotless url in getDownloadPath, are
                // printed and turned into false.
                e.printStackTrace();
                return false;
            }
        }

        public String getDownloadPath() {
            // For example, keyId "9" with url "docs/a.pdf" gives the download dir, then /9/, then
            // the url's hash plus ".pdf", the same layout ResInfo uses. substring(-1) throws when
            // the url has no dot.
            return CacheManager.getInstance().getDownloadPath() + "/" + getKeyId() + "/" + getUrl().hashCode() + getUrl().substring(getUrl().lastIndexOf(".")); //下载目录/keyId/url哈希值.后缀
        }

        @Override
        public String toString() {
            return "TemplateResponseFile{" +
                    "keyId='" + keyId + '\'' +
                    ", name='" + name + '\'' +
                    ", pic='" + pic + '\'' +
                    ", type='" + type + '\'' +
                    ", relateId='" + relateId + '\'' +
                    ", url='" + url + '\'' +
                    ", tabTime='" + tabTime + '\'' +
                    '}';
        }
    }
}
