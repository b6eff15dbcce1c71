/*
 * Read-only member id and name pair with no setters or constructor.
 */
package com.renvolio.classcourse.teacher.bean;

public class MemberInfo {
    private String memberId;
    private String name;

    public String getName() {
        return name;
    }

    public String getMemberId() {
        return memberId;
    }
}
