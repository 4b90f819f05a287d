/*
 * Opens the SQLDelight database file "melomania.db" and seeds custom equalizer rows the first time
 * it is needed. Property initializers run in order before init, so the driver, appDatabase and the
 * data source built over this object already exist when seeding starts. Whether to seed is decided
 * by a boolean in the "GaiaControlPreferences" shared preferences, which is read at construction
 * and written only after the background inserts return.
 */
package app.db

import android.content.Context
import androidx.core.content.edit
import app.melvalio.data.CustomEqLocalDataSourceImpl
import app.equalizer.preset.PresetSlot
import app.equalizer.state.CustomEqState
import com.galvafen.melomania.AppDatabase
import com.squareup.sqldelight.android.AndroidSqliteDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MeloDatabase(private val context: Context) {
    private val driver = AndroidSqliteDriver(
        schema = AppDatabase.Schema,
        context = context,
        name = "melomania.db"
    )

    val appDatabase: AppDatabase = AppDatabase(driver)

    private val customEqDataSource : CustomEqLocalDataSourceImpl = CustomEqLocalDataSourceImpl(this)

    init {
        seedIfRequired()
    }

    private fun isSeedRequired(): Boolean {
        val prefs = context.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE)
        // The flag defaults to true, so a fresh install or cleared preferences triggers seeding.
        return prefs.getBoolean("SEED_REQUIRED", true) 
    }

    private fun seedCustomEqLocalDataSource() {
        // Runs asynchronously; the seeded flag is set once these writes finish, so a failed or
        // interrupted seed is retried on the next start.
        CoroutineScope(Dispatchers.IO).launch {
            // Each listed slot gets one row holding CustomEqState.DEFAULT with only
            // selectedCustomEq changed, making four inserts in all.
            listOf(
                PresetSlot.NotSelected, 
                PresetSlot.Custom1, 
                PresetSlot.Custom2, 
                PresetSlot.Custom3
            )
                .forEach { presetSlot ->
                    customEqDataSource.saveCustomEq(CustomEqState.DEFAULT.copy(selectedCustomEq = presetSlot))
                }
            markSeeded()
        }
    }

    private fun seedIfRequired() {
        if (isSeedRequired()) {
            seedCustomEqLocalDataSource()
        }
    }

    private fun markSeeded() {
        val prefs = context.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE)
        prefs.edit {
            putBoolean("SEED_REQUIRED", false)
        }
    }
    companion object
}
