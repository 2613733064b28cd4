/*
 * Drives the home screen's side drawer and the theme picker through Robolectric, checking what
 * each tap writes to the shared preferences and which activity it starts. Each test builds its
 * activities on the fresh app AppTest prepares, so any preference stored before home() decides
 * what the drawer shows. Started activities are taken from the activity shadow's queue in the
 * order the clicks produced them.
 */
package equalizer.volumebooster.bassbooster

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.ListView
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity
import equalizer.volumebooster.bassbooster.ui.purchase.PurchaseActivity
import equalizer.volumebooster.bassbooster.ui.theme.SelectThemeActivity
import equalizer.volumebooster.bassbooster.utils.ThemeType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DrawerAndThemeTest : AppTest() {

    /**
     * The !! fails at once if the home layout holds no fragment under drawerMenu, and requireView
     * throws if that fragment has no view yet.
     */
    private fun drawer(home: HomeActivity): View = home.supportFragmentManager.findFragmentById(R.id.drawerMenu)!!.requireView()

    /**
     * nextStartedActivity removes one intent from the queue on each call, so it must be read right
     * after the click that started it or an earlier intent is seen instead.
     */
    private fun started(home: HomeActivity) = shadowOf(home).nextStartedActivity

    @Test
    fun drawerRowsToggleVibrationAndOpenTheirScreens() {
        val home = home()
        val menu = drawer(home)
        // Vibration starts switched on. After the row is tapped, getBoolean is given true as its
        // default, so the test fails unless false was really written under "is_vibrate".
        assertTrue(menu.findViewById<View>(R.id.imgVibrator).isSelected)
        click(menu.findViewById(R.id.rvVibrator))
        assertFalse(prefs.getBoolean("is_vibrate", true))
        assertFalse(menu.findViewById<View>(R.id.imgVibrator).isSelected)

        click(menu.findViewById(R.id.llRemoveAds))
        assertEquals(PurchaseActivity::class.java.name, started(home).component!!.className)
        click(menu.findViewById(R.id.rvRateUs))
        val rate = started(home)
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // The rate row opens a view intent for the store page built from the package name, so the
        // expected URI follows the test app's package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName), rate.data)
        click(menu.findViewById(R.id.rvChangeTheme))
        assertEquals(SelectThemeActivity::class.java.name, started(home).component!!.className)

        // With no active network, the remove-ads row shows the no-internet toast instead of
        // starting the purchase screen it opened a few lines above.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        click(menu.findViewById(R.id.llRemoveAds))
        assertEquals(app.getString(R.string.txt_no_internet_available), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removeAdsIsHiddenOncePurchased() {
        // The flag is stored before home() builds the drawer, because the row's visibility is set
        // when the views are created.
        prefs.edit().putBoolean("is_purchased", true).apply()
        assertEquals(View.GONE, drawer(home()).findViewById<View>(R.id.llRemoveAds).visibility)
    }

    @Test
    fun aChosenThemeIsSavedAndHomeComesBackInIt() {
        val screen = Robolectric.buildActivity(SelectThemeActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.lvThemes)!!
        assertEquals(ThemeType.values().size, list.adapter.count)
        // Position 4 of the list is expected to be ThemeType.ConceptFive. Its saved id then leads
        // home to AppTheme4, the style the last check compares against.
        list.performItemClick(null, 4, 4)
        assertEquals(ThemeType.ConceptFive.id, prefs.getInt("is_theme", -1))
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(screen.isFinishing)
        // A new home resolves colorPrimary from its own theme. Matching that against a theme built
        // from AppTheme4 alone shows the saved id chose that style.
        assertEquals(styleColor(R.style.AppTheme4, R.attr.colorPrimary), color(home().theme, R.attr.colorPrimary))
    }
}
