package equalizer.volumebooster.bassbooster.repository

import android.app.Application
import androidx.lifecycle.LiveData
import app.shared.core.model.PresetEntity
import equalizer.volumebooster.bassbooster.db.AppDatabase

/**
 * The saved presets. Room refuses writes on the main thread, so they run on the database's query
 * executor; the lists are LiveData that Room refreshes after each write.
 */
class EqualizerRepository(application: Application) {
    private val database = AppDatabase.getDatabase(application)
    private val presetDao = database.customPresetDao()

    fun insert(entity: PresetEntity) {
        database.queryExecutor.execute { presetDao.insert(entity) }
    }

    fun delete(entity: PresetEntity) {
        database.queryExecutor.execute { presetDao.delete(entity) }
    }

    fun getAllEntry(): LiveData<List<PresetEntity>> = presetDao.getAllEntry()

    fun getPresetName(): LiveData<List<String>> = presetDao.getPresetName()
}
