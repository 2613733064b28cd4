/*
 * Stand-in for Firebase Remote Config's settings (firebase-config is not served here): holds the
 * minimum fetch interval that the app sets; with no config server it changes nothing else.
 */
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {

  class Builder {
    var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60L

    fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
  }
}
