package com.adivery.sdk.networks;

import android.app.Activity;
import android.app.Application;

import com.adivery.sdk.NetworkAdapter;
import com.adivery.sdk.networks.admob.AdMobAdapter;
import com.adivery.sdk.networks.charboost.ChartboostAdapter;
import com.adivery.sdk.networks.ironsource.ISNetwork;
import com.adivery.sdk.networks.mbridge.MBridgeAdapter;
import com.adivery.sdk.networks.startio.StartIOAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The adapters example: does the Adivery SDK's part for each adapter against the network
 * stand-ins, once with a missing or empty id and once with all ids, and prints every callback.
 * Run it with: mvn -q test -Dtest=AdaptersExample (the app's own Application is left out: it
 * configures the app's ads, which the adapters do not need).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdaptersExample {
    private Activity activity;

    @Test
    public void run() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        print(", app_id missing", new ChartboostAdapter(), "{signature_id:'sig'}", "{ad_unit_id:'video'}");
        print("", new ChartboostAdapter(), "{app_id:'app',signature_id:'sig'}", "{ad_unit_id:'video'}");
        print(", app_key empty", new ISNetwork(), "{app_key:'',local:false}", "{}");
        print("", new ISNetwork(), "{app_key:'key',local:false}", "{}");
        print(", ad_unit_id missing", new AdMobAdapter(), "{}", "{}");
        print("", new AdMobAdapter(), "{}", "{ad_unit_id:'unit'}");
        print(", unit_id missing", new MBridgeAdapter(), "{app_id:'app',app_key:'key'}", "{placement_id:'place'}");
        print("", new MBridgeAdapter(), "{app_id:'app',app_key:'key'}", "{placement_id:'place',unit_id:'unit'}");
        print(", app_id missing", new StartIOAdapter(), "{}", "{}");
        print("", new StartIOAdapter(), "{app_id:'app'}", "{}");
    }

    private void print(String note, NetworkAdapter adapter, String params, String loadParams) {
        // Each adapter's header is its name plus the note, which names the missing or empty id.
        System.out.println(adapter.getName() + note + ":");
        try {
            for (String event : AdEvents.run(adapter, activity, params, loadParams)) {
                System.out.println("  " + event);
            }
        } catch (Exception e) {
            System.out.println("  initialize failed: " + e);
        }
    }
}
