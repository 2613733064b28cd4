/*
 * Reads remote app settings at launch, stores the ad and update flags in the view model, then
 * moves on to HomeActivity. onCreate creates the view model first, then setupRemoteConfig sets the
 * fetch interval and the XML defaults and calls getData. getData's completion callback parses a
 * JSON object held in the AdsSettings value and writes the results to the view model. Home is
 * opened on success, on failure and on a parse error, so the splash always leads on. While the
 * device is offline, the icon and an animation are shown.
 */
package equalizer.volumebooster.bassbooster.ui.splash

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import core.app.common.utils.AppUtils
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import equalizer.volumebooster.bassbooster.R
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel
import kotlinx.android.synthetic.main.activity_splash.*
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Used as the minimum fetch interval, so another fetch within 3600 seconds is served from the
     * cached values.
     */
    private var cacheExpiration = 3600L // 1 hour in seconds.
    /**
     * Key of the remote value that holds the JSON text; the four keys below are field names inside
     * that JSON.
     */
    private val REMOTE_CONFIG_APP_SETTINGS = "AdsSettings"
    private val REMOTE_CONFIG_IS_APP_VERSION = "IsAppVersion"
    private val REMOTE_CONFIG_IS_APP_UPDATE = "IsAppUpdated"
    private val REMOTE_CONFIG_IS_SHOW_ADS = "IsShowAds"
    private val REMOTE_CONFIG_IS_CLICK_SHOW_ADS = "IsClickShowAds"
    private lateinit var equalizerViewModel: EqualizerViewModel

    private fun getData() {
        // The listener is registered with the activity, which ties the callback to this activity's
        // lifecycle.
        remoteConfig.fetchAndActivate().addOnCompleteListener(
            this
        ) { task ->
            if (task.isSuccessful) {
                // A value that doesn't parse keeps the stored settings; Home opens all the same.
                try {
                    var value = remoteConfig.getString(REMOTE_CONFIG_APP_SETTINGS)
                    // The text is cut from the first '{' to the last '}', so "x{...}y" becomes
                    // "{...}". If there is no '{', indexFrom is -1, substring throws, and the
                    // catch below keeps the stored settings.
                    val indexFrom = value.indexOf("{")
                    val indexTo = value.lastIndexOf("}")
                    value = value.substring(indexFrom, indexTo + 1)
                    val jsonObj = JSONObject(value)
                    // Each getter throws if its key is missing or has the wrong type, and all
                    // reads come before the setters, so a bad field leaves every view model
                    // setting unchanged.
                    val appVersion = jsonObj.getString(REMOTE_CONFIG_IS_APP_VERSION)
                    val isAppUpdate = jsonObj.getBoolean(REMOTE_CONFIG_IS_APP_UPDATE)
                    val isShowAds = jsonObj.getBoolean(REMOTE_CONFIG_IS_SHOW_ADS)
                    val isClickShowAds = jsonObj.getInt(REMOTE_CONFIG_IS_CLICK_SHOW_ADS)
                    AppUtils.log("IsAppVersion: " + appVersion)
                    AppUtils.log("IsShowAds: " + isShowAds)
                    AppUtils.log("IsClickShowAds: " + isClickShowAds)
                    AppUtils.log("IsAppUpdate:" + isShowAdsWithUpdate(appVersion, isAppUpdate))
                    equalizerViewModel.setIsShowAds(isShowAds)
                    equalizerViewModel.setIsShowAdsClickCount(isClickShowAds)
                    isShowAdsWithUpdate(appVersion, isAppUpdate)?.let {
                        equalizerViewModel.setIsAppUpdate(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                openHomeActivity()
            } else {
                openHomeActivity()
            }
        }
    }

    /*
        Returns true if the installed app version differs from the remote config version,
        otherwise the remote update flag.
     */
    private fun isShowAdsWithUpdate(appVersion: String, isUpdated: Boolean?): Boolean? {
        // versionName is compared as a plain string, so "1.2" against a remote "1.2.0" counts as
        // different and returns true.
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        return if (info.versionName != appVersion) {
            true
        } else {
            isUpdated
        }
    }

    private fun openHomeActivity() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    private fun setupRemoteConfig() {
        // Get Remote Config instance.
        remoteConfig = Firebase.remoteConfig

        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = cacheExpiration
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        // The defaults come from the XML resource and supply values for keys the fetch does not
        // provide.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        getData()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the splash style applies when the window is
        // created.
        setTheme(R.style.splashTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // This must run before setupRemoteConfig, because the fetch callback writes into the view
        // model.
        equalizerViewModel = ViewModelProvider(this).get(EqualizerViewModel::class.java)
        setupRemoteConfig()

        // The fetch is started regardless of the network; this only decides whether the icon and
        // animation are shown.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showView(llAppIcon)
            AppUtils.startAnimation(animationView)
        }
    }
}
