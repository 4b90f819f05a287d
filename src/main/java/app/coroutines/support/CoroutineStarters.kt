/*
 * Starts suspend blocks directly in the calling thread, without going through a dispatcher, and
 * routes their outcome to a completion continuation. The three starters differ only in whether the
 * block takes a receiver and whether the completion's thread context is installed. Each resumes
 * the completion with a thrown exception or an immediate result, and returns quietly when the
 * block suspends. runCoroutineUnintercepted instead completes a scope coroutine itself and hands
 * its final state back to the caller.
 */
@file:JvmName("CoroutineStarters")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.support

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Starts the block in the current thread, with the completion's thread context installed while it runs.
fun <R, T> startCoroutineWithReceiver(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
) {

    // Lets debug probes see the new coroutine; the continuation returned here is the one resumed
    // below.
    val cont = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // Restored in the finally block, so the thread gets its previous context back even when
        // the block throws synchronously.
        val oldValue = updateThreadContext(context, null)
        try {
            block.startCoroutineUninterceptedOrReturn(receiver, cont)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw reaches the completion as a failure instead of escaping to the
        // caller.
        cont.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes the completion itself later, so nothing more is done here.
    if (result === COROUTINE_SUSPENDED) return
    @Suppress("UNCHECKED_CAST")
    cont.resumeWith(Result.success(result as T))
}

/**
 * Same as startCoroutineWithReceiver, but for a block with no receiver and without touching the
 * thread context.
 */
fun <T> startCoroutineNoReceiver(
    block: suspend () -> T,
    completion: Continuation<T>
) {
    val cont = probeCoroutineCreated(completion)
    val result = try {
        block.startCoroutineUninterceptedOrReturn(cont)
    } catch (e: Throwable) {
        cont.resumeWith(Result.failure(e))
        return
    }
    if (result === COROUTINE_SUSPENDED) return
    @Suppress("UNCHECKED_CAST")
    cont.resumeWith(Result.success(result as T))
}

/**
 * Same as startCoroutineWithReceiver, but it leaves the thread context as it is.
 */
fun <R, T> startCoroutineUnconfinedWithReceiver(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
) {
    val cont = probeCoroutineCreated(completion)
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, cont)
    } catch (e: Throwable) {
        cont.resumeWith(Result.failure(e))
        return
    }
    if (result === COROUTINE_SUSPENDED) return
    @Suppress("UNCHECKED_CAST")
    cont.resumeWith(Result.success(result as T))
}

// Runs the block directly on the scope coroutine; returns its result, or COROUTINE_SUSPENDED
// when it suspends or the coroutine still waits for its children.
fun <T, R> runCoroutineUnintercepted(
    coroutine: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
    } catch (thr: Throwable) {
        // A thrown exception becomes an exceptional completion state, so makeCompletingOnce
        // handles it like a returned value.
        CompletedExceptionally(thr)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = coroutine.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        // The failure is rethrown to the caller, with its stack trace recovered against the
        // scope's underlying continuation.
        throw recoverStackTrace(state.cause, coroutine.uCont)
    }

    // Strips the internal state wrapper so the caller gets the plain value.
    return state.unboxState()
}
