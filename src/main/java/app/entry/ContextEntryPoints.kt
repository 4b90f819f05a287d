/*
 * Gets a Hilt entry point from any Context by resolving its application component first.
 */
package app.entry

import android.content.Context
import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.Contexts

/**
 * 与 EntryPoint 相关的工具
 */
object ContextEntryPoints {
    /**
     * 使用给定的 Context 获取对象
     */
    @JvmStatic
    fun <T> get(context: Context, entryPoint: Class<T>): T {
        // Using applicationContext lets an Activity or Service context be passed in.
        val component = Contexts.getApplication(context.applicationContext)
        return EntryPoints.get(component, entryPoint)
    }
}
