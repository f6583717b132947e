/*
 * Full-screen loading and login fragment placed over the activity's content view. It shows account
 * and version text, a pulsing network-state line, download progress with sizes and speed, a
 * tappable privacy notice, a customer-service button and a background image cropped from a file.
 * Outside code adds it with showLoading, then calls the show methods and onLoading whenever
 * LogicDataProvider data changes. Each of those reads the provider but returns without effect
 * unless uiVisiable is set, which holds only between onResume and onPause, and onResume repaints
 * everything through reloadData. onFinish fades the view out and removes the fragment, or, while
 * it is not resumed, sets _dismiss so that the next onResume removes it.
 */
package com.privotix.unityplugin.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privotix.unityplugin.AndroidUtile;
import com.privotix.unityplugin.DeviceEnvironment;
import com.privotix.unityplugin.IMobaFragment;
import com.privotix.unityplugin.NativeLogin;
import com.privotix.unityplugin.Utile;
import com.privotix.unityplugin.login.dialog.PopupCreator;
import com.privotix.unityplugin.report.client_loginv2_data;
import com.privotix.unityplugin.unitylauncher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Implements View.OnClickListener for the license icon and customer-service button, and
 * IMobaFragment so outside code can ask whether the screen is shown and request its removal.
 */
public class LoginUI extends Fragment implements View.OnClickListener, IMobaFragment {
    private final static String TAG = "LoginUI";
    /**
     * Host activity captured in onCreate; onFinish, initBackground, performPrivacyclick and
     * onResume use it, so they need onCreate to have run first.
     */
    private Activity activity;
    /**
     * Inner frame found inside containerView; onLayoutChange sizes it to the screen and returns
     * early while it is still null, that is, before onCreateView.
     */
    private FrameLayout loginUI;
    private FrameLayout contentView;//activity.findViewById(android.R.id.content)
    /**
     * Root view returned by onCreateView; onFinish fades this view and onPause cancels that fade.
     */
    private LinearLayout containerView;//moba_login_container

    private TextView tvAccountInfo;
    private TextView tvConnectState;//连接状态
    private TextView tvLicense;//隐私协议

    private TextView tvProgress;//进度百分比
    private TextView tvSpeed;//参数1: 已经下载资源 参数2: 总共需要下载资源 参数3: 下载速度
    private ProgressBar pbLoading;
    private ImageView customerServiceBtn;

    private ImageView imgLicense;
    private ImageView imgBG;
    private ImageView imgProgressSideLeft;
    private ImageView imgProgressSideRight;
    private LinearLayout llLicense;
    private View llLoadingBottom;
    private View viewMasking;
    /**
     * Screen width and height last recorded by onConfigurationChanged; both start at 0 and only
     * that method reads or writes them.
     */
    private int sw, sh;
    /**
     * Formats sizes with at most two decimals and no trailing zeros, so 1.5 prints as "1.5" and
     * 2.0 as "2".
     */
    private static DecimalFormat DEC_FORMAT = new DecimalFormat("#.##");
    /**
     * True only from onResume, when it is not dismissing, until onPause; every show method,
     * onLoading and onFinish check it before touching views.
     */
    private boolean uiVisiable = false;
    private boolean isNetConnAnimating = false;
    /**
     * Background decoded by initBackground; it is recycled before each new decode and in
     * onDestroy.
     */
    private Bitmap bgBitmap = null;
    /**
     * Pending-removal flag: once set, the next onResume removes the fragment instead of showing
     * it. setDismiss sets it, and so do onFinish while paused and the fade-out listeners.
     */
    private boolean _dismiss = false;

