/*
 * Holds the equalizer screen's state: two LiveData flags (service status and preset clicked), a
 * cache of five band values, effect objects obtained from EffectInstance, and preset rows passed
 * through to EqualizerRepository. Almost every other setting is read and written straight through
 * PreferenceUtil under one key from the companion object, with a default used when the key was
 * never written. Construction runs setupViewModel, which sets preferenceUtil before the band cache
 * is filled. All later getters rely on that field being set. Band values are read from the cache
 * but written to both the cache and preferences.
 */
package equalizer.volumebooster.bassbooster.viewmodel

import android.app.Application
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import equalizer.volumebooster.bassbooster.EffectInstance
import app.shared.core.model.PresetEntity
import equalizer.volumebooster.bassbooster.repository.EqualizerRepository
import equalizer.volumebooster.bassbooster.utils.PreferenceUtil
import equalizer.volumebooster.bassbooster.utils.ThemeType

class EqualizerViewModel(val app: Application) : AndroidViewModel(app) {
    /**
     * Built on first use, so the repository is only created once a preset method is called.
     */
    private val mRepository: EqualizerRepository by lazy {
        EqualizerRepository(app)
    }

    private var preferenceUtil: PreferenceUtil? = null
    /**
     * In-memory copy of bands 0 to 4. Any other index makes getSlider and setSlider throw
     * ArrayIndexOutOfBoundsException.
     */
    private var slider: IntArray = IntArray(5)
    /**
     * Declared nullable but assigned in setupViewModel during init, so callers always see a
     * non-null instance.
     */
    private var isServiceStatus: MutableLiveData<Boolean>? = null
    private var isPresetClicked: MutableLiveData<Boolean>? = null


    init {
        setupViewModel()
    }


    private fun setupViewModel() {
        isPresetClicked = MutableLiveData()
        isPresetClicked?.value = false

        isServiceStatus = MutableLiveData()
        isServiceStatus?.value = false

        // Must run before the loop below, because getEqSlider dereferences preferenceUtil with !!.
        preferenceUtil = PreferenceUtil.getInstance(app)
        slider = IntArray(5)
        var i = 0
        while (i < 5) {
            // If "slider2" was saved as 300, slider[2] becomes 300. A key that was never written
            // gives 0.
            slider[i] = getEqSlider(i)
            i++
        }
    }

    fun insert(entity: PresetEntity) {
        mRepository.insert(entity)
    }

    fun delete(entity: PresetEntity) {
        mRepository.delete(entity)
    }

    /**
     * Exposes the mutable instance itself, so observers and the setters below share one object.
     */
    fun getIsPresetClicked(): MutableLiveData<Boolean>? {
        return isPresetClicked
    }

    fun getPresetName(): LiveData<List<String>> {
        return mRepository.getPresetName()
    }

    fun getAllEntry(): LiveData<List<PresetEntity>> {
        return mRepository.getAllEntry()
    }

    fun getIsServiceStatus(): MutableLiveData<Boolean>? {
        return isServiceStatus
    }


    /**
     * Uses setValue, which LiveData requires to be called on the main thread.
     */
    fun setIsServiceStatus(isServiceStatus: Boolean) {
        this.isServiceStatus?.value = isServiceStatus
    }

    fun setIsPresetClicked(isPresetClicked: Boolean) {
        this.isPresetClicked?.value = isPresetClicked
    }


    fun getEqualizer(): Equalizer? {
        return EffectInstance.getOrCreateEqualizer()
    }

    fun getBassBoost(): BassBoost? {
        return EffectInstance.getOrCreateBassBoost()
    }

    fun getReverb(): PresetReverb? {
        return EffectInstance.getOrCreatePresetReverb()
    }

    /**
     * Reads only the cache filled at construction and updated by setSlider, never preferences.
     */
    fun getSlider(index: Int): Int {
        return slider[index]
    }

    fun getVirtualizer(): Virtualizer? {
        return EffectInstance.getOrCreateVirtualizer()
    }

    fun getLoud(): LoudnessEnhancer? {
        return EffectInstance.getOrCreateLoudnessEnhancer()
    }

    // Caches the band value and persists it under the band's key
    fun setSlider(progress: Int, index: Int) {
        slider[index] = progress
        setEqSlider(progress, index)
    }

    fun getEqSwitch(): Boolean {
        // The default is true, so the equalizer counts as on until the switch is first written.
        return preferenceUtil?.getBoolean(EQSWITCH, true)!!
    }

    fun setEqSwitch(value: Boolean) {
        preferenceUtil?.putBoolean(EQSWITCH, value)
    }

    /**
     * Maps a band index to its own key. An index outside 0 to 4 returns 0 without reading
     * preferences.
     */
    private fun getEqSlider(index: Int): Int {
        when (index) {
            0 -> {
                return preferenceUtil?.getInt(SLIDER0, 0)!!
            }
            1 -> {
                return preferenceUtil?.getInt(SLIDER1, 0)!!
            }
            2 -> {
                return preferenceUtil?.getInt(SLIDER2, 0)!!
            }
            3 -> {
                return preferenceUtil?.getInt(SLIDER3, 0)!!
            }
            4 -> {
                return preferenceUtil?.getInt(SLIDER4, 0)!!
            }
        }
        return 0
    }

    /**
     * An index outside 0 to 4 writes nothing. Through setSlider, setSlider(200, 5) throws at
     * slider[5] before reaching this method.
     */
    private fun setEqSlider(value: Int, index: Int) {
        when (index) {
            0 -> preferenceUtil!!.putInt(SLIDER0, value)
            1 -> preferenceUtil!!.putInt(SLIDER1, value)
            2 -> preferenceUtil!!.putInt(SLIDER2, value)
            3 -> preferenceUtil!!.putInt(SLIDER3, value)
            4 -> preferenceUtil!!.putInt(SLIDER4, value)
        }
    }

