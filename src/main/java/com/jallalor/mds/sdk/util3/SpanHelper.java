/*
 * Builds a SpannableString in which each match of a regex becomes a clickable span, colored and
 * optionally underlined, and every span calls the same ClickCallback.
 */
package com.jallalor.mds.sdk.util3;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanHelper {
    public static SpannableString applyClickableSpans(String text, String regex, boolean underlined, int color, final ClickCallback callback) {
        SpannableString spannableString = new SpannableString(text);
        // Empty text returns the string with no spans, and the regex is never compiled.
        if (!TextUtils.isEmpty(text)) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(text);
            // Each find resumes after the previous match, so spans never overlap; "ab" on "abab"
            // gives spans 0–2 and 2–4.
            while (matcher.find()) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // A null callback leaves the styling in place but makes clicks do nothing.
                        if (callback != null) {
                            callback.onClicked();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Set after the default link state is applied, so these values replace its
                        // underline and color.
                        ds.setUnderlineText(underlined);
                        ds.setColor(color);
                    }
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    public interface ClickCallback {
        void onClicked();
    }
}
