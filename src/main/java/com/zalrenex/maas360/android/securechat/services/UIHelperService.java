/*
 * Handles EVENT_START_NEW_CONVERSATION on an IntentService worker thread. It reads the participant
 * id and name from "BUNDLE_DATA" and asks the ChatDataProvider to start the conversation, copying
 * any pending "sendMessage" text into the provider's result. handleConversationResult then turns
 * that result into a LOAD_LOCAL_CONVERSATION local broadcast carrying the local conversation id
 * and the message. Any other action leaves the result null, so nothing is broadcast.
 */
package com.zalrenex.maas360.android.securechat.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import unnamed.BroadcastSender;
import unnamed.ChatDataProvider;
import unnamed.ChatNetworkHelperFactory;
import unnamed.FileLogger;

public class UIHelperService extends IntentService {

	public UIHelperService() {
        super(UIHelperService.class.getSimpleName());
    }
    
    private static final String logTag = UIHelperService.class.getSimpleName();

    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
            Bundle bundle = null;
            Bundle unpackedBundle = null;
            String action = intent.getAction();

            ChatDataProvider chatDataProvider = ChatNetworkHelperFactory.createNetworkHelper();

            if (chatDataProvider != null) {
                if ("EVENT_START_NEW_CONVERSATION".equals(action)) {
                    unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
                    if (unpackedBundle != null) {
                    	String participantId = unpackedBundle.getString("CHAT_USER_ID");
                    	String participantName = unpackedBundle.getString("CHAT_USER_NAME");

                        FileLogger.debug(logTag,"Firing the start conv from UIHelperService = " + System.currentTimeMillis());
                        bundle = chatDataProvider.startNewConversation(participantId, participantName);

                        // The message is copied only when present, so the receiver can send it
                        // once the conversation is loaded.
                        String messageToSent = unpackedBundle.getString("sendMessage",null);
                        if(null != messageToSent){
                        	bundle.putString("sendMessage",messageToSent);
                        }
                    }
                }
                // Called even when no conversation was started; a null bundle is ignored.
                handleConversationResult(bundle);
            }
        }
    }

    private void handleConversationResult(Bundle b) {
    	if (b != null) {
            String event = b.getString("INTENT_ACTION_APP_EVENT_NAME");

            if ("EVENT_START_NEW_CONVERSATION".equals(event)) {
            	FileLogger.debug(logTag," Done with EVENT_START_CONVERSATION in UIHS" + System.currentTimeMillis());
                Bundle bundle = new Bundle();
                // Bundle.getLong returns 0 when the provider set no id.
                bundle.putLong("LOCAL_CONVERSATION_ID", b.getLong("LOCAL_CONVERSATION_ID"));
                String messageToSent = b.getString("sendMessage",null);
                // This may store null, which tells receivers there is no message to send.
                bundle.putString("sendMessage",messageToSent);
                BroadcastSender.sendLocalBroadcast("LOAD_LOCAL_CONVERSATION",bundle);
               
            }
        }
    }


}
