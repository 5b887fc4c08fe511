/*
 * The join counterpart of OnAwaitInternalRegFunc. invoke finishes the select with Unit as soon as
 * the state is no longer Incomplete, and rereads it while startInternal answers negative.
 * Otherwise it stores the handle from r9.Completion.invokeOnCompletion with onJoinNode as the
 * select's disposeHandle.
 */
package xh

import kotlin.jvm.internal.FunctionReferenceImpl

/** Reference to the job's join registration: selects at once when done, else waits for completion. */
class RegisterSelectForOnJoin(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // p3 is ignored. The casts throw ClassCastException unless p1 is a JobSupport and p2 a
        // select.
        val select = p2 as fi.SelectInstance<*>
        val job = p1 as JobSupport
        var state: Any?
        do {
            state = JobSupport.STATE.get(job)
            // Any state other than Incomplete finishes the select with Unit at once, so no handler is
            // registered.
            if (state !is Incomplete) {
                (select as fi.SelectImplementation<*>).result = Unit
                return Unit
            }
            // A negative result means the state has to be read again
        } while (job.startInternal(state) < 0)
        // Registration happens only after startInternal returns non-negative for the latest state.
        val handle = r9.Completion.invokeOnCompletion(job, true, job.onJoinNode(select))
        (select as fi.SelectImplementation<*>).disposeHandle = handle
        return Unit
    }

    companion object {
        @JvmField
        val INSTANCE = RegisterSelectForOnJoin(3, JobSupport::class.java, "registerSelectForOnJoin",
            "registerSelectForOnJoin(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0)
    }
}
