/*
 * The base of the login popups, which runs in this order. show creates the subclass and adds it by
 * tag. onCreate unpacks the arguments, parses extra_data, reports the start mini-step, and then
 * calls onFragmentCreate. onCreateView inflates the subclass layout, lets the subclass bind its
 * views and set llRealRect, then fills in the title and buttons and sizes the rect. A click
 * reports its result and calls DismissPopup; the removal later brings onDestroy, which reports the
 * end mini-step.
 */
package com.privotix.unityplugin.login.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privotix.unityplugin.AndroidUtile;
import com.privotix.unityplugin.Utile;
import com.privotix.unityplugin.login.LogicDataProvider;
import com.privotix.unityplugin.login.ScreenUtil;
import com.privotix.unityplugin.report.client_loginv2_data;
import com.privotix.unityplugin.unitylauncher.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A popup laid over android.R.id.content under the tag "MobaPopup_" + its dialog id. It reads the
 * arguments that PopupCreator writes, shows the layout its subclass names with the title and the
 * button texts, and reports a button press to native code through AndroidUtile.OnPopupResult
 * before it closes.
 */
public abstract class BasePopupFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "BasePopupFragment";
    private static final String TAG_PREFIX = "MobaPopup_";
    // Width and height of llRealRect in design units, by onGetRectSizeType: system tip, agreement, bulletin.
    private static final int[][] RECT_SIZES = {{640, 360}, {880, 560}, {960, 560}};

    protected int dialogId;
    protected int popup_type;
    protected int popup_button_type;
    protected String txtTitle;
    protected String txtContent;
    protected String txtCancel;
    protected String txtConfirm;
    // extra_data, a JSON object; extraDataMap holds its values as strings, or is null when it is
    // empty or not such an object.
    protected String extraData;
    protected Map<String, String> extraDataMap;
    // The visible rect of the popup, set by the subclass in onFragmentCreateView.
    protected View llRealRect;

    /**
     * Returns the layout to inflate; it is called first thing in onCreateView.
     */
    public abstract int onGetFragmentLayoutRes(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * container is the inflated layout.
     */
    public abstract void onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 0 for a system tip, 1 for the agreement, 2 for a bulletin.
     */
    public abstract int onGetRectSizeType();

    /**
     * Called at the end of onCreate, once every argument field and extraDataMap are set.
     */
    public abstract void onFragmentCreate(Bundle savedInstanceState);

    public static void show(Activity activity, int id, Bundle args, Class cls) throws Exception {
        // cls needs a no-argument constructor that newInstance can reach, and it must extend
        // BasePopupFragment or the cast throws ClassCastException. Reflection failures propagate
        // to the caller.
        BasePopupFragment fragment = (BasePopupFragment) cls.newInstance();
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the popup be added even after the activity saved its state.
        // The commit runs later, which is why DismissPopup executes pending transactions before it
        // looks the popup up.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment, TAG_PREFIX + id).commitAllowingStateLoss();
    }

    /**
     * Closes the popup with this dialog id, or drops it if it is still cached. Runs on the UI
     * thread, like PopupCreator.create.
     */
    public static void DismissPopup(final Activity activity, final int id) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both paths always run, because the id may be cached, shown or neither; an
                // unknown id changes nothing.
                LogicDataProvider.getProvider().removeShowPopupEvent(id);
                // A popup that show has just committed is added here first, so it can be found.
                activity.getFragmentManager().executePendingTransactions();
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(TAG_PREFIX + id);
                if (fragment != null) {
                    // This removal also commits later; onDestroy, and with it the end mini-step,
                    // follows when it runs.
                    activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing keys read as 0 for ints and null for strings; args itself must be non-null, as
        // show supplies it.
        dialogId = args.getInt("extra_dialog_id");
        popup_type = args.getInt("extra_popup_type");
        txtTitle = args.getString("extra_title");
        txtContent = args.getString("extra_content");
        popup_button_type = args.getInt("extra_button_type");
        txtCancel = args.getString("extra_cancel");
        txtConfirm = args.getString("extra_confirm");
        extraData = args.getString("extra_data");
        // Only non-empty text is parsed. A parse failure leaves extraDataMap null, the same as no
        // data, and is logged in debug builds only.
        if (!TextUtils.isEmpty(extraData)) {
            try {
                JSONObject json = new JSONObject(extraData);
                Map<String, String> map = new HashMap<String, String>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // getString turns each value into text, so {"n":3} maps n to "3".
                    map.put(key, json.getString(key));
                }
                // The map is assigned only after every key has been read, so a half-filled map is
                // never exposed.
                extraDataMap = map;
            } catch (Exception ex) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "onCreate, extraData, Exception: " + ex.toString());
                }
            }
        }
        // The start step is reported before the subclass's own creation code and pairs with the
        // end step reported in onDestroy.
        reportMiniStep(PopupCreator.getMiniStepStart(popup_type));
        onFragmentCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container to get layout params but not attached; the fragment manager
        // attaches the returned root.
        ViewGroup root = (ViewGroup) inflater.inflate(onGetFragmentLayoutRes(inflater, container, savedInstanceState), container, false);
        onFragmentCreateView(inflater, root, savedInstanceState);
        // The title and buttons are looked up after the subclass hook, and any view a layout lacks
        // is skipped.
        TextView tvTitle = root.findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(txtTitle);
        }
        // The confirming button is btnPositive alone, btnRight beside the cancelling btnLeft, or
        // btnForce on a forced bulletin. A popup without buttons is closed by DismissPopup.
        bindButton(root, R.id.btnPositive, txtConfirm);
        bindButton(root, R.id.btnRight, txtConfirm);
        bindButton(root, R.id.btnForce, txtConfirm);
        bindButton(root, R.id.btnLeft, txtCancel);
        // The subclass's type indexes RECT_SIZES, so it must be 0, 1 or 2, and llRealRect must
        // already be set. For example, type 1 on a 2340x1080 screen gives 880*2340/1136 = 1812 by
        // 560*1080/640 = 945 pixels.
        int[] size = RECT_SIZES[onGetRectSizeType()];
        ScreenUtil.setViewSize(llRealRect, ScreenUtil.getHorizontalSize(size[0]), ScreenUtil.getVerticalSize(size[1]));
        return root;
    }

    private void bindButton(View root, int id, String text) {
        TextView button = root.findViewById(id);
        if (button == null) {
            return;
        }
        // An empty text keeps the layout's word.
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        // With button type NONE, every bound button is hidden but keeps its listener; for other
        // types, the layout decides which buttons exist.
        button.setVisibility(popup_button_type == PopupCreator.popup_buttontype_def.NONE.ordinal() ? View.GONE : View.VISIBLE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four bound ids yield a result; any other view reaching this listener is
        // ignored.
        int id = v.getId();
        int result;
        if (id == R.id.btnLeft) {
            result = PopupCreator.popup_click_def.CANCEL.ordinal();
        } else if (id == R.id.btnPositive || id == R.id.btnRight || id == R.id.btnForce) {
            result = PopupCreator.popup_click_def.CONFIRM.ordinal();
        } else {
            return;
        }
        // The result is passed to native code before the popup closes, and the closing itself runs
        // later on the UI thread.
        AndroidUtile.OnPopupResult(popup_type, dialogId, result);
        DismissPopup(getActivity(), dialogId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy comes before onDetach, so getActivity is normally still set here; if not,
        // reportMiniStep skips the report.
        reportMiniStep(PopupCreator.getMiniStepEnd(popup_type));
    }

    private void reportMiniStep(client_loginv2_data.ministep step) {
        // Reporting never breaks the popup. A null step from PopupCreator or a missing activity
        // skips the report, and any exception is logged in debug builds only.
        try {
            Activity activity = getActivity();
            if (step != null && activity != null) {
                client_loginv2_data.ReportMiniStep(activity, client_loginv2_data.mainstep.kJavaUI, step);
            }
        } catch (Exception ex) {
            if (Utile.isDebug()) {
                Log.d(TAG, "reportMiniStep, Exception: " + ex.toString());
            }
        }
    }
}
