/*
 * Room access to the preset table; both queries return LiveData that Room emits again after
 * writes, ordered by the generated id, so presets come in the order they were added.
 */
package app.shared.core.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import app.shared.core.model.PresetEntity

@Dao
interface PresetDao {
    @Insert
    fun insert(entity: PresetEntity)

    @Delete
    fun delete(entity: PresetEntity)

    @Query("SELECT * FROM preset ORDER BY id")
    fun getAllEntry(): LiveData<List<PresetEntity>>

    @Query("SELECT presetName FROM preset ORDER BY id")
    fun getPresetName(): LiveData<List<String>>
}
