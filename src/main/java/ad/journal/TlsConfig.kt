/*
 * A singleton SSLSocketFactory that wraps the default TLS context's factory and limits every SSL
 * socket it creates to TLSv1.1 and TLSv1.2. Each createSocket overload passes its arguments to the
 * delegate unchanged and then runs the result through enableTls. Cipher suite queries go straight
 * to the delegate.
 */
package ad.journal

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class TlsConfig private constructor() : javax.net.ssl.SSLSocketFactory() {
    companion object {
        val instance = TlsConfig()

        /**
         * Null key managers, trust managers and random source make the context use the platform
         * defaults.
         */
        private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").apply {
            init(null, null, null)
        }.socketFactory
    }

    private fun enableTls(socket: Socket?) : Socket? {
        // Sockets that are not SSLSockets, and null, are returned untouched.
        if (socket is SSLSocket) {
            socket.enabledProtocols = arrayOf("TLSv1.1", "TLSv1.2")
        }
        return socket
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket? {
        return enableTls(delegate.createSocket(s, host, port, autoClose))
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket? {
        return enableTls(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket? {
        return enableTls(delegate.createSocket(host, port, localHost, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket? {
        return enableTls(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket? {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort))
    }

    /**
     * The unconnected socket also gets the protocol limit, because it is set before any handshake
     * can happen.
     */
    @Throws(IOException::class)
    override fun createSocket(): Socket? {
        return enableTls(delegate.createSocket())
    }
}
