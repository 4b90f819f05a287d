package app.database

import com.galvafen.melomania.AppDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/**
 * 获取默认的数据库 Schema
 */
fun KClass<AppDatabase>.schemaOf(): SqlDriver.Schema = AppDatabaseImpl.Schema

/**
 * 创建一个新的数据库
 */
fun KClass<AppDatabase>.newDatabase(driver: SqlDriver): AppDatabase = AppDatabaseImpl(driver)
