/*
 * Supplies a fragment's host activity's ViewModelStore, so view models fetched through it live at
 * activity scope.
 */
package equalizer.volumebooster.bassbooster.ui.volume

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreGetter(val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
