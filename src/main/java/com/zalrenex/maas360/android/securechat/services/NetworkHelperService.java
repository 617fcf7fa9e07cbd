/*
 * Runs each queued intent on the IntentService worker thread. It maps the intent's action to one
 * call on a ChatDataProvider from ChatNetworkHelperFactory, then passes the returned Bundle to
 * handleResult. handleResult branches on the bundle's "INTENT_ACTION_APP_EVENT_NAME" rather than
 * on the original action. Some result branches update the local contact and group tables and send
 * local broadcasts. Others chain more work by starting this same service with a new action, such
 * as auth success leading to EVENT_SETUP_APP_SESSION, or fetched contacts leading to
 * EVENT_GET_PRESENCE_INFO_FOR_MY_CONTACTS. Credentials flow through AccountDetails: EVENT_DO_AUTH
 * writes them into the loaded account before authenticating, and a successful result persists them
 * via updateSessionCredentials and saveSession.
 */
package com.zalrenex.maas360.android.securechat.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountDetails;
import unnamed.ChatDatabaseHelperFactory;
import unnamed.ChatDataProvider;
import unnamed.ChatMessage;
import unnamed.ChatNetworkHelperFactory;
import unnamed.ChatPolicyHelper;
import unnamed.ChatProviderHelper;
import unnamed.BroadcastSender;
import unnamed.Contact2;
import unnamed.ContactGroup;
import unnamed.ConversationStore;
import unnamed.FileLogger;
import unnamed.LyncUtils;
import unnamed.StringIds3;
import unnamed.UiUtils;

public class NetworkHelperService extends IntentService
{

    /**
     * Tag passed to every FileLogger call in this class.
     */
    private static final String logTag = NetworkHelperService.class.getSimpleName();

