/*
 * Drives the menu screen in Robolectric and checks where each button leads and how it uses the
 * ads. setUp builds a fresh menu for each test and a new ad-event list, and tap() clicks a button
 * and reads the activity it started. Ad state is checked through Adivery.isLoaded and through the
 * event strings the list collects. The interstitial and rewarded ads are loaded when a test
 * begins, while the app-open ad has already been shown by the menu's first resume.
 */
package com.calvotor.personal.my.hokm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.adivery.sdk.Adivery;
import com.calvotor.personal.my.hokm.bt.BluetoothActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private static final String APP_OPEN = "YOUR_APP_OPEN_PLACEMENT_ID";
    private static final String INTERSTITIAL = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static final String REWARDED = "YOUR_REWARDED_PLACEMENT_ID";
    private List<String> events;
    private Application app;
    private MenuActivity menu;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        menu = Robolectric.setupActivity(MenuActivity.class);
        // The list is made after the menu is set up, so the expected events start from that point:
        // after the first tap the list holds only "app open loaded".
        events = new AdEvents().list;
    }

    /** Taps the button and returns the name of the activity it started, or null. */
    private String tap(int id) {
        // Only the next started intent is read, and reading consumes it, so a button that starts
        // nothing returns null.
        menu.findViewById(id).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void startGameOpensTheGameThroughALoadedAppOpenAd() {
        // The app-open ad prepared on create was shown on the first resume.
        assertFalse(Adivery.isLoaded(APP_OPEN));
        // With no app-open ad loaded, the tap starts the game at once and loads an ad.
        assertEquals(GameActivity.class.getName(), tap(R.id.btn_start_game));
        assertEquals(List.of("app open loaded"), events);

        // Now the loaded ad is shown and closed before the game starts, which adds "app open
        // closed".
        assertEquals(GameActivity.class.getName(), tap(R.id.btn_start_game));
        assertEquals(List.of("app open loaded", "app open closed"), events);
    }

    @Test
    public void aClosedMenuIsNotKeptByTheAdListeners() {
        // The menu goes through its whole life cycle and only a weak reference to it is kept, so
        // it can be collected unless something else, such as an ad listener, still holds it.
        WeakReference<MenuActivity> closed = new WeakReference<>(Robolectric.buildActivity(MenuActivity.class)
                .setup().pause().stop().destroy().get());
        // Garbage collection can only be requested, so it is asked for up to 50 times, stopping as
        // soon as the menu is gone.
        for (int i = 0; i < 50 && closed.get() != null; i++) System.gc();
        assertNull(closed.get());
    }

    @Test
    public void aboutSettingsAndBluetoothOpenTheirScreens() {
        assertEquals(SupportActivity.class.getName(), tap(R.id.btn_about));
        assertEquals(PreferenceActivity.class.getName(), tap(R.id.btn_settings));
        assertEquals(BluetoothActivity.class.getName(), tap(R.id.btn_bluetooth));
    }

    @Test
    public void backShowsALoadedInterstitialThenCloses() {
        // The interstitial loaded by the application is shown and closed, and then the menu
        // finishes.
        menu.onBackPressed();
        assertEquals(List.of("interstitial closed"), events);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void exitWithoutAnInterstitialClosesAtOnce() {
        // Showing the interstitial here uses up the loaded one, and clearing the list drops that
        // show's events, so the exit tap finds no ad.
        Adivery.showAd(INTERSTITIAL);
        events.clear();
        assertNull(tap(R.id.btn_exit));
        assertEquals(List.of(), events);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void rewardShowsALoadedAdElseToastsAndLoadsOne() {
        Button reward = menu.findViewById(R.id.btn_reward_support);
        assertEquals(app.getString(R.string.reward_support), reward.getText().toString());
        // The first tap shows the loaded rewarded ad and uses it up, without a toast.
        reward.performClick();
        assertFalse(Adivery.isLoaded(REWARDED));
        assertNull(ShadowToast.getTextOfLatestToast());

        // With no rewarded ad loaded, the second tap shows a toast and starts loading a new ad.
        reward.performClick();
        assertEquals(app.getString(R.string.reward_ad_not_ready), ShadowToast.getTextOfLatestToast());
        assertTrue(Adivery.isLoaded(REWARDED));
    }
}
