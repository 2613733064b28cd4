/*
 * Builds the navigation drawer's menu: a remove-ads row, a vibration toggle, a rate-us row and a
 * change-theme row. All state lives in the activity-scoped EqualizerViewModel, which is read once
 * when the view is created and read again on each resume. onViewCreated must run setupUI before
 * clickButtons and onResume, because setupUI assigns the view model they rely on.
 */
package equalizer.volumebooster.bassbooster.ui.drawer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import equalizer.volumebooster.bassbooster.R
import equalizer.volumebooster.bassbooster.ui.purchase.PurchaseActivity
import equalizer.volumebooster.bassbooster.ui.theme.SelectThemeActivity
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel
import core.app.common.utils.AppUtils

class DrawerMenuListFragment : Fragment() {
    /**
     * Scoped to the host activity, so this fragment reads and writes the same purchase and
     * vibration values as the rest of that activity.
     */
    private lateinit var equalizerViewModel: EqualizerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_drawer_menu_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        clickButtons()
    }

    private fun setupUI() {
        equalizerViewModel = ViewModelProvider(requireActivity())[EqualizerViewModel::class.java]
        // Purchased users never see the remove-ads row.
        if (equalizerViewModel.getIsPurchased()) AppUtils.hide(view?.findViewById<View>(R.id.llRemoveAds)!!)
        view?.findViewById<AppCompatImageButton>(R.id.imgVibrator)!!.isSelected = equalizerViewModel.getIsVibrate()
        view?.findViewById<RelativeLayout>(R.id.rvVibrator)!!.setOnClickListener {
            // Saves the opposite of the icon's current state, then reads the stored value back, so
            // the icon always shows what was saved; for example, selected true leads to
            // setIsVibrate(false) and then isSelected false.
            equalizerViewModel.setIsVibrate(!view?.findViewById<AppCompatImageButton>(R.id.imgVibrator)!!.isSelected)
            view?.findViewById<AppCompatImageButton>(R.id.imgVibrator)!!.isSelected = equalizerViewModel.getIsVibrate()
        }

        // The image button takes its own clicks, so the row's listener would not fire; forwarding
        // them keeps one toggle path.
        view?.findViewById<AppCompatImageButton>(R.id.imgVibrator)!!.setOnClickListener {
            view?.findViewById<RelativeLayout>(R.id.rvVibrator)!!.callOnClick()
        }
    }

    private fun clickButtons() {
        view?.findViewById<LinearLayoutCompat>(R.id.llRemoveAds)!!.setOnClickListener {
            // The purchase screen opens only when a network is available; otherwise a long toast
            // is shown.
            if (AppUtils.isNetworkAvailable(requireContext())) {
                startActivity(Intent(requireContext(), PurchaseActivity::class.java))
            } else Toast.makeText(requireContext(), requireContext().getString(R.string.txt_no_internet_available), Toast.LENGTH_LONG).show()
        }
        view?.findViewById<RelativeLayout>(R.id.rvRateUs)!!.setOnClickListener {
            AppUtils.openUrl(requireContext(), "https://play.google.com/store/apps/details?id=" + context?.packageName)
        }

        view?.findViewById<RelativeLayout>(R.id.rvChangeTheme)!!.setOnClickListener {
            startActivity(Intent(requireContext(), SelectThemeActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // setupUI runs only once, so the purchase flag is checked again here, for example on
        // returning from PurchaseActivity after buying.
        if (equalizerViewModel.getIsPurchased()) AppUtils.hide(view?.findViewById<View>(R.id.llRemoveAds)!!)

    }
}
