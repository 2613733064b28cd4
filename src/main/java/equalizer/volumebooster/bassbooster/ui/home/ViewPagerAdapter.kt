/*
 * Supplies the home pager's pages from a list filled by addFragment, so positions follow insertion
 * order; titles are empty, leaving tab labels blank while HomeActivity sets icons.
 */
package equalizer.volumebooster.bassbooster.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val fragmentList = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    override fun getCount() = fragmentList.size

    override fun getItem(position: Int) = fragmentList[position]

    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }
}
