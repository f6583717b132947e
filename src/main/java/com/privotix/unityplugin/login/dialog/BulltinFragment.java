/*
 * Renders announcement popups in two forms chosen by popup_type. For ANNOUNCEMENT_FORCE it
 * inflates the force layout and puts the whole content, parsed as BBCode, into a single text view
 * whose links respond to taps. For any other type it parses the content into AnnouncementData and
 * appends a title row and a body text view per entry to the linear_layout container. popup_type,
 * txtContent and llRealRect come from BasePopupFragment, and both the layout choice and the view
 * filling branch on the same popup_type test.
 */
package com.privotix.unityplugin.login.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privotix.unityplugin.Utile;
import com.privotix.unityplugin.login.data.AnnouncementData;
import com.privotix.unityplugin.login.richtext.BBCodeParser;
import com.privotix.unityplugin.unitylauncher.R;

import java.util.List;

public class BulltinFragment extends BasePopupFragment {
    public static final String TAG = "BulltinFragment";

    @Override
    public int onGetRectSizeType() {
        if (popup_type == PopupCreator.popup_type_def.ANNOUNCEMENT_FORCE.ordinal()) {
            return 0;
        } 
        return 2;
    }

    @Override
    public int onGetFragmentLayoutRes(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (popup_type == PopupCreator.popup_type_def.ANNOUNCEMENT_FORCE.ordinal()) {
            return R.layout.moba_login_builltin_force;
        }   
        return R.layout.moba_login_builltin;
    }

    @Override
    public void onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        llRealRect = container.findViewById(R.id.llRealRect);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (popup_type == PopupCreator.popup_type_def.ANNOUNCEMENT_FORCE.ordinal()) {
            // LinkMovementMethod is set after the text so links in the parsed spans respond to
            // taps; the null check lets a force layout without tvContent still open.
            SpannableStringBuilder spanned = BBCodeParser.parse(txtContent, activity);
            TextView v = container.findViewById(R.id.tvContent);
            if (v != null) {
                v.setText(spanned);
                v.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            try {
                // Any failure while parsing or building rows, including one thrown from
                // addAnnouncementsToLayout, lands in the catch below and is logged only in debug
                // builds, so the popup still opens with whatever rows were added before the
                // failure.
                AnnouncementData announcement = AnnouncementData.parseFromString(txtContent);
                LinearLayout linearLayout = container.findViewById(R.id.linear_layout);
                addAnnouncementsToLayout(announcement, linearLayout);
            } catch (Exception e) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "onFragmentCreateView, AnnouncementData, Exception:" + e.toString());
                }
            }
        }
    }

    /**
     * Each index i yields an inflated title row followed by a body view built in code, so the
     * container alternates title, body, title, body. contents is read with the title's index, so
     * it needs at least as many entries as titles; a shorter list throws out of this method into
     * the caller's catch.
     */
    private void addAnnouncementsToLayout(AnnouncementData data, LinearLayout layout) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        List<String> titles = data.getTitles();
        List<String> contents = data.getContents();

        for (int i = 0; i < titles.size(); i++) {
            // Inflating with attachToRoot false gives the row the container's layout params
            // without adding it yet; it is added below, after its body view is built.
            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.moba_login_bulltin_title, layout, false);
            TextView titleView = frameLayout.findViewById(R.id.bulltin_content_title_text);  
            titleView.setText(BBCodeParser.parse(titles.get(i), activity));
            titleView.setMovementMethod(LinkMovementMethod.getInstance());

            TextView contentView = new TextView(activity);  
            contentView.setText(BBCodeParser.parse(contents.get(i), activity));
            // getDimension returns pixels, and dividing by scaledDensity turns them back into sp,
            // which COMPLEX_UNIT_SP scales up again. The final size therefore equals the
            // dimension, e.g. 28px / 2.0 = 14sp, shown as 28px.
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.moba_common_bulltin_content_size) / getResources().getDisplayMetrics().scaledDensity);
            contentView.setTextColor(Color.WHITE);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setPadding(dpToPx(12.0f), dpToPx(4.0f), dpToPx(12.0f), dpToPx(6.0f));
            // No extra spacing is added; each line's height is multiplied by 1.1.
            contentView.setLineSpacing(0, 1.1f);  

            layout.addView(frameLayout);
            layout.addView(contentView);
        }
    }

    /**
     * Converts dp to whole pixels using the screen density, rounding to the nearest pixel: at
     * density 2.75, 12dp is 33px and 6dp is 16.5, which rounds to 17px.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    public void onFragmentCreate(Bundle savedInstanceState) {
    }  
}
