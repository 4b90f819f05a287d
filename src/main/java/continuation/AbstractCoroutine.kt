/*
 * Abstract coroutine base that extends u1_2 and implements be.d_2<T> and j0_2. Its context i is
 * the parent context plus the coroutine itself, and both c() and s() return it. Construction can
 * call e0 with the parent context's n1_2.f entry. l(result) passes the result through z_2.d and
 * l0, then hands the state to I0 unless the state is v1_2.b. s0 sends a final v_2 state to J0 and
 * any other state to K0 as T.
 */
package continuation

/**
 * 协程抽象基类
 *
 * T : 协程返回值类型
 * parentContext : 父协程上下文
 * initParentJob : 是否初始化父 Job
 * active : 传给 u1_2 构造的参数
 */
abstract class AbstractCoroutine<T>(parentContext: be.g_2,
                      initParentJob: Boolean,
                      active: Boolean) : u1_2(active), be.d_2<T>, j0_2 {

    /**
     * Property initializers run in declaration order, so i is still unassigned when e0 runs here.
     */
    init {
        //初始化父job
        if (initParentJob) {
            e0(parentContext.get(n1_2.f))
        }
    }

    //协程上下文 context
    private val i: be.g_2 = parentContext.plus(this)

    protected open fun I0(state: Any?) {
        v(state)
    }

    protected open fun J0(cause: Throwable, handled: Boolean) { }

    protected open fun K0(value: T) { }

    /**
     * 启动协程
     */
    fun <R> L0(start: l0_2, receiver: R, block: je.p_2<in R, in be.d_2<in T>, out Any?>) {
        start.d(block, receiver, this)
    }

    protected override fun O(): String {
        return "${o0_2.a(this)} was cancelled"
    }

    override fun a(): Boolean {
        return super.a()
    }

    final override fun c(): be.g_2 = i

    final override fun d0(exception: Throwable) {
        g0_2.a(i, exception)
    }

    final override fun l(result: Any?) {
        val state = l0(z_2.d(result, null, 1, null))
        // 结果为 v1_2.b 时不再继续
        if (state === v1_2.b) return
        I0(state)
    }

    override fun n0(): String {
        val coroutineName = c0_2.b(i) ?: return super.n0()
        return "\"$coroutineName\":${super.n0()}"
    }

    override fun s(): be.g_2 = i

    /**
     * 按完成状态分派到 J0 或 K0
     */
    @Suppress("UNCHECKED_CAST")
    protected final override fun s0(state: Any?) {
        if (state is v_2) {
            J0(state.a, state.a())
        } else {
            K0(state as T)
        }
    }
}
