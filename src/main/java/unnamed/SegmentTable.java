/*
 * Publishes one lazily computed CertHash entry in a shared static array.
 */
package unnamed;

final class SegmentTable {
    static final CertHash[] handlers = {
        new LazyCertHash(CertHash.getLatin1Bytes("")) {
            // Yields Latin-1 bytes of the same literal that was passed to the constructor.
            @Override
            protected byte[] computeBytes() {
                return CertHash.getLatin1Bytes("");
            }
        }
    };
}
