/*
 * Read-only key id and name pair whose toString returns the name alone, null included.
 */
package com.renvolio.classcourse.teacher.bean;

public class NameValue {
    private String keyId;
    private String name;

    public String getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
