/*
 * Supplies the host activity's default ViewModel factory when invoked, so EqFragment's view model
 * is created at activity scope.
 */
package equalizer.volumebooster.bassbooster.ui.eq

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
