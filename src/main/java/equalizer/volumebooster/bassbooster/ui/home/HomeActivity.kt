/*
 * Hosts the main screen. It applies the saved theme before the activity is created, starts the ad
 * SDK, fills a pager with the equalizer and volume fragments linked to icon tabs, and wires the
 * drawer, preset save, preset load and premium buttons. The EqualizerViewModel fetched in
 * loadTheme is shared by every later step, so loadTheme must run first in onCreate. A
 * service-status LiveData is observed so that serviceChecker starts or stops ForegroundService to
 * match the enabled effects.
 */
package equalizer.volumebooster.bassbooster.ui.home

import admost.sdk.base.AdMost
import admost.sdk.base.AdMostConfiguration
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import mediation.ads.helper.AdHelper
import equalizer.volumebooster.bassbooster.R
import equalizer.volumebooster.bassbooster.service.ForegroundService
import equalizer.volumebooster.bassbooster.ui.dialog.loadpreset.PresetLoadDialog
import equalizer.volumebooster.bassbooster.ui.dialog.savepreset.SaveDialog
import equalizer.volumebooster.bassbooster.ui.eq.EqFragment
import equalizer.volumebooster.bassbooster.ui.purchase.PurchaseActivity
import equalizer.volumebooster.bassbooster.ui.volume.VolumeFragment
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel
import app.shared.core.model.PresetEntity
import core.app.common.utils.AppUtils
import equalizer.volumebooster.bassbooster.utils.ThemeType
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : AppCompatActivity() {

    // Assigned in loadTheme, which onCreate calls first; reading it before then throws because it
    // is lateinit.
    private lateinit var equalizerViewModel: EqualizerViewModel

    /**
     * Init listeners for view elements
     */
    private fun clickListener() {
        imgSaveButton.setOnClickListener {
            showSaveDialog()
        }
        imgLoadButton.setOnClickListener {
            showLoadDialog()
        }
    }

    /**
     * Change theme if user select different theme for app
     */
    private fun loadTheme() {
        // The view model is obtained here because this runs before super.onCreate, and setTheme
        // only affects views inflated afterwards; an id that matches no branch leaves the manifest
        // theme in place.
        equalizerViewModel = ViewModelProvider(this).get(EqualizerViewModel::class.java)
        when (equalizerViewModel.getIsTheme()) {
            ThemeType.ConceptOne.id -> setTheme(R.style.AppTheme)
            ThemeType.ConceptTwo.id -> setTheme(R.style.AppTheme12)
            ThemeType.ConceptThree.id -> setTheme(R.style.AppTheme2)
            ThemeType.ConceptFour.id -> setTheme(R.style.AppTheme3)
            ThemeType.ConceptFive.id -> setTheme(R.style.AppTheme4)
            ThemeType.ConceptSix.id -> setTheme(R.style.AppTheme5)
            ThemeType.ConceptSeven.id -> setTheme(R.style.AppTheme6)
            ThemeType.ConceptEight.id -> setTheme(R.style.AppTheme7)
            ThemeType.ConceptNine.id -> setTheme(R.style.AppTheme8)
            ThemeType.ConceptTen.id -> setTheme(R.style.AppTheme1)
        }
    }

    /**
     * Start the foreground service if any effect is enabled, otherwise stop it
     */
    private fun serviceChecker() {

        // The service is stopped only when all three switches are off and the loudness slider is
        // not above zero. For example, all switches off with the slider at 0f stops it, while the
        // slider at 0.5f alone keeps it started. Both paths go through startService with a
        // different action string.
        if (!equalizerViewModel.getEqSwitch() && !equalizerViewModel.getBBSwitch() && !equalizerViewModel.getVirSwitch() && !(equalizerViewModel.getLoudSlider() > 0f)) {
            val stopIntent = Intent(this, ForegroundService::class.java)
            stopIntent.action = "equalizer.volumebooster.foregroundservice.action.stopforeground"
            startService(stopIntent)
        } else {
            val startIntent = Intent(this, ForegroundService::class.java)
            startIntent.action = "equalizer.volumebooster.foregroundservice.action.startforeground"
            startService(startIntent)
        }

    }

    private fun setupAdmost() {
        var admostConfiguration: AdMostConfiguration
        // The app key comes from a string resource, and the built configuration is captured from
        // inside the also block so it can be passed to init, whose outcome AdMostInitLogger logs.
        AdMostConfiguration.Builder(this, getString(2131820631)).also {
            it.showUIWarningsForDebuggableBuild(false)
            admostConfiguration = it.build()
        }
        AdMost.getInstance().init(admostConfiguration, AdMostInitLogger())
    }

    private fun setupDrawer() {
        imgDrawerButton.setOnClickListener {
            // The same button toggles the left drawer, closing it if open and opening it
            // otherwise.
            if (drawerLayout.isDrawerOpen(Gravity.LEFT))
                drawerLayout.closeDrawer(Gravity.LEFT)
            else
                drawerLayout.openDrawer(Gravity.LEFT)
        }
    }

    /**
     * Select tab icons and add listeners to handle color changes
     */
    private fun setupTabIcons() {
        val tabIcons = intArrayOf(2131231932, 2131231933)
        homeTabs.getTabAt(0)?.setIcon(tabIcons[0])
        homeTabs.getTabAt(1)?.setIcon(tabIcons[1])

        val textColorSelect = TypedValue()
        val textColorUnselect = TypedValue()

        // Both colors are resolved from attributes of the current theme, so they follow whichever
        // style loadTheme applied; data then holds the resolved color int.
        theme.resolveAttribute(2130968602, textColorSelect, true)
        theme.resolveAttribute(2130968603, textColorUnselect, true)

        val selectColor = textColorSelect.data
        val unselectColor = textColorUnselect.data

        // Tab 0 starts in the selected color and tab 1 in the unselected one, matching the pager's
        // first page; after that TabColorListener recolors icons on each selection change.
        homeTabs.getTabAt(0)?.icon?.setColorFilter(
            selectColor,
            PorterDuff.Mode.SRC_IN
        )

        homeTabs.getTabAt(1)?.icon?.setColorFilter(
            unselectColor,
            PorterDuff.Mode.SRC_IN
        )
        val tabListener = TabColorListener(selectColor, unselectColor)

        homeTabs.addOnTabSelectedListener(tabListener)
    }

    private fun setupUI() {
        clickListener()
        setupViewPager()
        homeTabs.setupWithViewPager(homeViewPager)
        // Icons are set only after setupWithViewPager, because that call rebuilds the tabs from
        // the adapter and would drop icons set earlier.
        setupTabIcons()
        AdHelper.init(this)
        AdHelper.show(this)
        equalizerViewModel.setIsServiceStatus(true)
        // Setting the status to true and then observing it makes serviceChecker run once the
        // activity is started and again on every later status change. The !! throws if
        // getIsServiceStatus returns null.
        equalizerViewModel.getIsServiceStatus()!!.observe(this, {
            serviceChecker()
        })
    }

    /**
     * add view pagers for changing tab relate to view
     */
    private fun setupViewPager() {

        // Page order follows insertion, so position 0 is EqFragment and position 1 is
        // VolumeFragment, matching the two tab icons.
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(EqFragment())
        adapter.addFragment(VolumeFragment())
        homeViewPager.adapter = adapter
    }

    /**
     * Show the preset load pop up, or a toast when there is nothing to load
     */
    private fun showLoadDialog() {
        val allEntry = equalizerViewModel.getAllEntry()
        // The observer removes itself after its first delivery, so each click checks the stored
        // presets once; a null or empty list shows a toast instead of the dialog.
        allEntry.observe(this, object : Observer<List<PresetEntity>> {
            override fun onChanged(presetEntity: List<PresetEntity>?) {
                if (presetEntity.isNullOrEmpty()) {
                    Toast.makeText(this@HomeActivity, getString(R.string.nothing_to_load), Toast.LENGTH_SHORT).show()
                } else {
                    val dialog = PresetLoadDialog()
                    dialog.show(supportFragmentManager, "fragment_alert")
                }
                allEntry.removeObserver(this)
            }
        })
    }

    /**
     * Show save pop up for saving equalizer effects
     */
    private fun showSaveDialog() {
        val dialog = SaveDialog()
        dialog.show(supportFragmentManager, "fragment_alert")
    }

    override fun onBackPressed() {
        // Back first closes an open drawer, and only with the drawer closed does it fall through
        // to the default back handling.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT))
            drawerLayout.closeDrawer(Gravity.LEFT)
        else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // loadTheme must come before super.onCreate and setContentView for the theme to apply, and
        // it also creates the view model that setupUI and onResume use.
        loadTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setupAdmost()
        setupUI()
        setupDrawer()
        imgPremiumButton.setOnClickListener {
            startActivity(Intent(this, PurchaseActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // This check runs on every resume, so returning from PurchaseActivity after a purchase
        // hides the premium button.
        if (equalizerViewModel.getIsPurchased()){
            AppUtils.hide(imgPremiumButton)
        }
    }
}
