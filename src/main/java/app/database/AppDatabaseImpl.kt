/*
 * Defines the database object that owns both query classes over one SqlDriver, along with the
 * schema that creates the custom_eq and audio_setting tables. Each query class gets this instance
 * back, so its writes can reach the listener lists held on it.
 */
package app.database

import com.galvafen.melomania.AppDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class AppDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), AppDatabase {
  /**
   * Both query objects are built once, here, with this database and the same driver. Their
   * notifyQueries calls read the listeners back through these same fields.
   */
  public override val audioSettingQueries: AudioSettingQueries = AudioSettingQueries(this, driver)

  public override val customEqQueries: CustomEqQueries = CustomEqQueries(this, driver)

  public object Schema : SqlDriver.Schema {
    public override val version: Int
      get() = 1

    // Runs the two CREATE TABLE statements in order. custom_eq is keyed by selected_custom_eq and
    // audio_setting by id, both as integer primary keys.
    public override fun create(driver: SqlDriver): Unit {
      driver.execute(null, """CREATE TABLE custom_eq (
    selected_custom_eq INTEGER NOT NULL PRIMARY KEY,
    base_preset INTEGER NOT NULL,
    ui_1 REAL  NOT NULL,
    ui_2 REAL  NOT NULL,
    ui_3 REAL  NOT NULL,
    ui_4 REAL  NOT NULL,
    ui_5 REAL  NOT NULL,
    audio_1 REAL NOT NULL,
    audio_2 REAL NOT NULL,
    audio_3 REAL NOT NULL,
    audio_4 REAL NOT NULL,
    audio_5 REAL NOT NULL
)""", 0)
      driver.execute(null, """CREATE TABLE audio_setting (
    id INTEGER NOT NULL PRIMARY KEY,
    audio_setting INTEGER NOT NULL
)""", 0)
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int,
    ): Unit {
    }
  }
}
