/*
 * Holds the token refresh reply: a status code and message, and in returnobject a new access
 * token, refresh token and lifetime. Unlike Login's ReturnobjectBean it has no uid, so the user id
 * must be kept from the login.
 */
package com.telrazo.tougu.bean.personal;

/**
 * Token refresh reply: returncode "0000" is success, returnobject holds the new tokens.
 */
public class RefreshToken {

    private String returncode;
    private String returnmsg;
    private ReturnobjectBean returnobject;

    public String getReturncode() {
        return returncode;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public String getReturnmsg() {
        return returnmsg;
    }

    public void setReturnmsg(String returnmsg) {
        this.returnmsg = returnmsg;
    }

    public ReturnobjectBean getReturnobject() {
        return returnobject;
    }

    public void setReturnobject(ReturnobjectBean returnobject) {
        this.returnobject = returnobject;
    }

    /**
     * A separate nested type from Login.ReturnobjectBean even though the token fields match, so
     * one cannot be passed where the other is expected.
     */
    public static class ReturnobjectBean {

        private String access_token;
        private String refresh_token;
        /**
         * Reads 0 when not set, and its unit is not stated here.
         */
        private int expires_in;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public int getExpires_in() {
            return expires_in;
        }

        public void setExpires_in(int expires_in) {
            this.expires_in = expires_in;
        }
    }
}
