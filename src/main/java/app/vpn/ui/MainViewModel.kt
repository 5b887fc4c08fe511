/*
 * Keeps the activity-wide UI state as LiveData: the VPN state, the server list, the active server,
 * and the backend's alert and release. getApiServers fills servers, alertMessage and lastRelease
 * from a worker thread with postValue. setActiveServer reads servers.value on the main thread, so
 * it sees a new list only after that post has run. The active server is resolved again from the
 * stored "ActiveServer" id on each call.
 */
package app.vpn.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.vpn.model.AlertMessage
import app.vpn.model.Release
import app.vpn.model.Server
import app.vpn.viewmodel.ExtrasHolder
import com.google.gson.Gson
import com.v2ray.ang.handler.MmkvManager
import com.v2ray.ang.service.V2RayServiceManager
import data.VpnState
import di.ComponentBridge
import io.deveem.byemydpi2.R
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread
import logging.Logger

/** The activity's view model: the VPN state, the servers and the backend's messages. */
class MainViewModel(private val bridge: ComponentBridge, val extrasHolder: ExtrasHolder) : ViewModel() {
    val vpnState = MutableLiveData<VpnState>()
    val servers: MutableLiveData<List<Server>> by lazy { createValue(this) }
    private val activeServer = MutableLiveData<Server?>()
    val alertMessage = MutableLiveData<AlertMessage>()
    val alertMessageDialogShown = MutableLiveData<Boolean>()
    val lastRelease = MutableLiveData<Release>()
    val lastReleaseDialogShown = MutableLiveData<Boolean>()

    fun updateVPNState(state: String) {
        // valueOf throws IllegalArgumentException unless state matches an entry name exactly, for
        // example "Connected".
        vpnState.value = VpnState.valueOf(state)
    }

    fun forceUpdateVPNState(state: VpnState) {
        vpnState.value = state
    }

    /**
     * Hands out V2RayServiceManager's own LiveData, so observers follow the service directly.
     */
    fun isRunning(): LiveData<Boolean> = V2RayServiceManager.running

    /**
     * Fetches the servers off the main thread, storing each server's configs to get its profile ids.
     * The backend URL is the "backend_url" setting, else the string resource. A failed request
     * leaves the servers as they were.
     */
    fun getApiServers(token: String) {
        val url = bridge.app.prefs.preferences.getString("backend_url", null) ?: bridge.app.getString(R.string.backend_url)
        thread {
            try {
                // The token is URL-encoded, so a token "a b" is sent as "?token=a+b". readText
                // blocks only this worker thread.
                val body = URL("$url?token=${URLEncoder.encode(token, "UTF-8")}").readText()
                val response = Gson().fromJson(body, ServersResponse::class.java)
                for (server in response.servers) {
                    // Each config string is stored through MmkvManager and the returned id is
                    // kept. A server with two configs gets two profile ids in config order, and
                    // null configs give an empty list.
                    server.profileIds = ArrayList(server.configs.orEmpty().map { MmkvManager.encodeServerConfig(it.config) })
                }
                servers.postValue(response.servers)
                response.alert?.let(alertMessage::postValue)
                response.release?.let(lastRelease::postValue)
            } catch (e: Exception) {
                Logger.tag("MainViewModel").e("getApiServers failed: $e")
            }
        }
    }

    /** Makes [server] the active server, stored for later starts. */
    fun selectServer(server: Server) {
        bridge.app.prefs.preferences.edit().putString("ActiveServer", server.id).apply()
        setActiveServer()
    }

    /** Sets the active server: the stored selection, else the first server. */
    fun setActiveServer(): LiveData<Server?> {
        val stored = bridge.app.prefs.preferences.getString("ActiveServer", null)
        val list = servers.value.orEmpty()
        // For example, a stored id missing from the list falls back to the first server; an empty
        // list gives null.
        activeServer.value = list.find { it.id == stored } ?: list.firstOrNull()
        return activeServer
    }

    fun getActiveServer() = activeServer.value

    companion object {
        fun createValue(viewModel: MainViewModel) = MutableLiveData<List<Server>>()
    }
}

private class ServersResponse(val servers: List<Server>, val alert: AlertMessage?, val release: Release?)
