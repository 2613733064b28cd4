/*
 * Supplies a fragment's host activity's default ViewModel factory, so view models are built at
 * activity scope.
 */
package equalizer.volumebooster.bassbooster.ui.volume

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryGetter(val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
