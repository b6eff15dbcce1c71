package com.renvolio.classcourse.teacher.bean;

import java.io.Serializable;

/**
 * A class to publish homework to; isCheck is the local selection.
 */
public class ClassInfo implements Serializable {
    private String keyId;
    private String name;
    /**
     * Starts false and changes only through setCheck.
     */
    private boolean isCheck;

    public String getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
