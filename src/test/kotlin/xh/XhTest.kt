package xh

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class XhTest {
    private fun children(job: o1_2) = sequence(p1_2(job)).toList()

    private fun await(job: o1_2) = fi.e<Any?>().also { q1_2.b.invoke(job, it, null) }

    private fun join(job: o1_2) = fi.e<Unit>().also { s1_2.b.invoke(job, it, null) }

    @Test
    fun childrenOfAJob() {
        val single = o1_2()
        val only = o1_2()
        r9.d.y(single, true, p_2(only))
        assertEquals(listOf(only), children(single))
        val listed = o1_2(false)
        val first = o1_2()
        val second = o1_2()
        r9.d.y(listed, true, p_2(first))
        r9.d.y(listed, true, listed.e(fi.e<Unit>()))
        r9.d.y(listed, true, p_2(second))
        assertEquals(listOf(first, second), children(listed))
        assertEquals(emptyList<q_2>(), children(o1_2(false)))
        assertEquals(emptyList<q_2>(), children(o1_2().apply { k(1) }))
    }

    @Test
    fun awaitHandsOverASettledResultOrWaits() {
        assertEquals(42, await(o1_2().apply { k(42) }).f)
        val failure = v_2(IllegalStateException())
        assertSame(failure, await(o1_2().apply { k(failure) }).f)
        val boxed = i1_2(true)
        assertSame(boxed, await(o1_2().apply { k(boxed) }).f)
        val lazy = o1_2(false)
        val select = await(lazy)
        assertSame(select.d, lazy._state)
        assertNull(select.f)
        lazy.k(7)
        assertEquals(7, select.f)
    }

    @Test
    fun joinSelectsUnitAtOnceOrOnCompletion() {
        val done = join(o1_2().apply { k(1) })
        assertEquals(Unit, done.f)
        assertNull(done.d)
        val job = o1_2()
        val select = join(job)
        assertSame(select.d, job._state)
        assertNull(select.f)
        job.k(1)
        assertEquals(Unit, select.f)
    }

    @Test
    fun aChangedStateIsReadAgain() {
        class Racing : o1_2() {
            var starts = 0

            override fun d0(state: Any?) = if (starts++ == 0) -1 else super.d0(state)
        }
        val awaited = Racing().also { await(it) }
        val joined = Racing().also { join(it) }
        assertEquals(2 to 2, awaited.starts to joined.starts)
    }
}
