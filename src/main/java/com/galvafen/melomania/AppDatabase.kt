package com.galvafen.melomania

import app.database.newInstance
import app.database.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

/**
 * The local database (SQLDelight): the `audio_setting` and `custom_eq` tables; built by
 * app.database.AppDatabaseImpl.
 */
interface AppDatabase : Transacter {
  val audioSettingQueries: AudioSettingQueriesSpec

  val customEqQueries: CustomEqQueriesSpec

  companion object {
    /**
     * Schema creates or migrates the two tables; the SqlDriver needs it when the database is
     * opened.
     */
    val Schema: SqlDriver.Schema
      get() = AppDatabase::class.schema

    /**
     * Lets callers write AppDatabase(driver).
     */
    operator fun invoke(driver: SqlDriver): AppDatabase = AppDatabase::class.newInstance(driver)
  }
}
