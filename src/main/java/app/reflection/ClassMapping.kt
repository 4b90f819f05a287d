/*
 * Converts between Kotlin KClass and Java Class objects on the JVM.
 */
package app.reflection

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * Returns the wrapped class unchanged, so Int::class gives the primitive int class.
 */
fun <T : Any> KClass<T>.toJavaClass(): Class<T> = (this as ClassBasedDeclarationContainer).jClass as Class<T>

fun <T : Any> KClass<T>.toJavaObjectType(): Class<T> = (this as ClassBasedDeclarationContainer).jClass
	.let { clazz ->
		when {
			// A primitive class is swapped for its boxed type, for example int becomes
			// java.lang.Integer. Any other class passes through unchanged.
			clazz.isPrimitive -> when (clazz.name) {
				"boolean" -> java.lang.Boolean::class.java
				"byte" -> java.lang.Byte::class.java
				"char" -> java.lang.Character::class.java
				"double" -> java.lang.Double::class.java
				"float" -> java.lang.Float::class.java
				"int" -> java.lang.Integer::class.java
				"long" -> java.lang.Long::class.java
				"short" -> java.lang.Short::class.java
				"void" -> java.lang.Void::class.java
				else -> clazz
			}
			else -> clazz
		}
	} as Class<T>

/**
 * The reverse direction: wraps a Java class in its KClass through the Kotlin runtime.
 */
fun <T : Any> Class<T>.toKClass(): KClass<T> = Reflection.getOrCreateKotlinClass(this) as KClass<T>
