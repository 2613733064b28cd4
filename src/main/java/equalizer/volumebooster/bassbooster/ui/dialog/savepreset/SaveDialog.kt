/*
 * Shows a bottom sheet with a name field and save and cancel buttons. Saving checks the name
 * against the saved preset names and only then inserts a PresetEntity built from the view model's
 * current values. The check waits on LiveData, so the insert happens after the click has returned.
 */
package equalizer.volumebooster.bassbooster.ui.dialog.savepreset

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.shared.core.model.PresetEntity
import com.google.android.material.bottomsheet.BottomSheetDialog
import equalizer.volumebooster.bassbooster.R
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel

/**
 * Saves the current equalizer, bass boost and virtualizer settings as a named preset. An empty
 * name, or one that is already saved, is refused with a message.
 */
class SaveDialog : DialogFragment() {

    private lateinit var equalizerViewModel: EqualizerViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val view = View.inflate(context, R.layout.save_preset_dialog_layout, null)
        bottomSheetDialog.setContentView(view)
        (view.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Scoped to the activity, so this is the same view model, with the same current settings,
        // as the screen that opened the dialog.
        equalizerViewModel =
            ViewModelProvider(requireActivity()).get(EqualizerViewModel::class.java)

        val nameField = view.findViewById<AppCompatEditText>(R.id.etPresetName)
        view.findViewById<Button>(R.id.btnSavePreset).setOnClickListener {
            // Trimmed, so a name of only spaces counts as empty.
            save(nameField.text.toString().trim())
        }
        view.findViewById<Button>(R.id.btnCancelSave).setOnClickListener { dismiss() }
        return bottomSheetDialog
    }

    private fun save(name: String) {
        if (name.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.preset_name_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // The saved names are checked once, then the observer removes itself.
        val presetNames = equalizerViewModel.getPresetName()
        presetNames.observe(this, object : Observer<List<String>> {
            override fun onChanged(names: List<String>?) {
                // Removed before the insert, because Room then emits again with the new name in
                // the list, which would show the name-exists message for the preset just saved.
                presetNames.removeObserver(this)
                // The match is exact and case-sensitive: once Rock is saved, Rock is refused but
                // rock is not.
                if (names.orEmpty().contains(name)) {
                    Toast.makeText(requireContext(), getString(R.string.preset_name_exists), Toast.LENGTH_SHORT).show()
                } else {
                    equalizerViewModel.insert(currentSettings(name))
                    dismiss()
                }
            }
        })
    }

    /**
     * Indices 0 to 4 give the five band sliders; the other fields copy the view model's getters as
     * they are.
     */
    private fun currentSettings(name: String) = PresetEntity(
        presetName = name,
        sliders = (0 until 5).map { equalizerViewModel.getSlider(it) },
        bbSlider = equalizerViewModel.getBBSlider(),
        virSlider = equalizerViewModel.getVirSlider(),
        bbSwitch = equalizerViewModel.getBBSwitch(),
        virSwitch = equalizerViewModel.getVirSwitch(),
        eqSwitch = equalizerViewModel.getEqSwitch(),
        presetPos = equalizerViewModel.getPresetPos(),
        reverbPos = equalizerViewModel.getReverbPos()
    )
}
