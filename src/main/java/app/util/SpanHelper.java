/*
 * Makes URLs in a chat message tappable: each match of the LinkUtils URL pattern gets a
 * ClickableSpan that opens the link through the given ChatActivity.
 */
package app.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.example.mvp.view.activity.impl.ChatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import log.Logger2;

public class SpanHelper {

    static {
        String reg = "\\[{1}[A-Z" + (char) 0X4E00 + "-" + (char) 0X9FA5 + "\0-9,u]{1,5}\\]{1}";
        Pattern pattern = Pattern.compile(reg);
        init();
    }

    private static void init() {
    }

    /**
     * Each span covers exactly the matched text, from matcher.start() for url.length() characters;
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link. Text with no match
     * comes back with no spans.
     */
    public static SpannableString addClickableSpans(final ChatActivity chatActivity, CharSequence text) {
        Pattern pattern = LinkUtils.getUrlPattern();

        Matcher matcher = pattern.matcher(text);

        SpannableString spannableString = new SpannableString(text);

        while (matcher.find()) {
            final String url = matcher.group(0);
            int start = matcher.start();
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Logger2.debug("click", "url=" + url);
                    chatActivity.openWebUrl(url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the color is set; super is not called, so the default link underline is
                    // not applied.
                    ds.setColor(Color.parseColor("#495F8D"));
                }
            };
            spannableString.setSpan(clickSpan, start, start + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}
