// Stand-in for the VPN tunnel service: the tunnel is a device, not rebuilt. It runs only when the
// selected server has a stored config, and posts its running state later, as a service would.
package com.v2ray.ang.service

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.v2ray.ang.handler.MmkvManager

object V2RayServiceManager {
    val running = MutableLiveData(false)

    fun startVService(context: Context) {
        running.postValue(MmkvManager.getSelectServer()?.let(MmkvManager::decodeServerConfig) != null)
    }

    fun stopVService(context: Context) = running.postValue(false)
}
