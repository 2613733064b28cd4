package app.shared.core.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved preset: the five band levels in millibels, the bass boost and virtualizer strengths and
 * switches, the equalizer switch and the preset and reverb positions.
 */
@Entity(tableName = "preset")
data class PresetEntity(
    val presetName: String?,
    val sliders: List<Int>?,
    val bbSlider: Int?,
    val virSlider: Int?,
    val bbSwitch: Boolean?,
    val virSwitch: Boolean?,
    val eqSwitch: Boolean?,
    val presetPos: Int?,
    val reverbPos: Int?,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)
