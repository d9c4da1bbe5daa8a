/*
 * Shows a path of strings joined by ">", styles one embedded value inside it, and shortens text
 * that overflows the first line by cutting out its middle. setLeaderString builds the text and its
 * spans, and highlight styles every literal match of a value. onDraw replaces overlong text just
 * before drawing. The measure, setText and setGravity overrides catch
 * ArrayIndexOutOfBoundsException from the base class and retry with a plain String, which drops
 * all spans.
 */
package com.jallalor.mds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jallalor.mds.hjgc60.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EllipSizeTextView extends AppCompatTextView {

    private Context context;

    public EllipSizeTextView(Context context) {
        this(context, null);
    }

    public EllipSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Quoting the target makes characters such as "." or "+" match literally. Each occurrence gets
     * its own color span and pixel-size span, so the value is styled wherever it appears, not only
     * where it was appended.
     */
    private SpannableString highlight(int color, int fontSize, String text, String target) {
        SpannableString spannableString = new SpannableString(text);
        Pattern pattern = Pattern.compile(Pattern.quote(target));
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(fontSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence oldTitle = getText();
        Layout layout = getLayout();
        // getLineVisibleEnd(0) is the number of characters shown on the first line, so only the
        // first line decides whether shortening happens.
        int maxVisibleCount = layout.getLineVisibleEnd(0);
        if (oldTitle.length() > maxVisibleCount && maxVisibleCount >= 4) {
            // Keeps checkWifiCount-2 characters from each end plus "...". With maxVisibleCount 10,
            // half is 5, so the first 3 and last 3 characters remain and the new text is 9 long.
            // The minimum of 4 keeps checkWifiCount-2 from going negative.
            int checkWifiCount = maxVisibleCount / 2;
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            CharSequence prefix = oldTitle.subSequence(0, checkWifiCount - 2);
            CharSequence suffix = oldTitle.subSequence(oldTitle.length() - checkWifiCount + 2, oldTitle.length());
            spannableString.append(prefix).append("...").append(suffix);
            // setText replaces the stored text, so the cut lasts, and the removed middle can no
            // longer be read back through getText().
            setText(spannableString);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            CharSequence t = getText();
            setText(t.toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Falls back to the plain-text content, which passes through this override again
            // without spans.
            setText(text.toString());
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            CharSequence t = getText();
            setText(t.toString());
            super.setGravity(gravity);
        }
    }

    /**
     * Expects keys 0 to size-1. A ">" follows every entry but the last, and only the entry at key
     * 1 is parsed as a title joined to a value by "==" or "=". Example: {0:"A", 1:"B=12", 2:"C"}
     * builds "A>B12>C" with start 3 and end 5, so only "12" is styled.
     */
    public void setLeaderString(Map<Integer, String> leaderVersionMap) {
        StringBuilder leaderStringBld = new StringBuilder();

        // A null or empty map clears the text and leaves ellipsize unchanged.
        if (leaderVersionMap == null || leaderVersionMap.size() == 0) {
            setText("");
            return;
        }

        // start and end mark the half-open range of the appended value in the final text; they
        // stay 0 when no value is appended.
        int start = 0;
        String vehicleSn = "";
        int end = 0;
        // "==" entries highlight every match of the value, "=" entries only the appended value
        boolean highlightAll = true;

        for (int i = 0; i < leaderVersionMap.size(); ++i) {
            String mode;
            // The last entry gets no trailing ">". When it is also key 1, as in a two-entry map,
            // its value is parsed the same way as below.
            if (i == leaderVersionMap.size() - 1) {
                if (i != 1) {
                    leaderStringBld.append(leaderVersionMap.get(i));
                    continue;
                }
                mode = leaderVersionMap.get(i);
                if (mode.contains("==")) {
                    // The -1 limit keeps a trailing empty field, so "Title==" still yields a
                    // tmp[1], which is empty and falls back to the title alone.
                    String[] tmp = mode.split("==", -1);
                    String title = tmp[0];
                    vehicleSn = tmp[1];
                    if (vehicleSn == null || vehicleSn.equals("") || vehicleSn.equals("null")) {
                        leaderStringBld.append(title);
                    } else {
                        start = leaderStringBld.toString().length() + title.length();
                        end = leaderStringBld.toString().length() + title.length() + vehicleSn.length();
                        leaderStringBld.append(title + vehicleSn);
                    }
                    highlightAll = true;
                } else {
                    String[] tmp = mode.split("=", -1);
                    String title = tmp[0];
                    vehicleSn = tmp[1];
                    if (vehicleSn == null || vehicleSn.equals("") || vehicleSn.equals("null")) {
                        leaderStringBld.append(title);
                    } else {
                        start = leaderStringBld.toString().length() + title.length();
                        end = leaderStringBld.toString().length() + title.length() + vehicleSn.length();
                        leaderStringBld.append(title + vehicleSn);
                    }
                    highlightAll = false;
                }
                continue;
            }
            if (i != 1) {
                leaderStringBld.append(leaderVersionMap.get(i) + ">");
                continue;
            }
            mode = leaderVersionMap.get(i);
            // "==" is tested before "=" because any string containing "==" also contains "=".
            if (mode.contains("==")) {
                String[] tmp = mode.split("==", -1);
                String title = tmp[0];
                vehicleSn = tmp[1];
                if (vehicleSn == null || vehicleSn.equals("") || vehicleSn.equals("null")) {
                    leaderStringBld.append(title + ">");
                } else {
                    start = leaderStringBld.toString().length() + title.length();
                    end = leaderStringBld.toString().length() + title.length() + vehicleSn.length();

                    leaderStringBld.append(title + vehicleSn + ">");
                }
                highlightAll = true;
            } else {
                String[] tmp = mode.split("=", -1);
                String title = tmp[0];
                vehicleSn = tmp[1];
                if (vehicleSn == null || vehicleSn.equals("") || vehicleSn.equals("null")) {
                    leaderStringBld.append(title + ">");
                } else {
                    start = leaderStringBld.toString().length() + title.length();
                    end = leaderStringBld.toString().length() + title.length() + vehicleSn.length();

                    leaderStringBld.append(title + vehicleSn + ">");
                }
                highlightAll = false;
            }
        }

        SpannableString spannableString = null;
        // The key-1 entry decides this. With "==", every occurrence of the value in the whole text
        // gets the brand version color and size; otherwise only the recorded range gets the
        // style_version_test appearance.
        if (highlightAll) {
            int colorChild = context.getResources().getColor(R.color.brand_list_item_brand_version_text_color);
            int sizeChild = context.getResources().getDimensionPixelSize(R.dimen.brand_list_item_brand_version_text_size);
            spannableString = highlight(colorChild, sizeChild, leaderStringBld.toString(), vehicleSn);
            setEllipsize(TextUtils.TruncateAt.MIDDLE);
            setText(spannableString);
        } else if (start != 0 && end != 0) {
            spannableString = new SpannableString(leaderStringBld.toString());
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, R.style.style_version_test);
            spannableString.setSpan(textAppearanceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setEllipsize(TextUtils.TruncateAt.MIDDLE);
            setText(spannableString, BufferType.SPANNABLE);
        } else {
            // Middle truncation is set in every branch, so when the text overflows, both of its
            // ends stay visible.
            setEllipsize(TextUtils.TruncateAt.MIDDLE);
            setText(leaderStringBld.toString());
        }

    }
}
