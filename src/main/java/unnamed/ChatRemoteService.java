/*
 * Cross-process contract: requestChat takes an id and optional Bundle and returns a Map.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

import java.util.Map;

public interface ChatRemoteService extends IInterface {
    Map requestChat(String id, Bundle extra);
}
