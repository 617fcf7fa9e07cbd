/*
 * Declares the REST calls the chat client makes, for Retrofit to turn into synchronous HTTP
 * requests. Apart from getAutoDiscover and createApplication, which use the base URL itself, each
 * method takes a whole resource href as its only path segment. Callers therefore pass links they
 * already hold instead of building paths. Methods typed with a resource class get the body
 * converted into that class by the configured converter; those typed with Response hand back the
 * raw status, headers and body for the caller to inspect.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.apis;

import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ApplicationCreationBody;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.AutoDiscover;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.AvailabilityResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ContactList;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Conversation;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationAttendees;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationInvitation;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogTranscript;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogs;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.EventContainer;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.GetUserResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Groups;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.LyncApplication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.LyncAuthToken;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Message;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Messaging;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MessagingInvitationBody;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MissedConversations;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MissedItems;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MyGroupMemberships;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.OnlineMeeting;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Participant;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.PresenceSubscription;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.PresenceSubscriptionBody;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.SearchResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.SupportedModalitiesResource;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedString;

public interface IMaaS360SecureChatUCWAAPIInterface {
  /**
   * Requests the base URL itself with no path and returns the result as an AutoDiscover resource.
   */
  @GET("/")
    public AutoDiscover getAutoDiscover();

  @GET("/{userUrl}")
    public GetUserResource getUser(@Path("userUrl") String userUrl);

  /**
   * Posts the creation body to the base URL and returns the created LyncApplication;
   * getApplication and deleteApplication both take an href under the same path name,
   * appCreationHref.
   */
  @POST("/")
    public LyncApplication createApplication(@Body ApplicationCreationBody body);

  @GET("/{appCreationHref}")
    public LyncApplication getApplication(@Path("appCreationHref") String appCreationHref);

  /**
   * Form-encodes grant_type, username and password into the POST body instead of sending JSON; the
   * caller supplies the path rather than the path being fixed.
   */
  @POST("/{path}")
  @FormUrlEncoded
  public LyncAuthToken requestAuthToken(@Path("path") String path,
                                                  @Field("grant_type")String grantType,
                                                  @Field("username") String userName,
                                                  @Field("password") String password);

  /**
   * The first argument, named userProfileUrl, fills the searchHref path; query and limit go into
   * the query string, so query=ann and limit=10 give ?query=ann&limit=10.
   */
  @GET("/{searchHref}")
    public SearchResource searchContacts(@Path("searchHref") String userProfileUrl,
                                         @Query("query") String query,
                          @Query("limit") int limit);
/**
 * encode = true is given explicitly here and in sendMessagingInvitation, so the href is
 * URL-encoded before it goes into the path; the converter serializes the MessagingInvitationBody.
 */
