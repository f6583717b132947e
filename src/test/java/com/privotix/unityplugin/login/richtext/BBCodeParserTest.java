/*
 * Parses one string that uses every supported BBCode tag and checks that the tags are stripped and
 * each leaves one span of the matching type starting at its text. The link span's click opens its
 * URL through the activity passed to the parser, read back from Robolectric's started-activity
 * record.
 */
package com.privotix.unityplugin.login.richtext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C3: BBCode to spans. */
@RunWith(RobolectricTestRunner.class)
public class BBCodeParserTest {

    @Test
    public void eachTagBecomesItsSpan() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SpannableStringBuilder s = BBCodeParser.parse("[b]B[/b] [i]I[/i] [u]U[/u] [url=https://example.com/faq]FAQ[/url] [00ff00]G[-]", activity);
        assertEquals("B I U FAQ G", s.toString());
        assertEquals(Typeface.BOLD, span(s, 0, StyleSpan.class).getStyle());
        assertEquals(Typeface.ITALIC, span(s, 2, StyleSpan.class).getStyle());
        span(s, 4, UnderlineSpan.class);
        // The [00ff00] tag becomes Color.GREEN.
        assertEquals(Color.GREEN, span(s, 10, ForegroundColorSpan.class).getForegroundColor());
        // The click is given a null view and still starts the VIEW intent, through the activity
        // passed to parse.
        span(s, 6, ClickableSpan.class).onClick(null);
        assertEquals("https://example.com/faq", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The one span of this type that covers exactly the character at index. */
    private static <T> T span(SpannableStringBuilder s, int index, Class<T> type) {
        // getSpans returns every span overlapping the range, so the start check below pins the one
        // span to this character.
        T[] spans = s.getSpans(index, index + 1, type);
        assertEquals(1, spans.length);
        assertEquals(index, s.getSpanStart(spans[0]));
        return spans[0];
    }
}
