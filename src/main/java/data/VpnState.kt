/*
 * The three VPN states. updateVPNState parses these names exactly, with case counting.
 */
package data

enum class VpnState { Connected, Connecting, Stopped }
