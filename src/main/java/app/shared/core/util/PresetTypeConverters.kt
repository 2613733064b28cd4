package app.shared.core.util

import androidx.room.TypeConverter

/**
 * Keeps a preset's band levels in one column, as comma-separated numbers.
 */
class PresetTypeConverters {
    @TypeConverter
    fun fromSliders(sliders: List<Int>?): String? = sliders?.joinToString(",")

    @TypeConverter
    fun toSliders(value: String?): List<Int>? =
        value?.split(",")?.filter { it.isNotEmpty() }?.map { it.toInt() }
}
