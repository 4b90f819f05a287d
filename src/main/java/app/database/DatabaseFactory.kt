package app.database

import com.galvafen.melomania.AppDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/**
 * 获取默认的数据库 Schema
 */
val KClass<AppDatabase>.schema: SqlDriver.Schema get() = AppDatabaseImpl.Schema

/**
 * 创建一个新的数据库
 */
fun KClass<AppDatabase>.newInstance(driver: SqlDriver): AppDatabase = AppDatabaseImpl(driver)
