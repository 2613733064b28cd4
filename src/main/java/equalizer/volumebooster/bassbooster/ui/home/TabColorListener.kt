package equalizer.volumebooster.bassbooster.ui.home

import android.graphics.PorterDuff
import com.google.android.material.tabs.TabLayout

/**
 * Tab color listener on unselected or selected called when icon tint state changes
 * @param selectedColor
 * @param unselectedColor
 */
class TabColorListener(val selectedColor: Int, val unselectedColor: Int) :
    TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.icon?.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * A reselected tab already has the selected color, so nothing changes.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.icon?.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
    }
}
