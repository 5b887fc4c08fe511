/*
 * A three-argument function object for the job's await clause in a select. invoke rereads the job
 * state while startInternal answers negative, until it can either give a finished state to the
 * select as its result or store the handle from r9.Completion.invokeOnCompletion as the select's
 * disposeHandle. INSTANCE is the shared object, carrying the target method's name and signature.
 */
package xh

import kotlin.jvm.internal.FunctionReferenceImpl

/** Reference to the job's await registration: hands over a settled result or waits for completion. */
class OnAwaitInternalRegFunc(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // p3 is ignored. The casts throw ClassCastException unless p1 is a JobSupport and p2 a
        // select.
        val select = p2 as fi.SelectInstance<*>
        val job = p1 as JobSupport
        while (true) {
            val state = JobSupport.STATE.get(job)
            // A non-Incomplete state is settled and goes straight into the select, stored as is when
            // CompletedExceptionally, otherwise through IncompleteStateBox.unboxState.
            if (state !is Incomplete) {
                (select as fi.SelectImplementation<*>).result = if (state !is CompletedExceptionally) IncompleteStateBox.unboxState(state) else state
            } else {
                // A negative result means the state has to be read again
                if (job.startInternal(state) < 0) {
                    continue
                }
                // Reached only after startInternal accepts the state just read; a negative result never gets
                // here.
                val handle = r9.Completion.invokeOnCompletion(job, true, job.onAwaitNode(select))
                (select as fi.SelectImplementation<*>).disposeHandle = handle
            }
            // Every path returns Unit; the outcome reaches the select through its result or
            // disposeHandle field, not through the return value.
            return Unit
        }
    }

    companion object {
        @JvmField
        val INSTANCE = OnAwaitInternalRegFunc(3, JobSupport::class.java, "onAwaitInternalRegFunc",
            "onAwaitInternalRegFunc(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0)
    }
}
