/*
 * Wraps an integer event code and an optional payload into one object, so a sender and a receiver
 * can agree on which of the listed codes happened and what data went with it. Both fields are set
 * only in the constructors and read through getters; there are no setters.
 */
package com.renvolio.classcourse.teacher.common;

public class CommonEvent {

    /**
     * Stays null when the one-argument constructor is used, so a receiver handling a code sent
     * without data must not assume getData returns something.
     */
    private Object data;//数据
    private int event; //事件标识

    /**
     * The codes cover 1001 to 1029 with no gaps and no repeats, but 1020 and 1021 are declared out
     * of order, so a new code should take 1030 rather than one more than the last line.
     */
    public static final int EVENT_GROUP_CHECKED = 1001;
    public static final int EVENT_INPUT_STUDY_POINT = 1002;
    public static final int EVENT_PHONE_CHANGED = 1003;
    public static final int EVENT_CHANGE_AVATAR = 1004;
    public static final int EVENT_NICKNAME_CHANGED = 1005;
    public static final int EVENT_ADD_CLASSCOURSE = 1006;
    public static final int EVENT_RES_INFO_CHECK_STATUS_CHANGED = 1007;
    public static final int EVENT_CHECK_COURSE = 1008;
    public static final int EVENT_RES_IMPORT_SUCCESS = 1009;
    public static final int EVENT_GROUP_INPUT = 1010;
    public static final int EVENT_CLOSE_CLASSCOURSE = 1011;
    public static final int EVENT_ADD_RES = 1012;
    public static final int EVENT_EDIT_RES = 1013;
    public static final int EVENT_UPDATE_CLASSCOURSE = 1014;
    public static final int EVENT_DEL_MEMBER = 1015;
    public static final int EVENT_DEL_RES = 1016;
    public static final int EVENT_BIND_CLOUD_CLASS_COURSE = 1017;
    public static final int EVENT_CHECK_CLOUD_COURSE = 1018;
    public static final int EVENT_ADD_CLOUD_RES = 1019;
    public static final int EVENT_INPUT_DEMAND = 1021;
    public static final int EVENT_INPUT_DETAIL = 1020;
    public static final int EVENT_SELECT_AUDIO = 1022;
    public static final int EVENT_CHOOSE_COURSE = 1023;
    public static final int EVENT_ADD_TEMPLATE = 1024;
    public static final int EVENT_UPDATE_TEMPLATE = 1025;
    public static final int EVENT_ADD_WORK_BY_TEMPLATE = 1026;
    public static final int EVENT_SCORE = 1027;
    public static final int EVENT_ADD_WORK = 1028;
    public static final int EVENT_CHANGE_STATUS_WORK = 1029;

    public CommonEvent(int event){
        this.event = event;
    }

    public CommonEvent(Object data, int event) {
        this.data = data;
        this.event = event;
    }

    public Object getData() {
        return data;
    }

    public int getEvent(){
        return event;
    }


}
