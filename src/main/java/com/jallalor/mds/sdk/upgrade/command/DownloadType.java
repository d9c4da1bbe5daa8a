/*
 * Tags a download as none, an SDK binary or an app binary; the enum holds no data.
 */
package com.jallalor.mds.sdk.upgrade.command;

public enum DownloadType {
    DOWNLOAD_NULL,

    DOWNLOAD_SDK_BIN,

    DOWNLOAD_APP_BIN

}
