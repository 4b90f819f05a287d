/*
 * Writes and reads rows of the custom_eq table, one row per selected_custom_eq slot holding a base
 * preset plus five UI and five audio values. An insert replaces the row for that slot and then
 * notifies the listening queries. Reads go through a Query built on the same listener list, so
 * observers learn of every insert.
 */
package app.database

import com.galvafen.melomania.CustomEqQueriesSpec
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.`internal`.copyOnWriteList

internal class CustomEqQueries(
  private val database: AppDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), CustomEqQueriesSpec {
  public val queryListeners: MutableList<Query<*>> = copyOnWriteList()

  public override fun insertCustomEq(
    selected_custom_eq: Int?,
    base_preset: Int,
    ui_1: Float,
    ui_2: Float,
    ui_3: Float,
    ui_4: Float,
    ui_5: Float,
    audio_1: Float,
    audio_2: Float,
    audio_3: Float,
    audio_4: Float,
    audio_5: Float,
  ): Unit {
    // The twelve positional values must follow the CREATE TABLE column order: selected_custom_eq,
    // base_preset, ui_1 to ui_5, then audio_1 to audio_5. Swapping two binds would silently store
    // values in the wrong columns. Each Float is widened to Double for the REAL columns.
    driver.execute(-200911161, """INSERT OR REPLACE INTO custom_eq
VALUES (?,?,?,?,?,?,?,?,?,?,?,?)""", 12) {
  bindLong(1, selected_custom_eq?.toLong())
  bindLong(2, base_preset.toLong())
  bindDouble(3, ui_1?.toDouble())
  bindDouble(4, ui_2?.toDouble())
  bindDouble(5, ui_3?.toDouble())
  bindDouble(6, ui_4?.toDouble())
  bindDouble(7, ui_5?.toDouble())
  bindDouble(8, audio_1?.toDouble())
  bindDouble(9, audio_2?.toDouble())
  bindDouble(10, audio_3?.toDouble())
  bindDouble(11, audio_4?.toDouble())
  bindDouble(12, audio_5?.toDouble())
}
    // Tells every query on this class's listener list that custom_eq changed, so observers of
    // selectBySelectedCustomEq run again.
    notifyQueries(-200911161) {
  database.customEqQueries.queryListeners
}
  }

  /**
   * Columns are read by index 0 to 11 in table order. Integers are narrowed to Int and reals to
   * Float, so a stored 2.5 comes back as 2.5f, while values with no exact float form come back
   * rounded.
   */
  public override fun <T : Any> selectBySelectedCustomEq(selected_custom_eq: Int, mapper: (
    selected_custom_eq: Int,
    base_preset: Int,
    ui_1: Float,
    ui_2: Float,
    ui_3: Float,
    ui_4: Float,
    ui_5: Float,
    audio_1: Float,
    audio_2: Float,
    audio_3: Float,
    audio_4: Float,
    audio_5: Float,
  ) -> T): Query<T> = SelectBySelectedCustomEqQuery(selected_custom_eq) { cursor ->
    mapper(
      cursor.getLong(0)!!.toInt(),
      cursor.getLong(1)!!.toInt(),
      cursor.getDouble(2)!!.toFloat(),
      cursor.getDouble(3)!!.toFloat(),
      cursor.getDouble(4)!!.toFloat(),
      cursor.getDouble(5)!!.toFloat(),
      cursor.getDouble(6)!!.toFloat(),
      cursor.getDouble(7)!!.toFloat(),
      cursor.getDouble(8)!!.toFloat(),
      cursor.getDouble(9)!!.toFloat(),
      cursor.getDouble(10)!!.toFloat(),
      cursor.getDouble(11)!!.toFloat()
    )
  }

  private inner class SelectBySelectedCustomEqQuery<out T : Any>(
    public val selected_custom_eq: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(queryListeners, mapper) {
    /**
     * Binds the requested slot on each run. Because the slot is the primary key, the result holds
     * at most one row.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(-754227460, """SELECT *
FROM custom_eq
WHERE ? = selected_custom_eq""", 1) {
  bindLong(1, selected_custom_eq.toLong())
}

    public override fun toString(): String = "CustomEq.sq:selectBySelectedCustomEq"
  }
}