@POST("/{addMessagingHref}")
  public Response addMessaging(@Path(value = "addMessagingHref", encode = true) String addMessagingHref,
                             @Body MessagingInvitationBody addMsging);

  @POST("/{makeMeAvailableHref}")
  public Response makeMeAvailable(@Path("makeMeAvailableHref") String makeMeAvailableHref,
                                 @Body SupportedModalitiesResource supportModal);

  @GET("/{myContactsHref}")
    public ContactList getMyContacts(@Path("myContactsHref") String myContactsHref);

  @GET("/{myGroupsHref}")
    public Groups getMyGroups(@Path("myGroupsHref") String myGroupsHref);

  @GET("/{groupContactsHref}")
    public ContactList getGroupContacts(@Path("groupContactsHref") String groupContactUrl);

  @POST("/{myGroupMembershipsHref}")
  public Response addContactToGroup(@Path("myGroupMembershipsHref") String myGroupMembershipHref,
                                 @Query("contactUri") String contactUri,
                                 @Query("groupId") String groupId);

  @GET("/{myGroupMembershipsHref}")
    public MyGroupMemberships getMyGroupMemberships(@Path("myGroupMembershipsHref") String myGroupMembership);

  /**
   * DELETE on the same path name that getMyGroupMemberships reads, returning only the raw
   * Response.
   */
  @DELETE("/{myGroupMembershipsHref}")
    public Response deleteMyGroupMembership(@Path("myGroupMembershipsHref") String myGroupMembershipHref);

  @POST("/{removeContactFromAllGroups}")
  public Response removeContactFromAllGroups(@Path("removeContactFromAllGroups") String removeContactHref,
                                             @Query("contactUri") String contactUri);

  @GET("/{conversationInfoHref}")
    public Conversation getConversation(@Path("conversationInfoHref") String conversationUrl);

  @GET("/{attendeesHref}")
    public ConversationAttendees getConversationAttendees(@Path("attendeesHref") String attendeesHref);

  @DELETE("/{conversationHref}")
  public Response deleteConversation(@Path("conversationHref") String conversationHref);

  @GET("/{participantHref}")
    public Participant getParticipant(@Path("participantHref") String participantUrl);

  /**
   * encode = false inserts the href verbatim, so its slashes stay path separators instead of
   * becoming escaped characters.
   */
  @GET("/{conversationLogTranscriptHref}")
  public ConversationLogTranscript getConversationLogTranscript(@Path(value="conversationLogTranscriptHref",encode = false) String myMessageHref);

  @GET("/{conversationLogsHref}")
  public ConversationLogs getConversationLogs(@Path("conversationLogsHref") String logsHref);

  /**
   * This href is also inserted verbatim, so reserved characters already in it are not escaped a
   * second time.
   */
  @GET("/{eventsHref}")
    public EventContainer getEvents(@Path(value="eventsHref", encode = false) String eventsUrl);

  @GET("/{missedItemHref}")
  public MissedItems getMissedItems(@Path("missedItemHref") String missedItems);

  @GET("/{missedConversationsHref}")
  public MissedConversations getMissedConversations(@Path("missedConversationsHref") String missedConversations);

  @GET("/{messagingHref}")
    public Messaging getMessaging(@Path("messagingHref") String messagingHref);

  /**
   * Handles the href the same way as addMessaging; the converter serializes the invitation body
   * and the raw Response is returned.
   */
  @POST("/{messagingInvHref}")
    public Response sendMessagingInvitation(@Path(value = "messagingInvHref", encode = true)
                                String invitationHref, @Body MessagingInvitationBody body);

  @POST("/{acceptHref}")
    public Response acceptInvitation(@Path("acceptHref") String acceptUrl);
  /**
   * TypedString sends the message text exactly as given instead of passing it through the
   * converter.
   */
  @POST("/{sendMsgHref}")
    public Response sendMessage(@Path("sendMsgHref") String sendMsgHref, @Body TypedString body);

  /**
   * GET on the same path name that sendMessagingInvitation posts to, returning the invitation as a
   * ConversationInvitation.
   */
  @GET("/{messagingInvHref}")
    public ConversationInvitation getConversationInvitation(@Path("messagingInvHref") String invitationUrl);

  @GET("/{messageHref}")
    public Message getMessage(@Path("messageHref") String messageUrl);

  @GET("/{onlineMeetingInvHref}")
    public ConversationInvitation getOnlineMeetingInvitation(@Path("onlineMeetingInvHref") String onlineMeetingInvUrl);

  @GET("/{onlineMeetingHref}")
    public OnlineMeeting getOnlineMeeting(@Path("onlineMeetingHref")  String onlineMeetingUrl);

  @GET("/{presenceHref}")
    public AvailabilityResource getPresence(@Path("presenceHref") String presenceHref);

  /**
   * Posts an AvailabilityResource, the same type getPresence returns, and hands back the raw
   * Response.
   */
  @POST("/{presenceHref}")
    public Response setPresence(@Path("presenceHref") String presnceHref, @Body AvailabilityResource aRes);

  @POST("/{presenceSubscriptionsHref}")
    public PresenceSubscription createPresenceSubscription(@Path("presenceSubscriptionsHref")  String presenceSubscriptionsHref, @Body PresenceSubscriptionBody body);

  /**
   * Renews by POST with the duration in the query string and no body, so duration=30 gives
   * ?duration=30.
   */
  @POST("/{presenceSubscriptionHref}")
  public PresenceSubscription renewPresenceSubscription(@Path("presenceSubscriptionHref")  String presenceSubscriptionHref,
                                                        @Query("duration") int duration);
  @POST("/{reportMyActivityHref}")
  public Response reportMyActivity(@Path("reportMyActivityHref") String reportMyActivityHref);

  @DELETE("/{presenceSubscriptionHref}")
    public Response deletePresenceSubscription(@Path("presenceSubscriptionHref") String phref);

  @DELETE("/{appCreationHref}")
   public Response deleteApplication(@Path("appCreationHref") String deleteAppUrl);

  /**
   * Returns the raw Response rather than a typed resource, so the caller parses the body itself.
   */
  @GET("/{communicationHref}")
  public Response getCommunication(@Path("communicationHref") String callUrl);

  /**
   * POST with no body that returns only a raw Response; see acceptInvitation for how an empty POST
   * is sent.
   */
  @POST("/{setIsTypingHref}")
    public Response setIsTyping(@Path("setIsTypingHref") String setIsTypingLink);

  /**
   * PUT with a raw TypedString body and the caller's eTag in the If-Match header, so the server
   * can refuse the update if the resource has changed since it was read.
   */
  @PUT("/{communicationHref}")
  public Response updateCommunication(@Path("communicationHref") String availCallHref,
                                      @Body TypedString body, @Header(value="If-Match") String eTag);

  /**
   * Posts a batch already serialized into a TypedString and returns the raw Response for the
   * caller to read.
   */
  @POST("/{batchHref}")
  public Response sendBatch(@Path("batchHref") String batchHref, @Body TypedString batchResource);
}
