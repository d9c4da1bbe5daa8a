/*
 * Deletes folder trees, joins downloaded blocks into one file, and copies, renames and lists
 * files. Every copy goes through the private copy loop, which leaves opening and closing the
 * streams to its callers. Copies make the destination's parent folders first and overwrite any
 * file already there. An IOException is logged and reported as false.
 */
package com.jallalor.mds.sdk.vin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File helpers of the resource and APK downloads.
 */
public class FileUtils {

    /** Deletes a file, or a folder with all it holds; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            // A null or missing file counts as already deleted.
            return true;
        }
        // listFiles is null for a plain file, so only folders recurse. Children go first because a
        // folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; any child left behind makes the parent's delete fail,
                // so the result is false.
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path == null || deleteFile(new File(path));
    }

    /** Joins the downloaded blocks, in list order, into destFile. */
    public static boolean mergeBlockFile(List<File> blockFiles, File destFile) {
        if (destFile.getParentFile() != null) {
            destFile.getParentFile().mkdirs();
        }
        // A missing block throws when opened, giving false with destFile holding only the blocks
        // before it.
        try (OutputStream out = new FileOutputStream(destFile)) {
            for (File block : blockFiles) {
                // Each block is closed before the next one opens.
                try (InputStream in = new FileInputStream(block)) {
                    copy(in, out);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean renameTo(String srcPath, String destPath) {
        return new File(srcPath).renameTo(new File(destPath));
    }

    public static boolean checkDirHasFile(String dirPath) {
        // A missing path or a plain file makes listFiles return null, so the result is false; sub
        // folders count as content.
        File[] files = new File(dirPath).listFiles();
        return files != null && files.length > 0;
    }

    /** Copies the files of srcDir (not its sub folders) into destDir. */
    public static void copyFolderFilesToNewFolder(String srcDir, String destDir) {
        File[] files = new File(srcDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // copyFile makes destDir when needed; a file that fails to copy is logged and the
                // remaining files are still copied.
                copyFile(file.getPath(), new File(destDir, file.getName()).getPath());
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
