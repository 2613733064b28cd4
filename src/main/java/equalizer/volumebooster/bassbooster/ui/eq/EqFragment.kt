/*
 * Drives an equalizer screen that binds five vertical sliders, two rotary knobs and a preset
 * spinner to Android Equalizer, BassBoost and Virtualizer effects. Every switch, level and preset
 * choice is saved in an activity-scoped EqualizerViewModel. onViewCreated runs setupUI, which
 * reads the band count, level range, center frequencies and preset names from the effect, then
 * copies saved state back onto the views; clickButtons then wires the on/off toggles. Slider
 * progress is a 0 to 100 scale mapped linearly onto the effect's millibel range, both when writing
 * band levels and when restoring them. The spinner's last entry is Custom, touching a slider
 * switches to it, and a view-model flag set to true triggers a full rebuild of the view state.
 */
package equalizer.volumebooster.bassbooster.ui.eq

import android.annotation.SuppressLint
import android.content.Context
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import equalizer.volumebooster.bassbooster.EffectInstance
import equalizer.volumebooster.bassbooster.R
import equalizer.volumebooster.bassbooster.util.knobview.KnobView
import equalizer.volumebooster.bassbooster.util.verticalseekbar.VerticalSeekBar
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel
import core.app.common.utils.AppUtils
import core.app.common.utils.AdManager

/**
 * Registered as the listener of each band slider in setupUI, so onProgressChanged and
 * onStartTrackingTouch below serve all five sliders and tell them apart by comparing against the
 * sliders array.
 */
class EqFragment : Fragment(), SeekBar.OnSeekBarChangeListener {
    private var bassBoost: BassBoost? = null
    private var equalizerEffect: Equalizer? = null
    /**
     * Lowest band level in millibels, as reported by bandLevelRange; together with maxLevel it
     * defines the span that progress 0..100 maps onto. Both are set to 0 if reading the effect
     * throws.
     */
    private var minLevel: Int = 0

    /**
     * Band count reported by the effect; setupUI labels at most five bands even if more exist.
     */
    private var numSliders: Int = 0
    private var spinnerPos: Int = 0
    private var virtualizer: Virtualizer? = null
    /**
     * Built through the activity's ViewModelStore and default factory (see the two provider
     * classes), so the view model is scoped to the activity rather than to this fragment.
     */
    private val equalizerViewModel: EqualizerViewModel by createViewModelLazy(
        EqualizerViewModel::class,
        ViewModelStoreProvider(this),
        factoryProducer = ViewModelFactoryProvider(this)
    )
    /**
     * Fixed at five entries and filled in setupUI; loops elsewhere index 0 to 4 directly, so all
     * five must be bound before they run.
     */
    private var sliders = arrayOfNulls<VerticalSeekBar>(5)
    private var sliderLabels = arrayOfNulls<AppCompatTextView>(5)
    private var decibelLabels = arrayOfNulls<AppCompatTextView>(5)

    /**
     * Preset names from the effect followed by Custom; the spinner adapter is built on this list,
     * and size - 1 is treated as the Custom position throughout the class.
     */
    private val eqPreset = mutableListOf<String>()
    /**
     * Upper end of the millibel range; 100 is only the value held before setupUI reads the effect.
     */
    private var maxLevel = 100
    private val TAG = "HomeActivity ->"