    /**
     * Adds this instance to the activity content view under the tag "LoginUI", unless a fragment
     * with that tag is already attached. commit only schedules the transaction, so onCreate,
     * onCreateView and onResume run later, and until onResume sets uiVisiable the show methods do
     * nothing.
     */
    public void showLoading(final Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        Fragment f = fm.findFragmentByTag("LoginUI");
        if (f != null) {
            if (Utile.isDebug()) {
                Log.d(TAG, "showLoading, LoginUI is visible");
            }
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(android.R.id.content, this, "LoginUI");//将一个fragment添加到activity中的一个容器组件。
        transaction.commit();
    }

    /**
     * Turns positional specifiers into plain ones by deleting "1$", "2$" and "3$", so "%1$s of
     * %2$s" becomes "%s of %s". String.format then fills values in call order. Any other
     * occurrence of those pairs in the text is deleted as well.
     */
    private String removePlaceHolderFrom(String str) {
        str = str.replace("1$", "");
        str = str.replace("2$", "");
        str = str.replace("3$", "");
        return str;
    }

    //显示账号信息
    public void showAccountInfo() {
        if (!uiVisiable) {
            if (Utile.isDebug()) {
                Log.d(TAG, "showAccountInfo, UI invisiable");
            }
            return;
        }
        try {
            LogicDataProvider provider = LogicDataProvider.getProvider();
            String content = provider.getAccount_fulltxt();
            String version = provider.getAccount_version();
            String roleId = provider.getAccount_roleid();
            boolean showHighLight = provider.isAccount_version_update();

            // While a version update is flagged, the connect-state line is cleared and hidden
            // here, and showNetConnectState keeps it hidden.
            if (showHighLight) {
                tvConnectState.setText("");
                tvConnectState.setVisibility(View.INVISIBLE);
            }

            // An empty template blanks the line; the connect-state change above has already been
            // applied.
            if (TextUtils.isEmpty(content)) {
                tvAccountInfo.setText("");
                return;
            }
            String txt = removePlaceHolderFrom(content);

            // Example: template "Ver %1$s  ID %2$s" becomes "Ver %s  ID %s", and with version
            // "1.2.3" and role "42" it gives "Ver 1.2.3  ID 42". A template with a third specifier
            // has no argument for it and throws, which the catch below only logs.
            txt = String.format(txt, version, roleId);
            if (!showHighLight) {
                tvAccountInfo.setText(txt);
                return;
            } else {
                // With no version string there is nothing to locate, so the plain text is shown.
                if (TextUtils.isEmpty(version)) {
                    tvAccountInfo.setText(txt);
                    return;
                }

                SpannableString spannableStr = new SpannableString(txt);
                // The highlight also covers the offset characters in front of the version. For
                // example, "Ver 1.2.3" with the version at index 4 gives idx 0 and idxE 4 + 5 = 9,
                // so the whole "Ver 1.2.3" is green. If the version sits closer than 4 characters
                // to the start, idx is clamped to 0 and the highlight still ends with the version.
                int offset = 4;//版本号前置字符长度
                int idx = 0;
                if (!TextUtils.isEmpty(version)) {
                    idx = txt.indexOf(version) - offset;
                    if (idx < 0) {
                        idx = 0;
                    }
                    int idxE = txt.indexOf(version) + version.length();
                    spannableStr.setSpan(new ForegroundColorSpan(Color.GREEN), idx, idxE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvAccountInfo.setText(spannableStr);
                return;
            }


        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "showAccountInfo, Exception: " + ex.toString());
            }
        }
    }

    /**
     * Shows or removes the button according to the provider flag; GONE also frees its layout
     * space. Unlike the other show methods, this one logs nothing when skipped.
     */
    public void showCustomerService() {
        if (!uiVisiable) {
            return;
        }

        LogicDataProvider provider = LogicDataProvider.getProvider();
        boolean isCustomerService = provider.isShowCustomerService();
        if (customerServiceBtn != null) {
            customerServiceBtn.setVisibility(isCustomerService ? View.VISIBLE : View.GONE);
        }
    }

    //显示连接状态
    public void showNetConnectState() {
        if (!uiVisiable) {
            if (Utile.isDebug()) {
                Log.d(TAG, "showNetConnectState, UI invisiable");
            }
            return;
        }

        // While an update is flagged, the line stays hidden and the pulse below is not started, so
        // the first call after the flag clears is the one that starts it.
        boolean showHighLight = LogicDataProvider.getProvider().isAccount_version_update();
        if (showHighLight) {
            tvConnectState.setText("");
            tvConnectState.setVisibility(View.INVISIBLE);
            return;
        }

        int stateValue = LogicDataProvider.getProvider().getNetConnectState();
        // Only state 2 makes the line visible with the provider's text. Any other state clears the
        // text but leaves visibility as it was.
        if (stateValue == 2) {
            String stateContent = LogicDataProvider.getProvider().getNetConnectStateContent();
            String txt = stateContent == null ? "" : stateContent;

            tvConnectState.setVisibility(View.VISIBLE);
            tvConnectState.setText(txt);
        } else {
            tvConnectState.setText("");
        }

        // isNetConnAnimating is set below and cleared only in onDestroy, so the pulse starts at most
        // once per instance. Later calls only update the text.
        if (isNetConnAnimating) {
            return;
        }

        // Both animators drive the alpha of the same view. The listeners reach each other through
        // these final locals, which are created once per instance.
        final ObjectAnimator alphaIn = ObjectAnimator.ofFloat(tvConnectState, "alpha", 0.5F, 1.0F);
        final ObjectAnimator alphaOut = ObjectAnimator.ofFloat(tvConnectState, "alpha", 1.0F, 0.5F);
        alphaIn.setDuration(1000);
        alphaOut.setDuration(1000);
        isNetConnAnimating = true;
        // The two animators restart each other when they end, so the alpha keeps cycling between
        // 0.5 and 1.0 with a two-second period, until onDestroy clears isNetConnAnimating.
        alphaIn.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                if (isNetConnAnimating) {
                    alphaOut.start();
                }
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });

