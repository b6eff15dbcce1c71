/*
 * Holds shared constants: flag values sent as "0" or "1", key names for stored or passed values,
 * web page addresses, and the parts used to build scan links.
 */
package com.renvolio.classcourse.teacher.common;

public class Const {

    public static final String USER_INFO = "user_info";
    /**
     * Several flags reuse the same strings: "0" means public, no, open and ascending, while "1"
     * means private, yes, close, begin and descending, so a value can only be read by knowing
     * which field it came from.
     */
    public static final String PUBLIC = "0";
    public static final String PRIVATE = "1";
    public static final String YES = "1";
    public static final String NO = "0";
    public static final String OPEN = "0";
    public static final String CLOSE = "1";
    public static final String BEGIN = "1";
    public static final String END = "2";
    public static final String LOOK = "look";
    public static final String ASC = "0";
    public static final String DESC = "1";
    public static final String USERNAME = "username";
    public static final String ALL = "all";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String HINT = "hint";
    public static final int TIMER_PUBLISH = 1;
    public static final int HAND_PUBLISH = 0;
    public static final String BIND = "bind";
    public static final String EVENT_ID = "event_id";

    public static final String URL_SERVICE = "http://app.portal.example/";
    public static final String URL_PRIVITY = "http://app.portal.example/resourcemanage/privity1.html";
    public static final String URL_POLICY = "http://app.portal.example/resourcemanage/privity2.html";

    public static final String SCAN_PARAM_UNIQUEID = "uniqueId";
    public static final String SCAN_PARAM_RESOURCEID = "resourceId";
    public static final String SCAN_PARAM_COURSEID = "courseId";
    public static final String SCAN_PARAM_TYPE = "type";
    public static final String SCAN_PARAM_EXTRA = "extra";

    /**
     * The prefix ends with a question mark, so any text appended to it becomes the link's query
     * part.
     */
    public static final String SCAN_CODE_PRE = "www.portal.example:8081/wx/#/downLoadAppPage?";
}
