/*
 * Runs the library's rewarded and interstitial paths under Robolectric and prints every host
 * callback, so the output shows what an app embedding the library would receive. One HostApp
 * serves as analytics, provider and listener, and TTPServiceManager builds the shared service map
 * from a Robolectric activity for both blocks to read. Each block is skipped when its system
 * property is absent. idleMainLooper follows every load and show so that callbacks posted to the
 * main looper run before the results are printed.
 */
import android.app.Activity
import com.privotec.adsmanager.adtypeimpls.rewardedVideo.TTPRewardedVideoManagerImpl
import com.privotec.ttplugins.adproviders.interstitials.AdmobInterstitialsProvider
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper.idleMainLooper

// The library run as an app runs it, from the properties rewarded, interstitial and location.
@RunWith(RobolectricTestRunner::class)
class AdsExample {
    @Test
    fun run() {
        val host = HostApp()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val serviceMap = TTPServiceManager(activity, host).serviceMap
        // Without a location property, "default" is used for both isLoaded and show.
        val location = System.getProperty("location", "default")

        System.getProperty("rewarded")?.let { keys ->
            val manager = TTPRewardedVideoManagerImpl(serviceMap, host)
            val waterfall = keys.split(",")
            // A comma in the property picks the waterfall: "a,b" gives setWaterfall([a, b]), while
            // "a" gives setKey("a").
            if (waterfall.size == 1) manager.setKey(keys) else manager.setWaterfall(waterfall)
            manager.startCaching()
            idleMainLooper()
            println("rewarded isLoaded: ${manager.isLoaded(location)}")
            // Show is only tried on a cached ad; otherwise the block ends after printing false.
            if (manager.isLoaded(location)) {
                println("rewarded show returned: ${manager.show(location, host)}")
                idleMainLooper()
            }
        }

        System.getProperty("interstitial")?.let { key ->
            val provider = AdmobInterstitialsProvider(serviceMap, host)
            provider.setListener(host)
            provider.loadAd(key)
            idleMainLooper()
            println("loaded(): ${provider.loaded()}, getAdNetwork(): ${provider.getAdNetwork()}, " +
                "canShowWithoutInternetConnection(): ${provider.canShowWithoutInternetConnection()}")
            if (provider.loaded()) {
                provider.show(location)
                idleMainLooper()
            }
            println("getAdShowEventParameters(): ${provider.getAdShowEventParameters()}")
            println("createFirebaseAdImpressionEvent(): ${provider.createFirebaseAdImpressionEvent()}")
        }
    }
}
