/*
 * RecyclerView adapter over a fixed list of presets that shows each preset's name and forwards
 * taps on the name or the delete icon to one listener. The listener is handed to each holder when
 * the holder is created. Click handlers are reattached on every bind, so a recycled holder always
 * reports the preset it currently shows.
 */
package equalizer.volumebooster.bassbooster.ui.dialog.loadpreset

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.model.PresetEntity
import equalizer.volumebooster.bassbooster.R

/**
 * The list is read as given and never replaced, so showing changed data needs a new adapter.
 */
class PresetLoadAdapter(private val presetList: List<PresetEntity>) :
  RecyclerView.Adapter<PresetLoadAdapter.ModelViewHolder>() {



  /**
   * Must be assigned before the RecyclerView creates its first holder, because onCreateViewHolder
   * reads it and throws UninitializedPropertyAccessException otherwise.
   */
  lateinit var onPresetClickListener: OnPresetClickListener

  interface OnPresetClickListener {
    fun onPresetClick(entity: PresetEntity?)
    fun onDeleteClick(entity: PresetEntity?)
  }

  override fun getItemCount(): Int {
    return presetList.size
  }

  override fun onBindViewHolder(holder: ModelViewHolder, position: Int) {
    holder.bindItems(presetList[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelViewHolder {
    val inflatedView: View = LayoutInflater.from(parent.context).inflate(
      R.layout.single_preset_item_layout, parent, false
    )
    return ModelViewHolder(inflatedView, onPresetClickListener)
  }


  class ModelViewHolder(view: View, private val onPresetClickListener: OnPresetClickListener) :
    RecyclerView.ViewHolder(view) {

    private val presetName: AppCompatTextView
    private val deletePreset: AppCompatImageView


    init {
      presetName = itemView.findViewById(R.id.tvItemPresetName)
      deletePreset = itemView.findViewById(R.id.imgItemDeletePreset)
    }

    fun bindItems(presetEntity: PresetEntity?) {

      presetName.setOnClickListener { onPresetClickListener.onPresetClick(presetEntity) }
      deletePreset.setOnClickListener { onPresetClickListener.onDeleteClick(presetEntity) }

      presetName.text = presetEntity?.presetName
    }

  }
}
