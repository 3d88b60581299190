/*
 * Runs one message through expressionHandler with a known face code and an unknown bracketed code,
 * then checks where the only image span lies.
 */
package com.selrelio.emoji.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;

import com.selrelio.ui.view.VerticalImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A known face code in a message becomes an image span; an unknown bracketed code stays text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmojiTransformationUtilTest {

    @Test
    public void knownFaceCodeBecomesSpanAndUnknownStaysText() {
        Context context = RuntimeEnvironment.getApplication();
        Spanned text = (Spanned) EmojiTransformationUtil.expressionHandler(context, "hi [微笑] [ABC]", true);

        VerticalImageSpan[] spans = text.getSpans(0, text.length(), VerticalImageSpan.class);
        assertEquals(1, spans.length);
        // "hi " is three chars, so the span starts at 3. "[微笑]" is four UTF-16 chars, so it ends
        // at 7, and "[ABC]" gets no span.
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(7, text.getSpanEnd(spans[0]));
    }
}
