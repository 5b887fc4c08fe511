// Stand-in for a renamed HTTP/2 library piece: a connection that writes PING frames and can fail.
package http2

import java.io.DataOutputStream
import java.io.IOException
import java.io.OutputStream

enum class FrameError(val code: Int) { PROTOCOL_ERROR(1) }

class StreamConnection(private val out: OutputStream) {
    val writer = Writer(DataOutputStream(out))
    var connectionCode: FrameError? = null
    var streamCode: FrameError? = null

    /** Records both codes and closes the stream. */
    fun fail(connectionCode: FrameError, streamCode: FrameError, e: IOException?) {
        this.connectionCode = connectionCode
        this.streamCode = streamCode
        out.close()
    }

    class Writer(private val out: DataOutputStream) {
        /** An 8-byte PING frame: length, type 6, the ACK flag, stream 0, then the payload. */
        fun writePing(payload1: Int, payload2: Int, ack: Boolean) {
            // Writes without a lock or closed check, where the library's writer throws once
            // closed.
            out.write(byteArrayOf(0, 0, 8, 6, if (ack) 1 else 0))
            out.writeInt(0)
            out.writeInt(payload1)
            out.writeInt(payload2)
            out.flush()
        }
    }

    companion object
}
