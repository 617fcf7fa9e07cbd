/*
 * Holds one chat request: its key, its extras Bundle (which may be null) and the service
 * implementation it belongs to. The service field is package-visible, while key and extras are
 * read through getters.
 */
package unnamed;

import android.os.Bundle;

import com.zalrenex.maas360.android.securechat.aidl.service.ChatRemoteServiceImpl;

public class ChatRequest {
    final ChatRemoteServiceImpl service;
    private String requestKey;
    private Bundle extras;

    public ChatRequest(ChatRemoteServiceImpl service, String requestKey,  Bundle extras) {
        this.service = service;
        this.requestKey = requestKey;
        this.extras = extras;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public Bundle getExtras() {
        return extras;
    }
}
