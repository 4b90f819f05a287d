package dbmodule

import android.content.Context
import app.db.MeloDatabase

/**
 * The graph's database binding: one MeloDatabase on the application context.
 */
class DatabaseModule {
    /**
     * Each call builds a new MeloDatabase on the context it is given.
     */
    fun provideDatabase(context: Context): MeloDatabase = MeloDatabase(context)
}
