/*
 * Covers saving, loading and deleting named presets through the home screen's save and load
 * buttons and the dialog fragment tagged "fragment_alert". Room writes on its own threads, so each
 * check waits with idleUntil and reads the preset table with SQL rather than through the view
 * model. Rows are compared as strings: booleans come back as "1" or "0" and the band list as one
 * comma-joined text.
 */
package equalizer.volumebooster.bassbooster

import android.widget.EditText
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.model.PresetEntity
import equalizer.volumebooster.bassbooster.db.AppDatabase
import equalizer.volumebooster.bassbooster.ui.eq.EqFragment
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PresetTest : AppTest() {

    /** name, sliders, bbSlider, virSwitch and presetPos of each saved row. */
    private fun rows(): List<List<String>> {
        // ORDER BY id keeps rows in insertion order, so the first row is the first preset saved or
        // inserted.
        val cursor = AppDatabase.getDatabase(app).openHelper.readableDatabase
            .query("SELECT presetName, sliders, bbSlider, virSwitch, presetPos FROM preset ORDER BY id")
        // generateSequence stops at the first null, returned once moveToNext is false; the cursor
        // is closed only after toList has read every row.
        return generateSequence { if (cursor.moveToNext()) (0 until 5).map { cursor.getString(it) } else null }
            .toList().also { cursor.close() }
    }

    /**
     * Returns null once the dialog has been dismissed, which the tests take as the sign that a
     * save or the last delete closed it.
     */
    private fun dialog(home: HomeActivity) = home.supportFragmentManager.findFragmentByTag("fragment_alert") as DialogFragment?

    private fun save(home: HomeActivity, name: String) {
        click(home.findViewById(R.id.imgSaveButton))
        // requireDialog throws if the fragment is shown but has no dialog, so the save-button
        // click must have been idled first.
        val sheet = dialog(home)!!.requireDialog()
        sheet.findViewById<EditText>(R.id.etPresetName)!!.setText(name)
        click(sheet.findViewById(R.id.btnSavePreset))
    }

    @Test
    fun saveStoresTheCurrentSettingsUnderAName() {
        // slider2 = 600 lands third in "0,0,600,0,0", the other four bands falling back to 0.
        // bbslider 700, virswitch true as "1" and spinnerpos 5 fill the other columns.
        prefs.edit().putInt("slider2", 600).putInt("bbslider", 700).putBoolean("virswitch", true)
            .putInt("spinnerpos", 5).apply()
        val home = home()
        save(home, "Party")
        idleUntil { rows().isNotEmpty() }
        assertEquals(listOf(listOf("Party", "0,0,600,0,0", "700", "1", "5")), rows())
        assertNull(dialog(home))
    }

    @Test
    fun anEmptyOrRepeatedNameIsRefused() {
        val home = home()
        // A name of one space is refused as empty with a toast and writes no row.
        save(home, " ")
        assertEquals(app.getString(R.string.preset_name_empty), ShadowToast.getTextOfLatestToast())
        save(home, "Party")
        idleUntil { rows().size == 1 }
        // The repeat is refused only after a database lookup, so the test waits for the toast. The
        // dialog stays open and the table still holds one row.
        save(home, "Party")
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.preset_name_exists) }
        assertTrue(dialog(home)!!.isAdded)
        assertEquals(1, rows().size)
    }

    @Test
    fun loadListsAppliesAndDeletesPresets() {
        val home = home()
        click(home.findViewById(R.id.imgLoadButton))
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.nothing_to_load) }

        val viewModel = ViewModelProvider(home).get(EqualizerViewModel::class.java)
        // The checks after the first preset is clicked expect its 900 on band 0, a bass value of
        // 800 and bass switched on.
        viewModel.insert(PresetEntity("Loud", listOf(900, 0, 0, 0, 0), 800, 300, true, false, true, 5, null))
        viewModel.insert(PresetEntity("Soft", listOf(0, 0, 0, 0, 0), 0, 0, false, false, true, 5, null))
        idleUntil { rows().size == 2 }
        click(home.findViewById(R.id.imgLoadButton))
        val list = { dialog(home)!!.requireDialog().findViewById<RecyclerView>(R.id.presetListRecyclerView)!! }
        idleUntil { list().childCount == 2 }
        // The first child is "Loud", the lower id. Clicking its name applies it to the preferences
        // and the equalizer tab, and closes the dialog.
        click(list().getChildAt(0).findViewById(R.id.tvItemPresetName))
        assertEquals(800, prefs.getInt("bbslider", -1))
        assertTrue(prefs.getBoolean("bbswitch", false))
        // The equalizer tab shows the preset: 900 mB on -1500..1500 is 80 %.
        val eq = home.supportFragmentManager.fragments.filterIsInstance<EqFragment>().first().requireView()
        assertEquals(80, eq.findViewById<SeekBar>(R.id.mySeekBar0).progress)
        assertNull(dialog(home))

        click(home.findViewById(R.id.imgLoadButton))
        idleUntil { list().childCount == 2 }
        // While rows remain after a delete the dialog stays open and its list shrinks. Deleting
        // the last row empties the table and closes the dialog.
        click(list().getChildAt(0).findViewById(R.id.imgItemDeletePreset))
        idleUntil { rows().size == 1 && list().childCount == 1 }
        assertTrue(dialog(home)!!.isAdded)
        click(list().getChildAt(0).findViewById(R.id.imgItemDeletePreset))
        idleUntil { rows().isEmpty() && dialog(home) == null }
    }
}