        alphaOut.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                if (isNetConnAnimating) {
                    alphaIn.start();
                }
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
        alphaIn.start();
    }


    /**
     * Picks the largest unit the byte count reaches and divides by 2^30, 2^20 or 2^10. Examples:
     * 1073741824 gives "1GB", 1572864 gives "1.5MB" and 1536 gives "1.5KB". Anything below 2^20,
     * negatives included, is shown in KB, and on failure the empty string is returned.
     */
    private static String getHumanReadableSize(int size) {
        String sizeStr = "";
        try {
            if (size >= 1 << 30) {

                sizeStr += DEC_FORMAT.format(size * 1f / (1 << 30)) + "GB";
            } else if (size >= 1 << 20) {
                sizeStr += DEC_FORMAT.format(size * 1f / (1 << 20)) + "MB";
            } else {
                sizeStr += DEC_FORMAT.format(size * 1f / (1 << 10)) + "KB";
            }
        } catch (Exception ex) {
            Log.d(TAG, "getHumanReadableSize, Exception " + ex.toString());
        }
        return sizeStr;
    }

    //显示Loading进度及相关状态信息
    public void onLoading() {
        if (!uiVisiable) {
            if (Utile.isDebug()) {
                Log.d(TAG, "onLoading");
            }
            return;
        }

        try {
            LogicDataProvider provider = LogicDataProvider.getProvider();

            tvConnectState.setText("");
            tvConnectState.setVisibility(View.INVISIBLE);

            // The provider value goes unchanged to both the bar and the percent label; no clamping
            // happens here.
            int progress = provider.getProgress();
            pbLoading.setProgress(progress);
            tvProgress.setText(progress + "%");

            int downloadSize = provider.getDownload_size();
            int downloadTotalSize = provider.getDownload_total_size();
            int downloadSpeed = provider.getDownload_speed();
            String strSize = getHumanReadableSize(downloadSize);
            String strTotalSize = getHumanReadableSize(downloadTotalSize);
            String strSpeed = getHumanReadableSize(downloadSpeed);
            String txt = provider.getDownload_fulltxt();
            if (TextUtils.isEmpty(txt)) {
                tvSpeed.setText("");
                return;
            }

            txt = removePlaceHolderFrom(txt);
            // Example: template "%1$s/%2$s  %3$s/s" becomes "%s/%s  %s/s". With 1572864, 3145728
            // and 524288 bytes it reads "1.5MB/3MB  512KB/s".
            String strSpeedTxt = String.format(txt, strSize, strTotalSize, strSpeed);
            SpannableStringBuilder spannableStr = new SpannableStringBuilder(strSpeedTxt);

            boolean flag = !TextUtils.isEmpty(strSize);
            int idx = 0;
            // The downloaded size is colored at its first occurrence, and only when that
            // occurrence is not at index 0. In the example above, "1.5MB" starts at 0 and stays
            // uncolored.
            if (flag) {
                idx = strSpeedTxt.indexOf(strSize);
                if (idx > 0) {
                    spannableStr.setSpan(new ForegroundColorSpan(Color.GREEN), idx, idx + strSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The speed is searched from the end. The span ends at the text length, since idx +
            // length - idx is the length, so everything after the speed is green too; in the
            // example that is "512KB/s", from 11 to 18.
            idx = strSpeedTxt.lastIndexOf(strSpeed);
            if (idx > 0) {
                int _idx = idx + strSpeedTxt.length() - idx;
                spannableStr.setSpan(new ForegroundColorSpan(Color.GREEN), idx, _idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tvSpeed.setText(spannableStr);
        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "onLoading, Exception " + ex.toString());
            }
        }
    }

    //隐私协议
    public void showPrivacyAgreement() {
        if (!uiVisiable) {
            if (Utile.isDebug()) {
                Log.d(TAG, "showPrivacyAgreement, ui invisiable");
            }
            return;
        }
        try {
            final LogicDataProvider provider = LogicDataProvider.getProvider();
            int beignIndex = provider.getPrivacy_light_txt_start_index();
            String label = provider.getPrivacy_label();
            if (TextUtils.isEmpty(label)) {
                tvLicense.setText("");
                return;
            }

            // The labeled block lets the too-short case break out after blanking the text,
            // skipping all span setup while still inside the try.
            flag:
            {
                int len = label.length();
                if (len < 2) {
                    tvLicense.setText("");
                    if (Utile.isDebug()) {
                        Log.e(TAG, String.format("showPrivacyAgreement, txt error. %s", label));
                    }
                    break flag;
                } else if (beignIndex >= label.length()) {
                    if (Utile.isDebug()) {
                        Log.e(TAG, String.format("showPrivacyAgreement, startIndex error. index:%d\ttxt:%s", beignIndex, label));
                    }
                    beignIndex = label.length() / 2;
                }

                SpannableStringBuilder spannableStr = new SpannableStringBuilder(label);
                int foregroundColorStart = 0;
                int foregroundColorFinish = beignIndex;
                int lightStart = 0;
                // With a start index of 0 or below, no white span is set, and the highlight and
                // the click area cover the whole label.
                if (foregroundColorFinish > 0) {
                    spannableStr.setSpan(new ForegroundColorSpan(Color.WHITE), foregroundColorStart, foregroundColorFinish, 0);
                    lightStart = beignIndex;
                }

                spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor("#5bebf0")), lightStart, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // On tap, the URL and button text are read from the provider at that moment, not
                // at setup. Nothing happens once the fragment is detached and getActivity returns
                // null.
                ClickableSpan clickSpan = new ClickableSpan() {
                    public void onClick(View widget) {
                        Activity _activity = getActivity();
                        if (_activity == null) {
                            return;
                        }

                        int popupType = PopupCreator.popup_type_def.PRIVATE_POLICY.ordinal();
                        String url = provider.getPrivacy_url();
                        String privacyBtnTitle = provider.getPrivacy_confirm_txt();
                        // PopupCreator builds the policy popup with the CONFIRM button type and
                        // the provider's confirm text; AndroidUtile.OnPopupCreated receives it
                        // along with the same type ordinal.
                        AndroidUtile.OnPopupCreated(popupType, PopupCreator.create(_activity, popupType, "", url, PopupCreator.popup_buttontype_def.CONFIRM.ordinal(), "", privacyBtnTitle, ""));
                    }
                };
                spannableStr.setSpan(clickSpan, lightStart, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod routes touches on the TextView to the ClickableSpan; without
                // it a tap on the link does nothing.
                tvLicense.setMovementMethod(LinkMovementMethod.getInstance());
                tvLicense.setText(spannableStr);
            }
        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "showPrivacyAgreement, Exception: " + ex.toString());
            }
        }
    }

    //是否显示进度条
    public void showProgressBar() {
        if (!uiVisiable) {
            if (Utile.isDebug()) {
                Log.d(TAG, "showProgressBar, ui invisiable");
            }
            return;
        }

        boolean display = LogicDataProvider.getProvider().isShowProgressBar();
        final int visibility = display ? View.VISIBLE : View.INVISIBLE;
        try {
            // The frame is looked up on each call; if it is not found, none of the four views
            // change.
            FrameLayout flProgressBar = loginUI.findViewById(R.id.flProgressBar);
            if (flProgressBar != null) {
                flProgressBar.setVisibility(visibility);
                // The connect-state line follows the bar's visibility as well.
                if (tvConnectState != null) {
                    tvConnectState.setVisibility(visibility);
                }
                if (tvSpeed != null) {
                    tvSpeed.setVisibility(visibility);
                }
                if (tvProgress != null) {
                    tvProgress.setVisibility(visibility);
                }
            }
        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "showProgressBar, Exception: " + ex.toString());
            }
        }
    }

    //使用Fade动画进行UI界面销毁
    public void onFinish() {
        if (!uiVisiable) {
            _dismiss = true;
            return;
        }
        if (activity == null) {
            return;
        }

        try {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            animation.setDuration(180);
            // fillAfter keeps the faded state, so the screen stays invisible between the end of
            // the fade and the removal transaction.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation arg0) {
                    // Marking _dismiss at the start means an interrupted fade still ends in
                    // removal at the next onResume.
                    _dismiss = true;
                }

                public void onAnimationEnd(Animation arg0) {
                    // Cancelling a view Animation reports an end to its listener. A fade cut short
                    // by onPause therefore arrives here with uiVisiable already false and only
                    // sets the flag.
                    if (!uiVisiable) {
                        _dismiss = true;
                        return;
                    }

                    if (activity == null) {
                        return;
                    }

                    Log.d(TAG, "onFinish, onAnimationEnd..");

                    // runOnUiThread runs the removal at once when already on the UI thread and
                    // posts it otherwise. If no fragment holds the tag any more, it does nothing.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                FragmentManager fm = activity.getFragmentManager();
                                Fragment f = fm.findFragmentByTag("LoginUI");
                                if (f == null) {
                                    return;
                                }

                                // If commit throws, for example after the activity has saved its
                                // state, the catch below only logs it.
                                fm.beginTransaction().remove(f).commit();
                                if (Utile.isDebug()) {
                                    Log.d(TAG, "UI close");
                                }
                            } catch (Exception ex) {
                                if (Utile.isDebug()) {
                                    Log.d(TAG, "exit, Exception: " + ex.toString());
                                }
                            }
                        }
                    });
                }

                public void onAnimationRepeat(Animation arg0) {
                }
            });
            containerView.startAnimation(animation);
        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "onFinish, Exception: " + ex.toString());
            }
        }
    }

    /**
     * Finds the background image file, then decodes only a crop sized for the screen and sets it
     * on imgBG. The file comes from the path stored under the "moba_loading_bg" preference if that
     * file exists, otherwise from the default image under the persistent assets data path. If the
     * default is missing too, it is copied there from the bundled asset.
     */
    private void initBackground() {
        final String default_image_name = "firstloadingbg.jpg";
        final String flag = "moba_loading_bg";
        String filePath = Utile.GetSharedPreferences(activity, flag, "");
        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }

        if (file == null || !file.exists()) {
            // External files root without a trailing slash. The persistent data path is used as is
            // when it already starts with this root, and is appended to it otherwise.
            String externalFilesDir = activity.getExternalFilesDir("").getAbsolutePath();
            if (externalFilesDir.endsWith("/")) {
                externalFilesDir = externalFilesDir.substring(0, externalFilesDir.length() - 1);
            }
            final String ROOT = externalFilesDir;
            filePath = DeviceEnvironment.GetPersistentAssetsDataPath();
            if (!filePath.startsWith(ROOT)) {
                filePath = ROOT + File.separator + DeviceEnvironment.GetPersistentAssetsDataPath();
            }
            // For a root R and a relative data path P, this gives
            // R/P/RawImg/android/firstloadingbg.jpg.
            file = new File(filePath, "RawImg/android/" + default_image_name);
        }

        // The asset is copied only when neither the stored file nor the default file exists, and
        // it is always copied to the default location.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                inputStream = activity.getAssets().open("RawImg/android/" + default_image_name);
                fos = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns -1. The streams are closed here on
                // success and in the catch on failure.
                byte[] bs = new byte[1024];
                while (true) {
                    int len = inputStream.read(bs);
                    if (len == -1) {
                        break;
                    }
                    fos.write(bs, 0, len);
                }
                fos.flush();
                fos.close();
                inputStream.close();
            } catch (Exception ex) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "initBackground, firstloadingbg file copy Exception: " + ex.toString());
                }
                // A failed copy is closed and removed, so no part-written image is decoded and the
                // next run copies the asset again.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception closeEx) {
                }
                file.delete();
            }
        }

        // When the copy failed or the asset is missing, imgBG keeps whatever it had.
        if (!file.exists()) {
            if (Utile.isDebug()) {
                Log.d(TAG, "initBackground, firstloadingbg file not found");
            }
            return;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the image size without allocating pixels; the crop is
            // computed from outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int img_w = options.outWidth;
            int img_h = options.outHeight;

            int screen_w = ScreenUtil.getScreenWidth();
            int screen_h = ScreenUtil.getScreenHeight();

            float screen_w_h = screen_w * 1f / screen_h;
            float real_w = 0f;
            float real_h = 0f;
            final int left;
            int top;
            int right;
            int bottom;
            float img_w_h = 0f;
            // When ScreenUtil.isFoldScreenOrPad is true, the region takes fixed fractions of the
            // image width and height, independent of the screen. Example: a 1492x784 image gives a
            // 1138x640 region with left 177, top 63, right 1315 and bottom 703.
            if (ScreenUtil.isFoldScreenOrPad(activity)) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "initBackground, pad 1");
                }

                real_w = 1f * img_w * (1138 / 1492f);
                real_h = 1f * img_h * (640 / 784f);
                if (real_h > img_h) {
                    if (Utile.isDebug()) {
                        Log.d(TAG, "initBackground, pad, 计算结果超出图片高度，按图片高度裁剪显示");
                    }

                    real_h = img_h;
                }

                left = (int) ((img_w - real_w) / 2);
                // The region is centered horizontally and sits 8.163265 pixels above the vertical
                // center before truncation to int.
                top = (int) ((img_h - real_h) / 2 - 8.163265f);
                right = (int) ((img_w + real_w) / 2);
                bottom = (int) (top + real_h);
            } else {
                if (Utile.isDebug()) {
                    Log.d(TAG, "initBackground, pad 0");
                }

                // Otherwise the height fraction is the same, and the width is chosen to match the
                // screen's aspect ratio, capped at the image width. Example: a 1492x784 image on a
                // 2400x1080 screen gives real_h 640 and real_w 2400*640/1080 = 1422.2, so left is
                // 34, right 1457, top 63 and bottom 703.
                real_h = 1f * img_h * (640 / 784f);
                top = (int) ((img_h - real_h) / 2 - 8.163265f);
                bottom = (int) (top + real_h);

                real_w = 1f * screen_w * real_h / screen_h;
                if (real_w > img_w) {
                    if (Utile.isDebug()) {
                        Log.d(TAG, "initBackground, pad, 计算结果超出图片宽度，按图片宽度裁剪显示");
                    }
                    real_w = img_w;
                }

                img_w_h = 1f * real_w / real_h;
                // Without the width cap, the ratio already equals the screen ratio up to float
                // error, so this branch recomputes the width straight from the screen ratio and
                // caps it again. When the cap above applied, the gap can exceed 0.006, and the
                // capped width is kept.
                if (Math.abs(screen_w_h - img_w_h) < 0.006) {
                    real_w = screen_w_h * real_h;
                    if (Utile.isDebug()) {
                        Log.d(TAG, "initBackground, pad, 校正精度 0");
                    }

                    img_w_h = 1f * real_w / real_h;

                    if (real_w > img_w) {
                        if (Utile.isDebug()) {
                            Log.d(TAG, "initBackground, pad, 校正精度 1");
                        }

                        real_w = img_w;
                    }
                }

                left = (int) ((img_w - real_w) / 2);
                right = (int) ((img_w + real_w) / 2);
            }

            if (Utile.isDebug()) {
                String outStr = String.format("initBackground, 图片大小: %dx%d, 图片中将会显示的大小: %fx%f, 宽高比:%f, 区域:left-top-right-bottom:%d-%d-%d-%d, 屏幕大小:%dx%d, 宽高比:%f", img_w, img_h, real_w, real_h, img_w_h, left, top, right, bottom, screen_w, screen_h, screen_w_h);
                Log.d(TAG, outStr);
            }

            // 获得BitmapRegionDecoder
            BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), false);
            // 解码
            BitmapFactory.Options regionDecoderOption = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
            regionDecoderOption.inPreferredConfig = Bitmap.Config.RGB_565;
            // The previous bitmap is recycled before the new decode, so repeated layout passes do
            // not pile up backgrounds.
            if (bgBitmap != null) {
                recycleBgBitmap("initBackground");
            }
            // Only the computed rectangle is decoded, so memory use follows the crop size rather
            // than the full image.
            bgBitmap = bitmapRegionDecoder.decodeRegion(new Rect(left, top, right, bottom), regionDecoderOption);
            bitmapRegionDecoder.recycle();
            imgBG.setImageBitmap(bgBitmap);

            if (Utile.isDebug()) {
                Log.d(TAG, String.format("initBackground, 图片大小: %dx%d, 图片中将会显示的大小: %fx%f, 宽高比:%f, 区域:left-top-right-bottom:%d-%d-%d-%d, 屏幕大小:%dx%d, 宽高比:%f", img_w, img_h, real_w, real_h, img_w_h, left, top, right, bottom, screen_w, screen_h, screen_w_h));
            }
        } catch (Exception ex) {
            // Decode failures are logged in all builds, unlike most failures in this class.
            Log.d(TAG, "decode bitmap Exception: " + ex.toString());
        }
    }

    /**
     * Recycles the background if it is still live and clears the field, so a second call returns
     * at once. msg only names the caller in the log line, which is written in all builds.
     */
    private void recycleBgBitmap(final String msg) {
        if (bgBitmap == null) {
            return;
        }
        try {
            if (!bgBitmap.isRecycled()) {
                bgBitmap.recycle();
            }

            bgBitmap = null;
        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "recycleBgBitmap, recycle background bitmap Exception: " + ex.toString());
            }
        }

        Log.d(TAG, "recycleBgBitmap from: " + msg);
    }

    //将游戏视图插入到loginUI之下，找不到loginUI时添加到最上层
    public void startGame(final View view) {
        int childCount = contentView.getChildCount();
        boolean find = false;
        for (int i = 0; i < childCount; ++i) {
            // loginUI sits inside the fragment's root view, the child of contentView that holds it
            if (contentView.getChildAt(i).findViewById(R.id.loginUI) == null) {
                continue;
            }

            find = true;
            contentView.addView(view, i, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            if (Utile.isDebug()) {
                try {
                    // After the insertion, the holder of loginUI has moved to i + 1, which is the
                    // view this debug log reports.
                    int id = contentView.getChildAt(i + 1).getId();
                    Log.d(TAG, "startGame index:" + i + " next layer viewId: " + id);
                } catch (Exception ex) {
                    Log.d(TAG, "startGame add view index error, " + i + "/" + childCount);
                }
            }
            break;
        }

        if (!find) {
            contentView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Delegates the tap to NativeLogin; a thrown exception is only logged, in debug builds.
     */
    private void performCustomerServiceClick() {
        try {
            if (Utile.isDebug()) {
                Log.d(TAG, "performCustomerServiceClick ");
            }
            NativeLogin.customerServiceClick();
        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "performCustomerServiceClick, Exception: " + ex.toString());
            }
        }
    }

    /**
     * Counts license-icon taps in the "moba_login_privacy_click" preference, stored as a decimal
     * string that starts from "0". If the stored value does not parse, the exception is logged and
     * the counter stays unchanged. This tap does not open the policy; only the ClickableSpan in
     * showPrivacyAgreement does.
     */
    private void performPrivacyclick() {
        final String FLAG = "moba_login_privacy_click";
        String value = Utile.GetSharedPreferences(activity, FLAG, "0");
        try {
            int val = Integer.parseInt(value);
            val++;
            Utile.SetSharedPreferences(activity, FLAG, String.valueOf(val));
        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "performPrivacyclick, Exception: " + ex.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        contentView = activity.findViewById(android.R.id.content);

        try {
            client_loginv2_data.ministep step = client_loginv2_data.ministep.kJavaUILoadingStart;
            Activity _activity = getActivity();
            if (step != null && _activity != null) {
                client_loginv2_data.ReportMiniStep(_activity, client_loginv2_data.mainstep.kJavaUI, step);
            }
        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "onCreate, ReportMiniStep, Exception:" + ex.toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ScreenUtil.onLayoutChange();
        containerView = (LinearLayout) inflater.inflate(R.layout.moba_login_container, parent, false);
        loginUI = containerView.findViewById(R.id.loginUI);
        imgBG = loginUI.findViewById(R.id.imgBG);
        tvAccountInfo = loginUI.findViewById(R.id.tvAccountInfo);
        tvConnectState = loginUI.findViewById(R.id.tvLoadingInfo);
        llLoadingBottom = loginUI.findViewById(R.id.llLoadingBottom);
        tvProgress = loginUI.findViewById(R.id.tvProgress);
        tvSpeed = loginUI.findViewById(R.id.tvSpeed);
        pbLoading = loginUI.findViewById(R.id.pbLoading);
        llLicense = loginUI.findViewById(R.id.llLicense);
        imgLicense = loginUI.findViewById(R.id.imgLicense);
        tvLicense = loginUI.findViewById(R.id.tvLicense);
        imgLicense.setOnClickListener(this);
        customerServiceBtn = loginUI.findViewById(R.id.customerService);
        customerServiceBtn.setOnClickListener(this);

        viewMasking = loginUI.findViewById(R.id.viewMasking);

        imgProgressSideLeft = loginUI.findViewById(R.id.imgProgressSideLeft);
        imgProgressSideRight = loginUI.findViewById(R.id.imgProgressSideRight);

        onLayoutChange();
        return containerView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.onLayoutChange();

        Activity _activity = getActivity();
        if (_activity == null) {
            return;
        }

        //记录屏幕尺寸并重新布局
        int _sw = ScreenUtil.getScreenWidth(_activity);
        int _sh = sh;

        if (_sw == sw) {
            _sh = ScreenUtil.getScreenHeight(_activity);
        }

        sw = _sw;
        sh = _sh;
        onLayoutChange();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (_dismiss) {
            try {
                if (Utile.isDebug()) {
                    Log.d(TAG, "LoginUI, onResume, dismiss..");
                }
                FragmentManager fm = activity.getFragmentManager();
                fm.beginTransaction().remove(this).commit();
            } catch (Exception ex) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "LoginUI, onResume, dismiss Exception: " + ex.toString());
                }
            }
            return;
        }
        uiVisiable = true;

        if (Utile.isDebug()) {
            Log.d(TAG, "LoginUI, onResume");
        }
        reloadData();
    }

    @Override
    public void onPause() {
        // Cleared before the fade is cancelled below, so the fade's end callback sees the paused
        // state and marks _dismiss instead of removing the fragment.
        uiVisiable = false;

        if (containerView != null) {
            try {
                Animation animation = containerView.getAnimation();
                if (animation != null) {
                    animation.cancel();
                }
            } catch (Exception ex) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "onPause, cancel Animation Exception: " + ex.toString());
                }
            }

            try {
                // clearAnimation detaches the animation from the view, dropping the faded state
                // that fillAfter was holding.
                containerView.clearAnimation();
            } catch (Exception ex) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "onPause, clear Animation Exception: " + ex.toString());
                }
            }
        }

        super.onPause();
        if (Utile.isDebug()) {
            Log.d(TAG, "LoginUI, onPause");
        }
    }

    /**
     * Repaints every part from the provider in this order. showProgressBar runs last, so it sets
     * the final visibility of the connect-state, speed and percent views after onLoading and
     * showNetConnectState.
     */
    private void reloadData() {
        showAccountInfo();
        showPrivacyAgreement();
        onLoading();
        showCustomerService();
        showNetConnectState();
        showProgressBar();
    }


    @Override
    public void onDestroy() {
        // Stops the pulse, frees the background and reports the loading-end step. The report is
        // skipped when no activity is attached.
        super.onDestroy();
        // Ends the connect-state pulse once its running half finishes.
        isNetConnAnimating = false;

        if (bgBitmap != null) {
            recycleBgBitmap("onDestroy");
        }

        try {
            client_loginv2_data.ministep step = client_loginv2_data.ministep.kJavaUILoadingEnd;
            Activity _activity = getActivity();
            if (step != null && _activity != null) {
                client_loginv2_data.ReportMiniStep(_activity, client_loginv2_data.mainstep.kJavaUI, step);
            }
        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "onDestroy, ReportMiniStep, Exception:" + ex.toString());
            }
        }
    }

    //UI布局
    private void onLayoutChange() {
        if (Utile.isDebug()) {
            Log.d(TAG, "onCreateView, onLayoutChange");
        }

        Activity _activity = getActivity();
        if (_activity == null) {
            return;
        }

        if (null == loginUI) {
            return;
        }

        int loginUI_w = ScreenUtil.getScreenWidth(_activity);
        int loginUI_h = ScreenUtil.getScreenHeight();
        ScreenUtil.setViewSize(loginUI, loginUI_w, loginUI_h);

        if (llLoadingBottom == null) {
            return;
        }
        int llLoadingBottom_w = loginUI_w;
        // The bottom area takes 28 percent of the screen height, for example 302 px of 1080, and
        // the masking view gets the same height.
        int llLoadingBottom_h = (int) (ScreenUtil.getScreenHeight(_activity) * 0.28f);
        int paddingLeftRight = ScreenUtil.getHorizontalSize(76);
        llLoadingBottom.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
        ScreenUtil.setViewSize(llLoadingBottom, llLoadingBottom_w, llLoadingBottom_h);
        ScreenUtil.setViewSize(viewMasking, FrameLayout.LayoutParams.MATCH_PARENT, llLoadingBottom_h);
        int tvAccountInfo_lrm = ScreenUtil.getHorizontalSize(40);
        int tvAccountInfo_tsdbm = ScreenUtil.getVerticalSize(12);
        // These casts require the views to sit directly in a FrameLayout; any other parent type
        // throws ClassCastException here.
        FrameLayout.LayoutParams layoutParams_tvAccountInfo = (FrameLayout.LayoutParams) tvAccountInfo.getLayoutParams();
        layoutParams_tvAccountInfo.setMargins(tvAccountInfo_lrm, tvAccountInfo_tsdbm, tvAccountInfo_lrm, tvAccountInfo_tsdbm);

        int customerService_w = ScreenUtil.getHorizontalSize(32);
        int customerService_h = ScreenUtil.getVerticalSize(24);
        int customerService_lrm = ScreenUtil.getHorizontalSize(70);
        int customerService_tsdbm = ScreenUtil.getVerticalSize(42);
        FrameLayout.LayoutParams layoutParams_customerService = (FrameLayout.LayoutParams) customerServiceBtn.getLayoutParams();
        layoutParams_customerService.width = customerService_w;
        layoutParams_customerService.height = customerService_h;
        layoutParams_customerService.setMargins(customerService_lrm, customerService_tsdbm, customerService_lrm, customerService_tsdbm);
        ScreenUtil.getHorizontalSize(8);
        ScreenUtil.getVerticalSize(10);

        final float progressSide_h = 13f;
        final float progressSide_w = 57f;
        final float progressBar_h = 4f;

        // The caps keep their 57:13 ratio, and the scaled height sets the scale for the cap width
        // and the bar height. Example: if getVerticalSize(13) returns 26, the scale is 2, the caps
        // are 114x26 and the bar is 8 high.
        int progressSide_v = ScreenUtil.getVerticalSize((int) progressSide_h);
        float scale = progressSide_v / progressSide_h;
        int progressSide_w__ = (int) (progressSide_w * scale);
        int progressBar_h__ = (int) (progressBar_h * scale);

        Log.d(TAG, String.format("progressSide_h:%d, progressSide_w:%d  pb:%d", progressSide_v, progressSide_w__, progressBar_h__));

        FrameLayout.LayoutParams layoutParams_progressSideLeft = (FrameLayout.LayoutParams) imgProgressSideLeft.getLayoutParams();
        FrameLayout.LayoutParams layoutParams_progressSideRight = (FrameLayout.LayoutParams) imgProgressSideRight.getLayoutParams();
        layoutParams_progressSideLeft.width = progressSide_w__;
        layoutParams_progressSideLeft.height = progressSide_v;

        layoutParams_progressSideRight.width = progressSide_w__;
        layoutParams_progressSideRight.height = progressSide_v;

        ScreenUtil.getVerticalSize(4);
        // The bar margins are twice a third of the cap width, using integer division: 114 / 3 =
        // 38, shifted left once to 76.
        int padding = (progressSide_w__ / 3) << 1;

        FrameLayout.LayoutParams layoutParams_pbLoading = (FrameLayout.LayoutParams) pbLoading.getLayoutParams();
        layoutParams_pbLoading.height = progressBar_h__;
        layoutParams_pbLoading.setMargins(padding, 0, padding, 0);

        Log.d(TAG, String.format("onLayout, progressBGDrawables_v:%d, progressBGDrawables_h:%d, progressBar Height:%d", progressSide_v, progressSide_w__, progressBar_h__));
        ScreenUtil.getHorizontalSize(47);
        int imgLicense_lrm = ScreenUtil.getVerticalSize(5);
        int imgLicense_wh = ScreenUtil.getVerticalSize(30);
        // The same value pads the row on the right, sets the icon's right margin and pads the icon
        // on all sides; the icon itself is square.
        llLicense.setPadding(0, 0, imgLicense_lrm, 0);
        LinearLayout.LayoutParams layoutParams_imgLicense = (LinearLayout.LayoutParams) imgLicense.getLayoutParams();
        layoutParams_imgLicense.setMargins(0, 0, imgLicense_lrm, 0);
        ScreenUtil.setViewSize(imgLicense, imgLicense_wh, imgLicense_wh);
        imgLicense.setPadding(imgLicense_lrm, imgLicense_lrm, imgLicense_lrm, imgLicense_lrm);

        loginUI.requestLayout();
        if (Utile.isDebug()) {
            Log.d(TAG, "---  adapt ui");
        }

        // The crop depends on the screen size, so each layout pass decodes it again, recycling and
        // replacing the previous bitmap.
        initBackground();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.customerService) {
            performCustomerServiceClick();
        } else if (id == R.id.imgLicense) {
            performPrivacyclick();
        }
    }

    @Override
    public boolean isUIVisiable() {
        return uiVisiable;
    }

    @Override
    public void setDismiss() {
        _dismiss = true;
    }
}
