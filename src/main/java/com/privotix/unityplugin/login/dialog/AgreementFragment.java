/*
 * Supplies the agreement layout to BasePopupFragment. It points the base class's llRealRect at its
 * rect and loads txtContent as a URL in the WebView. It picks rect size type 1, which is 880x560
 * design units.
 */
package com.privotix.unityplugin.login.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privotix.unityplugin.unitylauncher.R;

/**
 * The privacy popup: its content is the policy address, shown in a WebView, with one confirming
 * button.
 */
public class AgreementFragment extends BasePopupFragment {
    public static final String TAG = "AgreementFragment";

    @Override
    public int onGetFragmentLayoutRes(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.moba_popup_agreement;
    }

    @Override
    public void onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // llRealRect must be set here, because BasePopupFragment.onCreateView sizes it right after
        // this hook returns.
        llRealRect = container.findViewById(R.id.llRealRect);
        WebView webView = container.findViewById(R.id.webviewPopup);
        webView.loadUrl(txtContent);
    }

    @Override
    public int onGetRectSizeType() {
        return 1;
    }

    /**
     * Nothing to prepare beyond the fields the base class has already read from the arguments.
     */
    @Override
    public void onFragmentCreate(Bundle savedInstanceState) {
    }
}