    /**
     * Installs the bass knob listener and makes the knob's touchability and color follow the saved
     * bass switch. Called at setup and again after each bass toggle, so the knob reflects the new
     * switch.
     */
    private fun bassBooster() {
        requireView().findViewById<KnobView>(R.id.bassSeekBar)
            .setProgressChangeListener(object : KnobView.KnobProgressListener {
                override fun onProgressChanged(knobView: KnobView?, progress: Int) {
                    if (progress == 0) requireView().findViewById<KnobView>(R.id.bassSeekBar)
                        .setProgress(0)
                }

                override fun onStartTrackingTouch(knobView: KnobView?, progress: Int) {
                }

                // Saves the knob value and applies it as BassBoost strength. setupUI sets the knob
                // max to 1000, matching the 0 to 1000 strength scale BassBoost accepts. Any
                // failure is only logged.
                override fun onProgressUpdated(finished: Boolean, progress: Int) {
                    try {
                        // a boxed Short never equals a boxed Int, so this check always passes
                        if (bassBoost == null || (bassBoost!!.roundedStrength as Any) != (progress.toShort().toInt() as Any)) {
                            equalizerViewModel.setBBSlider(progress)
                        }
                        bassBoost?.setStrength(progress.toShort())
                        vibrate()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            })

        requireView().findViewById<KnobView>(R.id.bassSeekBar)
            .setTouchable(equalizerViewModel.getBBSwitch())
        requireView().findViewById<KnobView>(R.id.bassSeekBar)
            .setProgressColor(equalizerViewModel.getBBSwitch())
        // Service status follows the bass switch here, but setupPresetInterface calls
        // virtualizer() afterwards, which overwrites it with the virtualizer switch.
        equalizerViewModel.setIsServiceStatus(equalizerViewModel.getBBSwitch())
    }

    private fun clickButtons() {

        requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff)
            .setOnClickListener {
                // Flips the toggle, then pushes the new state to the effect, the sliders and
                // preset controls, the status text and the service flag; turning it off also shows
                // the ad. If any step throws, the equalizer is refetched from EffectInstance while
                // the toggle stays flipped.
                try {
                    requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected =
                        !requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff)
                            .isSelected

                    equalizer(requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected)
                    eqTextStatus(requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected)
                    equalizerViewModel.setIsServiceStatus(requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected)
                    if (!requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected) loadAds(
                        true
                    )
                } catch (e: Exception) {
                    equalizerEffect = EffectInstance.getOrCreateEqualizer()
                }
            }

        requireView().findViewById<AppCompatImageButton>(R.id.imgSelectPresetsButton)
            .setOnClickListener {
                // Both the arrow button and the surrounding row open the preset spinner's
                // dropdown.
                requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).performClick()
            }

