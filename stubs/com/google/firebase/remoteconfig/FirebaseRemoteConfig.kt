/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served here),
 * written from the app's calls alone. No config server exists here: fetchAndActivate() makes the
 * in-app defaults (an XML resource of <entry><key/><value/></entry>) the active values.
 * Tasks come from the real play-services-tasks.
 */
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor(private val context: Context) {

  private val defaults = HashMap<String, String>()
  private val active = HashMap<String, String>()
  /** With no config server there is no fetch for the settings to pace: they are taken as given. */
  fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

  /** Reads the defaults from an XML resource such as R.xml.remote_config_defaults. */
  fun setDefaultsAsync(resourceId: Int): Task<Void?> {
    val parser = context.resources.getXml(resourceId)
    var tag: String? = null
    var key: String? = null
    var value: String? = null
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
      when (parser.eventType) {
        XmlPullParser.START_TAG -> tag = parser.name
        XmlPullParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value") value = parser.text
        XmlPullParser.END_TAG -> {
          if (parser.name == "entry") {
            key?.let { defaults[it] = value ?: "" }
            key = null
            value = null
          }
          tag = null
        }
      }
    }
    parser.close()
    return Tasks.forResult(null)
  }

  /** Completes with true when the active values changed. */
  fun fetchAndActivate(): Task<Boolean> {
    val changed = active != defaults
    active.clear()
    active.putAll(defaults)
    return Tasks.forResult(changed)
  }

  /** The active value of [key], or "" when it has none. */
  fun getString(key: String): String = active[key] ?: ""

  companion object {
    private var instance: FirebaseRemoteConfig? = null

    /** One instance per application, as the real one has per FirebaseApp. */
    @JvmStatic
    @Synchronized
    fun getInstance(): FirebaseRemoteConfig {
      val application = Class.forName("android.app.ActivityThread")
        .getMethod("currentApplication").invoke(null) as Context
      if (instance?.context !== application) instance = FirebaseRemoteConfig(application)
      return instance!!
    }
  }
}
