/*
 * Application subclass that stores itself in a static slot at construction, so the companion can
 * reach the application context, and that lazily builds shared audio effect objects. Each
 * getOrCreate call returns the cached object, or constructs one and stores it in the companion
 * field. A RuntimeException during construction is printed and yields null, so the field stays
 * null and the next call tries again. The equalizer, bass boost and virtualizer are bound to
 * audioSessionId as it stands when each is first created.
 */
package equalizer.volumebooster.bassbooster

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import com.google.firebase.analytics.FirebaseAnalytics

class EffectInstance : Application() {

  val TAG = "EffectInstance"

  companion object {
    var equalizer: Equalizer? = null
    var bassBoost: BassBoost? = null
    var virtualizer: Virtualizer? = null
    var loudnessEnhancer: LoudnessEnhancer? = null
    var presetReverb: PresetReverb? = null
    var audioManager: AudioManager? = null
    private var instance: EffectInstance? = null
    /**
     * Starts at Integer.MAX_VALUE. Changing it later does not reach an effect that is already
     * cached, since the getters only construct when the field is null.
     */
    var audioSessionId = Integer.MAX_VALUE
    /**
     * Throws NullPointerException if read before the application object has been constructed,
     * because instance is only set in init.
     */
    val context: Context
      get() = instance!!.applicationContext

    @SuppressLint("PrivateApi")
    fun getOrCreateBassBoost(): BassBoost? {
      bassBoost = if (bassBoost == null) try {
        BassBoost(audioSessionId, 0)
      } catch (e: RuntimeException) {
        e.printStackTrace()
        null
      } else bassBoost
      return bassBoost
    }


    @SuppressLint("PrivateApi")
    fun getOrCreateEqualizer(): Equalizer? {
      equalizer = if (equalizer == null) try {
        Equalizer(audioSessionId, 0)
      } catch (e: RuntimeException) {
        e.printStackTrace()
        null
      } else equalizer
      return equalizer
    }

    @SuppressLint("PrivateApi")
    fun getOrCreateLoudnessEnhancer(): LoudnessEnhancer? {
      loudnessEnhancer = if (loudnessEnhancer == null) try {
        LoudnessEnhancer(0)
      } catch (e: RuntimeException) {
        e.printStackTrace()
        null
      } else loudnessEnhancer
      return loudnessEnhancer
    }

    @SuppressLint("PrivateApi")
    fun getOrCreatePresetReverb(): PresetReverb? {
      presetReverb = if (presetReverb == null) {
        try {
          PresetReverb(0, 0)
        } catch (e: RuntimeException) {
          e.printStackTrace()
          null
        }
      } else presetReverb
      return presetReverb
    }

    @SuppressLint("PrivateApi")
    fun getOrCreateVirtualizer(): Virtualizer? {
      virtualizer = if (virtualizer == null) try {
        Virtualizer(audioSessionId, 0)
      } catch (e: RuntimeException) {
        e.printStackTrace()
        null
      } else virtualizer
      return virtualizer
    }
    /**
     * Same caching pattern but with no try block, so the cast throws if the service lookup does
     * not return an AudioManager.
     */
    fun getOrCreateAudioManager(): AudioManager? {
      audioManager =
        if (audioManager == null) context.getSystemService(AUDIO_SERVICE) as AudioManager else audioManager
      return audioManager
    }
  }

  init {
    instance = this
  }

  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    FirebaseAnalytics.getInstance(this)
  }

  override fun onCreate() {
    super.onCreate()
  }
}
