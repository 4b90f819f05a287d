/*
 * Writes and reads rows of the audio_setting table through the shared driver. An insert overwrites
 * any row with the same id and then notifies the Query objects in queryListeners. Each selectById
 * query is built on that same list, so its observers are told about every insert.
 */
package app.database

import com.galvafen.melomania.AudioSettingQueriesSpec
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.`internal`.copyOnWriteList

internal class AudioSettingQueries(
  private val database: AppDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), AudioSettingQueriesSpec {
  /**
   * Copy-on-write, so queries can be added or removed while notification is iterating over the
   * list.
   */
  public val queryListeners: MutableList<Query<*>> = copyOnWriteList()

  public override fun insertAudioSetting(id: Long?, audioSetting: Int): Unit {
    // INSERT OR REPLACE with positional values means the binding order must match the table's
    // column order: id, then audio_setting.
    driver.execute(95424778, """INSERT OR REPLACE INTO audio_setting
VALUES (?,?)""", 2) {
  bindLong(1, id)
  bindLong(2, audioSetting.toLong())
}
    notifyQueries(95424778) {
  database.audioSettingQueries.queryListeners
}
  }

  /**
   * The mapper gets the row's two columns; audio_setting is stored as a long and narrowed back to
   * Int.
   */
  public override fun <T : Any> selectById(id: Long, mapper: (
    id: Long,
    audio_setting: Int,
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!.toInt()
    )
  }

  private inner class SelectByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(queryListeners, mapper) {
    /**
     * Rebinds the requested id each time the query runs. The mapper's !! relies on the NOT NULL
     * columns.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(2045008700, """SELECT *
FROM audio_setting
WHERE ? = id""", 1) {
  bindLong(1, id)
}

    public override fun toString(): String = "AudioSetting.sq:selectById"
  }
}
