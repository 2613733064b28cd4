/*
 * Drives a volume screen that ties a seek bar to the system music stream volume and a knob to a
 * LoudnessEnhancer's target gain, in 500 millibel steps. Both controls are synced from the
 * AudioManager and the activity-scoped EqualizerViewModel in setupInterface, which needs the view
 * to exist. An AudioVolumeObserver registered in onResume and unregistered in onPause pushes
 * outside volume changes back into the seek bar. Preset buttons write both controls through
 * setupClickButtonAfter, and changeButtonColor works out which preset button and label to
 * highlight from the resulting volume and gain. Boosts of 5000 millibels and up first pass a
 * bottom-sheet confirmation, and every applied preset advances a view-model counter that decides
 * when AdManager.showAd is called.
 */
package equalizer.volumebooster.bassbooster.ui.volume

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer

import com.google.android.material.bottomsheet.BottomSheetDialog

import equalizer.volumebooster.bassbooster.EffectInstance
import equalizer.volumebooster.bassbooster.R
import equalizer.volumebooster.bassbooster.util.knobview.KnobView
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel

import core.app.common.utils.AdManager
import core.app.common.utils.getThemeColor
import core.app.common.utils.hideView
import core.app.common.utils.audio.AudioVolumeListener
import core.app.common.utils.audio.AudioVolumeObserver