    public NetworkHelperService()
    {
        // IntentService uses this name for its worker thread, so intents are handled one at a
        // time, in arrival order.
        super(NetworkHelperService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String action;
        ChatDataProvider chatDataProvider;
        Bundle bundle = null;

        if (intent != null) {
            action = intent.getAction();

            // A fresh provider is created per intent; if the factory returns null the intent is
            // dropped and handleResult is not called.
            chatDataProvider = ChatNetworkHelperFactory.createNetworkHelper();

            if (chatDataProvider != null) {
                // When this is true the presence request is not sent at all: bundle stays null, so
                // handleResult below does nothing.
                if(isPresenceUpdateAllowed(action))
                {
                    // onHandleIntent runs off the main thread, and a Toast must be shown from a
                    // Looper thread, so the toast is posted to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
               	 	handler.post(new Runnable() {
               		 	public void run() {
               			 Toast.makeText(getApplicationContext(), StringIds3.user_is_offline, Toast.LENGTH_SHORT).show();
               	 		}
                	});
                } 
                else if ("EVENT_SETUP_APP_SESSION".equals(action))
                {
                    // Session setup needs a stored account with a non-empty password; otherwise
                    // the credential prompt is shown instead.
                    AccountDetails aD = AccountDetails.loadAccount();

                    if (aD != null && !TextUtils.isEmpty(aD.getPassword())) {
                        // Offline users get a synthesized success bundle with no provider call, so
                        // callers see the same event and status as after a real setup.
                        if (ChatPolicyHelper.isOffline()) {
                            //user is offline, report the session as set up
                            bundle = new Bundle();
                            bundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_SETUP_APP_SESSION");
                            bundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
                        } else {
                            //user is online so we should setup session
                            bundle = chatDataProvider.setupAppSession();
                        }
                    } else {
                        // no saved token yet, show the authentication step
                        UiUtils.promptCredentials(aD, null, true);
                        // The reply still reports EVENT_SUCCESSFUL, with AUTH_ACTIVITY_SHOWN set
                        // so listeners can tell that the prompt was raised rather than a session
                        // made.
                        bundle = new Bundle();
                        bundle.putString("INTENT_ACTION_APP_EVENT_NAME", "EVENT_SETUP_APP_SESSION");
                        bundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
                        bundle.putBoolean("AUTH_ACTIVITY_SHOWN", true);
                    }
                }
                else if ("EVENT_SETUP_CURRENT_SESSION".equals(action))
                {
                	if (ChatPolicyHelper.isOffline())
                	{
                		FileLogger.debug(logTag, "User is offline, no need of setting session");
                		// Returning here skips handleResult entirely, unlike the other branches,
                		// which fall through to it with whatever bundle they built.
                		return;
                	}
                	AccountDetails aD = AccountDetails.loadAccount();

                    if (aD != null && !TextUtils.isEmpty(aD.getPassword())) {
                        //setting up app session for provided credentials
                        bundle = chatDataProvider.setupCurrentSession(0);
                    } else {
                        // no saved token yet, show the authentication step
                        UiUtils.promptCredentials(aD, null, true);
                    }
                }
    	        else if ("EVENT_UPDATE_PRESENCE".equals(action))
    	        {
    	        	// Missing BUNDLE_DATA leaves bundle null, so the request is silently ignored;
    	        	// the same holds for the other branches that check unpackedBundle.
    	        	Bundle unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
                    if (unpackedBundle != null) {
                    	String newPresence = unpackedBundle.getString("NEW_PRESENCE");
                        bundle = chatDataProvider.updatePresence(newPresence);
                    }
                }
                else if ("EVENT_SIGN_OUT".equals(action))
                {
                	bundle = chatDataProvider.signOut();
                }    
                else if ("EVENT_SANITIZE_LOCAL_CONVERSATION".equals(action))
                {
                    Bundle unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
                    if (unpackedBundle != null) {
                        // A missing id arrives as -1L and is passed on unchanged to both calls
                        // below.
                        long localConversationId = unpackedBundle.getLong("LOCAL_CONVERSATION_ID", -1L);
                        bundle = chatDataProvider.sanitizeLocalConversation(localConversationId);
                        
                        // The conversation is marked read locally right after the sanitize call,
                        // whatever status that call returned.
                        ChatMessage.markConversationRead(localConversationId);
                    }
                }
                else if ("EVENT_GCM_RECEIVED".equals(action))
                {
                    Bundle unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
                    if (unpackedBundle != null) {
                        bundle = chatDataProvider.handlePush(unpackedBundle);
                    }
                }
                else if ("EVENT_DO_AUTH".equals(action))
                {
                    Bundle unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
                    if (unpackedBundle != null) {
                        String userName = unpackedBundle.getString("USERNAME");
                        String domain = unpackedBundle.getString("DOMAIN");
                        String password = unpackedBundle.getString("PASSWORD");

                        // If no account is stored, nothing is authenticated and bundle stays null.
                        AccountDetails aD = AccountDetails.loadAccount();

                        if (aD != null) {
                            String oldUsername = "";
                            String oldDomain = "";

                            // Old username and domain are kept only when aD.getLastLoginTime() is positive.
                            if (aD.getLastLoginTime() > 0L) {
                                //we had user credentials saved, keep them
                                //to check if they are different from new ones
                                oldUsername = aD.getUsername();
                                oldDomain = aD.getDomain();
                            }

                            // The new credentials overwrite the in-memory account before
                            // authenticate; they are only persisted later, by saveSession, after
                            // handleResult sees success.
                            aD.setUsername(userName);
                            aD.setDomain(domain);
                            aD.setPassword(password);

                            bundle = chatDataProvider.authenticate(aD);
                            // Old values travel in the result bundle so handleResult can decide
                            // whether to wipe local data; empty strings (no prior login) mean no
                            // wipe.
                            bundle.putString("OLD_USERNAME", oldUsername);
                            bundle.putString("OLD_DOMAIN", oldDomain);
                        }
                    }
                }
                else if("EVENT_FETCH_MY_CONTACTS".equals(action))
                {
                	bundle = chatDataProvider.fetchMyContacts(0);
                }
                else if("EVENT_GET_PRESENCE_INFO_FOR_MY_CONTACTS".equals(action))
                {
                	Bundle unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
                	if(unpackedBundle!=null)
                    {
                		// The list under "mycontactschatids" is the one built by handleResult
                		// after EVENT_FETCH_MY_CONTACTS or EVENT_FETCH_MY_GROUP_CONTACTS.
                		ArrayList<String> myContactsChatIds = unpackedBundle.getStringArrayList("mycontactschatids");
                		bundle = chatDataProvider.fetchContactsPresence(myContactsChatIds);
                    }
                }
                else if("EVENT_FETCH_MY_GROUPS".equals(action))
                {
                	 bundle = chatDataProvider.fetchMyGroups(0);
                }
                else if("EVENT_FETCH_MY_GROUP_CONTACTS".equals(action))
                {
                	Bundle unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
                	// The href and group id are passed to the provider exactly as received.
                	String groupContactshref = unpackedBundle.getString("groupcontactshref");
                	String strGroupId=unpackedBundle.getString("groupid"); 
                	bundle = chatDataProvider.fetchGroupContacts(groupContactshref,strGroupId, 0);
                
                } else if ("EVENT_REMOVE_CONTACT".equals(action)) {
					Bundle unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
					String removeContactId = unpackedBundle.getString("contactId");
					bundle = chatDataProvider.removeContact(removeContactId,
							0);
				}
                
                 else if("EVENT_ADD_CONTACT".equals(action))
                {
                	Bundle unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
                	// contactPresence is sent along so the result bundle can carry it back for the
                	// local insert in handleResult.
                	String contactId=unpackedBundle.getString("contactId");
                	String groupId=unpackedBundle.getString("groupid");
                	String contactPresence=unpackedBundle.getString("contactPresence");
                	bundle = chatDataProvider.addContactToGroup(contactId, groupId, contactPresence, 0);
                } else if("EVENT_REMOVE_CONTACT_FROM_GROUP".equals(action)){
					Bundle unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
					String deleteContactId=unpackedBundle.getString("contactId");
					String deleteGroupId=unpackedBundle.getString("groupid");
					bundle=chatDataProvider.removeContactFromGroup(deleteContactId, deleteGroupId,0);

				} else if ("EVENT_SET_START_TYPING".equals(action))
                {
                	Bundle unpackedBundle = intent.getBundleExtra("BUNDLE_DATA");
                	
                	// Only the server conversation id is taken from the extras here.
                	bundle = chatDataProvider.setStartTyping(
                			unpackedBundle.getString("SERVER_CONVERSATION_ID"), 
                			0); 
                }
                // bundle is null for unrecognised actions and skipped requests; handleResult
                // ignores null.
                handleResult(bundle);
            }
        }
    }

    /**
     * Applies the local side effects of a provider result. Which branch runs depends on the event
     * name the result carries. For example, a locally built EVENT_SETUP_APP_SESSION bundle lands
     * in the first, no-op branch.
     */
    private void handleResult(Bundle b)
    {
        String event;
        String status;
        if (b != null) 
        {
            event = b.getString("INTENT_ACTION_APP_EVENT_NAME");

            // For these events the provider call itself is the whole job, so no local follow-up is
            // done here.
            if ("EVENT_SETUP_APP_SESSION".equals(event) || 
            	"EVENT_SETUP_CURRENT_SESSION".equals(event) ||
    			"EVENT_UPDATE_PRESENCE".equals(event) || 
    			"EVENT_SANITIZE_LOCAL_CONVERSATION".equals(event) ||
    			"EVENT_GCM_RECEIVED".equals(event) ||
    			"EVENT_SIGN_OUT".equals(event)) 
    		{
//            	do nothing.. 
                            	
            } else if ("EVENT_DO_AUTH".equals(event)) {
                // A result with no status counts as a failure.
                status = b.getString("EVENT_STATUS", "EVENT_FAILED");
                boolean isAuthSuccess = "EVENT_SUCCESSFUL".equals(status)?true:false;
                if(isAuthSuccess) {
        			AccountDetails aD = AccountDetails.loadAccount();
        			// The new username, domain and password are read back from storage; the old
        			// pair defaults to empty strings when absent from the result.
        			updateSessionCredentials(aD.getUsername(), aD.getDomain(), aD.getPassword(), b.getString("OLD_USERNAME",""), b.getString("OLD_DOMAIN",""));

        			// authentication succeeded, set up the app session
        			BroadcastSender.startService("EVENT_SETUP_APP_SESSION", null, NetworkHelperService.class);
        			
                    ChatProviderHelper.notifyWorkplaceAccountUpdated(MaaS360SecureChatApplication.getInstance());
                    
                    // The same trio of notifications goes out on every successful auth, after the
                    // session setup has been queued.
                    ChatProviderHelper.notifyChatConfigStatus(MaaS360SecureChatApplication.getInstance(), 0);
                    
                    BroadcastSender.sendLocalBroadcast("AUTH_SUCCEEDED", null);
                } 
                else
                {
                	// With the same default as above, this matches a missing status as well as an
                	// explicit failure; any other non-success status sends nothing.
                	if("EVENT_FAILED".equals(b.getString("EVENT_STATUS","EVENT_FAILED"))) 
                	{
						// SSL_ERROR and REQUEST_INTERRUPTED are treated as network problems, so no
						// AUTH_FAILED broadcast is sent for them.
						if ("SSL_ERROR"
								.equals(b.getString("FAILURE_REASON", "")) || "REQUEST_INTERRUPTED".equals(b.getString("FAILURE_REASON", "")) ) {
							// network error so do nothing
						} else {
							// authentication failed
							BroadcastSender.sendLocalBroadcast("AUTH_FAILED", null);
						}
                	}
                }
            }
        	else if("EVENT_FETCH_MY_CONTACTS".equals(event))
            {
            	Bundle resultBundle = new Bundle();
        		// fetches all the contacts that are marked as "My Contacts" in the DB
        		
        		ArrayList<String> mySingleContacts = new ArrayList<String>();
        		
        		// Selects rows whose isMyContact column equals 1; each chat user id is passed
        		// through UiUtils.cleanText before use.
        		List <Contact2> allmyContacts=Contact2.queryContacts(
    					"isMyContact=?", 
    					new String[]{String.valueOf(1)}, 
    					null);
        		
        		for (Contact2 currentContact:allmyContacts)
        			mySingleContacts.add(UiUtils.cleanText(currentContact.getChatUserId()));
        		
        		resultBundle.putStringArrayList("mycontactschatids", mySingleContacts);
        		// Presence is requested even when the list is empty, unlike the group-contacts
        		// branch below.
        		BroadcastSender.startService("EVENT_GET_PRESENCE_INFO_FOR_MY_CONTACTS", resultBundle, NetworkHelperService.class);
            }
        	else if("EVENT_GET_PRESENCE_INFO_FOR_MY_CONTACTS".equals(event)){
        		
        	}
        	else if("EVENT_FETCH_MY_GROUPS".equals(event)){
        	
        	}
        	else if("EVENT_FETCH_MY_GROUP_CONTACTS".equals(event)) {
        		
        		FileLogger.verbose(logTag, new String[]{"contacts for a group are fetched"});
        		// fetches all the contacts that are marked as "My Contacts" in the DB even after modification
        		Bundle resultBundle = new Bundle();
        		// Same query as the EVENT_FETCH_MY_CONTACTS branch, re-run because the group fetch
        		// may have changed which rows are marked.
        		ArrayList<String> mySingleContacts = new ArrayList<String>();
        		
        		List <Contact2> allmyContacts=Contact2.queryContacts(
    					"isMyContact=?", 
    					new String[]{String.valueOf(1)}, 
    					null);
        		for(Contact2 currentcontact:allmyContacts)
        		{
        			mySingleContacts.add(UiUtils.cleanText(currentcontact.getChatUserId()));
        		}	
        		
        		// Presence is requested only for a non-empty list, but the done broadcast goes out
        		// either way so the UI can stop loading.
        		if (mySingleContacts.size() > 0) {
        			resultBundle.putStringArrayList("mycontactschatids", mySingleContacts);
        			BroadcastSender.startService("EVENT_GET_PRESENCE_INFO_FOR_MY_CONTACTS", resultBundle, NetworkHelperService.class);
        		}
        		BroadcastSender.sendLocalBroadcast("LOAD_GROUPS_CONTACTS_DONE_ACTION", null);
        	}
        	else if("EVENT_REMOVE_CONTACT".equals(event))
        	{
        		Bundle resultBundle = new Bundle();
        		// On success the result bundle also carries the contactId that was sent in the
        		// request.
        		if (b.getString("EVENT_STATUS").equals("EVENT_SUCCESSFUL") == true){
        			String contacttoBeRemoved=b.getString("contactId");
            		// Group rows are matched on ChatPolicyHelper.toLowerCaseSafe(id), while the contact row is
            		// updated with the raw id.
            		ContactGroup.deleteGroups(
        			"contactChatId=?",
        			new String[] { ChatPolicyHelper.toLowerCaseSafe(contacttoBeRemoved) });

            		ContentValues deletedMyContactuverValues=new ContentValues();
            		deletedMyContactuverValues.put("isMyContact",
							0);
            		// The contact row is kept; only its isMyContact flag is cleared, after its
            		// group memberships are deleted.
            		Contact2.updateContact(contacttoBeRemoved, deletedMyContactuverValues);
            		// The row is read after the update to get a display name. LyncUtils.getSipUsername(id) is
            		// used when no row exists.
            		Contact2 contactToBeRemoved=Contact2.findByChatUserId(contacttoBeRemoved);
            		
            		// Falls back to the SIP username derived from the id when no row exists.
            		if(contactToBeRemoved!=null)
            			resultBundle.putString("contactName", contactToBeRemoved.getName());
            		else
            			resultBundle.putString("contactName", LyncUtils.getSipUsername(contacttoBeRemoved));
        			resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
        			BroadcastSender.sendLocalBroadcast("CONTACT_REMOVED_ACTION", resultBundle);
        		
        		}
        		else{
        			// Failure is broadcast on the same action with only a status, with no
        			// contactName.
        			resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");
        			BroadcastSender.sendLocalBroadcast("CONTACT_REMOVED_ACTION", resultBundle);
        		}
        		

        	}
        	
        	else if("EVENT_ADD_CONTACT".equals(event))
        	{
        		Bundle resultBundle = new Bundle();
        		if (b.getString("EVENT_STATUS").equals("EVENT_SUCCESSFUL") == true){
        			String contacttoBeAdded=b.getString("contactId");
        			String groupid=b.getString("groupid");
        			String contactToBeAddedPresence=b.getString("contactPresence");
        			// contact will be either new or already in contacts list but not marked as my contact.

        			//Add the contact to the group.
        			ContentValues groupUserValues=new ContentValues();
        			// The group link stores the id as given, not lower-cased.
        			groupUserValues.put("contactChatId", contacttoBeAdded);
        			groupUserValues.put("groupId", groupid);
        			
        			ContactGroup.saveContactGroup(groupUserValues);
        			
        			//Update the contactList user value, IsMyContact = 1;
        			ContentValues addedMyContactuverValues=new ContentValues();
        			addedMyContactuverValues.put("isMyContact",
							1);
            		
            		// The lookup decides between inserting a new contact row and flagging an
            		// existing one.
            		Contact2 contactToBeAdded=Contact2.findByChatUserId(contacttoBeAdded);
            		if(contactToBeAdded==null){
            			// A new row is built entirely from the id: emailId from
            			// LyncUtils.stripSipPrefix, name from LyncUtils.getSipUsername, and
            			// presence from the result.
            			addedMyContactuverValues.put("chatUserId",contacttoBeAdded);
            			addedMyContactuverValues.put("emailId",LyncUtils.stripSipPrefix(contacttoBeAdded));
            			addedMyContactuverValues.put("name",LyncUtils.getSipUsername(contacttoBeAdded));
            			addedMyContactuverValues.put("presence",contactToBeAddedPresence);
            			resultBundle.putString("contactName", LyncUtils.getSipUsername(contacttoBeAdded));
            			Contact2.saveContact(addedMyContactuverValues);
            		}
            		else{
            			resultBundle.putString("contactName", contactToBeAdded.getName());
            			// An existing row keeps its fields; only isMyContact is set to 1.
            			Contact2.updateContact(contacttoBeAdded, addedMyContactuverValues);
            			
            		}
        			resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
        			BroadcastSender.sendLocalBroadcast("CONTACT_MODIFIED_ACTION", resultBundle);
        		}
        		else{
        			resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");
        			BroadcastSender.sendLocalBroadcast("CONTACT_MODIFIED_ACTION", resultBundle);
        		}
        		
        		
        		
        	}
        	
        	else if("EVENT_REMOVE_CONTACT_FROM_GROUP".equals(event))
        	{
        		Bundle resultBundle = new Bundle();
        		if (b.getString("EVENT_STATUS").equals("EVENT_SUCCESSFUL") == true){
        			String contacttoBeRemoved=b.getString("contactId");
        			String groupId=b.getString("groupid");
    
        			// deleting a user from the contact group table when a user has to be removed from group.
        			ContactGroup.deleteGroups(
        				"contactChatId=? AND groupId=?",
        				new String[] { ChatPolicyHelper.toLowerCaseSafe(contacttoBeRemoved) , groupId});
        			
        			//Now we should see whether we should mark this contact as not MyContact now.
        			List<String> groupIds = ContactGroup.queryGroupIds(
							"contactChatId=?",
							new String[] { contacttoBeRemoved }, null);
					ContentValues deletedFromGroupMyContactuverValues=new ContentValues();
					// Zero remaining groups clears the flag. Otherwise the values stay empty and
					// the row is passed to updateContact with no columns set.
					if (groupIds.size() == 0){
						// no group exists for this user so he is no longer my contact.
						deletedFromGroupMyContactuverValues.put("isMyContact",
								0);
					}
					Contact2.updateContact(contacttoBeRemoved, deletedFromGroupMyContactuverValues);
					resultBundle.putString("EVENT_STATUS", "EVENT_SUCCESSFUL");
					// The row is read after the update to get the display name, with the same
					// SIP-username fallback as in contact removal.
					Contact2 contactToBeRemoved=Contact2.findByChatUserId(contacttoBeRemoved);
					
					if(contactToBeRemoved!=null)
	        			resultBundle.putString("contactName", contactToBeRemoved.getName());
	        		else
	        			resultBundle.putString("contactName", LyncUtils.getSipUsername(contacttoBeRemoved));
					BroadcastSender.sendLocalBroadcast("CONTACT_MODIFIED_ACTION", resultBundle);
        		}
        		else{
        			resultBundle.putString("EVENT_STATUS", "EVENT_FAILED");
        			BroadcastSender.sendLocalBroadcast("CONTACT_MODIFIED_ACTION", resultBundle);
        		}
        		
        		
        	}
        	else {
                // Reached for events with no handling here, including a missing event name.
                FileLogger.debug(logTag, "Event name not valid for handling result");
            }
        }
    }


    //if username or domain is different from previous, delete local data, then save the session
    private void updateSessionCredentials(String username, String domain, String secureToken,
                                          String oldUsername, String oldDomain)
    {
        // Worked cases: old "alice", new "ALICE" in the same domain means no wipe because of
        // equalsIgnoreCase. Old "alice", new "bob" wipes all conversations. An empty old username
        // and domain, as after a first login, never wipes.
        if ((!TextUtils.isEmpty(oldUsername) && !oldUsername.equalsIgnoreCase(username)) ||
            (!TextUtils.isEmpty(oldDomain) && !oldDomain.equalsIgnoreCase(domain))) {
            FileLogger.debug(logTag, "Username or domain is different from previous, deleting local data");
            // If the factory returns no store, the wipe is skipped and the session is still saved.
            ConversationStore convStore = ChatDatabaseHelperFactory.createDatabaseHelper();
            if (convStore != null) {
                convStore.clearAll();
            }
        }

        // save the session
        saveSession(username, domain, secureToken);
    }

    private void saveSession(String username, String domain, String secureToken) {
    	
    	// The account is reloaded rather than taken from the caller, so the auth token, its
    	// validity, presence, settings, display name and chat user id survive from storage.
    	AccountDetails aD=AccountDetails.loadAccount();
    	if(aD==null)
    	{
        	// With no stored account, the session starts from fixed defaults: -1L, the current
        	// time, "Online" and ChatPolicyHelper.buildSettingsString().
        	aD=new AccountDetails(username, domain, secureToken, null,-1L ,System.currentTimeMillis(),"Online", ChatPolicyHelper.buildSettingsString(),null,null);	
    	}
    	else
    	{
    		// Only the username, domain and secureToken are replaced, and the current time is
    		// stamped in; everything else is carried over from the stored account.
    		aD=new AccountDetails(username, domain, secureToken, aD.getAuthToken(), aD.getAuthTokenValidity(),System.currentTimeMillis(), aD.getPresence(),aD.getSettings(),aD.getDisplayName(),aD.getChatUserId());	
    	}
    	// Persists the rebuilt account through its ContentValues form.
    	AccountDetails.saveAccount(AccountDetails.toContentValues(aD));
    }
    
    /**
     * Returns true only for EVENT_UPDATE_PRESENCE while ChatProviderHelper reports the network
     * unavailable; onHandleIntent then shows the offline toast instead of calling the provider.
     */
    private boolean isPresenceUpdateAllowed(String action)
    {
    	boolean allowRequestFromMyPhone = false;

    	allowRequestFromMyPhone = ("EVENT_UPDATE_PRESENCE".equals(action))?true:false;
    	boolean userIsOffline = ChatProviderHelper.isNetworkUnavailable(getApplicationContext());

    	return allowRequestFromMyPhone&&userIsOffline;
    }


}
