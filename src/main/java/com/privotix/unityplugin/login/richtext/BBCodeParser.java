/*
 * Turns text marked up with square-bracket tags into a SpannableStringBuilder whose markup is
 * removed and whose tagged runs carry bold, italic, underline, clickable-link or text-colour
 * spans. parse runs one pass per tag kind in a fixed order over the same builder. Each pass
 * searches with a regex, attaches a span to the inner text, deletes the tag characters, and then
 * searches again from the start because every deletion shifts the later offsets. A failure stops
 * only the pass that hit it, so tags of that kind stay in the text as written.
 */
package com.privotix.unityplugin.login.richtext;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import com.privotix.unityplugin.Utile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BBCodeParser {
    public static final String TAG = "BBCodeParser";

    public static SpannableStringBuilder parse(String text, final Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        // Tag patterns
        String patternBold = "(?s)\\[b\\](.*?)\\[/b\\]";
        // (?s) lets a tagged run cross line breaks, and the lazy .*? ends each match at the
        // nearest closing tag.
        String patternItalic = "(?s)\\[i\\](.*?)\\[/i\\]";
        String patternUnderlined = "(?s)\\[u\\](.*?)\\[/u\\]";
        // Colour tags take the form [RRGGBB]text[-], with exactly six hex digits and a
        // three-character closer.
        String patternColor = "(?s)\\[([a-fA-F0-9]{6})\\](.*?)\\[-\\]";
        // Group 1 is the link target and group 2 is the visible title.
        String patternHyperlink = "(?s)\\[url=(.*?)\\](.*?)\\[/url\\]";

        // The passes share one builder, so spans set by earlier passes stay on their text as later
        // passes delete tag characters around it.
        parseTag(ssb, patternBold, new StyleSpan(Typeface.BOLD));
        parseTag(ssb, patternItalic, new StyleSpan(Typeface.ITALIC));
        parseUnderlineTag(ssb, patternUnderlined);
        parseUrlTag(ssb, patternHyperlink, context);
        parseColorTag(ssb, patternColor);

        return ssb;
    }

    /**
     * Removes the tag by fixed widths: 3 characters for an opener like [b] and 4 for a closer like
     * [/b]. The pattern must therefore be a single-letter tag pair.
     */
    private static void parseTag(SpannableStringBuilder ssb, String pattern, Object span) {
        try {
            Pattern compiled = Pattern.compile(pattern);
            Matcher matcher = compiled.matcher(ssb);
            while (matcher.find()) {
                // StyleSpans are copied for each match, because setting the same span object again
                // would move it and unstyle the earlier match.
                ssb.setSpan(span instanceof StyleSpan ? new StyleSpan(((StyleSpan) span).getStyle()) : span, matcher.start(1), matcher.end(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The closer is deleted first so that matcher.start(0) still points at the opener;
                // deleting the opener first would shift the closer three characters left.
                ssb.replace(matcher.end(0) - 4, matcher.end(0), "");
                ssb.replace(matcher.start(0), matcher.start(0) + 3, "");
                // The old matcher's offsets are stale after the deletions, so the search restarts
                // on the edited text.
                matcher = compiled.matcher(ssb);
            }

        } catch (Throwable e) {
            if (Utile.isDebug())
                Log.d(TAG, "parseTag, Exception:" + e.toString());
        }
    }

    private static void parseUnderlineTag(SpannableStringBuilder ssb, String pattern) {
        try {
            Pattern compiled = Pattern.compile(pattern);
            Matcher matcher = compiled.matcher(ssb);
            while (matcher.find()) {
                // A new UnderlineSpan per match keeps each underlined run separately spanned.
                ssb.setSpan(new UnderlineSpan(), matcher.start(1), matcher.end(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.replace(matcher.end(0) - 4, matcher.end(0), "");
                ssb.replace(matcher.start(0), matcher.start(0) + 3, "");
                matcher = compiled.matcher(ssb);
            }
        } catch (Throwable e) {
            if (Utile.isDebug())
                Log.d(TAG, "parseUnderlineTag, Exception:" + e.toString());
        }
    }

    private static void parseUrlTag(SpannableStringBuilder ssb, String pattern, final Context context) {
        try {
            Pattern compiled = Pattern.compile(pattern);
            Matcher matcher = compiled.matcher(ssb);
            while (matcher.find()) {
                // The target is copied out as a String now, because the replace below removes it
                // from the builder.
                final String url = ssb.subSequence(matcher.start(1), matcher.end(1)).toString();
                int startForTheTitle = matcher.start(2);
                int endForTheTitle = matcher.end(2);
                ClickableSpan cs = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // With no Context the link renders but does nothing when tapped.
                        if (context == null) return;
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(intent);
                        } catch (Throwable e) {
                            if (Utile.isDebug())
                                Log.d(TAG, "parseUrlTag, onClick, Exception:" + e.toString());
                        }
                    }
                };
                ssb.setSpan(cs, startForTheTitle, endForTheTitle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The whole match is overwritten with its own title, so "[url=x]Go[/url]" becomes
                // "Go" while the span stays on the title.
                ssb.replace(matcher.start(), matcher.end(), ssb.subSequence(startForTheTitle, endForTheTitle));
                matcher = compiled.matcher(ssb);
            }
        } catch (Throwable e) {
            if (Utile.isDebug())
                Log.d(TAG, "parseUrlTag, Exception:" + e.toString());
        }
    }

    private static void parseColorTag(SpannableStringBuilder ssb, String pattern) {
        try {
            Pattern compiled = Pattern.compile(pattern);
            Matcher matcher = compiled.matcher(ssb);
            while (matcher.find()) {
                // Six hex digits with "#" give an opaque colour, e.g. "#00ff00" is green.
                int rgb = Color.parseColor("#" + matcher.group(1));
                ssb.setSpan(new ForegroundColorSpan(rgb), matcher.start(2), matcher.end(2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For "[00ff00]ok[-]", first "[-]" is removed, then 6 + 2 = 8 characters for
                // "[00ff00]", which leaves "ok".
                ssb.replace(matcher.end(0) - 3, matcher.end(0), "");
                ssb.replace(matcher.start(0), matcher.start(0) + matcher.group(1).length() + 2, "");
                matcher = compiled.matcher(ssb);
            }
        } catch (Throwable e) {
            if (Utile.isDebug())
                Log.d(TAG, "parseColorTag, Exception:" + e.toString());
        }
    }
}
