/*
 * Stand-in for the AdMost ad SDK's init listener (the SDK is not served here).
 */
package admost.sdk.listener

interface AdMostInitListener {
  fun onInitCompleted()

  fun onInitFailed(statusCode: Int)
}
