package app.random.base

import app.platform.platformImplementations
import java.io.Serializable

public abstract class RandomBits {

    /**
     * Generates a random integer value.
     */
    public abstract fun nextBits(): Int


    public companion object DefaultRandomBits : RandomBits(), Serializable {
        /**
         * Resolved once, when the companion object is first initialised.
         */
        private val defaultRandom: RandomBits = platformImplementations.defaultPlatformRandom()

        // delegates to the platform's default implementation
        override fun nextBits(): Int = defaultRandom.nextBits()

        /**
         * Serializes this object as [Default], which resolves back to [DefaultRandomBits] on deserialization.
         */
        private fun writeReplace(): Any = Default

        /**
         * Serialized stand-in for [DefaultRandomBits].
         */
        private object Default : Serializable {
            /**
             * Maps the serialized form back to the existing companion instance.
             */
            private fun readResolve(): Any = DefaultRandomBits
        }
    }
}