    fun getPresetPos(): Int {
        // Position of the chosen preset, stored under the key "spinnerpos". It defaults to the
        // first entry, 0.
        return preferenceUtil?.getInt(PRESET_POS, 0)!!
    }

    fun setPresetPos(value: Int) {
        preferenceUtil?.putInt(PRESET_POS, value)
    }


    fun getBBSwitch(): Boolean {
        // Bass boost, virtualizer and popup switches default to off, unlike the equalizer switch,
        // which defaults to on.
        return preferenceUtil?.getBoolean(BBSWITCH, false)!!
    }

    fun setBBSwitch(value: Boolean) {
        preferenceUtil?.putBoolean(BBSWITCH, value)
    }

    fun getBBSlider(): Int {
        return preferenceUtil?.getInt(BBSLIDER, 0)!!
    }

    fun setBBSlider(value: Int) {
        preferenceUtil?.putInt(BBSLIDER, value)
    }

    fun getReverbPos(): Int {
        return preferenceUtil?.getInt(REVERB_POS, 0)!!
    }

    fun setReverbPos(value: Int) {
        preferenceUtil?.putInt(REVERB_POS, value)
    }

    fun getVirSwitch(): Boolean {
        return preferenceUtil?.getBoolean(VIRSWITCH, false)!!
    }

    fun setVirSwitch(value: Boolean) {
        preferenceUtil?.putBoolean(VIRSWITCH, value)
    }

    fun getVirSlider(): Int {
        return preferenceUtil?.getInt(VIRSLIDER, 0)!!
    }

    fun setVirSlider(value: Int) {
        preferenceUtil?.putInt(VIRSLIDER, value)
    }

    fun getLoudSlider(): Float {
        // The only setting stored as a float. Its default is 0f.
        return preferenceUtil?.getFloat(LOUD_SLIDER, 0f)!!
    }

    fun setLoudSlider(value: Float) {
        preferenceUtil?.putFloat(LOUD_SLIDER, value)
    }

    fun getIsVibrate(): Boolean {
        return preferenceUtil?.getBoolean(IS_VIBRATE, true)!!
    }

    fun setIsVibrate(value: Boolean) {
        preferenceUtil?.putBoolean(IS_VIBRATE, value)
    }

    fun getIsTheme(): Int {
        // With no stored theme, the id of ThemeType.ConceptOne is returned.
        return preferenceUtil?.getInt(IS_THEME, ThemeType.ConceptOne.id)!!
    }

    fun setIsTheme(value: Int) {
        preferenceUtil?.putInt(IS_THEME, value)
    }

    fun getIsAppUpdate(): Boolean {
        return preferenceUtil?.getBoolean(IS_APP_UPDATE, true)!!
    }

    fun setIsAppUpdate(value: Boolean) {
        preferenceUtil?.putBoolean(IS_APP_UPDATE, value)
    }

    fun getIsPurchased(): Boolean {
        return preferenceUtil?.getBoolean(IS_PURCHASED, false)!!
    }

    fun setIsPurchased(value: Boolean) {
        preferenceUtil?.putBoolean(IS_PURCHASED, value)
    }

    fun getIsShowAds(): Boolean {
        return preferenceUtil?.getBoolean(IS_SHOW_ADS, true)!!
    }

    fun setIsShowAds(value: Boolean) {
        preferenceUtil?.putBoolean(IS_SHOW_ADS, value)
    }

    fun getIsShowAdsClickCount(): Int {
        // Defaults to 5 when unset, while the ads count below defaults to 0.
        return preferenceUtil?.getInt(IS_SHOW_ADS_CLICK_COUNT, 5)!!
    }

    fun setIsShowAdsClickCount(value: Int) {
        preferenceUtil?.putInt(IS_SHOW_ADS_CLICK_COUNT, value)
    }

    fun getIsShowAdsCount(): Int {
        return preferenceUtil?.getInt(IS_SHOW_ADS_COUNT, 0)!!
    }

    fun setIsShowAdsCount(value: Int) {
        preferenceUtil?.putInt(IS_SHOW_ADS_COUNT, value)
    }

    fun getIsShowPopup(): Boolean {
        return preferenceUtil?.getBoolean(IS_SHOW_POP_UP, false)!!
    }

    fun setIsShowPopup(value: Boolean) {
        preferenceUtil?.putBoolean(IS_SHOW_POP_UP, value)
    }

    /**
     * These strings are the stored preference keys. Changing one leaves values saved under the old
     * key unread, so its getter returns the default.
     */
    companion object {
        private const val BBSLIDER = "bbslider"
        private const val BBSWITCH = "bbswitch"
        private const val EQSWITCH = "eqswitch"
        private const val SLIDER0 = "slider0"
        private const val SLIDER1 = "slider1"
        private const val SLIDER2 = "slider2"
        private const val SLIDER3 = "slider3"
        private const val SLIDER4 = "slider4"
        private const val PRESET_POS = "spinnerpos"
        private const val REVERB_POS = "reverbpos"
        private const val VIRSLIDER = "virslider"
        private const val VIRSWITCH = "virswitch"
        private const val LOUD_SLIDER = "loudslider"
        private const val IS_VIBRATE = "is_vibrate"
        private const val IS_THEME = "is_theme"
        private const val IS_APP_UPDATE = "is_app_update"
        private const val IS_PURCHASED = "is_purchased"
        private const val IS_SHOW_ADS = "is_show_ads"
        private const val IS_SHOW_ADS_COUNT = "is_show_ads_count"
        private const val IS_SHOW_POP_UP = "is_show_pop_up"
        private const val IS_SHOW_ADS_CLICK_COUNT = "is_show_ads_click_count"
    }

}
