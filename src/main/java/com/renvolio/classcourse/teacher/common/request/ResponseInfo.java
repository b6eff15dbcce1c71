/*
 * Holds the top-level code, mess and token of a JSON reply; Gson fills the fields directly, since
 * there are no setters.
 */
package com.renvolio.classcourse.teacher.common.request;

public class ResponseInfo {

    private String code;
    private String mess;
    private String token;

    public String getCode() {
        return code;
    }

    public String getMess() {
        return mess;
    }

    public String getToken() {
        return token;
    }

}