class VolumeFragment : Fragment(), AudioVolumeListener, View.OnClickListener {
    private val TAG = "HomeActivity ->"
    /**
     * Resolved from the activity's store and factory, so this fragment shares the
     * EqualizerViewModel instance with other users of the same activity scope, and it survives
     * this fragment's view being recreated.
     */
    private val equalizerViewModel by createViewModelLazy(
        EqualizerViewModel::class,
        ActivityViewModelStoreGetter(this),
        ActivityViewModelFactoryGetter(this)
    )
    /**
     * Effect handed out by the view model; setupUI enables it and each knob update gives it a new
     * target gain.
     */
    private var louder: LoudnessEnhancer? = null
    /**
     * Filled by setupVolume; the listeners dereference it with !!, so setupVolume has to run
     * before they fire.
     */
    private var volume: AudioManager? = null
    private var audioVolumeObserver: AudioVolumeObserver? = null
    /**
     * Cached music stream maximum; the volume presets are thirds of it, computed with integer
     * division.
     */
    private var maxVolume = 0
    private var volumeLevel = 0
    /**
     * Last knob step seen by onProgressUpdated; -1 makes sure the first callback counts as a
     * change.
     */
    private var louderProgressTemp = -1
    /**
     * Gain per knob step, in millibels. The constants below are knob steps, not gains: 2500 / 500
     * = 5, 5000 / 500 = 10, 7500 / 500 = 15.
     */
    private val louder500 = 500
    private val louder2500 = 2500 / louder500
    private val louder5000 = 5000 / louder500
    private val louder7500 = 7500 / louder500
    /**
     * (500 + 10000) / 500 = 21 steps, so the top step gives 21 * 500 = 10500 millibels; it is also
     * the knob's max.
     */
    private val louder10000 = (louder500 + 10000) / louder500

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_volume, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All setup relies on requireView(), so it cannot run any earlier than onViewCreated.
        setupUI()
    }

    private fun setupUI() {
        AdManager.loadAd(
            requireActivity() as AppCompatActivity,
            requireView().findViewById<RelativeLayout>(R.id.rvAdViewContainer)
        )
        // All eight preset buttons go to onClick, which tells them apart by view id.
        requireView().findViewById<AppCompatImageButton>(R.id.imgMute).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.img30).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.img60).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.img100).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.img125).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.img150).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.img175).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.imgMax).setOnClickListener(this)

        // Knob range 0..21, one step for each 500 millibels of gain.
        requireView().findViewById<KnobView>(R.id.louderProgress).max = louder10000

        louder = equalizerViewModel.getLoud()
        // Enabled on every view creation; the knob callbacks only change its target gain.
        louder?.enabled = true

        setupInterface()
        viewLifecycleOwner.let {
            // Re-syncs the controls when the view model reports a preset click, then clears the
            // flag so the same true value is not handled again, for example when LiveData delivers
            // its latest value to an observer attached to a recreated view.
            equalizerViewModel.getIsPresetClicked()!!.observe(it, Observer { isPresetClick: Boolean ->
                if (isPresetClick) {
                    setupInterface()
                    equalizerViewModel.setIsPresetClicked(false)
                }
            })
        }
    }

    private fun setupInterface() {
        // setupVolume comes first so volume and maxVolume are set before the listeners that read
        // them are installed. On the first call the seek bar moves before its listener exists; on
        // later calls the earlier listener is still attached and sees the change.
        setupVolume()
        volumeOnProgress()
        louderOnProgress()
        try {
            // Saved gain to knob step: a slider of 2500 gives 2500 / 500 = 5. Any failure
            // only shows a toast and leaves the knob unchanged.
            requireView().findViewById<KnobView>(R.id.louderProgress).progress =
                equalizerViewModel.getLoudSlider().toInt() / louder500
        } catch (e: Exception) {
            Toast.makeText(requireContext(), getString(R.string.text_something_went_wrong), Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Applies a preset. max is a stream volume written to the seek bar, and current is a knob step
     * (0..21), not a gain. SeekBar calls its listener only when the value actually changes, and
     * that listener then sets the stream volume.
     */
    private fun setupClickButtonAfter(max: Int, current: Int) {
        requireView().findViewById<SeekBar>(R.id.volumeProgress).progress = max
        requireView().findViewById<KnobView>(R.id.louderProgress).progress = current

        // Every applied preset bumps the ad counter. When it reaches getIsShowAdsClickCount, an ad
        // is shown and the counter restarts at 0. For example, a click count of 3 shows an ad on
        // every third preset.
        val isShowAdsCount = equalizerViewModel.getIsShowAdsCount()
        equalizerViewModel.setIsShowAdsCount(isShowAdsCount + 1)

        if (equalizerViewModel.getIsShowAdsCount() >= equalizerViewModel.getIsShowAdsClickCount()) {
            loadAds(true)
            equalizerViewModel.setIsShowAdsCount(0)
        }
    }

    /**
     * true calls AdManager.showAd and false calls AdManager.hideAd; onResume passes false for
     * users who have not purchased.
     */
    private fun loadAds(isLoadAds: Boolean) {
        if (isLoadAds)
            AdManager.showAd()
        else
            AdManager.hideAd()
    }

    /**
     * A 200 ms buzz, only when the view model's vibrate setting is on. API 26 and up take a
     * VibrationEffect, and older levels use the plain duration overload.
     */
    private fun vibrate() {
        if (equalizerViewModel.getIsVibrate()) {
            val vibrate = requireContext().getSystemService(
                Context.VIBRATOR_SERVICE
            ) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrate.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrate.vibrate(200)
            }
        }
    }

    private fun volumeOnProgress() {
        requireView().findViewById<SeekBar>(R.id.volumeProgress)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // fromUser is not checked, so programmatic moves from setupVolume,
                // onAudioVolumeChanged and the presets also write the stream volume and vibrate.
                // The knob step is turned back into millibels before it is passed on, e.g. step 10
                // → 5000.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Flags 0: the system shows no volume UI and plays no sound for this change.
                    volume?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)!!
                    vibrate()
                    changeButtonColor(progress, requireView().findViewById<KnobView>(R.id.louderProgress).progress * louder500)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
    }

    private fun louderOnProgress() {
        requireView().findViewById<KnobView>(R.id.louderProgress)
            .setProgressChangeListener(object : KnobView.KnobProgressListener {
                override fun onProgressChanged(knobView: KnobView, progress: Int) {
                    if (progress == 0) {
                        requireView().findViewById<KnobView>(R.id.louderProgress).progress = 0
                    }
                }

                override fun onStartTrackingTouch(knobView: KnobView, progress: Int) {}
                override fun onProgressUpdated(finished: Boolean, progress: Int) {
                    // Vibration and the zero reset happen once per distinct step, even if the knob
                    // reports the same step again. The gain below is still applied on every
                    // callback.
                    if (louderProgressTemp != progress) {
                        louderProgressTemp = progress
                        if (progress == 0) {
                            requireView().findViewById<KnobView>(R.id.louderProgress).progress = 0
                            // Dropping to 0 re-reads the stream volume so the seek bar matches the
                            // system again.
                            setupVolume()
                        }
                        vibrate()
                    }

                    // Step to gain in millibels: step 21 → 21 * 500 = 10500, step 5 → 2500,
                    // step 1 → 500.
                    val value = if (progress > 0) {
                        progress * louder500
                    } else {
                        0
                    }
                    try {
                        // Compared before setTargetGain overwrites it, so only a change in gain
                        // raises the service status flag.
                        if (louder?.targetGain != value.toFloat()) {
                            equalizerViewModel.setIsServiceStatus(true)
                        }
                        louder?.setTargetGain(value)
                        // Stored in millibels; setupInterface divides by 500 to get the knob step
                        // back.
                        equalizerViewModel.setLoudSlider(value.toFloat())
                        changeButtonColor(volume?.getStreamVolume(AudioManager.STREAM_MUSIC)!!, value)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Highlights at most one preset. With no gain, volume 0 selects imgMute, and maxVolume / 3,
     * (maxVolume / 3) * 2 and maxVolume select img30, img60 and img100. This is the same integer
     * division onClick uses, so a max of 15 gives 5, 10 and 15. Any other volume lights nothing.
     */
    private fun changeButtonColor(volumeProgress: Int, louderProgress: Int) {

        // Both no-argument calls clear every button and label first.
        selectVolumeButton()

        selectVolumeButtonText()
        if (louderProgress == 0) {
            if (volumeProgress == 0) {
                selectVolumeButton(requireView().findViewById(R.id.imgMute))
                selectVolumeButtonText(requireView().findViewById(R.id.tvMute))
            } else {
                if (volumeProgress == maxVolume / 3 * 1) {
                    selectVolumeButton(requireView().findViewById(R.id.img30))
                    selectVolumeButtonText(requireView().findViewById(R.id.tv30))
                } else if (volumeProgress == maxVolume / 3 * 2) {
                    selectVolumeButton(requireView().findViewById(R.id.img60))
                    selectVolumeButtonText(requireView().findViewById(R.id.tv60))
                } else if (volumeProgress == maxVolume) {
                    selectVolumeButton(requireView().findViewById(R.id.img100))
                    selectVolumeButtonText(requireView().findViewById(R.id.tv100))
                }
            }
        } else {
            // With gain above 0, only a seek bar at full volume lights a boost button. This check
            // reads the bar itself, not the volumeProgress argument.
            if (requireView().findViewById<SeekBar>(R.id.volumeProgress).progress == maxVolume) {
                // For a gain above 10000, imgMax lights, which means only step 21 (10500). Above
                // 7000, img175 lights for steps 15 to 20. Above 4500, img150 lights for steps 10
                // to 14. Above 2000, img125 lights for steps 5 to 9. Steps 1 to 4 light nothing.
                if (louder10000 * louder500 - louder500 < louderProgress || louder10000 * louder500 == louderProgress) {
                    selectVolumeButton(requireView().findViewById(R.id.imgMax))
                    selectVolumeButtonText(requireView().findViewById(R.id.tvMax))
                } else if (louder7500 * louder500 - louder500 < louderProgress || louder7500 * louder500 == louderProgress) {
                    selectVolumeButton(requireView().findViewById(R.id.img175))
                    selectVolumeButtonText(requireView().findViewById(R.id.tv175))
                } else if (louder5000 * louder500 - louder500 < louderProgress || louder5000 * louder500 == louderProgress) {
                    selectVolumeButton(requireView().findViewById(R.id.img150))
                    selectVolumeButtonText(requireView().findViewById(R.id.tv150))
                } else if (louder2500 * louder500 - louder500 < louderProgress || louder2500 * louder500 == louderProgress) {
                    selectVolumeButton(requireView().findViewById(R.id.img125))
                    selectVolumeButtonText(requireView().findViewById(R.id.tv125))
                }
            }
        }

    }

    /**
     * Deselects all eight preset buttons, then selects img if one is given; with null, nothing
     * stays selected.
     */
    private fun selectVolumeButton(img: ImageView? = null) {
        requireView().findViewById<AppCompatImageButton>(R.id.imgMute).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.img30).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.img60).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.img100).isSelected = false

        requireView().findViewById<AppCompatImageButton>(R.id.img125).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.img150).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.img175).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.imgMax).isSelected = false

        img?.isSelected = true
    }

    /**
     * Same pattern for the labels: all eight get the theme's disabledColor, then tv, if given,
     * gets textAccentColor.
     */
    private fun selectVolumeButtonText(tv: TextView? = null) {
        requireView().findViewById<TextView>(R.id.tvMute)
            ?.setTextColor(requireContext().getThemeColor(R.attr.disabledColor))
        requireView().findViewById<TextView>(R.id.tv30)
            ?.setTextColor(requireContext().getThemeColor(R.attr.disabledColor))
        requireView().findViewById<TextView>(R.id.tv60)
            ?.setTextColor(requireContext().getThemeColor(R.attr.disabledColor))
        requireView().findViewById<TextView>(R.id.tv100)
            ?.setTextColor(requireContext().getThemeColor(R.attr.disabledColor))

        requireView().findViewById<TextView>(R.id.tv125)
            ?.setTextColor(requireContext().getThemeColor(R.attr.disabledColor))
        requireView().findViewById<TextView>(R.id.tv150)
            ?.setTextColor(requireContext().getThemeColor(R.attr.disabledColor))
        requireView().findViewById<TextView>(R.id.tv175)
            ?.setTextColor(requireContext().getThemeColor(R.attr.disabledColor))
        requireView().findViewById<TextView>(R.id.tvMax)
            ?.setTextColor(requireContext().getThemeColor(R.attr.disabledColor))

        tv?.setTextColor(requireContext().getThemeColor(R.attr.textAccentColor))
    }

    /**
     * Reads the music stream's max and current volume from the AudioManager that EffectInstance
     * returns, and sizes the seek bar to 0..max. onClick and changeButtonColor depend on the
     * maxVolume it caches.
     */
    private fun setupVolume() {
        volume = EffectInstance.getOrCreateAudioManager()
        maxVolume = volume?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)!!
        volumeLevel = volume?.getStreamVolume(AudioManager.STREAM_MUSIC)!!

        requireView().findViewById<SeekBar>(R.id.volumeProgress).max = maxVolume
        requireView().findViewById<SeekBar>(R.id.volumeProgress).progress = volumeLevel
    }

    /**
     * Called by the observer registered in onResume. Only the current volume is used; the bar's
     * max stays as setupVolume set it, and the bar's listener then writes that volume back to the
     * stream.
     */
    override fun onAudioVolumeChanged(currentVolume: Int, maxVolume: Int) {
        requireView().findViewById<SeekBar>(R.id.volumeProgress).progress = currentVolume
    }

    /**
     * Creates the observer once and registers it for STREAM_MUSIC on each resume; the unregister
     * in onPause keeps the two calls paired.
     */
    private fun audioVolumeObserver() {
        if (audioVolumeObserver == null)
            audioVolumeObserver = AudioVolumeObserver(requireContext())
        audioVolumeObserver?.register(AudioManager.STREAM_MUSIC, this)
    }

    override fun onResume() {
        super.onResume()
        // Purchased users get the ad container hidden. Other users only get AdManager.hideAd here,
        // and setupClickButtonAfter shows ads later.
        if (equalizerViewModel.getIsPurchased()) {
            hideView(requireView().findViewById<View>(R.id.rvAdViewContainer))
        } else {
            loadAds(false)
        }
        // Re-syncs the seek bar with volume changes made while paused, then starts listening for
        // new ones.
        setupVolume()
        audioVolumeObserver()
    }

    override fun onPause() {
        super.onPause()
        audioVolumeObserver?.unregister()
    }

    override fun onClick(v: View?) {

        // Integer third of the max: a max of 15 gives 5 and 10 for img30 and img60, and a max of 7
        // gives 2 and 4. Volume presets pass knob step 0, which removes any boost. img125 applies
        // step 5 (2500 millibels) without confirmation, while larger boosts go through the dialog.
        val progressStep = maxVolume / 3
        when (v?.id) {
            R.id.imgMute -> {
                setupClickButtonAfter(0, 0)
            }
            R.id.img30 -> {
                setupClickButtonAfter(progressStep, 0)
            }
            R.id.img60 -> {
                setupClickButtonAfter(progressStep * 2, 0)
            }

            R.id.img100 -> {
                setupClickButtonAfter(
                    maxVolume, 0
                )
            }

            R.id.img125 -> {
                setupClickButtonAfter(maxVolume, louder2500)
            }
            R.id.img150 -> {
                showMyCustomAlertDialog(R.id.img150)
            }

            R.id.img175 -> {
                showMyCustomAlertDialog(R.id.img175)
            }
            R.id.imgMax -> {
                showMyCustomAlertDialog(R.id.imgMax)
            }
        }

    }

    /*
    Asks for confirmation before boosting to 150% or more; once confirmed, the boost is applied directly
     */
    private fun showMyCustomAlertDialog(buttonId: Int) {
        // The sheet is built on every call, even when the popup flag means it is never shown.
        val dialog = BottomSheetDialog(requireContext())
        val sheetView = View.inflate(context, R.layout.dialog_120_percent, null)
        dialog.setContentView(sheetView)
        (sheetView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))
        val btnContinue = dialog.findViewById<Button>(R.id.btnContinue)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)

        // Maps the button to knob step 10, 15 or 21 (5000, 7500 or 10500 millibels) and applies it
        // at full volume. It then records the confirmation so later boosts skip the sheet. Unknown
        // ids fall back to step 10.
        btnContinue?.setOnClickListener {
            var louderProgress = louder5000
            when (buttonId) {
                R.id.img150 -> louderProgress = louder5000
                R.id.img175 -> louderProgress = louder7500
                R.id.imgMax -> louderProgress = louder10000
            }
            setupClickButtonAfter(maxVolume, louderProgress)

            equalizerViewModel.setIsShowPopup(true)
            dialog.dismiss()
        }

        // Cancel only dismisses the sheet; volume and gain stay as they were.
        btnCancel?.setOnClickListener { dialog.dismiss() }

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Once setIsShowPopup(true) has been stored, the boost is applied at once with the same
        // mapping as Continue, and the sheet is not shown.
        if (!equalizerViewModel.getIsShowPopup())
            dialog.show()
        else {
            var louderProgress = louder5000
            when (buttonId) {
                R.id.img150 -> louderProgress = louder5000
                R.id.img175 -> louderProgress = louder7500
                R.id.imgMax -> louderProgress = louder10000
            }
            setupClickButtonAfter(maxVolume, louderProgress)
        }
    }
}
