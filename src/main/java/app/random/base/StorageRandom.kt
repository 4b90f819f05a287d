/*
 * Each getRandom call returns the Random held by this instance's ThreadLocalStorage.
 */
package app.random.base

import java.util.Random

class StorageRandom : RandomSource() {
    private val implStorage = ThreadLocalStorage()

    override fun getRandom(): Random = implStorage.get()
}
