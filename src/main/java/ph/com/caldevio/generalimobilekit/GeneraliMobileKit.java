/*
 * Application subclass that runs at process start. It sets up Firebase Remote Config and stores
 * some of its values in UserPrefs once a fetch succeeds, starts a sponsored-data SDK only when the
 * carrier name matches, and opens the app's Realm database. The SDK reports its state through
 * onChange, which updates two static fields that other code can read. The constructor publishes
 * the instance statically so the asynchronous config callback can build UserPrefs from it.
 */
package ph.com.caldevio.generalimobilekit;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import logging.Logger;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.UserPrefs;

import app.config2.MasRealmMigration;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;

public class GeneraliMobileKit extends Application implements SdStateChangeListener {

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Assigned in the constructor, before onCreate runs, so it is set by the time the fetch
     * callback uses it.
     */
    static GeneraliMobileKit instance;
    /**
     * Stays 0 until onChange sees an available state and sets it to 2; a later WiFi state sets it
     * back to 0.
     */
    public static int sponsoredDataMode;
    /**
     * Only ever set to true, because no branch in onChange clears it, so once true it stays true
     * for the life of the process.
     */
    public static boolean sponsoredDataAvailable;

    public GeneraliMobileKit() {
        instance = this;
    }

    @Override
    public void onChange(SmiResult smiResult) {
        SdState sdState = smiResult.getSdState();
        Logger.log("SMI", "SmiResult sponsored data state : " + sdState);

        if (sdState == SdState.SD_AVAILABLE) {
            Logger.log("SMI", "SmiResult Sponsored Data.");
            sponsoredDataAvailable = true;
            sponsoredDataMode = 2;
        } else if (sdState == SdState.SD_NOT_AVAILABLE) {
            Logger.log("SMI", "SmiResult - reason: " + smiResult.getSdReason());
        } else if (sdState == SdState.WIFI) {
            Logger.log("SMI", "Wifi");
            sponsoredDataMode = 0;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaultValue = new HashMap<>();
        // Default for "sn", so getBoolean("sn") reads true before any fetched values have been
        // activated.
        defaultValue.put("sn", "true");

        remoteConfig.setDefaultsAsync(defaultValue);

        // The fetch is asynchronous, so onCreate continues without waiting; UserPrefs is written
        // only when fetchAndActivate succeeds, and on failure nothing is stored.
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Logger.log("print", "Config params updated: " + updated);

                    UserPrefs userPrefs = new UserPrefs(instance);

                    // Keys p, v and m have no defaults set here, so they read as empty strings
                    // unless the fetched config supplies them.
                    userPrefs.setSnFlag(remoteConfig.getString("p"), remoteConfig.getString("v"),
                            remoteConfig.getString("m"), remoteConfig.getBoolean("sn"));
                }
            }
        });

        /**
         * Sponsored data
         */

        String carrierName = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();

        Logger.log("carrierName", carrierName);
        // The operator name is upper-cased before matching, so either substring matches regardless
        // of case. Other carriers, and devices that report an empty name, skip the SDK setup
        // entirely.
        if (carrierName.toUpperCase().contains("TM") || carrierName.toUpperCase().contains("GLOBE")) {
            List<String> allowedUrl = new ArrayList<>(2);
            allowedUrl.add("www.medgatephilippines.com");
            allowedUrl.add("www.devstudio.example");
            allowedUrl.add("fonts.googleapis.com");
            allowedUrl.add("ajax.googleapis.com");
            allowedUrl.add("www.google.com");
            allowedUrl.add("www.googletagmanager.com");
            allowedUrl.add("connect.facebook.net");
            allowedUrl.add("www.insurer.example");
            allowedUrl.add("https://portal.insurer.example:7443/accesstoken");
            allowedUrl.add("www.nytimes.com");
            allowedUrl.add("www.webmd.com");
            allowedUrl.add("www.medicalnewstoday.com");
            allowedUrl.add("www.womenshealthmag.com");
            allowedUrl.add("www.menshealth.com");
            allowedUrl.add("www.cleaneatingmag.com");
            allowedUrl.add("www.mantramag.com");
            allowedUrl.add("www.mindbodygreen.com");
            allowedUrl.add("blog.myfitnesspal.com");
            allowedUrl.add("www.pinoyfitness.com");
            allowedUrl.add("https://thechalkboardmag.com/");
            allowedUrl.add("www.healthbeginswithher.com");
            allowedUrl.add("https://kidshealth.org/");
            allowedUrl.add("https://www.yogajournal.com/");
            allowedUrl.add("www.nih.gov");
            allowedUrl.add("https://medlineplus.gov/");
            allowedUrl.add("http://rssfeeds.webmd.com/rss/rss.aspx");
            allowedUrl.add("http://thebestsnowboards.info");
            SmiSdk.initSponsoredData("YOUR_LORDATRA_API_KEY", this,
                    "ph.com.caldevio.generalimobilekit", R.drawable.globelogo, true, allowedUrl);
        }


        Realm.init(this);
        // Names the database file and sets schema version 2 with MasRealmMigration, which Realm
        // runs when it opens a file with an older schema version; a schema change needs both a
        // higher version and a matching migration step.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder().name("genconnect.realm").schemaVersion(2L)
                .migration(new MasRealmMigration())
                .build();
        Realm.setDefaultConfiguration(realmConfig);
        // Opening an instance here runs any pending migration during onCreate rather than on the
        // first database use elsewhere.
        Realm.getInstance(realmConfig);

    }
}
