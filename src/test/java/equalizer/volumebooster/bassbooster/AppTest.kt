package equalizer.volumebooster.bassbooster

import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Looper
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.ViewModelProvider
import equalizer.volumebooster.bassbooster.db.AppDatabase
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity
import equalizer.volumebooster.bassbooster.utils.PreferenceUtil
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs each test on a fresh app: the static caches that outlive one Application are emptied. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences
        get() = app.getSharedPreferences(PreferenceUtil.PREFERENCES_NAME, 0)

    @Before
    fun freshApp() {
        EffectInstance.equalizer = null
        EffectInstance.bassBoost = null
        EffectInstance.virtualizer = null
        EffectInstance.loudnessEnhancer = null
        EffectInstance.presetReverb = null
        EffectInstance.audioManager = null
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        // lifecycle 2.3 keeps the first Application in a static factory: one per process on a phone.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    fun color(theme: Resources.Theme, attr: Int) = TypedValue().also { theme.resolveAttribute(attr, it, true) }.data

    /** The colour that [style] gives [attr]. */
    fun styleColor(style: Int, attr: Int) = color(app.resources.newTheme().apply { applyStyle(style, true) }, attr)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Room works on its own threads: lets them and the main looper run until [done] holds. */
    fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            idle()
            if (runCatching(done).getOrDefault(false)) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    fun click(view: View?) {
        view!!.performClick()
        idle()
    }
}
