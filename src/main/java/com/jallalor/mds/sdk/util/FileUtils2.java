/*
 * Static file helpers built on java.io and the Android media and graphics APIs. Most methods catch
 * their own exceptions, print them and report failure as false or null, so callers must check the
 * result instead of catching anything. copyToFilesDir is the exception: it turns a failed copy
 * into an IOException. Overloads and aliases that take a path string build a File and hand it to
 * the File version, and deleteDir and clearDirectory call each other to remove a tree from the
 * bottom up.
 */
package com.jallalor.mds.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the sdk: delete, copy, read, write, unzip, bitmaps and paths. A failure is
 * printed and answered with false or null.
 */
public class FileUtils2 {

    /**
     * The saved upload records: xml files.
     */
    public static class FileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Only the name is checked, with case ignored, so "Log.XML" passes.
            return name.toLowerCase().endsWith(".xml");
        }
    }

    public static class ImageFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            // The name is lower-cased once so "PHOTO.JPG" matches too; folders never pass.
            String name = file.getName().toLowerCase();
            return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp"));
        }
    }

    public static boolean deleteFile(File file) {
        // Gives false for null, for a missing file and when the delete itself fails; a folder that
        // still holds files is not removed.
        return file != null && file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static void deleteFileQuietly(File file) {
        try {
            deleteFile(file);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // File.delete removes only an empty folder, so the contents must go first; a plain file
        // passed here has no listing and is simply deleted.
        clearDirectory(dir);
        return dir.delete();
    }

    public static boolean deleteDir(String path) {
        return path != null && deleteDir(new File(path));
    }

    public static boolean deleteDirectory(File dir) {
        return deleteDir(dir);
    }

    /**
     * Deletes what the folder holds and keeps the folder.
     */
    public static void clearDirectory(File dir) {
        // listFiles is null for a plain file or an unreadable folder, which leaves nothing to do.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Recursing through deleteDir empties each subfolder before deleting it; these
                // results are ignored, so a leftover shows only as false from the outer deleteDir.
                deleteDir(f);
            } else {
                f.delete();
            }
        }
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * An existing, non-empty file.
     */
    public static boolean isValidFile(String path) {
        File file = new File(path);
        // A folder or a 0-byte file gives false.
        return file.isFile() && file.length() > 0;
    }

    /**
     * Backslashes become '/', and "." and ".." are resolved: "a\\b/../c" gives "a/c".
     */
    public static String normalizePath(String path) {
        // Paths.normalize also drops a trailing slash and keeps a leading "..", so "a/b/" gives
        // "a/b" and "../a" stays "../a".
        return Paths.get(path.replace("\\", "/")).normalize().toString();
    }

    public static String resolvePath(String path) {
        return normalizePath(path);
    }

    public static String formatPath(String path) {
        return normalizePath(path);
    }

    public static byte[] readBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from file.length() and filled in a loop, because one read may
            // return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readText(String path) {
        byte[] data = readBytes(new File(path));
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String readFileContent(String path) {
        return readText(path);
    }

    /**
     * Writes data to dir/name, making dir when missing.
     */
    public static boolean writeBytes(byte[] data, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // The mkdirs result is not checked; if the folder still cannot be made, opening the
            // stream fails and the answer is false.
            folder.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeFile(byte[] data, String dir, String name) {
        return writeBytes(data, dir, name);
    }

    public static boolean copyFile(File from, File to) {
        // Both streams close through try-with-resources even when a write fails. An existing
        // target is overwritten, and a missing target folder makes the open fail, so the result is
        // false.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies dir/fromName to dir/toName.
     */
    public static boolean copyFile(String dir, String fromName, String toName) {
        return copyFile(new File(dir, fromName), new File(dir, toName));
    }

    /**
     * Copies file into the app's private files folder under name. A failed copy throws, for the
     * caller's handler (ProtocolLibLoader also catches a missing package there).
     */
    public static boolean copyToFilesDir(Context context, String name, File file) throws PackageManager.NameNotFoundException, IOException {
        // A false from copyFile becomes an exception here, so callers learn of the failure only by
        // catching it.
        if (!copyFile(file, new File(context.getFilesDir(), name))) {
            throw new IOException("copy failed: " + file);
        }
        return true;
    }

    /**
     * Unpacks every entry of the zip file into dir, keeping the entries' folders.
     */
    public static boolean unzip(String zipPath, String dir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Each entry's canonical path must start with dir's canonical path plus a
                // separator; an entry such as "../x.txt", which would land outside dir, is
                // skipped.
                if (!out.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because a zip may list a file without a folder
                // entry for it.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read stops at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            // A failure part way through leaves the entries already written in place.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Nothing is done to a record file before upload in this build.
     */
    public static void processFile(String path) {
    }

    public static boolean saveBitmap(File file, Bitmap bitmap) {
        // Without a format, the bitmap is saved as PNG.
        return saveBitmap(file, bitmap, Bitmap.CompressFormat.PNG);
    }

    public static boolean saveBitmap(String dir, String name, Bitmap bitmap, Bitmap.CompressFormat format) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return saveBitmap(new File(folder, name), bitmap, format);
    }

    private static boolean saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and Math.max turns that into a 1 by 1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's own bounds are changed to fill the new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The file path of a file or media uri; null when the uri has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other uris are asked for the MediaStore DATA column and the first row's value is
        // returned; a provider without that column throws, which is printed and ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }
}
