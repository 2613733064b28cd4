/*
 * Receives the result of the AdMost SDK start-up and only writes a log line, adding the status
 * code on failure.
 */
package equalizer.volumebooster.bassbooster.ui.home

import admost.sdk.listener.AdMostInitListener
import core.app.common.utils.AppUtils

class AdMostInitLogger : AdMostInitListener {
    override fun onInitCompleted() {
        AppUtils.log("AdMost onInitCompleted")
    }

    override fun onInitFailed(statusCode: Int) {
        AppUtils.log("AdMost onInitFailed: status code $statusCode")
    }
}
