package app.dialog;

import java.util.Arrays;

/** A certificate given by its bytes; its hash comes from the first 25 of them. */
final class SignatureData extends CertificateHash {
    private final byte[] bytes;

    SignatureData(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    byte[] getCertificateBytes() {
        return bytes;
    }
}
