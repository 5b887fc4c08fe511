/*
 * Describes one server entry mapped by Gson: ordering, display fields, a single config or list of
 * configs, country, and mutable profile ids.
 */
package app.vpn.model

import com.google.gson.annotations.SerializedName

data class Server(val id: String, val order: Int = 0, val title: String? = "Server",
    val description: String?, var config: String? = null,
                  val configs: List<ServerConfig>? = null,
    @field:SerializedName("flag_url")
    val flagUrl: String? = null, val premium: Boolean = false, val country: String,
    var profileId: String? = null,
    var profileIds: ArrayList<String> = ArrayList()
)
