/*
 * Renders the whole content of a ScrollView into one bitmap and writes it as a single-page PDF in
 * a per-vehicle, per-user report folder. The constructor resolves and creates that folder, keeps
 * the file name parts, and builds a Handler that forwards start and finish messages to the
 * ICreateReturnView. run() posts LOADING_START, builds the PDF, then posts LOADING_OVER, so the
 * object is meant to be handed to a Thread while the callbacks still run on the Handler's thread.
 */
package com.jallalor.mds.datasave;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import com.lowagie.text.Rectangle;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfReportCreate implements Runnable {
	
    private String mFileName;
    private String mTime;
    private Handler mHandler;
    /**
     * Message codes sent by run() and switched on in handleMessage.
     */
    private static final int LOADING_START = 0;
    private static final int LOADING_OVER = 1;
    private Thread mPdfCreate;
    private Activity mContext;
    private String mPath;
    private ScrollView mScrollView;
    private ICreateReturnView mICreateReturnView;
    private final String dataSaveDir = "DATASAVE";
    private final String reportDir = "REPORT";

    protected final int REPORT_WIDTH = 1836;
    protected final int REPORT_HEIGHT = 1600;
    protected final int REPORT_HEIGHT_HEADER = 600;

    public PdfReportCreate(Activity context, ScrollView scrollView, PreferenceStore sharedFU, String vin, String time, String fileNameP, ICreateReturnView iCreateReturnView) {

        // The no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one; the callback field is assigned below, before run() can post anything.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOADING_START:
                        mICreateReturnView.showLoading();
                        break;
                    case LOADING_OVER:
                        mICreateReturnView.showLoadFinish();
                        break;
                }
            }
        };

        mICreateReturnView = iCreateReturnView;
        mContext = context;
        mScrollView = scrollView;
        // Resolving the path creates the folders immediately and also overwrites the shared
        // StoragePaths.cacheDir with this vin's folder.
        mPath = initDataSavePath(sharedFU, vin);
        mFileName = fileNameP;
        mTime = time;

    }

    /**
     * Adds one page holding the bitmap as an 80-quality JPEG; the buffer is reset first so it
     * holds only this image's bytes, and the bitmap is recycled afterwards, so it cannot be drawn
     * again.
     */
    private void create(Document document, ByteArrayOutputStream bit, Bitmap bitmap) {
        try {
            bit.reset();
            document.newPage();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
                    bit);
            Image pngs = Image.getInstance(bit.toByteArray());
            pngs.setAlignment(Image.MIDDLE);
            document.add(pngs);
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createPdfReport() {
        try {
            // Page size is the ScrollView's measured width by its first child's full height, the
            // same size as the bitmap below, so the whole content fits one page.
            Document document = new Document(new Rectangle(0, 0, mScrollView.getMeasuredWidth(), mScrollView.getChildAt(0).getHeight()));
            // Name is the time prefix followed by the given name, e.g. mTime "T" and mFileName "F"
            // give REPORT/TF.pdf.
            String savePath = mPath + File.separator + mTime + mFileName + ".pdf";
            FileOutputStream fos = new FileOutputStream(new File(savePath));
            PdfWriter.getInstance(document, fos);
            document.open();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap bm = Bitmap.createBitmap(mScrollView.getMeasuredWidth(), mScrollView.getChildAt(0).getHeight(),
                    Bitmap.Config.ARGB_4444);
            bm.getByteCount();
            Canvas canvas = new Canvas(bm);
            mScrollView.draw(canvas);
            create(document, bos, bm);
            bm.recycle();
            bos.close();
            document.close();
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the folder and its direct parent with one mkdir each; deeper ancestors must already
     * exist, and mkdir results are ignored.
     */
    private void mkDir(String path) {
        File folderPath = new File(path);
        if (!folderPath.getParentFile().exists()) {
            folderPath.getParentFile().mkdir();
        }
        if (!folderPath.exists()) {
            folderPath.mkdir();
        }
    }


    /**
     * Builds rootDir/DATASAVE/<vin>/<username>/REPORT from the stored login JSON, creating each
     * level; the last mkDir also creates the username folder as REPORT's parent. Returns null,
     * creating nothing, when no login is stored.
     */
    public String initDataSavePath(PreferenceStore sharedFU, String vin) {
        String loginInfo = sharedFU.getLoginUser();
        if (TextUtils.isEmpty(loginInfo)) {
            return null;
        }
        LoginUser loginUserBean = GsonUtils.fromJson(loginInfo, LoginUser.class);
        String dataSavePath = StoragePaths.rootDir + File.separator + dataSaveDir + File.separator;
        mkDir(dataSavePath);
        StoragePaths.cacheDir = dataSavePath + vin + File.separator;
        mkDir(StoragePaths.cacheDir);
        String reportFolderPath = StoragePaths.cacheDir + loginUserBean.getUsername() + File.separator + reportDir;
        mkDir(reportFolderPath);
        return reportFolderPath;
    }

    @Override
    public void run() {
        mHandler.sendEmptyMessage(LOADING_START);
        createPdfReport();
        mHandler.sendEmptyMessage(LOADING_OVER);
    }

}
