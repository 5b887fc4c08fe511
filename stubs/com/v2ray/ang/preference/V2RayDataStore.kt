// Stand-in for the tunnel core's settings store: the connection deadline and start time, kept with MmkvManager.
package com.v2ray.ang.preference

import com.v2ray.ang.handler.MmkvManager

object V2RayDataStore {
    var connectionTTL: Long
        get() = MmkvManager.storage.getLong("connectionTTL", 0L)
        @JvmName("putConnectionTTL") set(value) = MmkvManager.storage.edit().putLong("connectionTTL", value).apply()

    var connectedTime: Long
        get() = MmkvManager.storage.getLong("connectedTime", 0L)
        @JvmName("putConnectedTime") set(value) = MmkvManager.storage.edit().putLong("connectedTime", value).apply()

    fun setConnectionTTL(value: Long) { connectionTTL = value }

    fun setConnectedTime(value: Long) { connectedTime = value }
}
