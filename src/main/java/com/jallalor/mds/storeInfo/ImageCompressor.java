/*
 * Resolves an image Uri to a file path, reads only its bounds, then decodes it downsampled by a
 * power of two so it fits a maximum width and height without changing its aspect ratio.
 * computeTargetSize derives each edge's target from both limits, calculateInSampleSize picks the
 * decode sample, and createScaledBitmap finishes the shrink exactly. When the config names a file,
 * the result is written there before being returned.
 */
package com.jallalor.mds.storeInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jallalor.mds.sdk.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor{

    /**
     * Options for one call; a limit of 0 leaves that edge free, and both limits at 0 keep the
     * original size.
     */
    public static class CompressConfig{
        public Uri uri;
        public int maxWidth = 360;
        public int maxHeight = 480;
        public File file;
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        public int quality = 100;//0-100
    }

    /**
     * Returns false only when an exception escapes loading or saving; an unresolved path still
     * yields true. The bitmap is recycled at once, so the call is useful only for writing
     * config.file.
     */
    public static boolean compress(Context context, CompressConfig config){
        try {
            Bitmap bitmap = ImageCompressor.loadScaledBitmap(context, config);
            if (bitmap == null || bitmap.isRecycled()) return true;
            bitmap.recycle();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * IO failures are rethrown unchecked, so compress turns them into a false result.
     */
    private static void saveBitmap(CompressConfig config, Bitmap bitmap){
        try {
            if (config.file.exists() == false) {
                config.file.createNewFile();
            }
            System.out.println("compressFile:"+bitmap.getHeight() + " " + bitmap.getWidth());
            FileOutputStream fOut = new FileOutputStream(config.file);
            bitmap.compress(config.format, config.quality, fOut);//0-100
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 加载压缩后的bitmap
     */
    public static Bitmap loadScaledBitmap(Context context, CompressConfig config){
        //获取bitmap
        String path = getRealPath(context, config.uri);
        // A null path from getRealPath means nothing is decoded and null is returned.
        if (path == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Example: a 1080x1920 source with the default 360x480 limits gives toWidth 270, since a
        // width of 360 would need 640 rows, and toHeight 480.
        int toWidth = computeTargetSize(config.maxWidth, config.maxHeight, width, height);
        int toHeight = computeTargetSize(config.maxHeight, config.maxWidth, height, width);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(width, height, toWidth, toHeight);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        System.out.println("###createScaledBitmap:" + bitmap.getHeight() + " " + bitmap.getWidth() + "->" +
                toHeight + " " + toWidth);
        // Power-of-two sampling can leave the bitmap larger than the target, so it is resized
        // exactly here and the larger copy is recycled.
        if (bitmap.getWidth()>toWidth || bitmap.getHeight()>toHeight){
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, toWidth, toHeight, true);
            bitmap.recycle();
            bitmap = scaledBitmap;
        }
        if (config.file != null) {
            saveBitmap(config, bitmap);
        }

        return bitmap;
    }

    private static int calculateInSampleSize(int outWidth, int outHeight, int toWidth, int toHeight) {
        float scale = 1.0f;
        // The smaller ratio keeps both edges at or above their targets; 1080x1920 to 270x480 gives
        // 4.0, the loop doubles 1 to 2 to 4, stops before 8, and returns 4.
        double sample = Math.min(((double) outWidth) / toWidth, ((double) outHeight) / toHeight);
        while (2.0f * scale <= sample) {
            scale = 2.0f * scale;
        }
        return (int) scale;
    }

    public static String getRealPath(Context context, Uri uri) {
        return FileUtils2.getPath(context, uri);
    }

    /**
     * 计算目标的宽高
     */
    private static int computeTargetSize(int maxValue, int otherMaxValue, int value, int otherValue){
        int toValue = value;
        if (maxValue==0 && otherMaxValue==0){
            //不缩放
            return value;
        }else if (maxValue != 0) {
            // With both limits set, this edge takes its own limit unless the other edge would then
            // exceed its limit; in that case it is derived from the other limit through the aspect
            // ratio.
            toValue = maxValue;
            if (otherMaxValue != 0) {
                //同时设置了长和宽限制
                if (maxValue * ((double) otherValue / value) > otherMaxValue) {
                    //超过另一条边限制，以另一条边限制为主 缩放
                    toValue = (int) (otherMaxValue / ((double) otherValue / value));
                }
            }
            //直接以这个边为基准缩放
        }else if(otherMaxValue != 0){
            //不以本边为基准缩
            toValue = (int) (value * ((double) otherMaxValue / otherValue));
        }
        return toValue;
    }

}
