/*
 * Bottom-sheet dialog that lists saved presets from the activity-scoped EqualizerViewModel and
 * applies or deletes them. Each emission of the preset LiveData builds a fresh adapter with this
 * dialog as its click listener. Choosing a preset copies its stored values into the ViewModel and
 * closes the sheet. Deleting a preset closes the sheet once the list comes back empty.
 */
package equalizer.volumebooster.bassbooster.ui.dialog.loadpreset

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.model.PresetEntity
import com.google.android.material.bottomsheet.BottomSheetDialog
import equalizer.volumebooster.bassbooster.R
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel

class PresetLoadDialog : DialogFragment(), PresetLoadAdapter.OnPresetClickListener {

    private var presetListRecyclerView: RecyclerView? = null
    private var closeButton: AppCompatTextView? = null
    private lateinit var equalizerViewModel: EqualizerViewModel
    private lateinit var adapter: PresetLoadAdapter

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val view = View.inflate(context, R.layout.preset_load_dialog_layout, null)
        bottomSheetDialog.setContentView(view)

        // This is the container the sheet wraps around the inflated layout, and clearing its color
        // lets the layout's own background show.
        val parent = view.parent as View
        parent.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Initialize ViewModel
        equalizerViewModel =
            ViewModelProvider(requireActivity()).get(EqualizerViewModel::class.java)

        // Initialize views
        presetListRecyclerView = bottomSheetDialog.findViewById(R.id.presetListRecyclerView)
        closeButton = bottomSheetDialog.findViewById(R.id.closeButton)

        // Set up RecyclerView
        presetListRecyclerView?.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // Observe preset list from ViewModel
        equalizerViewModel.getAllEntry().observe(this) { presetList ->
            adapter = PresetLoadAdapter(presetList)
            adapter.onPresetClickListener = this
            presetListRecyclerView?.adapter = adapter
        }

        // Set up close button
        closeButton?.setOnClickListener { dismiss() }

        return bottomSheetDialog
    }

    /**
     * Only reachable through the adapter, so adapter is initialized by then, and entity must be
     * non-null. The observer added here dismisses the dialog whenever the list arrives null or
     * empty, for example after the last preset is removed.
     */
    override fun onDeleteClick(entity: PresetEntity?) {
        equalizerViewModel.delete(entity!!)
        adapter.notifyDataSetChanged()

        //Call the Live Data Again here for Dismiss Confirmation.
        val liveData = equalizerViewModel.getAllEntry()
        liveData.observe(this) { presetList ->
            if (presetList == null || presetList.isEmpty()) {
                dismiss()
            }
        }
    }

    override fun onPresetClick(entity: PresetEntity?) {
        // Every stored field except reverbPos must be non-null, and sliders must hold at least
        // five values (indices 0 to 4), or the !! and the indexing throw. A missing reverbPos
        // falls back to 0.
        equalizerViewModel.setVirSlider(entity?.virSlider!!)
        equalizerViewModel.setBBSlider(entity.bbSlider!!)
        for (i in 0 until 5) {
            equalizerViewModel.setSlider(entity.sliders!![i], i)
        }
        equalizerViewModel.setBBSwitch(entity.bbSwitch!!)
        equalizerViewModel.setVirSwitch(entity.virSwitch!!)
        equalizerViewModel.setEqSwitch(entity.eqSwitch!!)
        equalizerViewModel.setPresetPos(entity.presetPos!!)
        equalizerViewModel.setReverbPos(entity.reverbPos ?: 0)
        // Raised only after all values have been written to the ViewModel, and the sheet then
        // closes.
        equalizerViewModel.setIsPresetClicked(true)
        dismiss()
    }

}
