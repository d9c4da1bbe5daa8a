/*
 * Downloads images over HTTP on a background thread and turns each response body into a Bitmap.
 * doInBackground walks the given URLs and calls downloadImage, which opens the stream through
 * openHttpConnection and decodes it. Each decoded bitmap is counted and passed to publishProgress,
 * and onPostExecute logs the total once the loop ends.
 */
package com.jallalor.mds.sdk.vin.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.jallalor.mds.sdk.helper.log.android.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Takes URL strings, publishes each decoded Bitmap as a progress value and returns the number of
 * decoded images as a Long.
 */
public class AdImageDownloader extends AsyncTask<String, Bitmap, Long> {

    // 下载的图片数
    private long imagesCount = 0;

    private String[] mUrl = {
            "https://images.example/ad/01.png",
            "https://images.example/ad/02.png",
            "https://images.example/ad/03.png",
            "https://images.example/ad/04.png",
            "https://images.example/ad/05.png",
            "https://images.example/ad/06.png",
            "https://images.example/ad/07.png",
            "https://images.example/ad/08.png",
            "https://images.example/ad/09.png",
            "https://images.example/ad/10.png",
            "https://images.example/ad/11.png",
            "https://images.example/ad/12.png",
            "https://images.example/ad/13.png",
            "https://images.example/ad/14.png"};

    /**
     * 下载图片
     *
     * @return 下载结果：下载成功返回Bitmap对象，否则返回null
     */
    private Bitmap downloadImage(String url) {
        // 下载图片
        Bitmap bitmap = null;
        // 获取输入流
        java.io.InputStream in;
        // A reply other than 200 makes openHttpConnection return null, so the decoder gets no
        // stream, the close is skipped and the caller receives null.
        try {
            in = openHttpConnection(url);
            // 从InputStream中解析出图片
            bitmap = BitmapFactory.decodeStream(in);
            // 关闭输入流
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            // Connection failures end here, including a malformed URL thrown by new URL outside
            // openHttpConnection's try, so this method returns null instead of throwing.
            Logger.e("NetworkingActivity", e.getLocalizedMessage());
        }
        return bitmap;
    }

    /**
     * 连接网络，获取数据
     */
    private java.io.InputStream openHttpConnection(String urlString) throws IOException {
        java.io.InputStream in = null;
        int response;
        //创建url对象
        URL url = new URL(urlString);
        // 打开连接
        URLConnection conn = url.openConnection();
        // 判断是否是http连接
        if (!(conn instanceof HttpURLConnection))
            throw new IOException("It is not an HTTP connection");

        // Any failure in request setup, connect or reading the status is logged and rethrown as a
        // plain IOException, so callers see only the message "Error connecting".
        try {
            // 转换成http连接
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            // 开始连接
            httpConn.connect();
            // 获取响应数据
            response = httpConn.getResponseCode();
            // 判断是否成功
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (Exception ex) {
            Logger.e("Networking", ex.getLocalizedMessage());
            throw new IOException("Error connecting");
        }
        return in;
    }


    @Override
    protected Long doInBackground(String... params) {
        // Example: for three URLs where the second fails to decode, there are two progress
        // callbacks and two pauses, and the result is 2.
        for (String url : params) {
            // 下载
            Bitmap bitmap = downloadImage(url);
            // 判断是否为空
            if (bitmap != null) {
                // 下载的图片数加1
                imagesCount++;
                // 发布下载的图片
                publishProgress(bitmap);
                // The 300 ms pause follows only a successful download, so a failed URL moves
                // straight on to the next one.
                try {
                    // 停300毫秒
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return imagesCount;
    }

    @Override
    protected void onPostExecute(Long result) {
        // Logs the field instead of the result parameter; both hold the same value, because
        // doInBackground returns the field.
        Logger.d("TAG", "下载完成！一共下载了" + imagesCount + "张图片");
    }
}
