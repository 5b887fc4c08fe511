package app.vpn.model

/** One tunnel config of a server. */
data class ServerConfig(val config: String)

/** A message from the backend, shown once. */
data class AlertMessage(val title: String?, val message: String?)

/** The latest release. */
data class Release(val versionCode: Int, val url: String?)
