/*
 * Checks the home activity as a whole: themed tab icons, the drawer opening and closing, the ad
 * SDK's init log, the foreground-service command, the premium button and the mapping from theme id
 * to style. Service commands come from the application's shadow queue, and the drawer slide is
 * stepped by hand. Preferences written before home() decide the theme and which service action is
 * sent.
 */
package equalizer.volumebooster.bassbooster

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.tabs.TabLayout
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity
import equalizer.volumebooster.bassbooster.ui.purchase.PurchaseActivity
import equalizer.volumebooster.bassbooster.utils.ThemeType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

class HomeTest : AppTest() {

    /**
     * Returns the action of the last queued started-service intent, or null when none was started.
     */
    private fun startedService(home: HomeActivity): String? {
        var intent: Intent? = null
        // Each pass takes the next intent. When the queue is empty the elvis operator returns the
        // previous one's action, so earlier commands are drained and dropped.
        while (true) intent = shadowOf(home.application).nextStartedService ?: return intent?.action
    }

    /** Robolectric draws no frames: the drawer's slide is run as drawing would run it. */
    private fun settle(drawer: DrawerLayout) = repeat(20) {
        // Each of the 20 rounds moves the looper clock 50 ms and then calls computeScroll so the
        // drawer's scroller advances. That gives the slide about one second in all.
        shadowOf(drawer.context.mainLooper).idleFor(Duration.ofMillis(50))
        drawer.computeScroll()
    }

    @Test
    fun homeShowsThemeTabsDrawerAndStartsTheService() {
        prefs.edit().putInt("is_theme", ThemeType.ConceptThree.id).apply()
        val home = home()
        // The stored ConceptThree id is expected to open AppTheme2, so both tab colours are read
        // from a theme built from that style.
        val select = styleColor(R.style.AppTheme2, R.attr.tabIconSelectColor)
        val unselect = styleColor(R.style.AppTheme2, R.attr.tabIconUnselectColor)
        assertEquals(select, color(home.theme, R.attr.tabIconSelectColor))

        val tabs = home.findViewById<TabLayout>(R.id.homeTabs)!!
        assertEquals(2, tabs.tabCount)
        // The selected tab's icon is tinted with SRC_IN in the select colour and the other in the
        // unselect colour. Selecting tab 1 must swap both filters.
        assertEquals(PorterDuffColorFilter(select, PorterDuff.Mode.SRC_IN), tabs.getTabAt(0)!!.icon!!.colorFilter)
        assertEquals(PorterDuffColorFilter(unselect, PorterDuff.Mode.SRC_IN), tabs.getTabAt(1)!!.icon!!.colorFilter)
        tabs.getTabAt(1)!!.select()
        assertEquals(PorterDuffColorFilter(select, PorterDuff.Mode.SRC_IN), tabs.getTabAt(1)!!.icon!!.colorFilter)
        assertEquals(PorterDuffColorFilter(unselect, PorterDuff.Mode.SRC_IN), tabs.getTabAt(0)!!.icon!!.colorFilter)

        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)!!
        click(home.findViewById(R.id.imgDrawerButton))
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT))
        // Back pressed with the drawer open only closes the drawer; the activity is not finishing.
        home.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT))
        assertFalse(home.isFinishing)

        // This log means the ad SDK's listener got onInitCompleted, which AdMost.init calls only
        // for a configuration whose app key is not blank.
        assertTrue(ShadowLog.getLogsForTag("EqualizerApp").any { it.msg == "AdMost onInitCompleted" })
        // The equalizer is on by default: the service runs.
        assertEquals("equalizer.volumebooster.foregroundservice.action.startforeground", startedService(home))

        click(home.findViewById(R.id.imgPremiumButton))
        assertEquals(PurchaseActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun premiumButtonIsHiddenOncePurchased() {
        prefs.edit().putBoolean("is_purchased", true).apply()
        assertEquals(View.GONE, home().findViewById<View>(R.id.imgPremiumButton)!!.visibility)
    }

    @Test
    fun eachThemeIdOpensItsStyle() {
        // The list follows ThemeType.values() order: the type at index i must open styles[i].
        // type.name labels the failing case.
        val styles = listOf(R.style.AppTheme, R.style.AppTheme12, R.style.AppTheme2, R.style.AppTheme3, R.style.AppTheme4,
            R.style.AppTheme5, R.style.AppTheme6, R.style.AppTheme7, R.style.AppTheme8, R.style.AppTheme1)
        ThemeType.values().forEachIndexed { i, type ->
            prefs.edit().putInt("is_theme", type.id).apply()
            assertEquals(type.name, styleColor(styles[i], R.attr.colorPrimary), color(home().theme, R.attr.colorPrimary))
        }
    }

    @Test
    fun serviceStopsOnlyWhenEveryEffectIsOff() {
        // With all three switches off, home sends the stop action.
        prefs.edit().putBoolean("eqswitch", false).putBoolean("bbswitch", false).putBoolean("virswitch", false).apply()
        assertEquals("equalizer.volumebooster.foregroundservice.action.stopforeground", startedService(home()))
        // A loudness value alone brings back the start action, so loudness counts as an active
        // effect. startedService drained the first command, so only the second home's command is
        // read.
        prefs.edit().putFloat("loudslider", 500f).apply()
        assertEquals("equalizer.volumebooster.foregroundservice.action.startforeground", startedService(home()))
    }
}
