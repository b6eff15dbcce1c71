package com.renvolio.classcourse.teacher.bean;

/**
 * Temporary OSS credentials from the server, used to upload attachments.
 */
public class OSSTokenInfo {
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * The security token is sent together with the key pair; the three are used as one set.
     */
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
