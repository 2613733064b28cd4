/*
 * Stateless helpers for logging under one debug tag, showing and hiding views, a looping fade, a
 * connectivity check, opening a URL in whichever app handles it, and reading a colour from the
 * theme.
 */
package core.app.common.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/**
 * Small view, network and logging helpers shared by the screens.
 */
object AppUtils {
    private const val TAG = "EqualizerApp"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun hide(view: View) {
        hideView(view)
    }

    fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    /** Fades the view in and out until it is detached. */
    fun startAnimation(view: View) {
        // Alpha runs from 0.3 to 1 over 800 ms and back again, and REVERSE with INFINITE keeps
        // that pulse going.
        val animation = AlphaAnimation(0.3f, 1f)
        animation.duration = 800
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        view.startAnimation(animation)
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False both when there is no active network and when the active one is not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

fun hideView(view: View) {
    view.visibility = View.GONE
}

/** The colour that the context's theme gives [attr]. */
fun Context.getThemeColor(attr: Int): Int {
    val value = TypedValue()
    // Passing true follows references, so an attribute that points at a colour resource leaves the
    // colour itself in data.
    theme.resolveAttribute(attr, value, true)
    return value.data
}
