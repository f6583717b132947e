/*
 * Opens login popups from plain int arguments and keeps the per-type tables behind them. The
 * static block maps each popup_type_def ordinal to the fragment class that draws it, and to the
 * start and end ministep values returned by getMiniStepStart and getMiniStepEnd. create assigns a
 * fresh id and then works on the UI thread. While the app is in the background it queues a
 * PopupEntry with LogicDataProvider; otherwise it packs the arguments into a Bundle for
 * BasePopupFragment.show. create2 shows a popup the same way but takes a caller-supplied id and
 * skips the foreground check.
 */
package com.privotix.unityplugin.login.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.privotix.unityplugin.Utile;
import com.privotix.unityplugin.login.LogicDataProvider;
import com.privotix.unityplugin.report.client_loginv2_data.ministep;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PopupCreator {
	/**
	 * Callers and all three maps use ordinal(), so the int for a type is its position in this
	 * list; inserting or reordering constants changes what every stored or passed popupType means.
	 */
	public enum popup_type_def {
		ANNOUNCEMENT,
        ANNOUNCEMENT_FORCE,
		NETWORK_OFFLINE,
		NETWORK_NOT_AVAILABLE,
        PRIVATE_POLICY,
        DISKFULL,
        DIALOG_POPUP,

	}

	/**
	 * Also passed as its ordinal; SystemTipFragment compares popup_button_type with CANCEL_CONFIRM
	 * to pick its layout.
	 */
	public enum popup_buttontype_def {
		NONE,
		CONFIRM,
		CANCEL_CONFIRM,

	}

	public enum popup_click_def {
		NONE,
		CONFIRM,
		CANCEL,

	}

	private static final String TAG = "PopupCreator";

	/**
	 * Starts at 0 and is incremented atomically before use, so create never hands out 0 nor the
	 * same id twice. A return of 0 means no activity was given.
	 */
	private static final AtomicInteger _autoIncId = new AtomicInteger(0);
	/**
	 * Keyed by popup type ordinal. Several types share one fragment class, which then branches on
	 * the type itself; the raw Class value goes to BasePopupFragment.show as is.
	 */
	private static Map<Integer, Class> popupImpl = new HashMap<Integer, Class>();

    /**
     * Both ministep maps are filled in the static block with one entry per popup_type_def constant
     * and are only read afterwards.
     */
    private static Map<Integer, ministep> popupTypeMiniStepStart;

    private static Map<Integer, ministep> popupTypeMiniStepEnd;

	static {
		popupImpl.put(popup_type_def.ANNOUNCEMENT.ordinal(), BulltinFragment.class);
        popupImpl.put(popup_type_def.ANNOUNCEMENT_FORCE.ordinal(), BulltinFragment.class);
		popupImpl.put(popup_type_def.NETWORK_OFFLINE.ordinal(), SystemTipFragment.class);
		popupImpl.put(popup_type_def.NETWORK_NOT_AVAILABLE.ordinal(), SystemTipFragment.class);
        popupImpl.put(popup_type_def.PRIVATE_POLICY.ordinal(), AgreementFragment.class);
        popupImpl.put(popup_type_def.DISKFULL.ordinal(), SystemTipFragment.class);
        popupImpl.put(popup_type_def.DIALOG_POPUP.ordinal(), SystemTipFragment.class);

        popupTypeMiniStepStart = new HashMap<Integer, ministep>();
        popupTypeMiniStepStart.put(popup_type_def.ANNOUNCEMENT.ordinal(), ministep.kJavaUIANNOUNCEMENTStart);
        popupTypeMiniStepStart.put(popup_type_def.ANNOUNCEMENT_FORCE.ordinal(), ministep.kJavaUIANNOUNCEMENT_FORCEStart);
        popupTypeMiniStepStart.put(popup_type_def.NETWORK_OFFLINE.ordinal(), ministep.kJavaUINETWORK_OFFLINEStart);
        popupTypeMiniStepStart.put(popup_type_def.NETWORK_NOT_AVAILABLE.ordinal(), ministep.kJavaUINETWORK_NOT_AVAILABLEStart);
        popupTypeMiniStepStart.put(popup_type_def.PRIVATE_POLICY.ordinal(), ministep.kJavaUIPRIVATE_POLICYStart);
        popupTypeMiniStepStart.put(popup_type_def.DISKFULL.ordinal(), ministep.kJavaUIDISKFULLStart);
        popupTypeMiniStepStart.put(popup_type_def.DIALOG_POPUP.ordinal(), ministep.kJavaUIDIALOG_POPUPStart);

        popupTypeMiniStepEnd = new HashMap<Integer, ministep>();
        popupTypeMiniStepEnd.put(popup_type_def.ANNOUNCEMENT.ordinal(), ministep.kJavaUIANNOUNCEMENTEnd);
        popupTypeMiniStepEnd.put(popup_type_def.ANNOUNCEMENT_FORCE.ordinal(), ministep.kJavaUIANNOUNCEMENT_FORCEEnd);
        popupTypeMiniStepEnd.put(popup_type_def.NETWORK_OFFLINE.ordinal(), ministep.kJavaUINETWORK_OFFLINEEnd);
        popupTypeMiniStepEnd.put(popup_type_def.NETWORK_NOT_AVAILABLE.ordinal(), ministep.kJavaUINETWORK_NOT_AVAILABLEEnd);
        popupTypeMiniStepEnd.put(popup_type_def.PRIVATE_POLICY.ordinal(), ministep.kJavaUIPRIVATE_POLICYEnd);
        popupTypeMiniStepEnd.put(popup_type_def.DISKFULL.ordinal(), ministep.kJavaUIDISKFULLEnd);
        popupTypeMiniStepEnd.put(popup_type_def.DIALOG_POPUP.ordinal(), ministep.kJavaUIDIALOG_POPUPEnd);

	}  
    /**
     * HashMap.get on the autoboxed int, so a popup_type outside the enum's ordinals yields null
     * rather than an exception; getMiniStepEnd behaves the same way.
     */
    public static  ministep getMiniStepStart(int popup_type) {
        return popupTypeMiniStepStart.get(popup_type);
    }

    public static  ministep getMiniStepEnd(int popup_type) {
        return popupTypeMiniStepEnd.get(popup_type);
    }

    /**
     * Returns the new id at once, before the posted Runnable runs, so a non-zero result only means
     * the request was queued, not that a popup is showing. Failures inside the Runnable are caught
     * and logged in debug builds only.
     */
    public static int create(final Activity activity, final int popupType, final String title, final String content, 
        final int popupButtontype, final String cancelTxt, final String confirmTxt, final String extraData) {
        if (null == activity) {
            if (Utile.isDebug()) {
                Log.d(TAG, "create, activity is null");
            }
            return 0;
        }
        // Taken on the calling thread, so the id is known before the UI work runs and is the same
        // one carried by the cached entry or the Bundle.
        final int id = _autoIncId.incrementAndGet();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {   
                    // While the app is in the background the popup is cached and shown later
                    if (!LogicDataProvider.getProvider().isAppInForeground()) {   
                        // The entry holds every argument plus the id already returned to the
                        // caller, so a later show keeps that id.
                        PopupEntry entry = new PopupEntry(id, popupType, title, content, popupButtontype, cancelTxt, confirmTxt, extraData);
                        LogicDataProvider.getProvider().cacheShowPopupEvent(entry);
                    } else {
                        // These Bundle keys are the same set create2 writes, so both paths hand
                        // the fragment identical arguments.
                        Bundle arguments = new Bundle();
                        arguments.putInt("extra_dialog_id", id);
                        arguments.putInt("extra_popup_type", popupType);
                        arguments.putString("extra_title", title);
                        arguments.putString("extra_content", content);
                        arguments.putInt("extra_button_type", popupButtontype);
                        arguments.putString("extra_cancel", cancelTxt);
                        arguments.putString("extra_confirm", confirmTxt);
                        arguments.putString("extra_data", extraData);
                        BasePopupFragment.show(activity, id, arguments, popupImpl.get(popupType));
                    }
                } catch (Exception e) {
                    if (Utile.isDebug()) {
                        Log.d(TAG, "create,  Exception:" + e.toString());
                    }
                }
            }
        });
        if (Utile.isDebug()) {
            Log.d(TAG, String.format("create, id:%d, popupType:%d title:%s, popupButtonType:%d", id, popupType, title, popupButtontype));
        }
    	return id;
    }

    /**
     * Unlike create, it uses the given id without touching the counter and shows the popup right
     * away on the UI thread, whatever the foreground state. It returns 0 only when activity is
     * null; otherwise it returns the id passed in.
     */
    public static int create2(final Activity activity, final int id, final int popupType, final String title, final String content, 
        final int popupButtontype, final String cancelTxt, final String confirmTxt, final String extraData) {  
        if (null == activity) {
            if (Utile.isDebug()) {
                Log.d(TAG, "create, activity is null");  
            }
            return 0;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle arguments = new Bundle();
                    arguments.putInt("extra_dialog_id", id);
                    arguments.putInt("extra_popup_type", popupType);
                    arguments.putString("extra_title", title);
                    arguments.putString("extra_content", content);
                    arguments.putInt("extra_button_type", popupButtontype);
                    arguments.putString("extra_cancel", cancelTxt);
                    arguments.putString("extra_confirm", confirmTxt);
                    arguments.putString("extra_data", extraData);
                    BasePopupFragment.show(activity, id, arguments, popupImpl.get(popupType));
                } catch (Exception e) {
                    if (Utile.isDebug()) {
                        Log.d(TAG, "create2,  Exception:" + e.toString());
                    }
                }
            }
        });
        if (Utile.isDebug()) {
            Log.d(TAG, String.format("create2, id:%d, popupType:%d title:%s, popupButtonType:%d", id, popupType, title, popupButtontype));
        }
        return id;
    }

    /**
     * Holds one deferred create call: the id plus the seven values create would have put in the
     * Bundle. Its fields line up one for one with create2's parameters after activity.
     */
    public static class PopupEntry {
        public int id;    
        public int popupType;
        public String title;
        public String content;  
        public int popupButtontype;  
        public String cancelTxt;  
        public String confirmTxt;  
        public String extraData;  

        public PopupEntry(int id, int popupType, String title, String content, 
            int popupButtontype, String cancelTxt, String confirmTxt, String extraData) {
            this.id = id;
            this.popupType = popupType;
            this.title = title;  
            this.content = content;  
            this.popupButtontype = popupButtontype;  
            this.cancelTxt = cancelTxt;  
            this.confirmTxt = confirmTxt;    
            this.extraData = extraData;
        }

        @Override  
        public boolean equals(Object o) {
            if (null == o) {
                return false;
            }
            if (!(o instanceof PopupEntry)) {
                return false;
            }
            return ((PopupEntry)o).id == id;    
        }
    }
}
