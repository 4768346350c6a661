package com.calvotor.personal.my.hokm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adivery.sdk.Adivery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that HokmApp's System.currentTimeMillis() follows the looper's clock.
@Config(instrumentedPackages = "com.calvotor.personal.my.hokm")
public class HokmAppTest {
    /**
     * Filled by AdEvents with the app-open ad events; returnAfter empties it before each resume.
     */
    private List<String> events;

    /** Leaves the activity for the given time, comes back, and returns the app-open ad events of the return. */
    private List<String> returnAfter(ActivityController<?> controller, int seconds) {
        controller.pause();
        // Advances the looper clock, which the instrumented HokmApp reads as the current time, so
        // this is the time spent away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        events.clear();
        controller.resume();
        return events;
    }

    @Test
    public void appOpenAdFollowsTheResumeRules() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HokmApp);
        // onCreate ran: AppConfig is ready, the full-screen ads are prepared.
        assertEquals("P-UNKNOWN", AppConfig.INSTANCE.getUserId());
        assertTrue(Adivery.isLoaded("YOUR_INTERSTITIAL_PLACEMENT_ID"));
        assertTrue(Adivery.isLoaded("YOUR_REWARDED_PLACEMENT_ID"));
        events = new AdEvents().list;
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class).setup();
        // Created: an ad is prepared; first resume: the loaded ad is shown.
        assertEquals(List.of("app open loaded", "app open closed"), events);

        // Away 3 s: nothing happens. Away 5 s: an ad is loaded but not shown. Away 5 s again: the
        // loaded ad is shown and closed.
        assertEquals(List.of(), returnAfter(controller, 3));
        assertEquals(List.of("app open loaded"), returnAfter(controller, 5));
        assertEquals(List.of("app open closed"), returnAfter(controller, 5));
    }
}
