package com.renvolio.classcourse.teacher.bean;

import java.io.Serializable;

/**
 * Something that can be played or opened: a name, a type (FileInfo.TYPE_PIC, TYPE_VIDEO or
 * TYPE_AUDIO) and a local path or URL.
 */
public class PlayInfo implements Serializable {
    protected String name;
    /**
     * Has no setter, so subclasses fix it in their constructors, as SongInfo does with TYPE_AUDIO.
     */
    protected int type;
    protected String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
