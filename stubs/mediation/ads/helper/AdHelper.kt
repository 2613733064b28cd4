/*
 * Stand-in for the mediation ads helper library (not served here; an ad service is not rebuilt):
 * it reaches no network and shows no ad.
 */
package mediation.ads.helper

import android.app.Activity

object AdHelper {
  fun init(activity: Activity) {}

  fun show(activity: Activity) {}
}
