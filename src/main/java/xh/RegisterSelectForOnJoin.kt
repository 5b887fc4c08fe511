package xh

import kotlin.jvm.internal.FunctionReferenceImpl

/** Reference to the job's join registration: selects at once when done, else waits for completion. */
class s1_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val select = p2 as fi.g<*>
        val job = p1 as o1_2
        var state: Any?
        do {
            state = o1_2.b.get(job)
            // Any state other than e1_2 finishes the select with Unit at once, so no handler is
            // registered.
            if (state !is e1_2) {
                (select as fi.e<*>).f = Unit
                return Unit
            }
            // A negative result means the state has to be read again
        } while (job.d0(state) < 0)
        // Registration happens only after d0 returns non-negative for the latest state.
        val handle = r9.d.y(job, true, job.e(select))
        (select as fi.e<*>).d = handle
        return Unit
    }

    companion object {
        @JvmField
        val b = s1_2(3, o1_2::class.java, "registerSelectForOnJoin",
            "registerSelectForOnJoin(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0)
    }
}
