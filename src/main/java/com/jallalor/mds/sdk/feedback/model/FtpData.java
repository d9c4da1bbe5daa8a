/*
 * Reply holding a result code and, in data, the FTP user, password, address and root folder. The
 * class has getters only and never sets any field.
 */
package com.jallalor.mds.sdk.feedback.model;

public class FtpData {
    private String resultcode;
    private FtpInfo data;

    public String getResultcode() {
        return resultcode;
    }

    public FtpInfo getData() {
        return data;
    }

    public static class FtpInfo {
        private String ftp_user;
        private String ftp_pwd;
        private String ftp_url;
        private String ftp_root;

        public String getFtp_user() {
            return ftp_user;
        }

        public String getFtp_pwd() {
            return ftp_pwd;
        }

        public String getFtp_url() {
            return ftp_url;
        }

        public String getFtp_root() {
            return ftp_root;
        }
    }
}
