/*
 * Room database holding preset entities, exposed through a single process-wide instance that is
 * built on demand.
 */
package equalizer.volumebooster.bassbooster.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.shared.core.dao.PresetDao
import app.shared.core.model.PresetEntity
import app.shared.core.util.PresetTypeConverters

@Database(entities = [PresetEntity::class], version = 1)
@TypeConverters(PresetTypeConverters::class)
abstract class AppDatabase : RoomDatabase() {

  abstract fun customPresetDao(): PresetDao

  companion object {
    @Volatile
    private var INSTANCE: AppDatabase? = null

    /**
     * Synchronized so concurrent first calls cannot build two instances. The application context
     * is used so the database never holds an activity, and the file is named custom_preset.
     */
    @Synchronized
    fun getDatabase(context: Context): AppDatabase {

      INSTANCE = INSTANCE
        ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "custom_preset")
          .build()
      return INSTANCE!!
    }
  }
}
