/*
 * Opens popups through AndroidUtile.PopupDialog on a MobaGameUnityActivity and checks which
 * fragment each type shows, its content and buttons, and the OnPopupResult that ShadowAndroidUtile
 * records when a button closes it. Each popup is a fragment tagged MobaPopup_ plus the id
 * PopupDialog returns, which is how shown() finds it. Fragment transactions run only when the main
 * looper is idled, so popup() and press() idle after acting. The tests also cover a dismiss that
 * races the add, empty and unknown content, and a popup asked for while the activity is paused.
 */
package com.privotix.unityplugin.login.dialog;

import static com.privotix.unityplugin.login.LoginUITest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privotix.unityplugin.AndroidUtile;
import com.privotix.unityplugin.MobaGameUnityActivity;
import com.privotix.unityplugin.ShadowAndroidUtile;
import com.privotix.unityplugin.ShadowNativeLogin;
import com.privotix.unityplugin.unitylauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** C2: popups that Unity opens and closes through AndroidUtile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PopupTest {
    /**
     * Button-set codes for PopupDialog: a single button, or a cancel and confirm pair.
     */
    private static final int CONFIRM = 1, CANCEL_CONFIRM = 2;
    /**
     * Extra JSON for network tips: the help-row text, the URL that row opens and a report flag.
     */
    private static final String NET_EXTRA = "{\"extraNetcheck\":\"Check the network\",\"extraUrl\":\"https://example.com/net\",\"extraReport\":\"1\"}";
    private ActivityController<MobaGameUnityActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MobaGameUnityActivity.class).setup();
        activity = controller.get();
        ShadowAndroidUtile.calls.clear();
        ShadowNativeLogin.calls.clear();
    }

    /**
     * "No" and "Yes" become the left and right labels; the returned id is the popup's handle for
     * the tag and for DismissPopup.
     */
    private int popup(int type, String content, int buttons, String extra) {
        int id = AndroidUtile.PopupDialog(activity, type, "Title", content, buttons, "No", "Yes", extra);
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private View shown(int id) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("MobaPopup_" + id);
        // Null once the fragment is gone, or while its add is still pending.
        return fragment == null ? null : fragment.getView();
    }

    /**
     * result is the expected OnPopupResult arguments, popup type, popup id and button code, and
     * the popup must be gone after the press.
     */
    private void press(int id, int button, Object... result) {
        shown(id).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(result, ShadowAndroidUtile.calls.get("OnPopupResult"));
        assertNull(shown(id));
    }

    @Test
    public void eachTypeOpensWithItsContentReportsItsButtonAndCloses() {
        // Indexed by popup type: 0 and 1 are bulletins, 4 the agreement and the rest system tips.
        Class<?>[] impl = {BulltinFragment.class, BulltinFragment.class, SystemTipFragment.class, SystemTipFragment.class,
                AgreementFragment.class, SystemTipFragment.class, SystemTipFragment.class};
        for (int type = 0; type < impl.length; type++) {
            // A URL is valid content for every type; only the fragment class is checked here.
            int id = popup(type, "https://example.com/p", CONFIRM, "");
            assertEquals(impl[type], activity.getFragmentManager().findFragmentByTag("MobaPopup_" + id).getClass());
            AndroidUtile.DismissPopup(activity, id);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shown(id));
        }

        // Dismissed at once, before the popup's add has run, it still closes.
        int quick = AndroidUtile.PopupDialog(activity, 3, "Title", "Now", CONFIRM, "No", "Yes", "");
        AndroidUtile.DismissPopup(activity, quick);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("MobaPopup_" + quick));

        // a system tip without network: BBCode content, the help row, cancel and confirm
        int id = popup(3, "[b]No[/b] network", CANCEL_CONFIRM, NET_EXTRA);
        View tip = shown(id);
        assertEquals("Title", text(tip, R.id.tvTitle));
        // The [b] tags leave the text and become one bold StyleSpan over the first two characters,
        // "No".
        assertEquals("No network", text(tip, R.id.tvContent));
        assertEquals(1, ((Spanned) ((TextView) tip.findViewById(R.id.tvContent)).getText()).getSpans(0, 2, StyleSpan.class).length);
        assertEquals("No", text(tip, R.id.btnLeft));
        assertEquals("Yes", text(tip, R.id.btnRight));
        assertEquals("Check the network", text(tip, R.id.tvNetworkProblem));
        // The help row opens a browsable VIEW intent, so a browser is registered for that exact
        // intent with both categories.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/net"));
        browse.addCategory(Intent.CATEGORY_DEFAULT);
        browse.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browse, browser);
        tip.findViewById(R.id.tvNetworkProblem).performClick();
        assertNotNull(ShadowNativeLogin.calls.get("nativeOnNetworkProblemUrlOpen"));
        assertEquals("https://example.com/net", shadowOf(activity).getNextStartedActivity().getDataString());
        // Left is cancel here, reported as type 3, the id and 2.
        press(id, R.id.btnLeft, 3, id, 2);

        // the help row belongs to "network not available" alone
        id = popup(2, "Offline", CANCEL_CONFIRM, NET_EXTRA);
        // The same extra on type 2 keeps the help row gone; only type 3 shows it.
        assertEquals(View.GONE, shown(id).findViewById(R.id.tvNetworkProblem).getVisibility());
        // Right is confirm, reported as 1.
        press(id, R.id.btnRight, 2, id, 1);

        // a bulletin: a title row and a content row per announcement
        id = popup(0, "{\"titles\":[\"Update\",\"Event\"],\"contents\":[\"[i]New[/i] heroes\",\"Double XP\"]}", CONFIRM, "");
        ViewGroup rows = shown(id).findViewById(R.id.linear_layout);
        assertEquals(4, rows.getChildCount());
        assertEquals("Update", text(rows.getChildAt(0), R.id.bulltin_content_title_text));
        // Content rows are plain TextViews with BBCode removed; title rows are layouts holding the
        // title text.
        assertEquals("New heroes", ((TextView) rows.getChildAt(1)).getText().toString());
        press(id, R.id.btnPositive, 0, id, 1);

        // The [ff0000]...[-] colour tags are removed from the shown text.
        id = popup(1, "Server down until [ff0000]10:00[-]", CONFIRM, "");
        assertEquals("Server down until 10:00", text(shown(id), R.id.tvContent));
        // Type 1 closes through btnForce and still reports 1.
        press(id, R.id.btnForce, 1, id, 1);
    }

    @Test
    public void emptyContentShowsAnEmptyPopupAndAnUnknownTypeNone() {
        // the bulletin can't parse it and shows no rows; the tip shows no text
        int id = popup(0, "", CONFIRM, "");
        // Content that is not JSON leaves the bulletin with no rows rather than failing.
        assertEquals(0, ((ViewGroup) shown(id).findViewById(R.id.linear_layout)).getChildCount());
        id = popup(6, "", CONFIRM, "");
        assertEquals("", text(shown(id), R.id.tvContent));

        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        // Type 9 has no fragment, yet an id above 0 is still returned and nothing is added to the
        // content view.
        id = popup(9, "Unknown", CONFIRM, "");
        assertTrue(id > 0);
        assertNull(activity.getFragmentManager().findFragmentByTag("MobaPopup_" + id));
        assertEquals(children, content.getChildCount());
        // A null activity opens nothing and returns 0.
        assertEquals(0, AndroidUtile.PopupDialog(null, 6, "", "No activity", CONFIRM, "", "", ""));
    }

    @Test
    public void aPopupAskedForInTheBackgroundShowsOnReturn() {
        // Paused before asking, so both popups wait until the next resume.
        controller.pause();
        int id = popup(6, "Later", CONFIRM, "");
        int dropped = popup(6, "Dismissed while away", CONFIRM, "");
        // Dismissed while still waiting, this popup is not shown on return.
        AndroidUtile.DismissPopup(activity, dropped);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(id));

        // Resuming adds the waiting popup; the idle runs its transaction.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Later", text(shown(id), R.id.tvContent));
        assertNull(shown(dropped));
        press(id, R.id.btnPositive, 6, id, 1);
    }
}
