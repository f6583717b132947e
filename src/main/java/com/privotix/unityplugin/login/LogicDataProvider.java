/*
 * One shared instance, from getProvider, is both the login screen's data store and an activity
 * lifecycle listener. It has no setters, so writers assign the fields directly. The popup cache
 * works with PopupCreator and BasePopupFragment.DismissPopup. DismissPopup removes entries by id,
 * and onActivityResumed replays whatever is left and then empties the cache.
 */
package com.privotix.unityplugin.login;

import android.app.Activity;

import com.privotix.unityplugin.ActivityLifecycleAdapter;
import com.privotix.unityplugin.login.dialog.PopupCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * What the login screen shows. Native code writes the values straight into the fields below and
 * then calls LoginUI's show* methods, which read them through the getters.
 *
 * It is also registered for the app's activity callbacks (MobaApplication): the app is in the
 * foreground while one of its activities is resumed. Popups asked for in the meantime are cached
 * and shown, with their ids, on the next activity that resumes.
 */
public class LogicDataProvider extends ActivityLifecycleAdapter {
    /**
     * Created eagerly, so getProvider never returns null.
     */
    private static final LogicDataProvider provider = new LogicDataProvider();

    /**
     * volatile makes each single write visible to other threads, but it does not make a group of
     * fields change together.
     */
    private volatile String account_fulltxt;
    private volatile String account_version;
    private volatile String account_roleid;
    private volatile boolean account_version_update;
    private volatile boolean showCustomerService;
    private volatile int netConnectState;
    private volatile String netConnectStateContent;
    private volatile int progress;
    private volatile int download_size;
    private volatile int download_total_size;
    private volatile int download_speed;
    private volatile String download_fulltxt;
    private volatile int privacy_light_txt_start_index;
    private volatile String privacy_label;
    private volatile String privacy_url;
    private volatile String privacy_confirm_txt;
    private volatile boolean showProgressBar;

    /**
     * Stays false until the first activity resumes.
     */
    private volatile boolean appInForeground = false;
    // Read and written on the UI thread only.
    private final List<PopupCreator.PopupEntry> cachedPopups = new ArrayList<PopupCreator.PopupEntry>();

    public static LogicDataProvider getProvider() {
        return provider;
    }

    public String getAccount_fulltxt() {
        return account_fulltxt;
    }

    public String getAccount_version() {
        return account_version;
    }

    public String getAccount_roleid() {
        return account_roleid;
    }

    public boolean isAccount_version_update() {
        return account_version_update;
    }

    public boolean isShowCustomerService() {
        return showCustomerService;
    }

    public int getNetConnectState() {
        return netConnectState;
    }

    public String getNetConnectStateContent() {
        return netConnectStateContent;
    }

    public int getProgress() {
        return progress;
    }

    public int getDownload_size() {
        return download_size;
    }

    public int getDownload_total_size() {
        return download_total_size;
    }

    public int getDownload_speed() {
        return download_speed;
    }

    public String getDownload_fulltxt() {
        return download_fulltxt;
    }

    public int getPrivacy_light_txt_start_index() {
        return privacy_light_txt_start_index;
    }

    public String getPrivacy_label() {
        return privacy_label;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public String getPrivacy_confirm_txt() {
        return privacy_confirm_txt;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public boolean isAppInForeground() {
        return appInForeground;
    }

    /**
     * Duplicates are kept: two entries with the same id both show on resume, and each
     * removeShowPopupEvent call drops only the first match.
     */
    public void cacheShowPopupEvent(PopupCreator.PopupEntry entry) {
        cachedPopups.add(entry);
    }

    /**
     * Drops a cached popup that has been dismissed before it could show. Entries are equal by id.
     */
    public void removeShowPopupEvent(int id) {
        // The probe entry carries only the id; its other fields play no part in matching.
        cachedPopups.remove(new PopupCreator.PopupEntry(id, 0, null, null, 0, null, null, null));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        appInForeground = true;
        // Replays the entries in the order they were cached, all on the activity that just
        // resumed.
        for (PopupCreator.PopupEntry e : cachedPopups) {
            PopupCreator.create2(activity, e.id, e.popupType, e.title, e.content, e.popupButtontype, e.cancelTxt, e.confirmTxt, e.extraData);
        }
        // The list is cleared after the loop rather than during it, since removing inside the
        // for-each would throw ConcurrentModificationException.
        cachedPopups.clear();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing, not stopping, clears the flag. So a switch between two of the app's activities
        // passes briefly through false until the next one resumes.
        appInForeground = false;
    }
}
