/*
 * Runs each ad network adapter through AdEvents with the network SDK classes on the test
 * classpath, and compares the full list of callbacks, in order, with what each adapter must
 * report. The cases cover a rewarded ad closing with its reward, a second show taking a failure
 * path, banners and native ads where a network offers them, and missing ids. They also check that
 * a new rewarded load starts with its reward flag cleared, and what happens with a context that is
 * not an Activity.
 */
package com.adivery.sdk.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;

import com.adivery.sdk.AdLoader;
import com.adivery.sdk.AdiveryCallback;
import com.adivery.sdk.AdiverySdk;
import com.adivery.sdk.NetworkAdapter;
import com.adivery.sdk.networks.admob.AdMobAdapter;
import com.adivery.sdk.networks.charboost.ChartboostAdapter;
import com.adivery.sdk.networks.ironsource.ISNetwork;
import com.adivery.sdk.networks.mbridge.MBridgeAdapter;
import com.adivery.sdk.networks.startio.StartIOAdapter;
import com.chartboost.sdk.Chartboost;
import com.ironsource.mediationsdk.IronSource;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdaptersTest {
    /**
     * Both ids are present here; with app_key alone, setUp throws, as missingIdsFail checks.
     */
    private static final String MBRIDGE = "{app_id:'app',app_key:'key'}";
    /**
     * A real Activity built and set up, for the adapters that need an Activity as context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void chartboostRewardedClosesWithRewardAndIgnoresOtherPlacements() throws Exception {
        List<String> events = AdEvents.run(new ChartboostAdapter(), activity, "{app_id:'app',signature_id:'sig'}", "{ad_unit_id:'video'}");
        // Only the first show plays; the second reaches the show-failure hook rather than
        // onAdShowFailed.
        assertEquals(Arrays.asList("loaded", "shown", "tracked impression", "tracked complete",
                "closed, rewarded true", "show failure hook"), events);

        events.clear();
        // Caching and showing a placement the adapter never registered adds no events.
        Chartboost.cacheRewardedVideo("other");
        Chartboost.showRewardedVideo("other");
        // a failed load reaches the failure handler of the listener's placement, whichever it names
        Chartboost.cacheRewardedVideo("");
        assertEquals(Arrays.asList("failure handler"), events);
    }

    @Test
    public void ironSourceRewardedAndInterstitial() throws Exception {
        // A second show of the IronSource rewarded ad adds nothing, while a second interstitial
        // show reports that none is ready.
        assertEquals(Arrays.asList("loaded", "shown", "closed, rewarded true",
                "loaded", "shown", "closed", "show failed: No interstitial ready"),
                AdEvents.run(new ISNetwork(), activity, "{app_key:'key',local:false}", "{}"));
    }

    @Test
    public void adMobAllKinds() throws Exception {
        // AdMob offers all four kinds. Its banner reports the AdView itself, and its native ad
        // records the click before the impression.
        assertEquals(Arrays.asList("loaded", "shown", "closed, rewarded true", "show failed: AdMob: the ad was already shown",
                "loaded", "shown", "closed", "show failed: AdMob: the ad was already shown",
                "loaded or failed: true", "loaded AdView", "clicked",
                "loaded native", "loaded or failed: true", "clicked", "shown"),
                AdEvents.run(new AdMobAdapter(), activity, "{}", "{ad_unit_id:'unit'}"));
    }

    @Test
    public void mBridgeAllKinds() throws Exception {
        // MBridge's banner arrives inside a FrameLayout, so AdEvents clicks the container's first
        // child.
        assertEquals(Arrays.asList("loaded", "shown", "closed, rewarded true", "tracked complete",
                "show failure hook", "show failed: no video loaded",
                "loaded", "shown", "closed", "show failed: Mintegral show failed: no ad loaded",
                "loaded or failed: true", "loaded FrameLayout", "clicked",
                "loaded native", "loaded or failed: true", "clicked", "shown"),
                AdEvents.run(new MBridgeAdapter(), activity, MBRIDGE, "{placement_id:'place',unit_id:'unit'}"));
    }

    @Test
    public void startIoRewardedAndInterstitial() throws Exception {
        // StartIO reports the reward through setRewarded rather than through a closing callback,
        // and no banner or native events appear.
        assertEquals(Arrays.asList("loaded", "shown", "rewarded true", "show failed: StartIO show ad failed: no ad loaded",
                "loaded", "shown", "show failed: Startio show ad faild: no ad loaded"),
                AdEvents.run(new StartIOAdapter(), activity, "{app_id:'app'}", "{}"));
    }

    @Test
    public void missingIdsFail() throws Exception {
        // Without ad_unit_id, each of the four AdMob loads fails and nothing is shown.
        String invalid = "load failed: AdMob: ad_unit_id is invalid.";
        assertEquals(Arrays.asList("load failed: Admob: ad_unit_id is invalid.", "load failed: Admob: ad_unit_id is invalid.",
                invalid, invalid), AdEvents.run(new AdMobAdapter(), activity, "{}", "{}"));
        // MBridge with a placement but no unit_id: both full-screen loads fail with a message, and
        // banner and native each also report a false result.
        assertEquals(Arrays.asList("load failed: MBridge: unit_id is invalid.", "load failed: MBridge: unit_id is invalid.",
                "load failed: MBridge: no fill for an empty unit", "loaded or failed: false",
                "load failed: no fill for an empty unit", "loaded or failed: false"),
                AdEvents.run(new MBridgeAdapter(), activity, MBRIDGE, "{placement_id:'place'}"));
        // A missing app_id makes setUp throw JSONException out of run, before any load.
        assertThrows(JSONException.class, () -> AdEvents.run(new ChartboostAdapter(), activity, "{signature_id:'sig'}", "{}"));
        assertThrows(JSONException.class, () -> AdEvents.run(new MBridgeAdapter(), activity, "{app_key:'key'}", "{}"));
    }

    @Test
    public void aNewRewardedLoadStartsWithoutTheRewardOfTheAdBefore() throws Exception {
        NetworkAdapter[] adapters = {new ISNetwork(), new ChartboostAdapter()};
        String[] params = {"{app_key:'key',local:false}", "{app_id:'app',signature_id:'sig'}"};
        Runnable[] shows = {IronSource::showRewardedVideo, () -> Chartboost.showRewardedVideo("video")};
        JSONObject load = new JSONObject("{ad_unit_id:'video'}");
        for (int i = 0; i < adapters.length; i++) {
            // Each adapter is driven by hand, so its loader can be loaded, shown through the
            // network's own call, and loaded again.
            adapters[i].setUp(new AdiverySdk(activity, activity, true), new JSONObject(params[i]));
            adapters[i].initialize();
            AdLoader loader = adapters[i].getRewardedLoader();
            AdEvents events = new AdEvents();
            loader.load(activity, load, (AdiveryCallback) events, null);
            // The network's own show call plays the first ad, which closes with a reward.
            shows[i].run();
            loader.load(activity, load, (AdiveryCallback) events, null);
            // closed now, before the new ad's reward, it must report none
            assertFalse(adapters[i].getName(), loader.isRewarded());
        }
    }

    @Test
    public void nonActivityContextFailsAdMobAndLeavesIronSourceUninitialised() throws Exception {
        // The Application is not an Activity. AdMob's rewarded, interstitial and native loads
        // fail, yet its banner still loads, and IronSource does not initialise, so its first load
        // fails.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList("load failed: AdMob: Rewarded ads require passing an Activity as Context parameter.",
                "load failed: Provided context must be instance of Activity", "loaded or failed: true", "loaded AdView",
                "clicked", "load failed: AdMob: Native ads require passing activity as Context parameter"),
                AdEvents.run(new AdMobAdapter(), app, "{}", "{ad_unit_id:'unit'}"));
        assertEquals("load failed: Ironsource not initialized",
                AdEvents.run(new ISNetwork(), app, "{app_key:'key',local:false}", "{}").get(0));
    }
}
