// Stand-in for a renamed TLS library piece: the certificate type it reads.
package security

object CertificateRules {
    const val MODE = "X.509"
}
