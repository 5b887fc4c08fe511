package xh

import kotlin.jvm.internal.FunctionReferenceImpl

/** Reference to the job's await registration: hands over a settled result or waits for completion. */
class q1_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val select = p2 as fi.g<*>
        val job = p1 as o1_2
        while (true) {
            val state = o1_2.b.get(job)
            // A non-e1_2 state is settled and goes straight into the select, stored as is when
            // v_2, otherwise through t1_2.a.
            if (state !is e1_2) {
                (select as fi.e<*>).f = if (state !is v_2) t1_2.a(state) else state
            } else {
                // A negative result means the state has to be read again
                if (job.d0(state) < 0) {
                    continue
                }
                // Reached only after d0 accepts the state just read; a negative result never gets
                // here.
                val handle = r9.d.y(job, true, job.d(select))
                (select as fi.e<*>).d = handle
            }
            return Unit
        }
    }

    companion object {
        @JvmField
        val b = q1_2(3, o1_2::class.java, "onAwaitInternalRegFunc",
            "onAwaitInternalRegFunc(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0)
    }
}
