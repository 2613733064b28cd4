/*
 * Reports volume changes of one stream by observing the whole system settings tree. Only one
 * observer is live at a time, and callbacks go on until unregister() is called.
 */
package core.app.common.utils.audio

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings

interface AudioVolumeListener {
    fun onAudioVolumeChanged(currentVolume: Int, maxVolume: Int)
}

/**
 * Watches the system's volume settings and tells the listener when one stream's volume changes.
 */
class AudioVolumeObserver(private val context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var observer: ContentObserver? = null

    fun register(streamType: Int, listener: AudioVolumeListener) {
        // Removing any earlier observer first keeps a second register() call from stacking
        // callbacks.
        unregister()
        var lastVolume = audioManager.getStreamVolume(streamType)
        observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            // This fires for any system settings change, so the volume is checked against the last
            // value seen, which is kept in this closure.
            override fun onChange(selfChange: Boolean) {
                val volume = audioManager.getStreamVolume(streamType)
                if (volume != lastVolume) {
                    lastVolume = volume
                    // The main-looper handler delivers this call on the main thread.
                    listener.onAudioVolumeChanged(volume, audioManager.getStreamMaxVolume(streamType))
                }
            }
        }
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer!!)
    }

    fun unregister() {
        observer?.let { context.contentResolver.unregisterContentObserver(it) }
        observer = null
    }
}
