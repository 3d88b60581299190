/*
 * Builds styled text for a TextView. setText stores the plain string and a fresh
 * SpannableStringBuilder, highlight calls add color, size and click spans over matched ranges, and
 * applyToView puts the result on the view. setText must come before any highlight call, because
 * text and spannable start null; calling setText again discards every span added so far. Every
 * method except applyToView returns the builder for chaining.
 */
package app.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightBuilder {

	private String text;

	private SpannableStringBuilder spannable;

	private Context context;

	private HighlightBuilder(Context context) {
		this.context = context;
	}

	public static HighlightBuilder create(Context context) {
		return new HighlightBuilder(context);
	}

	/**
	 * LinkMovementMethod is set so that a ClickableSpan added by highlight reacts to taps; without
	 * it the spans render but do nothing.
	 */
	public void applyToView(TextView tvTitle) {
		tvTitle.setText(spannable);
		tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Shorthand for highlight with seek 0, so only the first literal occurrence is styled.
	 */
	public HighlightBuilder highlightFirst(@NonNull String matchKey, @DimenRes int size, @ColorRes int color, ClickableSpan clickableSpan) {
		highlight(matchKey, size, color, clickableSpan, 0);
		return this;
	}

	/**
	 * seek：0 首次出现，1 最后一次出现，其它按正则匹配全部
	 */
	public HighlightBuilder highlight(@NonNull String matchKey, @DimenRes int size, @ColorRes int color, ClickableSpan clickableSpan, int seek) {
		// Matches are located in text but spans go on spannable, which setText builds from the
		// same characters. In seek 0 and 1, matchKey is literal and a miss leaves the text
		// unchanged. color is resolved through ContextCompat; size is passed straight to
		// AbsoluteSizeSpan as a dip value, and 0 skips the size span.
		if (seek == 0) {
			int index = text.indexOf(matchKey);
			if (index != -1) {
				ForegroundColorSpan colorSpanMatch = new ForegroundColorSpan(ContextCompat.getColor(context, color));
				spannable.setSpan(colorSpanMatch, index, index + matchKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				if (size != 0) {
					AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);
					spannable.setSpan(sizeSpan, index, index + matchKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				if (clickableSpan != null) {
					spannable.setSpan(clickableSpan, index, index + matchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else if (seek == 1) {
			int index = text.lastIndexOf(matchKey);
			if (index != -1) {
				ForegroundColorSpan colorSpanMatch = new ForegroundColorSpan(ContextCompat.getColor(context, color));
				spannable.setSpan(colorSpanMatch, index, index + matchKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				if (size != 0) {
					AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);
					spannable.setSpan(sizeSpan, index, index + matchKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				if (clickableSpan != null) {
					spannable.setSpan(clickableSpan, index, index + matchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else {
			// Any other seek compiles matchKey as a regex, so characters such as "." or "(" act as
			// pattern syntax. Each match gets spans over its own start and length: pattern "\d+"
			// on "a12b3" styles 1..3 and 4..5.
			Pattern pattern = Pattern.compile(matchKey);
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				String key = matcher.group(0);
				int index = matcher.start();
				ForegroundColorSpan colorSpanMatch = new ForegroundColorSpan(ContextCompat.getColor(context, color));

				if (size != 0) {
					AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);
					spannable.setSpan(sizeSpan, index, index + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				spannable.setSpan(colorSpanMatch, index, index + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				if (clickableSpan != null) {
					spannable.setSpan(clickableSpan, index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return this;
	}

	public HighlightBuilder setText(String text) {
		this.text = text;
		spannable = new SpannableStringBuilder(text);
		return this;
	}
}
