/*
 * Tests the support screen's buttons: rating, e-mail, the privacy dialog and back. setUp opens the
 * screen, click() taps a button and returns the next started intent or null, and installViewer()
 * registers a stand-alone app that takes VIEW intents of one scheme. With checkActivities on,
 * starting an intent that no installed activity takes fails, and the tests use this to bring up
 * the error toasts.
 */
package com.calvotor.personal.my.hokm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    private Application app;
    private SupportActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(SupportActivity.class);
    }

    /** Installs an app whose activity takes VIEW intents of the given scheme. */
    private void installViewer(String pkg, String scheme) {
        ComponentName c = new ComponentName(pkg, pkg + ".Viewer");
        // The activity is added first so the filter below has a component to attach to; the filter
        // needs the default category because implicit intents passed to startActivity carry it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Reading the next intent consumes it, so each click is checked only against what that
        // click started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rateOpensTheStoreElseTheWebPageElseToasts() {
        // Nothing is installed yet, so neither the store intent nor the web intent can start, and
        // only the toast remains.
        shadowOf(app).checkActivities(true);
        assertNull(click(R.id.btn_rate_us));
        assertEquals(app.getString(R.string.rate_error), ShadowToast.getTextOfLatestToast());

        // With only a browser installed, the rate button opens the store's web page for this app,
        // built from the package name.
        installViewer("org.browser", "https");
        Intent web = click(R.id.btn_rate_us);
        assertEquals("https://myket.ir/app/" + app.getPackageName(), web.getDataString());

        // Once the store app is installed, its own scheme is used instead of the web page, and the
        // intent is aimed at that package.
        installViewer("ir.mservices.market", "myket");
        Intent store = click(R.id.btn_rate_us);
        assertEquals("ir.mservices.market", store.getPackage());
        assertEquals("myket://comment?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void emailSendsToTheSupportAddress() {
        // Without checkActivities the intent is recorded even though no mail app is installed.
        Intent mail = click(R.id.btn_send_email);
        // The mailto: URI carries no address; the address, subject and body travel as extras taken
        // from string resources.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{app.getString(R.string.support_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.email_body), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emailWithoutAnAppToasts() {
        // With checkActivities on, the missing mail app makes the start fail, and the screen shows
        // the e-mail error toast.
        shadowOf(app).checkActivities(true);
        assertNull(click(R.id.btn_send_email));
        assertEquals(app.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyDialogShowsThePolicyAndOkDismissesIt() {
        click(R.id.btn_privacy_policy);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is found through the AppCompat alert layout's id and the message through the
        // platform's message id.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.privacy_policy_title), title.getText().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.privacy_policy_message), message.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that any work queued by the click runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backFinishes() {
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }
}
