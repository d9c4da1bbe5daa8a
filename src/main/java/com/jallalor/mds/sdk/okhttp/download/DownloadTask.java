/*
 * Runs resumable downloads on a shared pool of three threads. The Builder takes up a stored
 * Progress by tag or makes a new one. start queues the task; run asks for the bytes past the
 * current file length, writes them at that offset, then either stops at DOWNLOAD_FINISH or unzips
 * into unzipPath. Every status change goes through moveTo, which stores the Progress in
 * OkHttpDownloadDB and then posts it to the listener. pause and remove work by changing the status
 * or clearing worker, which the write loop checks before each write.
 */
package com.jallalor.mds.sdk.okhttp.download;

import android.os.Handler;

import com.jallalor.mds.sdk.okhttp.JbtOkHttp;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.exception.JbtOkHttpException;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads progress.url into progress.folder/fileName, resuming from the bytes already on disk.
 * Each change of progress is stored in OkHttpDownloadDB and posted to the listener on the main
 * thread. When done, the file is unzipped into progress.unzipPath if one is set.
 */
public class DownloadTask implements Runnable {
    /**
     * At most three downloads run at once; further tasks wait in the pool's queue with status
     * WAITING.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * While bytes are written, progress is saved and posted at most once per 300 ms, plus once on
     * each status change.
     */
    private static final long REFRESH_MS = 300;
    private static final String LIFE_CYCLE_FILE = "lifecycle.txt";
    private static final String AUTHENTICATION_FILE = "authentication.txt";

    public Progress progress;
    private ProgressListener listener;
    private Response response;
    /**
     * The thread now running run(). Clearing it, or a newer run taking it over, makes the old
     * write loop stop at its next read.
     */
    private volatile Thread worker;

    public DownloadTask(Progress progress, ProgressListener listener) {
        initDownloadTask(progress, listener);
    }

