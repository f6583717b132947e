/*
 * Draws the system-tip popups (network offline or unavailable, disk full, generic dialog) and
 * handles an optional network-help link. The layout depends only on the button type, and the
 * content is always BBCode parsed into tvContent. The link text and arrow appear only for a
 * NETWORK_NOT_AVAILABLE popup with cancel and confirm buttons and extra data. Tapping either one
 * goes through onClick to showNetworkProblemUrl, which may report to native code before opening
 * extraUrl in a browser. Every click, handled here or not, is then passed on to BasePopupFragment.
 */
package com.privotix.unityplugin.login.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privotix.unityplugin.NativeLogin;
import com.privotix.unityplugin.Utile;
import com.privotix.unityplugin.login.ScreenUtil;
import com.privotix.unityplugin.login.richtext.BBCodeParser;
import com.privotix.unityplugin.unitylauncher.R;

public class SystemTipFragment extends BasePopupFragment {
    public static final String TAG = "SystemTipFragment";

    @Override
    public int onGetFragmentLayoutRes(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only CANCEL_CONFIRM gets the two-button optional layout; NONE, CONFIRM and any other
        // value fall back to the single layout.
        if (popup_button_type == PopupCreator.popup_buttontype_def.CANCEL_CONFIRM.ordinal()) {
            return R.layout.moba_popup_systemtip_optional;
        } 
        return R.layout.moba_popup_systemtip;
    }

    @Override
    public void onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	llRealRect = container.findViewById(R.id.llRealRect);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SpannableStringBuilder spanned = BBCodeParser.parse(txtContent, activity);
    	TextView v = container.findViewById(R.id.tvContent);
    	v.setText(spanned);
    	v.setMovementMethod(LinkMovementMethod.getInstance());

    	// Both views are looked up and checked for null because the chosen layout decides whether
    	// they exist; when either is missing, their visibility is left untouched.
    	TextView linktxt = container.findViewById(R.id.tvNetworkProblem);
    	ImageView arrowimg = container.findViewById(R.id.imgNetworkProblem);
    	if (linktxt != null && arrowimg != null) {
	    	// All four conditions must hold. A non-empty extraData alone is not enough, since
	    	// extraDataMap can still be null, and any other popup type or button type hides both
	    	// views.
	    	if (popup_type == PopupCreator.popup_type_def.NETWORK_NOT_AVAILABLE.ordinal() && 
	    		popup_button_type == PopupCreator.popup_buttontype_def.CANCEL_CONFIRM.ordinal() && 
	    		!TextUtils.isEmpty(extraData) && 
	    		extraDataMap != null) {

	    		linktxt.setVisibility(View.VISIBLE);
	    		arrowimg.setVisibility(View.VISIBLE);
		    	// extraNetcheck supplies the link text; a missing key gives null, which setText
		    	// shows as empty text.
		    	linktxt.setText(extraDataMap.get("extraNetcheck"));
		    	// The arrow is square: one value ScreenUtil derives from 24 is used for both width
		    	// and height.
		    	int ArrowSize = ScreenUtil.getVerticalSize(24);
		    	ScreenUtil.setViewSize(arrowimg, ArrowSize, ArrowSize);
		    	linktxt.setOnClickListener(this);
		    	arrowimg.setOnClickListener(this);
	    	} else {
	    		linktxt.setVisibility(View.GONE);
	    		arrowimg.setVisibility(View.GONE);    

	    	}
    	}
    }

    @Override
    public int onGetRectSizeType() {
        // Always 0, the same value BulltinFragment returns for a forced announcement.
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvNetworkProblem) {
            showNetworkProblemUrl();
        } else if (id == R.id.imgNetworkProblem) {
            showNetworkProblemUrl();
        } 
        super.onClick(v);
    }

    private void showNetworkProblemUrl() {
        if (extraDataMap == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String url = extraDataMap.get("extraUrl");
        if (Utile.isDebug()) {
            Log.d(TAG, "showNetworkProblemUrl, " + url);     

        }
        if (TextUtils.isEmpty(url)) {
            return;

        }
        // Reporting is opt-in through extraReport equal to exactly "1", and it happens before the
        // browser check, so it fires even when no app can open the URL. Throwable is caught so
        // that an Error such as UnsatisfiedLinkError from the native call does not stop the URL
        // from opening.
        if ("1".equals(extraDataMap.get("extraReport"))) {
            try {
                NativeLogin.nativeOnNetworkProblemUrlOpen();

            } catch (Throwable e) {
                if (Utile.isDebug()) {
                    Log.e(TAG, "showNetworkProblemUrl, report, Exception:" + e.toString());
                }
            }
        }
        try {    
            // The DEFAULT and BROWSABLE categories restrict matches to handlers that accept
            // browser links. resolveActivity is checked first, so a device without such a handler
            // logs instead of throwing ActivityNotFoundException; the outer catch covers any other
            // failure in building or starting the intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {  
                activity.startActivity(intent);
            } else {
                if (Utile.isDebug()) {
                    Log.d(TAG, "showNetworkProblemUrl, can not open " + url); 
                }
            }    
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Log.e(TAG, "showNetworkProblemUrl, Exception:" + e.toString());  
            }
        }
    }

    @Override
    public void onFragmentCreate(Bundle savedInstanceState) {
    }  
}
