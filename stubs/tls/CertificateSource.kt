// Stand-in for a renamed TLS library piece: certificates read from a stream.
package tls

import java.io.InputStream
import java.security.cert.CertificateFactory
import security.CertificateRules

open class CertificateSource(private val input: InputStream) {
    open fun get(): Any? = input.use { CertificateFactory.getInstance(CertificateRules.MODE).generateCertificates(it) }
}
