// Stand-in for the tunnel core's key-value store: the selected server and the stored configs, in SharedPreferences.
package com.v2ray.ang.handler

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object MmkvManager {
    lateinit var storage: SharedPreferences

    fun init(context: Context) {
        storage = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)
    }

    fun getSelectServer(): String? = storage.getString("SELECTED_SERVER", null)

    fun setSelectServer(guid: String) = storage.edit().putString("SELECTED_SERVER", guid).apply()

    /** Stores a config under an id made from its text, so storing it again gives the same id. */
    fun encodeServerConfig(config: String): String {
        val guid = UUID.nameUUIDFromBytes(config.toByteArray()).toString()
        storage.edit().putString("config_$guid", config).apply()
        return guid
    }

    fun decodeServerConfig(guid: String): String? = storage.getString("config_$guid", null)
}
