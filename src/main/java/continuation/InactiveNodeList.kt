/*
 * Serves as a lock-free list head that also acts as an Incomplete state, and it reports itself as
 * active and as its own list.
 */
package continuation

import kotlinx.coroutines.internal.LockFreeLinkedListHead
import kotlinx.coroutines.internal.LockFreeLinkedListNode

internal class InactiveNodeList : LockFreeLinkedListHead(), Incomplete {
    override val isActive: Boolean get() = true

    override val list: InactiveNodeList get() = this

    override fun toString(): String =
        if (DEBUG)
            /**
             * The detailed listing is built only when DEBUG is set.
             */
            describeList(active = "Active")
        else
            super.toString()

    fun describeList(active: String): String = buildString {
        append("List{")
        append(active)
        append("}[")
        var first = true
        // For example, with two job nodes a and b the output is List{Active}[a, b]; other nodes
        // are skipped, and an empty list prints List{Active}[].
        var node = next as LockFreeLinkedListNode
        // Walk the circular list until it returns to the head, listing only job nodes
        while (node != this@InactiveNodeList) {
            if (node is JobNode) {
                if (first) first = false else append(", ")
                append(node)
            }
            node = node.nextNode
        }
        append("]")
    }
}
