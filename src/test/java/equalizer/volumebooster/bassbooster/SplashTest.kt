/*
 * Runs the splash screen against Firebase Remote Config, whose fetchAndActivate makes the XML
 * defaults the active values. It checks what splash stores in the preferences and that it always
 * goes on to home. Preferences are set against the expected result before the activity starts, so
 * a pass shows splash overwrote them. startSplash builds the activity through setup and idles the
 * main looper so the fetch listener runs.
 */
package equalizer.volumebooster.bassbooster

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity
import equalizer.volumebooster.bassbooster.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashTest : AppTest() {

    private fun startSplash(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        return splash
    }

    @Test
    fun startStoresRemoteConfigAndOpensHome() {
        // Both flags start opposite to their expected values, so the asserts prove splash wrote
        // them from the config.
        prefs.edit().putBoolean("is_show_ads", false).putBoolean("is_app_update", true).apply()
        val splash = startSplash()
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertTrue(prefs.getBoolean("is_show_ads", false))
        // getInt defaults to 0 here, so reading 3 means splash stored the click count from the
        // active ad settings.
        assertEquals(3, prefs.getInt("is_show_ads_click_count", 0))
        // The defaults name this app's version: the remote flag (false) is kept.
        assertFalse(prefs.getBoolean("is_app_update", true))
    }

    @Test
    fun aRemoteValueWithoutItsKeysStillOpensHome() {
        // Only create() runs, so the fetch listener has not run yet and the active values can be
        // changed first.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        // The fetch has completed; its listener runs next on the main looper.
        @Suppress("UNCHECKED_CAST")
        val active = FirebaseRemoteConfig::class.java.getDeclaredField("active")
            .apply { isAccessible = true }.get(FirebaseRemoteConfig.getInstance()) as HashMap<String, String>
        // An ad-settings value without its keys must not stop splash from opening home.
        active["AdsSettings"] = "{}"
        idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun anotherVersionMarksAnUpdate() {
        // A version name unlike the one in the config defaults makes splash mark an update, so the
        // flag is stored false first.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9"
        prefs.edit().putBoolean("is_app_update", false).apply()
        startSplash()
        assertTrue(prefs.getBoolean("is_app_update", false))
    }

    @Test
    fun withoutNetworkTheIconRowAnimates() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the icon row is visible and has an animation attached.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val splash = startSplash()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.llAppIcon)!!.visibility)
        assertNotNull(splash.findViewById<View>(R.id.animationView)!!.animation)
    }
}
