/*
 * Drives the volume tab: the seek bar tied to the music stream, the loudness knob and the row of
 * preset buttons. It checks stream volume, the loudness enhancer's target gain and which button is
 * highlighted. highlighted lists the selected buttons, so exactly one is expected after each tap.
 * A second home() checks that knob and gain come back as they were left.
 */
package equalizer.volumebooster.bassbooster

import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity
import equalizer.volumebooster.bassbooster.ui.volume.VolumeFragment
import equalizer.volumebooster.bassbooster.util.knobview.KnobView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class VolumeTest : AppTest() {
    /**
     * These are getters, so each use reads the current audio service and the effect cached for
     * this test.
     */
    private val audio get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val music get() = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
    private val max get() = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    private val gain get() = EffectInstance.loudnessEnhancer!!.targetGain
    /**
     * The buttons run from mute to max; highlighted keeps this order.
     */
    private val buttons = listOf(R.id.imgMute, R.id.img30, R.id.img60, R.id.img100, R.id.img125, R.id.img150, R.id.img175, R.id.imgMax)

    private fun volumeView(home: HomeActivity): View =
        home.supportFragmentManager.fragments.filterIsInstance<VolumeFragment>().first().requireView()

    private fun highlighted(view: View) = buttons.filter { view.findViewById<View>(it).isSelected }

    @Test
    fun seekBarKnobAndButtonsSetVolumeGainAndHighlight() {
        val view = volumeView(home())
        val seekBar = view.findViewById<SeekBar>(R.id.volumeProgress)
        seekBar.progress = 4
        assertEquals(4, music)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        // A volume change made outside the app reaches the tab through a settings content
        // observer: notifyChange plus idle moves the bar to 7.
        app.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
        idle()
        assertEquals(7, seekBar.progress)

        view.findViewById<KnobView>(R.id.louderProgress).progress = 3
        // The knob applies 500 of gain per step: 3 × 500 = 1500.
        assertEquals(1500f, gain)

        click(view.findViewById(R.id.img60))
        // The 60 % button sets max / 3 * 2 in integer division, for example 10 when max is 15, and
        // sets the gain to 0.
        assertEquals(max / 3 * 2, music)
        assertEquals(0f, gain)
        assertEquals(listOf(R.id.img60), highlighted(view))
        click(view.findViewById(R.id.img125))
        // 125 % means full stream volume plus 2500 of gain, knob step 5.
        assertEquals(max, music)
        assertEquals(2500f, gain)
        assertEquals(listOf(R.id.img125), highlighted(view))

        // 150 % and above ask once in a bottom sheet.
        click(view.findViewById(R.id.img150))
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        // Until the sheet's continue button is pressed, the gain stays at the 125 % value.
        assertEquals(2500f, gain)
        click(sheet.findViewById(R.id.btnContinue))
        assertEquals(5000f, gain)
        assertEquals(listOf(R.id.img150), highlighted(view))
        ShadowDialog.reset()
        // After one confirmation, 175 % opens no further sheet and sets 7500, knob step 15.
        click(view.findViewById(R.id.img175))
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(7500f, gain)
        assertEquals(listOf(R.id.img175), highlighted(view))
        click(view.findViewById(R.id.imgMax))
        assertEquals(listOf(R.id.imgMax), highlighted(view))

        // The knob and the gain come back as they were left.
        val again = volumeView(home())
        // Max leaves the knob at step 21, and 21 × 500 = 10500.
        assertEquals(21, again.findViewById<KnobView>(R.id.louderProgress).progress)
        assertEquals(10500f, gain)
    }

    @Test
    fun anAdIsAskedForAfterTheConfiguredClicks() {
        // With the click count at 2, the first tap moves "is_show_ads_count" to 1 and the second
        // brings it back to 0.
        prefs.edit().putInt("is_show_ads_click_count", 2).apply()
        val view = volumeView(home())
        click(view.findViewById(R.id.img30))
        assertEquals(1, prefs.getInt("is_show_ads_count", -1))
        click(view.findViewById(R.id.img100))
        assertEquals(0, prefs.getInt("is_show_ads_count", -1))
    }
}
