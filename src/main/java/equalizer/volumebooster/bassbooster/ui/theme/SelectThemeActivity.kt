/*
 * Shows the ThemeType values by name. A tap stores the chosen theme's id through
 * EqualizerViewModel, starts Home in a fresh task and finishes this screen.
 */
package equalizer.volumebooster.bassbooster.ui.theme

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import equalizer.volumebooster.bassbooster.R
import equalizer.volumebooster.bassbooster.ui.home.HomeActivity
import equalizer.volumebooster.bassbooster.utils.ThemeType
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel

/**
 * Lists the ten themes. A choice is saved and Home is opened again, as Home applies its theme
 * only when it is created.
 */
class SelectThemeActivity : AppCompatActivity() {

    private lateinit var equalizerViewModel: EqualizerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_theme)
        equalizerViewModel = ViewModelProvider(this).get(EqualizerViewModel::class.java)

        val themes = ThemeType.values()
        val list = findViewById<ListView>(R.id.lvThemes)
        // The list follows ThemeType.values(), so each list position maps straight back to its
        // enum value below.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, themes.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            equalizerViewModel.setIsTheme(themes[position].id)
            startActivity(
                Intent(this, HomeActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        }
    }
}
