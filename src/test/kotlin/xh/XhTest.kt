/*
 * Tests a job's child listing and the registration of selects for onAwait and onJoin. The helpers
 * register a fresh SelectImplementation through the registration functions and return it, so each
 * test reads result and disposeHandle straight off it.
 */
package xh

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class XhTest {
    private fun children(job: JobSupport) = sequence(childJobs(job)).toList()

    private fun await(job: JobSupport) = fi.SelectImplementation<Any?>().also { OnAwaitInternalRegFunc.INSTANCE.invoke(job, it, null) }

    private fun join(job: JobSupport) = fi.SelectImplementation<Unit>().also { RegisterSelectForOnJoin.INSTANCE.invoke(job, it, null) }

    @Test
    fun childrenOfAJob() {
        val single = JobSupport()
        val only = JobSupport()
        // One child node goes on a fresh job, then three nodes go on a JobSupport(false), where
        // the join node in the middle must be skipped.
        r9.Completion.invokeOnCompletion(single, true, ChildNode(only))
        assertEquals(listOf(only), children(single))
        val listed = JobSupport(false)
        val first = JobSupport()
        val second = JobSupport()
        r9.Completion.invokeOnCompletion(listed, true, ChildNode(first))
        r9.Completion.invokeOnCompletion(listed, true, listed.onJoinNode(fi.SelectImplementation<Unit>()))
        r9.Completion.invokeOnCompletion(listed, true, ChildNode(second))
        assertEquals(listOf(first, second), children(listed))
        // A job with no nodes, or a completed job, gives no children.
        assertEquals(emptyList<ChildJob>(), children(JobSupport(false)))
        assertEquals(emptyList<ChildJob>(), children(JobSupport().apply { complete(1) }))
    }

    @Test
    fun awaitHandsOverASettledResultOrWaits() {
        assertEquals(42, await(JobSupport().apply { complete(42) }).result)
        val failure = CompletedExceptionally(IllegalStateException())
        // A CompletedExceptionally result is handed back as the same object, not rethrown.
        assertSame(failure, await(JobSupport().apply { complete(failure) }).result)
        val boxed = NodeList(true)
        // Even a NodeList given as the completion value is returned as it is.
        assertSame(boxed, await(JobSupport().apply { complete(boxed) }).result)
        val lazy = JobSupport(false)
        val select = await(lazy)
        // An unfinished job takes the select's handle into its state and fills in the result only
        // when it completes.
        assertSame(select.disposeHandle, lazy._state)
        assertNull(select.result)
        lazy.complete(7)
        assertEquals(7, select.result)
    }

    @Test
    fun joinSelectsUnitAtOnceOrOnCompletion() {
        val done = join(JobSupport().apply { complete(1) })
        assertEquals(Unit, done.result)
        // An already completed job selects Unit at once and registers no handle.
        assertNull(done.disposeHandle)
        val job = JobSupport()
        val select = join(job)
        assertSame(select.disposeHandle, job._state)
        assertNull(select.result)
        job.complete(1)
        assertEquals(Unit, select.result)
    }

    @Test
    fun aChangedStateIsReadAgain() {
        class Racing : JobSupport() {
            var starts = 0

            /**
             * The first startInternal returns -1, so each registration reads the state again and
             * calls startInternal a second time.
             */
            override fun startInternal(state: Any?) = if (starts++ == 0) -1 else super.startInternal(state)
        }
        val awaited = Racing().also { await(it) }
        val joined = Racing().also { join(it) }
        assertEquals(2 to 2, awaited.starts to joined.starts)
    }
}
