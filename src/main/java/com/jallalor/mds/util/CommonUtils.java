/*
 * Static helpers for an Android app: dialogs, bitmap downscaling and JPEG compression, screen and
 * window sizing, keyboard hiding, network and location checks, money formatting, and building a
 * ">"-joined label from an index-keyed map. appendItem and removeLastItem keep map keys at 0..n-1,
 * which bindBrandVersionText relies on when it reads entries by index. checkAdbEnabled shows the
 * warning dialog whose confirm button walks a chain of fallback intents to developer settings.
 * scaleBitmap samples an image down and then passes it to compressBitmapToLimit. The window,
 * dialog and screen sizing helpers cast their Context to Activity, so they need an Activity.
 */
package com.jallalor.mds.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.view.EllipSizeTextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 封装一些公用的方法
 */
public class CommonUtils
{
    /**
     * 获取系统sdk版本
     * @return
     */
    public static int getSdkVersion() {
        // Build.VERSION.SDK is the API level as a string, so it is parsed here; getDisplayWidth,
        // getDisplayHeight and OverScrollHelper compare the result with version codes.
        return Integer.parseInt(Build.VERSION.SDK);
    }

    /**
     * The context must be an Activity because of the cast when the owner is set. Confirm opens
     * developer settings and then dismisses; cancel only dismisses.
     */
    public static void showAdbWarning(Context context) {
        QuestionDialog.Builder customBuilder = new QuestionDialog.Builder(context);
        customBuilder.setTitle(context.getResources().getString(R.string.str_alert_info_caption));// 设置弹出框标题
        customBuilder.setMessage(context.getString(R.string.str_adb_debug_close));// 设置提示消息
        customBuilder.setYesButton(context.getResources().getString(R.string.str_alert_info_confirm),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openDevelopmentSettings(context);
                        dialog.dismiss();
                    }
        });
        customBuilder.setNoButton(context.getResources().getString(R.string.str_alert_info_cacel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // 关闭dialog
            }
        });
        Dialog dialog = customBuilder.create();
        dialog.setOwnerActivity((Activity) context);
        // The dialog cannot be cancelled, so the back key and outside taps leave it open until one
        // of the two buttons is pressed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 获取年龄
     * @param dateYear
     * @return
     */
    public static String getAge(String dateYear) {
        // Subtracts the given year from the current "yyyy" year and ignores month and day. A year
        // 30 below the current one gives "30". Text that is not a number throws
        // NumberFormatException.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy");
        String now = simpleDate.format(new Date());
        int age = Integer.valueOf(now) - Integer.valueOf(dateYear);
        return String.valueOf(age);
    }

    /**
     * A null map is replaced by a new HashMap, so callers must keep the returned map.
     */
    public static Map<Integer, String> appendItem(Map<Integer, String> map, String item) {
        if (map == null) {
            map = new HashMap<Integer, String>();
        }
        // The key is the current size, so a map with keys 0 and 1 gets the new item at key 2, and
        // keys stay contiguous in insertion order.
        map.put(map.size(), item);
        return map;
    }

    public static void scanMediaFile(Context mContext) {
        Intent scanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The media scanner is asked to scan the file at the path held in AppConfig.vciSerial.
        String path = AppConfig.vciSerial;
        File file = new File(path);
        scanIntent.setData(Uri.fromFile(file));
        mContext.sendBroadcast(scanIntent);
    }

    /*
     * 图片的缩放方法

     * @param bgimage ：源图片资源

     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bgimage) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bgimage.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Resetting drops the quality-100 output, so only the quality-50 bytes from the next call
        // are decoded below.
        baos.reset();// 重置baos即清空baos
        bgimage.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 200f;// 这里设置高度为200f
        float ww = 200f;// 这里设置宽度为200f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // The sample factor is the longer side divided by 200 and truncated. For example, 1000x600
        // gives 5 and 300x900 gives 4. A square image matches neither branch, so it keeps a factor
        // of 1 at any size.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        // BitmapFactory treats inSampleSize as a power-of-two hint and rounds it down, so a factor
        // of 5 samples by 4.
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        // 压缩好比例大小后再进行质量压缩
        return compressBitmapToLimit(bitmap);
    }

    public static Bitmap compressBitmapToLimit(Bitmap img)
    {
        // The limit is checked in whole kilobytes by integer division. 102,500 bytes count as 100
        // KB and stop the loop.
        int maxKb = 100;//控制图片大小，100KB

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality is decremented after each encode, so the loop tries 100 again on its first pass,
        // then 90, 80 and so on until the output fits.
        int options = 100;
        // 循环判断如果压缩后图片是否大于100kb,大于继续压缩，通过控制options这个变量来调整大小，
        //控制options变量大小来达到控制图片大小，这里如果想不改变图片分辨率的情况下怎么调整都可以，只是转成jpeg格式图片的时候可能看起来会有些模糊
        while (baos.toByteArray().length / 1024 > maxKb)
        {

            baos.reset();//重置baos即清空baos
            img.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        //压缩之后的bitmap
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()),
                null, null);
    }
    /**
     * 从Map集合中移除最后一个item
     * @param map
     * @return
     */
    public static Map<Integer, String> removeLastItem(Map<Integer, String> map) {
        try {
            // A null or empty map returns null rather than an empty map.
            if (map == null || map.size() == 0) return null;
            // This removes key size-1, which is the last item only while keys are 0..n-1 as
            // appendItem keeps them. An absent key removes nothing.
            map.remove(map.size() - 1);
        } catch (Exception ex) {

        }
        return map;
    }

    /**
     * 检测调试模式是否关闭
     * @param context
     * @return
     */
    public static boolean checkAdbEnabled(Context context) {
        // A missing setting reads as 0. When ADB is on, the warning dialog is shown as a side
        // effect before true is returned.
        int devMode = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0);
        if (devMode > 0) {
            showAdbWarning(context);
            return true;
        }
        return false;
    }

    /**
     * 格式化金额
     * @param cashValue
     * @return
     */
    public static String formatCurrency(String cashValue)
    {
        // The input is a whole count of hundredths with an optional leading minus. Null throws
        // NullPointerException, other text throws RuntimeException, and more than 19 digits makes
        // Long.valueOf throw.
        if (!cashValue.matches("\\-?[0-9]+"))
        {
            throw new RuntimeException("金额格式错误|" + cashValue);
        }

        Long aLong = Long.valueOf(cashValue);
        BigDecimal decimal = BigDecimal.valueOf(aLong);
        BigDecimal divisorDecimal = new BigDecimal(100);
        // Division by 100 always terminates, so divide without a MathContext cannot throw. "12345"
        // gives "123.45", "-5" gives "-0.05", and "100" gives "1".
        return decimal.divide(divisorDecimal).toString();
    }

    /**
     * 动态绑定品牌及车型文本
     * @param map
     * @param mContext
     * @param textView
     * @return
     */
    public static String bindBrandVersionText(Map<Integer, String> map, Context mContext, EllipSizeTextView textView) {

        // The values at keys 0..size-1 are joined with ">". The entry at index 1 is split at "=="
        // or else "=" into caption and version, and both are appended with no separator. Example:
        // {0:"A",1:"B==V1",2:"C"} gives "A>BV1>C" with start 3 and end 5. A missing key yields
        // "null" text, or NullPointerException at index 1.
        StringBuilder builder = new StringBuilder();
        boolean isAddTest = true;
        String temp = "";
        int start = 0;
        int end = 0;
        if (map == null || map.size() == 0) {
            if (textView != null) {
                textView.setText("");
            }
            return "";
        }

        for (int i = 0; i < map.size(); i++) {
            // The last entry gets no trailing ">".
            if (i == map.size() - 1) {

                if (i == 1) {
                    String str = map.get(i);
                    if (str.contains("==")) {
                        // With limit -1, split keeps empty trailing parts, so index 1 exists
                        // whenever "==" is present.
                        String caption =  str.split("==", -1)[0];
                        String version = str.split("==", -1)[1];
                        temp = version;
                        if (version != null && !version.equals("") && !version.equals("null")) {
                            // The offsets point at the version inside the final string, because
                            // the builder only grows after this point.
                            start = builder.toString().length() + caption.length();
                            end = builder.toString().length() + caption.length() + version.length();
                            builder.append(caption + version );
                        }
                        else {
                            builder.append(caption);
                        }
                        // The "==" form leads to the color and size highlight below. isAddTest
                        // also stays true when there is no index 1, in which case temp stays "".
                        isAddTest = true;

                    }
                    else {
                        String caption =  str.split("=", -1)[0];
                        // Without any "=", version is "", and only the caption is appended.
                        String version = str.split("=", -1).length > 1 ? str.split("=", -1)[1] : "";
                        temp = version;
                        if (version != null && !version.equals("") && !version.equals("null")) {
                            start = builder.toString().length() + caption.length();
                            end = builder.toString().length() + caption.length() + version.length();
                            builder.append(caption + version );
                        }
                        else {
                            builder.append(caption);
                        }
                        // The single "=" form uses the style span over start..end instead of the
                        // pattern highlight.
                        isAddTest = false;

                    }
                }
                else {
                    builder.append(map.get(i));
                }
            } else  {

                if (i == 1) {
                    String str = map.get(i);
                    if (str.contains("==")) {
                        String caption =  str.split("==", -1)[0];
                        String version = str.split("==", -1)[1];
                        temp = version;
                        if (version != null && !version.equals("") && !version.equals("null")) {
                            start = builder.toString().length() + caption.length();
                            end = builder.toString().length() + caption.length() + version.length();
                            builder.append(caption + version + ">");
                        }
                        else {
                            builder.append(caption + ">");
                        }
                        isAddTest = true;

                    }
                    else {
                        String caption =  str.split("=", -1)[0];
                        String version = str.split("=", -1).length > 1 ? str.split("=", -1)[1] : "";
                        temp = version;
                        if (version != null && !version.equals("") && !version.equals("null")) {
                            start = builder.toString().length() + caption.length();
                            end = builder.toString().length() + caption.length() + version.length();
                            builder.append(caption + version + ">");
                        }
                        else {
                            builder.append(caption + ">");
                        }
                        isAddTest = false;
                    }
                }
                else {
                    builder.append(map.get(i) + ">");
                }
            }
        }

        if (textView != null) {

            if (isAddTest) {
                // highlightText colors every match of temp anywhere in the text, not only the span
                // recorded at start..end.
                SpannableString spannableString = highlightText(mContext.getResources().getColor(R.color.brand_list_item_brand_version_text_color), mContext.getResources().getDimensionPixelSize(R.dimen.brand_list_item_brand_version_text_size),
                        builder.toString(), temp);
                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                textView.setText(spannableString);
            }
            else {
                // start and end stay 0 when index 1 had no usable version, and in that case plain
                // text is set.
                if (start != 0 && end != 0) {

                    SpannableString spannableString = new SpannableString(builder.toString());
                    spannableString.setSpan(
                            new TextAppearanceSpan(mContext, R.style.style_version_test),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    textView.setText(spannableString, TextView.BufferType.SPANNABLE);
                }
                else {
                    textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    textView.setText(builder.toString());
                }
            }
        }
        return builder.toString();
    }

    public static int getScreenWidth(Context context) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        return CommonUtils.getDisplayWidth((Activity) context);
    }
    /**
     * 取消键盘显示
     * @param context
     * @param view
     */
    public static void hideKeyboard(Context context, View view) {
        // The keyboard is hidden using the window token of the given view, with no flags.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 判断定位服务是否开启
     *
     * @param resolver
     * @return true 表示开启
     */
    public static boolean isLocationEnabled(ContentResolver resolver) {
        int locationMode = 0;
        String locationProviders;

        // From KitKat on, any location mode other than off counts as enabled, and a missing
        // setting gives false. Earlier versions count any non-empty list of allowed providers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }


    }

    /**
     * 匹配手机号
     */
    public static boolean isMobileNumber(String num) {

        // This matches 11 digits: 13x, 15x except 154, 17 followed by 0, 1, 6, 7 or 8, 14 followed
        // by 5 or 7, or 18x, then 8 more digits. "13812345678" matches and "15412345678" does not.
        // Null throws.
        String rule = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[^2-5|9,\\D])|(14[^0-4|6|8-9,\\D]))\\d{8}$";
        return Pattern.compile(rule).matcher(num).matches();
    }

    /**
     * 获取网络状态
     * @param context
     * @return 0 无网络，1 wifi，2 cmwap，3 其他移动网络
     */
    public static int getNetworkType(Context context) {
        // Returns 0 for none, 1 for wifi, 2 for mobile with cmwap extra info, and 3 for other
        // mobile. The first connected wifi or mobile network in getAllNetworkInfo order decides
        // the result, and any exception gives 0.
        int netType = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return netType;
            }
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            netType = 1;
                            break;
                        } else if (networkInfos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                            String extraInfo = networkInfos[i].getExtraInfo();
                            netType = "cmwap".equalsIgnoreCase(extraInfo) || "cmwap:gsm".equalsIgnoreCase(extraInfo)
                                    ? 2
                                    : 3;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return netType;
    }

    /**
     * 高亮显示文本
     * @param color
     * @param textSize
     * @param text
     * @param keyWord
     * @return
     */
    public static SpannableString highlightText(int color, int textSize, String text, String keyWord) {

        SpannableString spannableString = new SpannableString(text);
        // keyWord is compiled as a regular expression, not literal text, so a "." in it matches
        // any character.
        Pattern pattern = Pattern.compile(keyWord);
        Matcher matcher = pattern.matcher(spannableString);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            // Each match gets both a color span and an absolute pixel-size span.
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 打开位置设置界面
     * @param context
     */
    public static void openLocationSettings(Context context) {
        // The location source settings screen is started with no extra intent flags.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * 获取Activity宽度
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static int getDisplayWidth(Activity context) {
        // From API 13, Display.getSize gives the width in pixels. Older versions use the
        // deprecated Display.getWidth.
        if (CommonUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            WindowManager w = context.getWindowManager();
            Display d = w.getDefaultDisplay();
            Point size = new Point();
            d.getSize(size);
            return size.x;
        }
        return context.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 获取Activity高度
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static int getDisplayHeight(Activity context) {
        // Same version split as getDisplayWidth, but returns the height.
        if (CommonUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            WindowManager w = context.getWindowManager();
            Display d = w.getDefaultDisplay();
            Point size = new Point();
            d.getSize(size);
            return size.y;
        }
        return context.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 获取图片元数据中的角度信息
     * @param path
     * @return
     */
    public static int getExifRotation(String path) {
        // The raw orientation tag is mapped to clockwise degrees for rotateBitmap: 90, 180 or 270.
        // Normal, flipped and transposed tags give 0, and an unreadable file gives 0 because the
        // constructor throws before rotate is set.
        int rotate = 0;
        try {
            // 读取图像的Exif信息
            ExifInterface exif = new ExifInterface(path);
            // 读取图像中旋转方向偏移量
            rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int digree = 0;
            // 根据旋转方向偏移量确定旋转的角度
            switch (rotate) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
            // rotate now holds degrees instead of the raw tag.
            rotate = digree;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * 设置Activity窗口大小
     * @param activity
     * @param context
     * @param widthScale
     * @param heightScale
     */
    public static void setActivityWindowSize(
        Activity activity, Context context, double widthScale, double heightScale
    ) {
        Window dialogWindow   = activity.getWindow();
        // Clearing the decor padding keeps the default window insets from shrinking content inside
        // the computed size.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The size is always computed as if in portrait: width scales the shorter display side and
        // height the longer. A 1920x1080 landscape display with scales 0.8 and 0.6 gives 864x1152.
        if (CommonUtils.getDisplayHeight((Activity) context) >= CommonUtils.getDisplayWidth((Activity) context)) {
            lp.width = (int) (CommonUtils.getDisplayWidth((Activity) context) * widthScale); // 宽度
            lp.height = (int) (CommonUtils.getDisplayHeight((Activity) context) * heightScale); // 高度
        }
        else {
            lp.width = (int) (CommonUtils.getDisplayHeight((Activity) context) * widthScale); // 宽度
            lp.height = (int) (CommonUtils.getDisplayWidth((Activity) context) * heightScale); // 高度
        }
        dialogWindow.setAttributes(lp);
    }

    /**
     * 设置Dialog窗口大小
     * @param dialog
     * @param context
     * @param widthScale
     * @param heightScale
     */
    public static Dialog setDialogWindowSize(
            Dialog dialog, Context context, double widthScale, double heightScale
    ) {
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Same portrait-based sizing as setActivityWindowSize, then the window is centered. The
        // dialog is returned so the call can be chained.
        if (CommonUtils.getDisplayHeight((Activity) context) >= CommonUtils.getDisplayWidth((Activity) context)) {
            lp.width = (int) (CommonUtils.getDisplayWidth((Activity) context) * widthScale); // 宽度
            lp.height = (int) (CommonUtils.getDisplayHeight((Activity) context) * heightScale); // 高度
        }
        else {
            lp.width = (int) (CommonUtils.getDisplayHeight((Activity) context) * widthScale); // 宽度
            lp.height = (int) (CommonUtils.getDisplayWidth((Activity) context) * heightScale); // 高度
        }
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL |
                Gravity.CENTER_HORIZONTAL);
        return dialog;
    }

    public static void hideKeyboardForFocus(Context context) {
        Activity activity = (Activity) context;
        // Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves a keyboard that was shown
        // explicitly by the user.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 打开开发者模式
     * @param context
     */
    private static void openDevelopmentSettings(Context context) {

        // 依次尝试不同的开发者选项入口
        try {
            // Three intents are tried in order, and each failure falls through to the next. If all
            // three fail, nothing happens and the dialog still closes.
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (Exception noAction) {
            try {
                // The second attempt names the settings activity by explicit component.
                ComponentName component = new ComponentName("com.android.settings",
                        "com.android.settings.DevelopmentSettings");
                Intent componentIntent = new Intent();
                componentIntent.setComponent(component);
                componentIntent.setAction("android.intent.action.View");
                context.startActivity(componentIntent);
            } catch (Exception noComponent) {
                try {
                    Intent actionIntent = new Intent("com.android.settings" +
                            ".APPLICATION_DEVELOPMENT_SETTINGS");
                    context.startActivity(actionIntent);
                } catch (Exception ignored) {
                }
            }

        }

    }

    /**
     * 旋转图片
     * @param source
     * @param angle
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        //生成matrix对象
        Matrix matrix = new Matrix();
        //往matrix中添加旋转信息 顺时针旋转
        matrix.postRotate(angle);
        //根据原图的Bitmap返回一个按照matrix旋转后的Bitmap对象
        return Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(),matrix,true);
    }
}
