package core.app.common.utils

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import mediation.ads.helper.AdHelper
import java.lang.ref.WeakReference

/**
 * The screens' ads: loadAd() keeps the screen and its banner container, showAd() asks the ads
 * helper library for an ad on that screen, hideAd() hides the container.
 */
object AdManager {
    private var activity: WeakReference<AppCompatActivity>? = null
    private var container: WeakReference<View>? = null

    fun loadAd(activity: AppCompatActivity, container: View) {
        this.activity = WeakReference(activity)
        this.container = WeakReference(container)
        AdHelper.init(activity)
    }

    fun showAd() {
        activity?.get()?.let { AdHelper.show(it) }
    }

    fun hideAd() {
        container?.get()?.let { hideView(it) }
    }
}
