/*
 * Supplies certificate pin entries to load and receives host-change messages.
 */
package unnamed;

import java.util.List;

public interface CertPinningCallback {
    void onHostChanged(String host);
    List<CertificatePins> getCertEntries();
}
