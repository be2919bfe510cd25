/*
 * Carries four string values, an access key id, an access key secret, an expiration and a security
 * token, each through a plain getter and setter.
 */
package com.telrazo.tougu.bean;

public class OSSModel{

    /**
     * The field names start with a capital letter and differ from the lowercase setter parameters,
     * so each setter can assign without this; renaming a parameter to match its field exactly
     * would turn the assignment into a no-op on the parameter.
     */
    private String AccessKeyId;

    private String AccessKeySecret;

    private String Expiration;

    private String SecurityToken;

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        AccessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }
}
