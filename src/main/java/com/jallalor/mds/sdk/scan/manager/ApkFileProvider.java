package com.jallalor.mds.sdk.scan.manager;

import androidx.core.content.FileProvider;

/**
 * The file provider of the authority app id + ".fileProvider", through which ProcessManager hands the
 * watcher APK to the installer: androidx's FileProvider serves one authority per declaration, and the
 * manifest declares a class once (app id + ".provider" is FileProvider itself).
 */
public class ApkFileProvider extends FileProvider {
}
