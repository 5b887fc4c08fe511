/*
 * Starts and stops the V2Ray VPN service for a chosen server and keeps V2RayDataStore's connection
 * deadline and start time in step: connect() writes both before starting the service, and
 * disconnect() zeroes both after stopping it. connect() also sets currentServer, which must happen
 * before anything reads that lateinit field.
 */
package app.vpn.core

import android.content.Context

import app.vpn.model.Server

import com.v2ray.ang.handler.MmkvManager
import com.v2ray.ang.preference.V2RayDataStore
import com.v2ray.ang.service.V2RayServiceManager

import logging.LoggerHolder

import data.AppPrefs

class VpnConnectionManager(
    val context: Context,
    val prefs: AppPrefs,
    val analyticsFirebase: AnalyticsFirebase,
) {
    var connected = false
    lateinit var currentServer: Server

    fun connect(server: Server) {
        currentServer = server

        val sp = prefs.preferences
        if (!prefs.isPremium()) {
            // A free user gets a deadline of now plus ConnectionTimeFree seconds (3600 when
            // unset), converted to milliseconds, so 3600 gives now + 3,600,000; a stored value of
            // 86402 or more, and every premium user, gets 0 instead.
            if (sp.getLong("ConnectionTimeFree", 3600L) < 86402L) {
                V2RayDataStore.setConnectionTTL(System.currentTimeMillis() + 1000 * sp.getLong("ConnectionTimeFree", 3600L))
            } else {
                V2RayDataStore.setConnectionTTL(0)
            }
        } else {
            V2RayDataStore.setConnectionTTL(0)
        }
        V2RayDataStore.setConnectedTime(System.currentTimeMillis())
        // Only the first profile id is used; a server with no profile ids is disconnected and
        // logged as vpn_all_configs_failed with its id.
        if (server.profileIds.isNotEmpty()) {
            val id = server.profileIds[0]
            if (id != MmkvManager.getSelectServer()) {
                MmkvManager.setSelectServer(id)
            }
            val logger = LoggerHolder.logger
            logger.tag(VpnConnectionManager::class.java.simpleName)
            logger.debug("connect ${MmkvManager.getSelectServer()}")
            V2RayServiceManager.startVService(context)
        } else {
            disconnect()
            val bundle = AnalyticsFirebase.newBundle()
            bundle.putString("server", server.id)
            analyticsFirebase.logEvent(bundle, "vpn_all_configs_failed")
            val logger = LoggerHolder.logger
            logger.tag(AnalyticsFirebase::class.java.simpleName)
            logger.debug("logVPNAllConfigsFailed: vpn_all_configs_failed $bundle")
            logger.tag(VpnConnectionManager::class.java.simpleName)
            logger.debug("disconnect")
        }
    }

    fun disconnect() {
        connected = false
        V2RayServiceManager.stopVService(context)
        V2RayDataStore.setConnectedTime(0)
        V2RayDataStore.setConnectionTTL(0)
    }
}
