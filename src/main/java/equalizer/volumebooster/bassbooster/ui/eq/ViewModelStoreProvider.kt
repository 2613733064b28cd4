/*
 * Returns the host activity's ViewModelStore, so view models requested through it live as long as
 * the activity.
 */
package equalizer.volumebooster.bassbooster.ui.eq

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
