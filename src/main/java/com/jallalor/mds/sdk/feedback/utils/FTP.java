/*
 * Opens one FTP session per call and uploads a batch of files into a remote folder. The host
 * string is split into address and port, then the client logs in and switches to passive binary
 * transfers. It enters or creates each folder of remotePath and stores the files one by one. Any
 * refused step throws IOException with the server's reply, and the connection is closed in every
 * case.
 */
package com.jallalor.mds.sdk.feedback.utils;

import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * Uploads files to the feedback FTP server, through Apache Commons Net's FTP client.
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
     * Stores each file in binary mode under remotePath, in list order, making the folders of
     * remotePath that the server lacks; the listener, when given, hears of each file when it is done.
     */
    public void uploadMultiFile(LinkedList<File> files, String remotePath, UploadProgressListener listener) throws IOException {
        FTPClient client = new FTPClient();
        // the folder of a problem type is named in the user's language
        client.setControlEncoding("UTF-8");
        // The port is whatever follows the last colon: a host ending in :2121 connects to 2121,
        // and a host without a colon uses 21. A non-numeric port throws NumberFormatException
        // before any connection is made.
        int colon = host.lastIndexOf(':');
        client.connect(colon < 0 ? host : host.substring(0, colon), colon < 0 ? 21 : Integer.parseInt(host.substring(colon + 1)));
        try {
            if (!client.login(user, password)) {
                throw new IOException("FTP login refused: " + client.getReplyString());
            }
            // Passive mode makes the client open the data connections itself, which is needed when
            // the device cannot accept incoming ones.
            client.enterLocalPassiveMode();
            // Binary mode keeps the bytes of logs and photos unchanged; ASCII mode would rewrite
            // line endings.
            client.setFileType(FTPClient.BINARY_FILE_TYPE);
            // An absolute path starts from the server root; a relative one starts from the login
            // folder.
            if (remotePath.startsWith("/")) {
                client.changeWorkingDirectory("/");
            }
            // Each segment is entered, or else created and then entered. Empty segments from
            // leading or doubled slashes are skipped. For example, a/b enters a and then b,
            // creating whichever is missing.
            for (String dir : remotePath.split("/")) {
                if (!dir.isEmpty() && !client.changeWorkingDirectory(dir)
                        && !(client.makeDirectory(dir) && client.changeWorkingDirectory(dir))) {
                    throw new IOException("FTP folder " + remotePath + ": " + client.getReplyString());
                }
            }
            for (File file : files) {
                try (InputStream in = new FileInputStream(file)) {
                    // The first refused file stops the batch; files stored before it stay on the
                    // server.
                    if (!client.storeFile(file.getName(), in)) {
                        throw new IOException("FTP store " + file.getName() + ": " + client.getReplyString());
                    }
                }
                if (listener != null) {
                    // The whole file length is reported once, after the store finishes, rather
                    // than as partial progress.
                    listener.onUploadProgress(file, file.length());
                }
            }
            client.logout();
        } finally {
            // Runs even when login, a folder step or a store fails, so the socket is closed every
            // time.
            client.disconnect();
        }
    }

    public interface UploadProgressListener {
        void onUploadProgress(File file, long uploadSize);
    }
}
