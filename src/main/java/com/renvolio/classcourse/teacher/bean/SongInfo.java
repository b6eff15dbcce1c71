package com.renvolio.classcourse.teacher.bean;

/**
 * An audio file to play, by name and path.
 */
public class SongInfo extends PlayInfo {

    public SongInfo() {
        // Set here because PlayInfo offers no setter for type.
        type = FileInfo.TYPE_AUDIO;
    }
}
