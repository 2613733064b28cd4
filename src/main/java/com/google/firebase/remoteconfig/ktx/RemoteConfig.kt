@file:JvmName("RemoteConfigKt")

package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Returns the [FirebaseRemoteConfig] instance.
 */
val Firebase.remoteConfig: FirebaseRemoteConfig
  get() = FirebaseRemoteConfig.getInstance()

/**
 * Builds an [FirebaseRemoteConfigSettings] from a new [FirebaseRemoteConfigSettings.Builder] configured by [init].
 */
inline fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit):
    FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().apply(init).build()
