/*
 * Signed-in user profile holding avatar, nickname, mobile, token, key id and user id. Token,
 * avatar, mobile and nickname can be set, while key id and user id have no setter.
 */
package com.renvolio.classcourse.teacher.bean;

public class UserInfo {
    private String avatar;
    private String nikeName;
    private String mobile;
    private String token;
    private String keyId;
    private String userId;

    public String getAvatar() {
        // Appends "?size=big" on every read, so "a.png" becomes "a.png?size=big"; a null avatar
        // yields "null?size=big".
        return avatar + "?size=big";
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nikeName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Stores into nikeName, which getNickname and toString read.
     */
    public void setNickname(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "avatar='" + avatar + '\'' +
                ", nikeName='" + nikeName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", token='" + token + '\'' +
                ", keyId='" + keyId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
