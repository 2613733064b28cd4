@file:JvmName("a")

package d.d.d.w.s

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import d.d.d.w.m

/**
 * Returns the [FirebaseRemoteConfig] instance.
 */
@get:JvmName("a")
val d.d.d.u.a.a: FirebaseRemoteConfig
  get() = FirebaseRemoteConfig.getInstance();

/**
 * Builds an [m] from a new [m.b_2] configured by [init].
 */
inline fun b(init: m.b_2.() -> Unit):
    m = m.b_2().apply(init).d();
