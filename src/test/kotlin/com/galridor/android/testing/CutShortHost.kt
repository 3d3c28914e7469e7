package com.galridor.android.testing

import java.net.ServerSocket
import kotlin.concurrent.thread

/** A host that answers HEAD with 404 and a download with a large file it closes after a few bytes; close it when done. */
fun cutShortHost(): ServerSocket {
    val socket = ServerSocket(0)
    thread {
        while (!socket.isClosed) runCatching {
            socket.accept().use { c ->
                val request = c.getInputStream().bufferedReader()
                val head = request.readLine().orEmpty()
                while (request.readLine().orEmpty().isNotEmpty()) Unit
                val reply = if (head.startsWith("HEAD")) "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n"
                else "HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\nggml"
                c.getOutputStream().write(reply.toByteArray())
            }
        }
    }
    return socket
}
