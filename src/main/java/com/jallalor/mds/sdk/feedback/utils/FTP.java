package com.jallalor.mds.sdk.feedback.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;

/**
 * Uploads files to the feedback FTP server, through the ftp: URL support of the Java runtime.
 */
public class FTP {
    private String user;
    private String password;
    private String host;

    /**
     * host is the server address without "ftp://", optionally with a port.
     */
    public FTP(String user, String password, String host) {
        this.user = user;
        this.password = password;
        this.host = host;
    }

    /**
     * Stores each file in binary mode under remotePath (a folder that exists on the server), in
     * list order; the listener, when given, hears of each file when it is done.
     */
    public void uploadMultiFile(LinkedList<File> files, String remotePath, UploadProgressListener listener) throws IOException {
        for (File file : files) {
            String address = "ftp://" + URLEncoder.encode(user, "UTF-8") + ":" + URLEncoder.encode(password, "UTF-8")
                    + "@" + host + remotePath + "/" + file.getName() + ";type=i";
            URLConnection connection = new URL(address).openConnection();
            connection.setDoOutput(true);
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            if (listener != null) {
                listener.onUploadProgress(file, file.length());
            }
        }
    }

    public interface UploadProgressListener {
        void onUploadProgress(File file, long uploadSize);
    }
}
