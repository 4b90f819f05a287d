/*
 * Returns the calling thread's ThreadLocalRandom, so threads do not share one generator.
 */
package app.random.thread

import app.random.base.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
