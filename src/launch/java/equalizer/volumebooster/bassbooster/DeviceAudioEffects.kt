package equalizer.volumebooster.bassbooster

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowEqualizer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional

/*
 * The host's audio effects, as a phone has them (robolectric.properties registers them).
 * Robolectric's own answer a 2-byte parameter that was never set with 4 bytes and fail, and
 * report an equalizer with no level range, centre frequencies or presets.
 */

/** Bass boost and virtualizer start at strength 0, as on a phone. */
@Implements(BassBoost::class)
open class DeviceBassBoost : ShadowAudioEffect() {
    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> =
        if (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH) {
            Optional.of(ByteBuffer.allocate(2))
        } else super.getDefaultParameter(parameter)
}

@Implements(Virtualizer::class)
class DeviceVirtualizer : DeviceBassBoost()

/**
 * The host's equalizer, as a phone has one. Robolectric's own reports a band level range of
 * [0, 0], no centre frequencies and no presets; this one reports a phone's: -15..15 dB, five
 * centre frequencies and a few named presets, whose band levels a chosen preset sets
 * (robolectric.properties registers it). Levels set by the app are kept by Robolectric's shadow.
 */
@Implements(Equalizer::class)
class DeviceEqualizer : ShadowEqualizer() {

    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
        val key = parameter.duplicate().order(ByteOrder.nativeOrder())
        val index = if (key.limit() >= 8) key.getInt(4) else 0
        return when (key.getInt(0)) {
            Equalizer.PARAM_BAND_LEVEL -> buffer(2) { putShort(0) }
            Equalizer.PARAM_LEVEL_RANGE -> buffer(4) { putShort(-1500).putShort(1500) }
            Equalizer.PARAM_CENTER_FREQ -> buffer(4) { putInt(CENTER_FREQUENCIES[index]) }
            Equalizer.PARAM_GET_NUM_OF_PRESETS -> buffer(2) { putShort(PRESETS.size.toShort()) }
            Equalizer.PARAM_GET_PRESET_NAME -> buffer(32) { put(PRESETS[index].toByteArray()) }
            else -> super.getDefaultParameter(parameter)
        }
    }

    @Implementation
    override fun native_setParameter(psize: Int, param: ByteArray, vsize: Int, value: ByteArray): Int {
        val status = super.native_setParameter(psize, param, vsize, value)
        if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            val preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0).toInt()
            PRESET_LEVELS[preset].forEachIndexed { band, level ->
                val key = buffer(8) { putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band) }.get().array()
                super.native_setParameter(8, key, 2, buffer(2) { putShort(level) }.get().array())
            }
        }
        return status
    }

    private fun buffer(size: Int, fill: ByteBuffer.() -> Unit): Optional<ByteBuffer> {
        val buffer = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder())
        buffer.fill()
        buffer.rewind()
        return Optional.of(buffer)
    }

    companion object {
        /** In milliHertz, as Equalizer.getCenterFreq gives them. */
        val CENTER_FREQUENCIES = intArrayOf(60000, 230000, 910000, 3600000, 14000000)
        val PRESETS = listOf("Normal", "Classical", "Dance", "Flat", "Rock")
        /** Band levels in millibels, one row a preset. */
        val PRESET_LEVELS = arrayOf(
            shortArrayOf(300, 0, 0, 0, 300),
            shortArrayOf(500, 300, -200, 400, 400),
            shortArrayOf(600, 0, 200, 400, 100),
            shortArrayOf(0, 0, 0, 0, 0),
            shortArrayOf(500, 300, -100, 300, 500)
        )
    }
}