        requireView().findViewById<LinearLayoutCompat>(R.id.rvSelectPresetsButton)
            .setOnClickListener {
                requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).performClick()
            }

        requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff)
            .setOnClickListener {
                requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).isSelected =
                    !requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff)
                        .isSelected

                // setBBSwitch runs only if setEnabled does not throw. On failure the effect is
                // refetched and the saved switch is left unchanged while the button stays flipped;
                // bassBooster() then re-reads the saved switch for the knob.
                try {
                    bassBoost?.setEnabled(requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).isSelected)
                    equalizerViewModel.setBBSwitch(requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).isSelected)
                } catch (e: Exception) {
                    bassBoost = EffectInstance.getOrCreateBassBoost()
                }
                bassBooster()

            }

        requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff)
            .setOnClickListener {
                requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).isSelected =
                    !requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff)
                        .isSelected

                try {
                    virtualizer?.setEnabled(requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).isSelected)
                } catch (e: Exception) {
                    virtualizer = EffectInstance.getOrCreateVirtualizer()
                }
                // Unlike the bass toggle, the switch is saved outside the try, so it is stored
                // even when setEnabled fails.
                equalizerViewModel.setVirSwitch(requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).isSelected)
                virtualizer()
            }
    }

    private fun eqTextStatus(enabled: Boolean) {
        if (enabled) requireView().findViewById<AppCompatTextView>(R.id.eqSwitchStatus)
            .text =
            requireContext().resources.getString(R.string.open) else requireView().findViewById<AppCompatTextView>(
            R.id.eqSwitchStatus
        ).text = requireContext().resources.getString(
            R.string.close
        )
    }

    /**
     * Saves the equalizer switch and enables or disables the effect and all five sliders, then the
     * preset spinner and its two buttons. The preset row is drawn at half opacity while disabled.
     */
    private fun equalizer(enabled: Boolean) {
        equalizerViewModel.setEqSwitch(enabled)
        equalizerEffect?.setEnabled(enabled)
        var i = 0
        do {
            val i2 = i + 1
            sliders[i]!!.isEnabled = enabled
            // i2 reaches 5 only after slider 4, so the preset controls are updated once, after
            // every slider.
            if (i2 >= 5) {
                requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).isEnabled = enabled
                requireView().findViewById<AppCompatImageButton>(R.id.imgSelectPresetsButton).isEnabled =
                    enabled
                requireView().findViewById<LinearLayoutCompat>(R.id.rvSelectPresetsButton).isEnabled =
                    enabled
                if (enabled) requireView().findViewById<RelativeLayout>(R.id.rvPresets).alpha =
                    1.0f else requireView().findViewById<RelativeLayout>(R.id.rvPresets).alpha =
                    0.5f
            } else {
                i = i2
            }
        } while (i2 < 5)
    }

    private fun loadAds(show: Boolean) {
        if (show) AdManager.showAd() else AdManager.hideAd()
    }

    /**
     * Converts an effect center frequency, given in milliHertz, to a label using integer division:
     * 60000 gives 60Hz, 999999 gives 999Hz, 14000000 gives 14kHz, and anything below 1000 (under 1
     * Hz) gives an empty string.
     */
    private fun milliHzToString(milliHz: Int): String {
        return if (milliHz < 1000) "" else if (milliHz < 1000000) "" + (milliHz / 1000) + "Hz" else "" +
                (milliHz / 1000000) + "kHz"
    }

    /**
     * Copies saved state from the view model onto the views. The three switches are applied first
     * (equalizer, bass, virtualizer), then the preset selection, toggle buttons, knob positions
     * and slider positions. Runs at setup and whenever the preset-clicked flag turns true. Any
     * exception inside the try shows a toast and skips the remaining steps.
     */
    private fun setupPresetInterface() {
        equalizer(equalizerViewModel.getEqSwitch())
        bassBooster()
        virtualizer()
        try {
            requireView().findViewById<AppCompatSpinner>(R.id.spnPresets)
                .setSelection(equalizerViewModel.getPresetPos())
            requireView().findViewById<AppCompatImageButton>(R.id.btnEqOnOff).isSelected =
                equalizerViewModel.getEqSwitch()
            eqTextStatus(equalizerViewModel.getEqSwitch())
            requireView().findViewById<AppCompatImageButton>(R.id.btnBassBoosterOnOff).isSelected =
                equalizerViewModel.getBBSwitch()
            requireView().findViewById<AppCompatImageButton>(R.id.btnVirtualizerOnOff).isSelected =
                equalizerViewModel.getVirSwitch()
            requireView().findViewById<KnobView>(R.id.bassSeekBar)
                .setProgress(equalizerViewModel.getBBSlider())
            requireView().findViewById<KnobView>(R.id.virtualizerSeekBar)
                .setProgress(equalizerViewModel.getVirSlider())
            var i = 0
            do {
                // Converts a saved millibel level back to 0..100 progress: with a range of -1500
                // to 1500, a level of 750 gives (750 + 1500) * 100 / 3000 = 75. Setting progress
                // can call onProgressChanged, which writes that level to the effect.
                sliders[i]!!.progress = ((equalizerViewModel.getSlider(i) - minLevel) * 100) / (maxLevel - minLevel)
                val i2 = i + 1
                if (i2 >= 5) {
                    return
                }
                i = i2
            } while (i2 < 5)
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                getString(R.string.error_while_operating_audio_effects),
                Toast.LENGTH_LONG
            ).show()
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupUI() {
        AdManager.loadAd(
            (requireActivity() as AppCompatActivity),
            requireView().findViewById<RelativeLayout>(R.id.rvAdViewContainer)
        )

        sliders[0] = requireView().findViewById(R.id.mySeekBar0)
        sliders[1] = requireView().findViewById(R.id.mySeekBar1)
        sliders[2] = requireView().findViewById(R.id.mySeekBar2)
        sliders[3] = requireView().findViewById(R.id.mySeekBar3)
        sliders[4] = requireView().findViewById(R.id.mySeekBar4)

        sliderLabels[0] = requireView().findViewById(R.id.centerFreq0)
        sliderLabels[1] = requireView().findViewById(R.id.centerFreq1)
        sliderLabels[2] = requireView().findViewById(R.id.centerFreq2)
        sliderLabels[3] = requireView().findViewById(R.id.centerFreq3)
        sliderLabels[4] = requireView().findViewById(R.id.centerFreq4)


        decibelLabels[0] = requireView().findViewById(R.id.decibelFreq0)
        decibelLabels[1] = requireView().findViewById(R.id.decibelFreq1)
        decibelLabels[2] = requireView().findViewById(R.id.decibelFreq2)
        decibelLabels[3] = requireView().findViewById(R.id.decibelFreq3)
        decibelLabels[4] = requireView().findViewById(R.id.decibelFreq4)

        // The 0..1000 knob range is passed unchanged as strength to BassBoost and Virtualizer.
        requireView().findViewById<KnobView>(R.id.bassSeekBar).setMax(1000)

        requireView().findViewById<KnobView>(R.id.virtualizerSeekBar).setMax(1000)

        val dataAdapter = ArrayAdapter<String>(
            requireContext(),
            R.layout.spn_hint_textview, eqPreset
        )

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // If the equalizer from the view model is null, the !! in the try below throws and the
        // catch refetches it from EffectInstance.
        equalizerEffect = equalizerViewModel.getEqualizer()
        bassBoost = equalizerViewModel.getBassBoost()
        virtualizer = equalizerViewModel.getVirtualizer()

        try {
            numSliders = equalizerEffect!!.numberOfBands.toInt()
            var levelRange = equalizerEffect!!.bandLevelRange
            minLevel = levelRange[0].toInt()
            maxLevel = levelRange[1].toInt()
            var i = 0
            // Band setup stops at five views even when the effect reports more bands, and at
            // numSliders when it reports fewer.
            while (i < this.numSliders && i < 5) {
                var centerFreq: Int = equalizerEffect!!.getCenterFreq(i.toShort())
                sliders[i]!!.setOnSeekBarChangeListener(this)
                sliderLabels[i]!!.text = milliHzToString(centerFreq)

                val level: Int = sliders[i]!!.progress
                // The initial dB text comes from the slider's current progress, not from the
                // effect. With -1500..1500 millibels, progress 75 gives -1500 + 3000 * 75 / 100 =
                // 750, shown as 7dB because millibels are divided by 100 with truncation.
                val level1 = minLevel + ((maxLevel - minLevel) * level) / 100
                decibelLabels[i]?.text = (level1 / 100).toString() + "dB"
                i++
            }
            val numPresets: Int = equalizerEffect!!.numberOfPresets.toInt()
            // Cleared first so a rebuilt view does not duplicate names. Custom is appended last,
            // so its index equals the preset count.
            eqPreset.clear()
            if (numPresets > 0) {
                var i2 = 0
                do {
                    val presetName: String = equalizerEffect!!.getPresetName(i2.toShort())
                    eqPreset.add(presetName)
                    i2++
                    if (i2 >= numPresets) {
                        break
                    }
                } while (i2 < numPresets)
            }
            eqPreset.add("Custom")
            requireView().findViewById<AppCompatSpinner>(R.id.spnPresets)
                .setAdapter(
                    dataAdapter
                )
        } catch (e: Exception) {
            // On failure the equalizer is refetched and both bounds become 0; the spinner adapter
            // is then not attached in this call.
            equalizerEffect = EffectInstance.getOrCreateEqualizer()
            minLevel = 0
            maxLevel = 0
        }
        requireView().findViewById<AppCompatSpinner>(R.id.spnPresets)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                // Every index except the last is a built-in preset.
                if (pos < eqPreset.size - 1) {
                    try {
                        // The preset changes the band levels, and the sliders are then moved to
                        // match. Setting a slider's progress can fire onProgressChanged, which
                        // writes the rounded level back to the effect.
                        equalizerEffect?.usePreset(pos.toShort())
                        equalizerViewModel.setPresetPos(pos)
                        var i3 = 0
                        do {
                            val level: Int =
                                equalizerEffect!!.getBandLevel(i3.toShort())
                                    .toInt()
                            // Reads each band's level after usePreset and maps it to progress with
                            // the same formula setupPresetInterface uses.
                            sliders[i3]!!.progress = ((level - minLevel) * 100) / (maxLevel - minLevel)
                            val i5 = i3 + 1
                            if (i5 >= 5) {
                                return
                            } else {
                                i3 = i5
                            }
                        } while (i5 < 5)
                    } catch (th: Throwable) {
                        // If the preset cannot be applied, the whole preset row is hidden.
                        AppUtils.hide(requireView().findViewById(R.id.rvPresets))
                    }

                } else {
                    // Custom restores the levels saved in the view model. In this class they are
                    // written by onStartTrackingTouch, and by onProgressChanged while Custom is
                    // selected.
                    equalizerViewModel.setPresetPos(pos)
                    var i2 = 0
                    do {
                        val i3 = i2 + 1
                        sliders[i2]!!.progress =
                            ((equalizerViewModel.getSlider(i2) - minLevel) * 100) / (maxLevel - minLevel)
                        if (i3 >= 5) {
                            return
                        } else {
                            i2 = i3
                        }
                    } while (i3 < 5)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // Runs after the spinner listener is installed, so selecting the saved preset position is
        // handled by that listener.
        setupPresetInterface()



        // Observed for as long as this view lives. The flag is reset to false after each
        // rebuild, so each true value triggers one refresh.
        viewLifecycleOwner.let { lifecycleOwner ->
            equalizerViewModel.getIsPresetClicked()!!
                .observe(lifecycleOwner, Observer<Boolean> { isPresetClicked ->
                    if (isPresetClicked) {
                        setupPresetInterface()
                        equalizerViewModel.setIsPresetClicked(false)
                    }
                })
        }
    }

    /**
     * Vibrates only when the user setting allows it. VibrationEffect needs API 26.
     */
    private fun vibrate() {
        if (equalizerViewModel.getIsVibrate()) {
            val vibrator =
                requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        200,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                vibrator.vibrate(200)
            }
        }
    }

    /**
     * Same wiring as bassBooster, applied to the virtualizer knob: it saves and applies the
     * strength, and ties the knob's touchability and color to the saved virtualizer switch.
     */
    private fun virtualizer() {

        requireView().findViewById<KnobView>(R.id.virtualizerSeekBar)
            .setProgressChangeListener(object :
                KnobView.KnobProgressListener {
                override fun onProgressChanged(knobView: KnobView?, progress: Int) {
                    if (progress == 0) requireView().findViewById<KnobView>(R.id.virtualizerSeekBar)
                        .setProgress(0)
                }

                override fun onStartTrackingTouch(knobView: KnobView?, progress: Int) {

                }

                override fun onProgressUpdated(finished: Boolean, progress: Int) {
                    try {
                        // a boxed Short never equals a boxed Int, so this check always passes
                        if (virtualizer == null || (virtualizer!!.roundedStrength as Any) != (progress.toShort().toInt() as Any)) {
                            equalizerViewModel.setVirSlider(progress)
                        }
                        virtualizer?.setStrength(progress.toShort())
                        vibrate()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            })

        requireView().findViewById<KnobView>(R.id.virtualizerSeekBar)
            .setTouchable(equalizerViewModel.getVirSwitch())
        requireView().findViewById<KnobView>(R.id.virtualizerSeekBar)
            .setProgressColor(equalizerViewModel.getVirSwitch())
        // virtualizer() is called last in setupPresetInterface, so the service status written here
        // is the one that remains after setup.
        equalizerViewModel.setIsServiceStatus(equalizerViewModel.getVirSwitch())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.eq_fragment, container, false)
    }

    /**
     * Maps a slider's 0..100 progress to a millibel level for the matching band: with -1500..1500,
     * progress 25 gives -1500 + 3000 * 25 / 100 = -750, labelled -7dB. The loop stops at the first
     * slider equal to seekBar. vibrate runs on every call, whether the change came from the user
     * or from code.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        var i = 0
        do {
            val i2 = i + 1
            if (sliders[i] == seekBar) {
                try {
                    val level: Int = minLevel + ((maxLevel - minLevel) * progress) / 100
                    equalizerEffect?.setBandLevel(i.toShort(), level.toShort())
                    // Only custom levels are saved: a built-in preset moving the sliders keeps them.
                    if (requireView().findViewById<AppCompatSpinner>(R.id.spnPresets).selectedItemPosition == eqPreset.size - 1) equalizerViewModel.setSlider(level, i)
                    decibelLabels[i]?.text = (level / 100).toString() + "dB"
                    break
                } catch (e: Exception) {
                    // On failure the effect is refetched, and the loop moves on to the next slider
                    // rather than retrying this one.
                    equalizerEffect = EffectInstance.getOrCreateEqualizer()
                }
            }
            i = i2
        } while (i2 < 5)
        vibrate()
    }

    /**
     * For purchased users the ad container is hidden; otherwise hideAd is called here, and
     * clickButtons shows the ad again when the equalizer is turned off.
     */
    override fun onResume() {
        super.onResume()

        if (equalizerViewModel.getIsPurchased())
            AppUtils.hide(requireView().findViewById(R.id.rvAdViewContainer))
        else loadAds(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUI binds the arrays and effects and applies saved state; clickButtons then attaches
        // the toggle handlers, which use those arrays and effects when clicked.
        setupUI()
        clickButtons()
    }

    /**
     * Touching any slider saves all five current levels into the view model and switches the
     * spinner to Custom, so editing starts from the shape the sliders currently show rather than
     * from older custom values. The levels are saved before setSelection, so the Custom branch of
     * onItemSelected restores these same positions.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        var i = 0

        do {

            val i2 = i + 1

            val level = minLevel + ((maxLevel - minLevel) * sliders[i]!!.progress) / 100
            equalizerViewModel.setSlider(level, i)
            if (i2 >= 5) {
                requireView().findViewById<AppCompatSpinner>(R.id.spnPresets)
                    .setSelection(this.eqPreset.size - 1)
                spinnerPos = eqPreset.size - 1
                return
            }
            i = i2
        } while (i2 < 5)

    }

    /**
     * Nothing to do on release, because levels are already written continuously in
     * onProgressChanged.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
