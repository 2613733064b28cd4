/*
 * Stand-in for the AdMost ad SDK (not served here; an ad network is not rebuilt). init() reaches
 * no network and shows no ad: it reports completion for a configuration with an app key, and
 * failure without one.
 */
package admost.sdk.base

import admost.sdk.listener.AdMostInitListener

class AdMost private constructor() {

  fun init(configuration: AdMostConfiguration, listener: AdMostInitListener) {
    if (configuration.appKey.isNotBlank()) listener.onInitCompleted()
    else listener.onInitFailed(INIT_FAILED_NO_APP_KEY)
  }

  companion object {
    const val INIT_FAILED_NO_APP_KEY = 1
    private val instance = AdMost()

    @JvmStatic
    fun getInstance() = instance
  }
}
