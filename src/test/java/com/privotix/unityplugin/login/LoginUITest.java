/*
 * Fills LogicDataProvider's fields by reflection the way native code does, shows LoginUI over a
 * MobaGameUnityActivity and checks its text, progress, cropped background, privacy link,
 * customer-service button, view order and fade-out. The Choreographer is paused so animation
 * frames advance only when the test steps the clock, which keeps the endlessly pulsing
 * connect-state text from running the looper on and on. ShadowAndroidUtile and ShadowNativeLogin
 * record the calls the UI makes out to Unity and native code.
 */
package com.privotix.unityplugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privotix.unityplugin.ActivityInstanceManager;
import com.privotix.unityplugin.MobaGameUnityActivity;
import com.privotix.unityplugin.ShadowAndroidUtile;
import com.privotix.unityplugin.ShadowNativeLogin;
import com.privotix.unityplugin.unitylauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

/** C1: the login loading screen, fed the way native code feeds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class LoginUITest {

    /** Native code writes the provider's fields directly. */
    private static void set(String field, Object value) throws Exception {
        // getDeclaredField finds private fields as well, and setAccessible lets the write past
        // their access.
        Field f = LogicDataProvider.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(LogicDataProvider.getProvider(), value);
    }

    @Test
    public void showsTheProviderDataOverTheGameAndFadesOut() throws Exception {
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        ActivityInstanceManager.SetupEnvironment(activity);
        ShadowAndroidUtile.calls.clear();
        ShadowNativeLogin.calls.clear();
        set("account_fulltxt", "Ver %1$s  ID:%2$s");
        set("account_version", "1.2.3");
        set("account_roleid", "1001");
        set("account_version_update", false);
        set("netConnectState", 2);
        set("netConnectStateContent", "Connecting");
        set("progress", 42);
        set("download_size", 1536);
        set("download_total_size", 3 << 20);
        set("download_speed", 512);
        set("download_fulltxt", "Downloading %1$s/%2$s speed %3$s/s");
        set("showProgressBar", true);
        set("showCustomerService", true);
        set("privacy_label", "Read the Privacy Policy");
        set("privacy_light_txt_start_index", 9);
        set("privacy_url", "https://example.com/privacy");
        set("privacy_confirm_txt", "Agree");

        // the connect state pulses forever: frames run only as frame() steps the clock
        ShadowChoreographer.setPaused(true);
        LoginUI ui = new LoginUI();
        ui.showLoading(activity);
        // One 16 ms step lets the posted layout and first frame run before any view is read.
        frame();
        assertTrue(ui.isUIVisiable());
        View root = ui.getView();
        // The format's %1$s takes the version and %2$s the role id.
        assertEquals("Ver 1.2.3  ID:1001", text(root, R.id.tvAccountInfo));
        assertEquals("Connecting", text(root, R.id.tvLoadingInfo));
        assertEquals("42%", text(root, R.id.tvProgress));
        assertEquals(42, ((ProgressBar) root.findViewById(R.id.pbLoading)).getProgress());
        // Sizes are in bytes: 1536 shows as 1.5KB, 3 << 20 (3145728) as 3MB and a speed of 512 as
        // 0.5KB.
        assertEquals("Downloading 1.5KB/3MB speed 0.5KB/s", text(root, R.id.tvSpeed));
        // the background is the asset cropped to the screen's aspect: 640 of its 784 rows
        assertEquals(640, ((BitmapDrawable) ((ImageView) root.findViewById(R.id.imgBG)).getDrawable()).getBitmap().getHeight());

        // the link part of the privacy label opens the agreement popup and tells native code
        TextView license = root.findViewById(R.id.tvLicense);
        assertEquals("Read the Privacy Policy", license.getText().toString());
        // Index 9 is privacy_light_txt_start_index, the P of Privacy, so the link span must cover
        // it.
        ClickableSpan[] links = ((Spanned) license.getText()).getSpans(9, 10, ClickableSpan.class);
        links[0].onClick(license);
        frame();
        // The first argument is the popup type, 4, which PopupTest maps to AgreementFragment.
        Object[] created = ShadowAndroidUtile.calls.get("OnPopupCreated");
        assertEquals(4, created[0]);
        // The popup is attached to the activity rather than the loading view, so it is looked up
        // from the activity.
        WebView web = activity.findViewById(R.id.webviewPopup);
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());
        assertEquals("Agree", text(activity.findViewById(R.id.llRealRect), R.id.btnPositive));

        View service = root.findViewById(R.id.customerService);
        assertEquals(View.VISIBLE, service.getVisibility());
        service.performClick();
        assertNotNull(ShadowNativeLogin.calls.get("nativeOnCustomerServiceClick"));

        // the game view goes under the loading screen
        ViewGroup content = activity.findViewById(android.R.id.content);
        View game = new View(activity);
        // startGame puts the game view into the content view below the loading root; the lower
        // index is drawn underneath.
        ui.startGame(game);
        assertTrue(content.indexOfChild(game) < content.indexOfChild(root));

        ui.onFinish();
        // Allows up to 40 frames, 640 ms of clock, for the fade-out to finish and the LoginUI
        // fragment to go.
        for (int i = 0; i < 40 && activity.getFragmentManager().findFragmentByTag("LoginUI") != null; i++) {
            frame();
        }
        assertNull(activity.getFragmentManager().findFragmentByTag("LoginUI"));
        assertEquals(-1, content.indexOfChild(root));

        // once removed, the connect-state pulse ends with its running half
        View state = root.findViewById(R.id.tvLoadingInfo);
        // After 1.5 s of clock the pulse must have ended, and a further second must leave the
        // alpha exactly unchanged.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        float alpha = state.getAlpha();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(alpha, state.getAlpha(), 0f);
        }
    }

    private static void frame() {
        // 16 ms is about one frame at 60 Hz; with the Choreographer paused, this clock step is
        // what runs each frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    public static String text(View parent, int id) {
        // Shared with PopupTest; the cast fails if the id names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
