// Stand-ins for renamed image-loader library pieces: the layered memory cache and its size.
package memory

import android.app.ActivityManager
import android.content.Context

class MemoryCacheBuilder {
    var maxSizeBytesFactory: (() -> Any?)? = null
}

/** [percent] of the app's memory class, in bytes. */
class PercentSizeFactory(val percent: Double, val context: Context) : () -> Any? {
    override fun invoke(): Any? {
        val am = context.getSystemService(ActivityManager::class.java)
        return (percent * am.memoryClass * 1024 * 1024).toLong()
    }
}

class WeakValueCache

interface StrongValueCache {
    val weakCache: WeakValueCache
}

class LimitedStrongCache(val maxSize: Long, override val weakCache: WeakValueCache) : StrongValueCache

class NoStrongCache(override val weakCache: WeakValueCache) : StrongValueCache

class LayeredMemoryCache(val strongCache: StrongValueCache, val weakCache: WeakValueCache)
