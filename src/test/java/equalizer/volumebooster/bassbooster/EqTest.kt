/*
 * Exercises the equalizer tab: band sliders, the preset spinner, the on/off switch and the bass
 * and virtualizer knobs, checking each against the cached effects in EffectInstance and the stored
 * preferences. A second home() rebuilds the tab. Several tests first reset the live effect, so the
 * rebuilt tab shows whether values come back from storage and are pushed back into the effect.
 * Drags are sent as real touch events, so the slider's own touch handling and listeners run as
 * they would for a finger.
 */
package equalizer.volumebooster.bassbooster

import android.content.Context
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import equalizer.volumebooster.bassbooster.ui.eq.EqFragment
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity
import equalizer.volumebooster.bassbooster.ui.volume.VolumeFragment
import equalizer.volumebooster.bassbooster.util.knobview.KnobView
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EqTest : AppTest() {

    /**
     * first() throws if no EqFragment is attached to home, and requireView throws if it has no
     * view.
     */
    private fun eqView(home: HomeActivity): View =
        home.supportFragmentManager.fragments.filterIsInstance<EqFragment>().first().requireView()

    /** A finger drag on a band slider from its bottom up to [fraction] of its height. */
    private fun drag(slider: SeekBar, fraction: Float) {
        // Both events share one down time so the SeekBar treats them as one gesture. DOWN lands on
        // the bottom pixel row and UP at height × (1 − fraction): for 0.8 on a 100 px slider that
        // is y = 20, four fifths of the way up.
        val now = SystemClock.uptimeMillis()
        val x = slider.width / 2f
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to slider.height - 1f,
                MotionEvent.ACTION_UP to slider.height * (1 - fraction))) {
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
        idle()
    }

    @Test
    fun bandSlidersSetTheEqualizerAndComeBack() {
        val view = eqView(home())
        val slider = view.findViewById<SeekBar>(R.id.mySeekBar1)
        drag(slider, 0.8f)
        // 80 % of -1500..1500 mB is 900 mB.
        assertEquals(80, slider.progress)
        assertEquals(900.toShort(), EffectInstance.equalizer!!.getBandLevel(1))
        // The label shows the level in whole dB: 900 mB / 100 = 9, printed as "9dB".
        assertEquals("9dB", view.findViewById<TextView>(R.id.decibelFreq1).text.toString())
        // A drag leaves the built-in presets for "Custom", so the level is kept when Home comes back.
        val spinner = view.findViewById<Spinner>(R.id.spnPresets)
        assertEquals("Custom", spinner.selectedItem)
        // The live band is zeroed before home is rebuilt. Seeing 80 and 900 again proves the level
        // came from saved settings and was applied to the effect anew.
        EffectInstance.equalizer!!.setBandLevel(1, 0)
        val again = eqView(home())
        assertEquals(80, again.findViewById<SeekBar>(R.id.mySeekBar1).progress)
        assertEquals(900.toShort(), EffectInstance.equalizer!!.getBandLevel(1))
    }

    @Test
    fun presetsListTheEffectsPresetsAndApplyThem() {
        val spinner = eqView(home()).findViewById<Spinner>(R.id.spnPresets)
        // The spinner lists DeviceEqualizer.PRESETS in their order with "Custom" appended, so
        // Custom always sits at count − 1.
        assertEquals(DeviceEqualizer.PRESETS + "Custom", (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        spinner.setSelection(2)
        idle()
        // Choosing position 2 writes that preset's band 0 level into the effect and stores the
        // position under "spinnerpos".
        assertEquals(DeviceEqualizer.PRESET_LEVELS[2][0], EffectInstance.equalizer!!.getBandLevel(0))
        assertEquals(2, prefs.getInt("spinnerpos", -1))
        // Dance's 600 mB on -1500..1500 is 70 %.
        assertEquals(70, eqView(home()).findViewById<SeekBar>(R.id.mySeekBar0).progress)
    }

    @Test
    fun customLevelsOutliveABuiltInPreset() {
        val view = eqView(home())
        val slider = view.findViewById<SeekBar>(R.id.mySeekBar1)
        drag(slider, 0.8f)
        val spinner = view.findViewById<Spinner>(R.id.spnPresets)
        spinner.setSelection(2)
        idle()
        // Preset 2 puts band 1 at 50 %, which is 0 mB, the midpoint of −1500..1500.
        assertEquals(50, slider.progress)
        spinner.setSelection(spinner.count - 1)
        idle()
        // Returning to Custom restores the dragged 80 % and 900 mB, so the custom levels are kept
        // while a built-in preset is shown.
        assertEquals(80, slider.progress)
        assertEquals(900.toShort(), EffectInstance.equalizer!!.getBandLevel(1))
    }

    @Test
    fun recreatedTabViewsSurviveAPresetClickAndListPresetsOnce() {
        val home = home()
        val fragments = home.supportFragmentManager.fragments.filter { it is EqFragment || it is VolumeFragment }
        // Detaching destroys the tab views but keeps the fragment instances. commitNow applies
        // this at once, so the flag below is set while no view observes it.
        fragments.forEach { home.supportFragmentManager.beginTransaction().detach(it).commitNow() }
        // A preset click while the tabs have no views.
        ViewModelProvider(home).get(EqualizerViewModel::class.java).setIsPresetClicked(true)
        // Reattaching recreates the views. The spinner must still list each preset once and still
        // apply a choice to the effect.
        fragments.forEach { home.supportFragmentManager.beginTransaction().attach(it).commitNow() }
        idle()
        val spinner = eqView(home).findViewById<Spinner>(R.id.spnPresets)
        assertEquals(DeviceEqualizer.PRESETS + "Custom", (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        spinner.setSelection(2)
        idle()
        assertEquals(DeviceEqualizer.PRESET_LEVELS[2][0], EffectInstance.equalizer!!.getBandLevel(0))
    }

    @Test
    fun eqSwitchDisablesSlidersAndPresets() {
        val view = eqView(home())
        // One click stores false under "eqswitch", disables the equalizer effect and greys out the
        // sliders and the spinner. The second click turns the band sliders back on and sets the
        // status text back to "open".
        click(view.findViewById(R.id.btnEqOnOff))
        assertFalse(prefs.getBoolean("eqswitch", true))
        assertFalse(EffectInstance.equalizer!!.enabled)
        assertFalse(view.findViewById<View>(R.id.mySeekBar3).isEnabled)
        assertFalse(view.findViewById<View>(R.id.spnPresets).isEnabled)
        assertEquals(app.getString(R.string.close), view.findViewById<TextView>(R.id.eqSwitchStatus).text.toString())
        click(view.findViewById(R.id.btnEqOnOff))
        assertTrue(view.findViewById<View>(R.id.mySeekBar3).isEnabled)
        assertEquals(app.getString(R.string.open), view.findViewById<TextView>(R.id.eqSwitchStatus).text.toString())
    }

    @Test
    fun knobsSetStrengthAndComeBackAtTheValueSet() {
        val view = eqView(home())
        // The bass and virtualizer switches are clicked first. The knob values below are then
        // expected on enabled effects, as the check on bassBoost shows.
        click(view.findViewById(R.id.btnBassBoosterOnOff))
        click(view.findViewById(R.id.btnVirtualizerOnOff))
        assertTrue(EffectInstance.bassBoost!!.enabled)
        // Setting progress in code runs the knob's listener, which passes the value on unscaled:
        // 600 becomes a rounded strength of 600 and 999 becomes 999.
        view.findViewById<KnobView>(R.id.bassSeekBar).progress = 600
        view.findViewById<KnobView>(R.id.virtualizerSeekBar).progress = 999
        assertEquals(600.toShort(), EffectInstance.bassBoost!!.roundedStrength)
        assertEquals(999.toShort(), EffectInstance.virtualizer!!.roundedStrength)
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The knob changes are expected to have started the vibrator, which is on by default.
        assertTrue(shadowOf(vibrator).isVibrating)

        // The live bass strength is zeroed before the rebuild. Reading 600 back from both the knob
        // and the effect shows the value came from storage.
        EffectInstance.bassBoost!!.setStrength(0)
        val again = eqView(home())
        assertEquals(600, again.findViewById<KnobView>(R.id.bassSeekBar).progress)
        assertEquals(999, again.findViewById<KnobView>(R.id.virtualizerSeekBar).progress)
        assertEquals(600.toShort(), EffectInstance.bassBoost!!.roundedStrength)
    }
}
