/*
 * Stand-in for the AdMost ad SDK's configuration (the SDK is not served here): keeps the app key.
 */
package admost.sdk.base

import android.app.Activity

class AdMostConfiguration private constructor(val appKey: String) {

  class Builder(activity: Activity, private val appKey: String) {
    /** Debug-build warnings have no screen here: the setting is taken and changes nothing. */
    fun showUIWarningsForDebuggableBuild(show: Boolean) = this

    fun build() = AdMostConfiguration(appKey)
  }
}
