package app.dialog;

/**
 * The certificates that SignatureVerifier trusts. They are not part of the tree: the placeholder stands in for them
 * and matches no package, so every package counts as not signed by them.
 */
final class TrustedSignatures {
    static final CertificateHash[] HASHES = {
            new SignatureData(CertificateHash.toLatin1Bytes("<TRUSTED_CERTIFICATE_PLACEHOLDER>"))
    };

    private TrustedSignatures() {
    }
}
