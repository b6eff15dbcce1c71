/*
 * Local file entry that sets the inherited name, type and path fields and can open itself in the
 * app's top activity. openFile hands off first to an attached TemplateResponseFile when one is
 * set. Otherwise it picks a viewer by the numeric type code: image preview for pictures, or the
 * common video preview activity for video and, wrapped in a SongInfo, for audio. Any other code
 * opens the path through the system, but only if the file exists.
 */
package com.renvolio.classcourse.teacher.bean;

import com.renvolio.classcourse.teacher.BaseActivity;
import com.renvolio.classcourse.teacher.MyApp;
import com.renvolio.classcourse.teacher.activity.VideoPreviewCommonActivity;
import com.renvolio.classcourse.teacher.util.CommonUtil;

import java.io.File;

/**
 * @ClassName FileInfo
 * @Description 文件类
 */


public class FileInfo extends PlayInfo {
    //    1指的是图片，2指的是视频, 3指的是音频
    public static final int TYPE_PIC = 1;
    /**
     * Any type value other than these three goes to the generic open branch in openFile.
     */
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    private String pic;
    private TemplateResponseInfo.TemplateResponseFile templateResponseFile;
    private String url;
    private String suffix;

    public FileInfo() {
    }

    public FileInfo(String name, int type, String path) {
        super();
        this.name = name;
        this.type = type;
        this.path = path;
    }

    public TemplateResponseInfo.TemplateResponseFile getTemplateResponseFile() {
        return templateResponseFile;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTemplateResponseFile(final TemplateResponseInfo.TemplateResponseFile templateResponseFile) {
        this.templateResponseFile = templateResponseFile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(final String suffix) {
        this.suffix = suffix;
    }

    public boolean openFile() {
        if (getTemplateResponseFile() != null) {
            // An attached template file wins over type and path. The top activity must be a
            // BaseActivity here, or the cast throws ClassCastException.
            return getTemplateResponseFile().openFile((BaseActivity) MyApp.getInstance2().getTopActivity());
        }
        switch (type) {
//            图片
            case TYPE_PIC:
                CommonUtil.previewImage(MyApp.getInstance2().getTopActivity(), path);
                return true;
//                        用自带的播放视频controller打开视频
            case TYPE_VIDEO:
                ((BaseActivity) MyApp.getInstance2().getTopActivity()).launchWithSerializableNow(this, VideoPreviewCommonActivity.class);
                return true;
//                        播放音频
            case TYPE_AUDIO:
                // Audio is passed as a SongInfo carrying only name and path, not as this object.
                final SongInfo song = new SongInfo();
                song.setName(getName());
                song.setPath(getPath());
                ((BaseActivity) MyApp.getInstance2().getTopActivity()).launchWithSerializableNow(song, VideoPreviewCommonActivity.class);
                return true;
            default:
//                        打开文件
                if (new File(path).exists()) {
                    CommonUtil.openFile(MyApp.getInstance2().getTopActivity(), path);
                    return true;
                } else {
                    return false;
                }
        }
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", path='" + path + '\'' +
                '}';
    }
}