    public void initDownloadTask(Progress progress, ProgressListener listener) {
        this.progress = progress;
        this.listener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public Response getResponse() {
        return response;
    }

    /** Queues the task unless it is already waiting or loading. */
    public void start() {
        // A task already queued or running is not queued twice. Any other status, including FINISH
        // or ERROR, is queued again with the old exception cleared.
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        progress.exception = null;
        moveTo(progress, Progress.WAITING);
        EXECUTOR.execute(this);
    }

    /** Drops the downloaded bytes and starts again from the beginning. */
    public void restart() {
        // pause moves a waiting or running task to PAUSE so its loop returns. The counters are
        // then reset so start sees NONE and queues the task afresh.
        pause();
        if (progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        progress.status = Progress.NONE;
        progress.currentSize = 0;
        progress.fraction = 0;
        progress.speed = 0;
        start();
    }

    public void pause() {
        // Only a waiting or running task is paused; the running loop sees the new status at its
        // next read and saves once before returning.
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            moveTo(progress, Progress.PAUSE);
        }
    }

    public void remove() {
        remove(false);
    }

    /** Stops the task and forgets it; deleteFile also removes the downloaded file. */
    public void remove(boolean deleteFile) {
        // worker is cleared first, so the running loop returns without saving. pause's own save
        // comes before the delete, which therefore removes the row for good.
        worker = null;
        pause();
        OkHttpDownloadDB.getInstance().delete(progress.tag);
        OkHttpDownloadManager.getInstance().removeDownloadTask(progress.tag);
        if (deleteFile && progress.filePath != null) {
            IOUtils.delFileOrFolder(progress.filePath);
        }
    }

    /** Sends the request for the bytes from range on. */
    protected Response doRequest(DownloadRequest request, long range) throws IOException {
        return request.execute(JbtOkHttp.getInstance().getOkHttpClient(), range);
    }

    @Override
    public void run() {
        Progress p = progress;
        // Claiming worker here makes any older loop on another thread stop at its next read.
        worker = Thread.currentThread();
        // A task paused while it waited in the queue returns here without making a request.
        if (p.status == Progress.PAUSE) {
            return;
        }
        if (p.filePath == null) {
            p.filePath = new File(p.folder, p.fileName).getAbsolutePath();
        }
        File file = new File(p.filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The resume point is the bytes already on disk. A 1 000 000-byte partial file makes the
        // request ask from byte 1 000 000.
        long start = file.exists() ? file.length() : 0;
        moveTo(p, Progress.LOADING);
        try {
            response = doRequest(new DownloadRequest(p.url), start);
            // 416 is let through, as the server's reply when the requested range starts past its
            // content; the file on disk is then kept as complete.
            if (!response.isSuccessful() && response.code() != 416) {
                postOnError(p, new JbtOkHttpException("http code " + response.code()));
                return;
            }
            ResponseBody body = response.body();
            // With 416, start stays at the file length. With 200, start drops to 0, so write
            // truncates the file and rewrites it.
            if (response.code() != 206) {
                // The server sent the whole file: write it from the start.
                start = response.code() == 416 ? start : 0;
            }
            long length = body == null ? -1 : body.contentLength();
            // With 206 the body holds only the rest, so the total is start plus the body length: 1
            // 000 000 on disk and 500 000 in the body give 1 500 000. An unknown length leaves -1.
            p.totalSize = length < 0 ? -1 : start + length;
            p.currentSize = start;
            // Nothing is written for 416 or a null body. write returning false means the task was
            // paused, removed or taken over, so it ends here without finishing.
            if (response.code() != 416 && body != null && !write(p, body.byteStream(), file, start)) {
                return;
            }
            handlerDownloadFinish(p, file);
        } catch (IOException e) {
            e.printStackTrace();
            p.exception = e;
            moveTo(p, Progress.NET_ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            postOnError(p, e);
        }
    }

    /** Writes the body at offset start; false when the task was paused on the way. */
    private boolean write(Progress p, InputStream in, File file, long start) throws IOException {
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            // setLength(start) cuts off anything past the resume point, so a restart from 0 leaves
            // no stale tail bytes.
            out.setLength(start);
            out.seek(start);
            byte[] buffer = new byte[8192];
            long lastTime = System.currentTimeMillis();
            long lastSize = p.currentSize;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Checked before each write. A status other than LOADING means a pause, restart or
                // remove; a different worker means another run took the task.
                if (p.status != Progress.LOADING || worker != Thread.currentThread()) {
                    // Only the owning thread saves, so a removed or replaced loop leaves the
                    // stored row alone.
                    if (worker == Thread.currentThread()) {
                        save(p);
                    }
                    return false;
                }
                out.write(buffer, 0, len);
                p.currentSize += len;
                long now = System.currentTimeMillis();
                if (now - lastTime >= REFRESH_MS) {
                    // Bytes per second over the last window: 240 000 bytes in 300 ms give 800 000.
                    p.speed = (p.currentSize - lastSize) * 1000 / (now - lastTime);
                    // fraction stays 0 while the total is unknown (-1).
                    p.fraction = p.totalSize > 0 ? (float) p.currentSize / p.totalSize : 0;
                    lastTime = now;
                    lastSize = p.currentSize;
                    save(p);
                    postOnProgress(p);
                }
            }
            // Reaching the end of the stream counts as complete even when the total was unknown.
            p.fraction = 1;
            return true;
        } finally {
            // Both streams are closed on every path, including a pause return or a write error.
            IOUtils.closeQuietly(in);
            out.close();
        }
    }

    /**
     * The file is complete. A progress marked isNotUnzip stops at status 11 for the caller to
     * unzip; any other goes on to unzipFile.
     */
    public void handlerDownloadFinish(Progress progress, File file) {
        // With isNotUnzip set to 1, no lifecycle or authentication file is written and the archive
        // stays where it is.
        if (progress.isNotUnzip == 1) {
            progress.fraction = 1;
            moveTo(progress, Progress.DOWNLOAD_FINISH);
            return;
        }
        unzipFile(progress, file);
    }

    /** Unzips into progress.unzipPath when one is set, then finishes. */
    public void unzipFile(Progress progress, File file) {
        // Without an unzipPath, the downloaded file itself is the result and is kept.
        if (progress.unzipPath == null || progress.unzipPath.isEmpty()) {
            postOnFinish(progress, file);
            return;
        }
        postUnzippingFile(progress);
        try {
            unzipFile(file, progress.unzipPath);
            // As after any unzip: mark the life cycle, drop the archive, store the secret.
            if (progress.lifeCycle == 0) {
                createLifeCycleFile(progress.unzipPath);
            }
            // The archive is deleted only after a full extraction; a failed unzip keeps it and
            // reports ERROR.
            IOUtils.delFileOrFolder(file);
            // A null secret writes no authentication file; an empty one writes an empty file.
            if (progress.fileSecret != null) {
                createAuthenticationFile(progress.unzipPath, progress.fileSecret);
            }
            postOnFinish(progress, file);
        } catch (JbtOkHttpException e) {
            postOnError(progress, e);
        }
    }

    /** Extracts every entry of zipFile under destPath; entries that lead outside it are refused. */
    public static void unzipFile(File zipFile, String destPath) throws JbtOkHttpException {
        File destDir = new File(destPath);
        destDir.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new java.io.FileInputStream(zipFile))) {
            // The separator is appended so that a sibling folder sharing the prefix, such as dest2
            // beside dest, fails the startsWith test.
            String base = destDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Canonical paths resolve ".." parts, so an entry named ../x lands outside base
                // and aborts the whole unzip; files written before it remain.
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new JbtOkHttpException("unzip file failed!");
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here for files whose directory entry was absent or comes
                // later in the archive.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // zin.read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((len = zin.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            // Every IOException, from opening the archive to writing a file, becomes one
            // JbtOkHttpException carrying the cause.
            throw new JbtOkHttpException("unzip file failed!", e);
        }
    }

    /** Marks destPath as holding a resource with a life cycle. */
    public static boolean createLifeCycleFile(String destPath) {
        return writeText(destPath, LIFE_CYCLE_FILE, "");
    }

    /** Stores the resource's secret beside it in destPath. */
    public static boolean createAuthenticationFile(String destPath, String secret) {
        return writeText(destPath, AUTHENTICATION_FILE, secret == null ? "" : secret);
    }

    /**
     * Creates dir if needed and overwrites name with the UTF-8 text; on failure it prints the
     * error and returns false.
     */
    private static boolean writeText(String dir, String name, String text) {
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(folder, name))) {
            os.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void postUnzippingFile(Progress progress) {
        moveTo(progress, Progress.UNZIPPING);
    }

    public void postOnFinish(Progress progress, File file) {
        // fraction is forced to 1 so that a finish with an unknown total still shows as complete.
        progress.fraction = 1;
        moveTo(progress, Progress.FINISH);
    }

    public void postOnError(Progress progress, Throwable throwable) {
        // The exception is set before the status, so a listener that sees ERROR can already read
        // it.
        progress.exception = throwable;
        moveTo(progress, Progress.ERROR);
    }

    public void postOnProgress(final Progress progress) {
        final ProgressListener l = listener;
        if (l == null) {
            return;
        }
        Handler handler = JbtOkHttp.getInstance().getMainLooperHandler();
        // Without a main-thread handler the listener runs on the calling thread, which inside run
        // is the pool thread.
        if (handler == null) {
            l.onProgress(progress);
            return;
        }
        // A state the task has left by the time the main thread runs the post is not handed on: the
        // listener gets the newer one from its own post, so a finish is reported once. The task
        // moves on (moveTo) only once the listener has read the state it was handed.
        final int status = progress.status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (progress) {
                    if (progress.status == status) {
                        l.onProgress(progress);
                    }
                }
            }
        });
    }

    /** The task enters status: stored, then posted to the listener. */
    private void moveTo(Progress progress, int status) {
        synchronized (progress) {
            progress.status = status;
        }
        // The row is saved before the listener is told, so a listener that reloads by tag sees the
        // new status unless the save failed.
        save(progress);
        postOnProgress(progress);
    }

    private static void save(Progress progress) {
        // A Progress with no tag is never stored, since rows are keyed by tag.
        if (progress.tag != null) {
            OkHttpDownloadDB.getInstance().replace(progress);
        }
    }

    /**
     * Builds a task for a URL; a Progress stored under the same tag is taken up again.
     */
    public static class Builder {
        private String url;
        private String tag;
        private String savePath;
        private String fileName;
        private ProgressListener listener;
        private int blockIndex;
        private String blockMd5;
        private String blockFilePath;
        private long blockSize;
        private String fileVersion;
        private String fileSecret;
        private String unzipPath;
        private int lifeCycle;
        private String brand;
        private String country;

        public Builder setFileVersion(String fileVersion) {
            this.fileVersion = fileVersion;
            return this;
        }

        public Builder setFileSecret(String fileSecret) {
            this.fileSecret = fileSecret;
            return this;
        }

        public Builder setUnzipPath(String unzipPath) {
            this.unzipPath = unzipPath;
            return this;
        }

        public Builder setLifeCycle(int lifeCycle) {
            this.lifeCycle = lifeCycle;
            return this;
        }

        public Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setProgressListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBlockIndex(int blockIndex) {
            this.blockIndex = blockIndex;
            return this;
        }

        public Builder setBlockMd5(String blockMd5) {
            this.blockMd5 = blockMd5;
            return this;
        }

        public Builder setBlockFilePath(String blockFilePath) {
            this.blockFilePath = blockFilePath;
            return this;
        }

        public Builder setBlockSize(long blockSize) {
            this.blockSize = blockSize;
            return this;
        }

        public DownloadTask build() {
            // The tag falls back to the URL, so two builds for the same URL without a tag share
            // one stored Progress.
            String key = tag != null ? tag : url;
            Progress progress = OkHttpDownloadDB.getInstance().get(key);
            // A stored Progress keeps its own url, paths, version, secret and unzip settings; the
            // values set on this builder apply only when no row exists.
            if (progress == null) {
                progress = new Progress();
                progress.tag = key;
                progress.url = url;
                progress.folder = savePath;
                progress.fileName = fileName;
                progress.filePath = new File(savePath, fileName).getAbsolutePath();
                // -1 marks an unknown total until run learns the content length.
                progress.totalSize = -1;
                progress.status = Progress.NONE;
                progress.fileVersion = fileVersion;
                progress.fileSecret = fileSecret;
                progress.unzipPath = unzipPath;
                progress.lifeCycle = lifeCycle;
                progress.brand = brand;
                progress.country = country;
            }
            // Block fields are set on every build and overwrite stored values, with zero or null
            // when their setters were not called.
            progress.blockIndex = blockIndex;
            progress.blockMd5 = blockMd5;
            progress.blockFilePath = blockFilePath;
            progress.blockSize = blockSize;
            return new DownloadTask(progress, listener);
        }
    }
}
