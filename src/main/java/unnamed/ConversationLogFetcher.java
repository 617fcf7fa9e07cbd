/*
 * Pulls conversation history from the chat server page by page and stores conversations, messages,
 * participants and contacts in the local database. fetchConversationHistory drives the paging:
 * each page's log hrefs are recorded through ChatDataManager, then fetchConversationDetails works
 * through every pending log url in batches of 20, filters them against the account's history-limit
 * setting, and hands the ones to import to fetchTranscripts, which follows each transcript's next
 * links and writes messages through insertTranscriptDetails. Paging state (log href, offset, last
 * fetched href) lives in LyncAppDetails between runs, and a fetchInProgress flag on the single
 * shared instance makes an overlapping call return at once.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogDetails;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogRecipient;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogTranscript;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogTranscriptDetails;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogTranscriptDetailsEmbeddedResource;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogs;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Href;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Message;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.MessageTranscript;
import com.zalrenex.maas360.android.securechat.services.LyncEventHandler;
import com.zalrenex.maas360.android.securechat.ui.models.SettingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * This class provides the methods to fetch and insert conversation history
 */

public class ConversationLogFetcher {

	private static String TAG = ConversationLogFetcher.class.getSimpleName();

	/**
	 * Cleared both on normal completion and in the catch block, so an exception during one run
	 * does not block later runs.
	 */
	private boolean fetchInProgress;

	private static volatile ConversationLogFetcher instance = null;

	private static Object lock = new Object();
	
	
	private ConversationLogFetcher(){
	}
	
	
	public static ConversationLogFetcher getInstance() {
		// Double-checked locking: the unsynchronized null test skips the lock once the instance
		// exists, and the volatile field lets other threads see the fully constructed object.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new ConversationLogFetcher();
			}
		}
		return instance;
	}
	
	
	/**
	 * This method fetches conversation history, not all in a single call, but
	 * using paging. It stores the last fetched conversation href, and the offset. 
	 * It remembers the latest href of the first page, saves it at the end, and
	 * continues to fetch using paging until it encounters the last fetched href,
	 * gets a page smaller than the limit, or gets to the policy limit
	 */
	public void fetchConversationHistory() {
		try {
			if (fetchInProgress) {
				FileLogger
						.debug(TAG,
								"A conversation history fetch call is already in progress, returning");
			} else {
				// Declared outside the loop because the last pass's app details supply the app id
				// for the final saves after paging ends.
				LyncAppDetails appDetails = null;
				fetchInProgress = true;
				LyncChatManager chatManager = new LyncChatManager();
				boolean fetchMoreConversations = true;
				// Stays false until a full page triggers a second pass; while false, the first
				// href of the page is taken as the newest log.
				boolean isUsingOffset = false;
				List<String> allConversationLogUrls = new ArrayList<String>();
				ChatDataManager datamanager = new ChatDataManager();
				// Taken from the first page only and saved as lastFetchedConversationLogHref after
				// paging, so the next run stops when it meets this href again.
				String latestConversationUrl = "";
				String conversationLogHref = "";
				ConversationLogs conversationLogs;
				while (fetchMoreConversations) {
					// Reloaded each pass because saveOffset wrote the new offset to the database
					// at the end of the previous pass.
					appDetails = LyncAppDetails.getLatest();
					// For example, a stored href ending in ?limit=50 with offset 100 becomes
					// ?limit=50&offset=100; an href that already contains offset= has its value
					// replaced.
					conversationLogHref = buildOffsetUrl(
							appDetails.getConversationLogs(),
							appDetails.getConversationLogUrlOffset());
					FileLogger.debug(TAG,
							"Fetching conversation logs with href : "
									+ conversationLogHref);
					conversationLogs = chatManager.getConversationLogs(
							conversationLogHref,
							0);
					// A failed request ends paging but still reaches the final saves below, which
					// reset the offset to 0 and record the check time.
					if (conversationLogs == null) {
						FileLogger
								.info(TAG,
										"Not fetching further conversations , since one request failed");
						fetchMoreConversations = false;
						continue;
					}
					// Reused across passes and cleared here so it holds only this page's hrefs.
					allConversationLogUrls.clear();
					if (conversationLogs.getLinks() != null){
					if (conversationLogs.getLinks().getConversationLogs() != null) {
						for (Href href : conversationLogs.getLinks()
								.getConversationLogs()) {
							allConversationLogUrls.add(href.getHref());
						}
					}
					}
					if (allConversationLogUrls.size() > 0) {
						if (!isUsingOffset) {
							latestConversationUrl = allConversationLogUrls
									.get(0);
						}
						// Only hrefs not already stored are inserted, so paging over logs seen
						// before adds no duplicate rows.
						List<String> existingUrlList = ConversationLog
								.getConversationLogHrefs();
						List<String> missingUrls = new ArrayList<String>();
						missingUrls.clear();
						missingUrls.addAll(allConversationLogUrls);
						if (existingUrlList != null) {
							missingUrls.removeAll(existingUrlList);
						}
						if (missingUrls.size() > 0) {
							FileLogger.debug(TAG, "Inserting : "
									+ missingUrls.size() + " log urls");
							datamanager.insertConversationLogs(missingUrls);
						}
					}
					// Processes every pending log in the database, not only this page; true means
					// a log on this page is older than the history limit.
					boolean isLimitReached = fetchConversationDetails(allConversationLogUrls);
					boolean shouldFetchConversationLogs = false;
					// Reads the page size between limit= and &offset=; for ?limit=50&offset=100
					// this gives 50.
					int fetchedSize = Integer.parseInt(conversationLogHref
							.substring(
									conversationLogHref
											.indexOf("limit=")
											+ "limit=".length(),
									conversationLogHref
											.indexOf("&offset=")));
					// Another page is fetched only when this page did not reach the href saved by
					// the previous run, came back full (exactly 50 hrefs for limit=50), and no log
					// on it passed the history limit; a shorter page ends paging.
					if (allConversationLogUrls != null
							&& !allConversationLogUrls.contains(appDetails
									.getLastFetchedConversationLogHref())
							&& allConversationLogUrls.size() == fetchedSize
							&& !isLimitReached) {
						shouldFetchConversationLogs = true;
						isUsingOffset = true;
					}
					FileLogger.debug(TAG, "shouldFetchConversationLogs : "
							+ shouldFetchConversationLogs);
					fetchMoreConversations = shouldFetchConversationLogs;
					if (fetchMoreConversations) {
						// Saves limit plus current offset as the next offset, so
						// limit=50&offset=100 stores 150 and the next pass requests the following
						// page.
						saveOffset(isUsingOffset, conversationLogHref, appDetails.getAppId());
					}
				}
				// Empty when no page returned any href, in which case the previously saved
				// last-fetched href is kept.
				if (!TextUtils.isEmpty(latestConversationUrl)) {
					FileLogger.debug(TAG, "saving latest url as : "
							+ latestConversationUrl);
					ContentValues contentValues = new ContentValues();
					contentValues
							.put("lastFetchedConversationLogHref",
									latestConversationUrl);
					LyncAppDetails.updateAppDetails(contentValues,
							appDetails.getAppId());
				}
				// The stored offset goes back to 0 however paging ended, so the next run starts
				// again from the newest page.
				saveOffset(false, "", appDetails.getAppId());
				// Reached after every end of paging, including a failed request; only an exception
				// skips it.
				LyncEventHandler.setLastHistoryCheck(System.currentTimeMillis());
				fetchInProgress = false;
			}
		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Exception occurred while making conversation history calls");
			fetchInProgress = false;
		}

	}

	/**
	 * Builds the new conversation href by appending the calculated offset to the 
	 * original url, or replacing the offset already present in it
	 * @return href to use for fetching the next page of conversation logs
	 */
	private String buildOffsetUrl(String originalUrl, int offset) {
		String newUrl = "";
		// An empty or null original url yields an empty href.
		if (TextUtils.isEmpty(originalUrl)) {
			return newUrl;
		} else if (!originalUrl.contains("offset=")) {
			newUrl = originalUrl + "&offset=" + offset;
		} else {
			// Everything after offset= is dropped, so offset has to be the last parameter:
			// ?limit=50&offset=100 with offset 150 gives ?limit=50&offset=150.
			newUrl = originalUrl.substring(0,
					originalUrl.indexOf("offset="))
					+ "offset=" + offset;
		}
		return newUrl;
	}

	/**
	 * Saves the calculated offset in the database
	 */
	private void saveOffset(boolean isUsingOffset, String url,
			String appDetailsId) {
		try {
			int offset = 0;
			if (isUsingOffset) {
				// The next offset is limit plus the offset already in the url; a url without
				// limit= stores 0, and a parse error is caught below before anything is written,
				// leaving the stored offset unchanged.
				if (url.toLowerCase().contains("limit=".toLowerCase())) {
					offset = Integer.parseInt(url.substring(url
							.indexOf("limit=")
							+ "limit=".length(), url
							.indexOf("&offset=")))
							+ Integer.parseInt(url.substring(url
									.indexOf("offset=")
									+ "offset=".length()));
				} else {
					offset = 0;
				}
			}
			FileLogger.debug(TAG, "Saving offset value as: " + offset);
			ContentValues values = new ContentValues();
			values.put("conversationLogUrlOffset", offset);
			LyncAppDetails.updateAppDetails(values, appDetailsId);
		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Exception while saving conversation Log offset");
		}

	}

	/**
	 * Fetches conversation details for the pending conversation log urls, in
	 * batches of 20
	 * @param conversationLogUrls urls of the current page of conversation logs
	 * @return true if the conversation fetching has to be stopped (due to 
	 * policy limits), false otherwise
	 */
	private boolean fetchConversationDetails(List<String> conversationLogUrls) {
		boolean shouldStopFetching = false;

		FileLogger.debug(TAG,
				"Fetching conversation log details for unprocessed urls");
		List<String> allConversationLogs;
		LyncChatManager chatManager = new LyncChatManager();
		// Works from the database's pending list rather than the page passed in; that page is only
		// checked to see whether an expired log appeared on it.
		allConversationLogs = ConversationLog.getPendingRetryLogUrls();
		if (allConversationLogs != null && allConversationLogs.size() > 0) {
			String settings = AccountDetails.loadAccount().getSettings();
			SettingInfo settingsInfo = SettingInfo.fromJson(settings);
			// history limit is given in days
			long policyLimit = settingsInfo.getServerHistoryLimit() * 86400000L;
			int totalUrls = allConversationLogs.size();
			int iterations = 0;
			// Ceiling division: 45 urls give 45 / 20 = 2 with a remainder, so 3 batches.
			if (totalUrls % 20 == 0) {
				iterations = totalUrls / 20;
			} else {
				iterations = (totalUrls / 20) + 1;
			}
			FileLogger.debug(TAG, "No Of conversation urls to process : "
					+ totalUrls + " in " + iterations + " batches");
			if (iterations > 0) {
				int limit = allConversationLogs.size();
				Map<String, ConversationLogDetails> conversationTranscriptUrls = new HashMap<String, ConversationLogDetails>();
				int batchIndex = 0;
				for (int currentOffset = 0; batchIndex < iterations; batchIndex++) {
					// limit counts urls not yet assigned to a batch, so for 45 urls the batches
					// cover 0–20, 20–40 and 40–45.
					int currentSize = limit < 20 ? limit : 20;
					int newOffset = currentOffset + currentSize;
					FileLogger.debug(TAG, "Batch : " + batchIndex + " from : "
							+ currentOffset + " to : " + newOffset);
					List<String> currentUrls = allConversationLogs.subList(
							currentOffset, newOffset);
					limit -= currentUrls.size();
					FileLogger
							.debug(TAG,
									"Fetching conversation log details for "
											+ currentUrls.size()
											+ " conversation logs");
					List<ConversationLogDetails> conversationLogDetails = chatManager
							.getConversationLogDetails(currentUrls,
									0);
					if (conversationLogDetails != null
							&& conversationLogDetails.size() > 0) {
						FileLogger.debug(
								TAG,
								"Got response for "
										+ conversationLogDetails.size()
										+ " conversation logs");

						// Reused map, cleared per batch so only this batch's conversations go to
						// fetchTranscripts.
						conversationTranscriptUrls.clear();
						for (ConversationLogDetails conversationLog : conversationLogDetails) {
							ServerConversation serverConversation = ServerConversation
									.getByThreadId(conversationLog
											.getThreadId());
							boolean shouldInsert = false;
							boolean isPolicyNonCompliant = false;
							// Stays -1 when the creation time does not match the date pattern; the
							// age below is then the current time plus one, so such a log normally
							// counts as older than the limit.
							long creationTimestamp = -1;
							Matcher matcher = ConversationPatterns.DATE_JSON_PATTERN
									.matcher(conversationLog.getCreationTime());
							if (matcher.find()) {
								creationTimestamp = Long.valueOf(matcher
										.group(1));
							}
							// Logs older than the limit are never imported; if one of them is on
							// the current page, the caller stops paging after this page.
							if ((System.currentTimeMillis() - creationTimestamp) > policyLimit) {
								isPolicyNonCompliant = true;
								FileLogger
										.info(TAG,
												"Conversation older than policy limit, not inserting");
								if (conversationLogUrls
										.contains(conversationLog.getLinks()
												.getSelf().getHref())) {
									FileLogger
											.debug(TAG,
													"reached policy limit in conversation log urls");
									shouldStopFetching = true;
								}
							} else {
								// A thread id already stored is imported again only when its
								// stored server conversation is Failed and the server now reports
								// the log as Archived.
								if (serverConversation == null) {
									shouldInsert = true;
								} else {
									FileLogger
											.info(TAG,
													"A server conversation with the given thread id was found in db");
									if (serverConversation
											.getStatus()
											.equals("Failed")
											&& conversationLog
													.getStatus()
													.equals("Archived")) {
										shouldInsert = true;
									}
								}
							}
							if (shouldInsert) {
								// Keyed by transcript href so fetchTranscripts can match each
								// transcript back to its details; a log to import without a
								// transcript link is neither queued nor given a status here.
								if (conversationLog.getLinks() != null && conversationLog.getLinks()
										.getConversationLogTranscripts() != null){
									conversationTranscriptUrls
									.put(conversationLog.getLinks()
											.getConversationLogTranscripts()
											.getHref(), conversationLog);
								}
							}
							// Skipped logs get their final status right away: policyNonCompliant
							// for expired ones, processed for the rest.
							if (!shouldInsert) {
								String processedStatus = "processed";
								if (isPolicyNonCompliant) {
									processedStatus = "policyNonCompliant";
								}
								ConversationLog processedLog = new ConversationLog(
										conversationLog.getLinks().getSelf()
												.getHref(), conversationLog
												.getLinks()
												.getConversationLogTranscripts() != null ? conversationLog
												.getLinks()
												.getConversationLogTranscripts()
												.getHref() : null, conversationLog
												.getThreadId(), processedStatus,
										creationTimestamp);
								ConversationLog.updateConversationLog(
										conversationLog.getLinks().getSelf()
												.getHref(),
										ConversationLog
												.toContentValues(processedLog));
							}
						}
						fetchTranscripts(conversationTranscriptUrls);
					}
					currentOffset = newOffset;
				}
			}
		}
		// Runs after all batches, and also when nothing was pending.
		ConversationLog.markForRetry();
		return shouldStopFetching;
	}

	/**
	 * Fetches the transcripts for the given conversation details and inserts
	 * the conversations, their messages and participants in the database
	 * 
	 * @param conversationTranscriptUrls conversation details by transcript href
	 */
	private void fetchTranscripts(
			Map<String, ConversationLogDetails> conversationTranscriptUrls) {
		List<ConversationLogTranscript> allConversationTranscripts;
		LyncChatManager chatManager = new LyncChatManager();
		try {
			FileLogger.debug(TAG, "Fetching transcripts for "
					+ conversationTranscriptUrls.size() + " conversations");
			// All queued transcripts are requested in one call; each response is matched to its
			// details by its self href, which has to equal the map key.
			allConversationTranscripts = chatManager
					.getConversationLogTranscripts(
							new ArrayList<String>(
									conversationTranscriptUrls.keySet()),
							0);
			if (allConversationTranscripts != null
					&& allConversationTranscripts.size() > 0) {
				FileLogger.debug(TAG, "Got response for "
						+ allConversationTranscripts.size() + " transcripts");
				for (ConversationLogTranscript conversationtranscript : allConversationTranscripts) {
					ConversationLogDetails conversationLogDetails = conversationTranscriptUrls
							.get(conversationtranscript.getLinks().getSelf()
									.getHref());
					// Exactly one recipient makes a one-on-one conversation identified by that
					// recipient's SIP uri; any other count keeps the fixed group participant id
					// and an empty display name.
					boolean isOneToOne = conversationLogDetails
							.getTotalRecipientsCount() == 1 ? true : false;
					String conversationType = "group";
					String partId = "groupparticipantchatuserid";
					long localConversationDbId = -1;
					String displayName = "";
					if (isOneToOne) {
						ConversationLogRecipient recipient = conversationLogDetails
								.getEmbeddedResource()
								.getConversationLogRecipients()[0];
						partId = recipient.getSipUri();
						conversationType = "oneOnOne";
						displayName = recipient.getDisplayName();
						if (TextUtils.isEmpty(displayName)) {
							displayName = LyncUtils.getSipUsername(partId);
						}
					}
					ConversationLogTranscriptDetails[] transcriptDetails = conversationtranscript
							.getEmbeddedResource().getTranscriptDetails();
					if (transcriptDetails != null
							&& transcriptDetails.length >= 1) {
						// The last entry of the first transcript page supplies the timestamp,
						// message preview and latest sender for the local conversation row.
						String timeStampString = transcriptDetails[transcriptDetails.length - 1]
								.getTimeStamp();
						long latestTimestamp = 0;
						Matcher matcher = ConversationPatterns.DATE_JSON_PATTERN
								.matcher(timeStampString);
						if (matcher.find()) {
							timeStampString = matcher.group(1);
						}
						// Without a pattern match the raw string is parsed as a long; a
						// non-numeric value throws, and the catch below then skips the remaining
						// transcripts of this batch.
						long timestamp = Long.valueOf(timeStampString);
						ConversationLogTranscriptDetails details = transcriptDetails[transcriptDetails.length - 1];
						MessageTranscript messageTranscript = details.getEmbeddedResource() != null ? details
								.getEmbeddedResource().getMessageTranscript() : null;
						String message = messageTranscript != null ? Message.getMessageContent(messageTranscript.getLinks()
										.getPlainMessage().getHref()) : "";

						message = LyncUtils.trimTrailingCrlf(message);
						String latestMsgSenderId = "";
						// A me link marks the local user as sender, a contact link is turned into
						// a SIP id taken from the people href, and with neither the sender stays
						// empty.
						if (details.getLinks().getMe() != null) {
							latestMsgSenderId = "localuser";
						}else if (details.getLinks().getContact() != null){
							String latestMsgSenderIdURL = details.getLinks().getContact().getHref();
							Matcher senderIdmatcher = ConversationPatterns.PEOPLE_PATTERN.matcher(latestMsgSenderIdURL);
							if (senderIdmatcher.find()) {
								latestMsgSenderIdURL = senderIdmatcher.group(1);
								latestMsgSenderIdURL = LyncUtils.addSipPrefix(latestMsgSenderIdURL);
							}
							latestMsgSenderId = latestMsgSenderIdURL;
						}
						boolean shouldInsertChatParticipants = false;
						// The event thread's addMissedConversation may add this participant's row at the
						// same time: the row is looked up and added under its lock, so only one is added.
						synchronized (ConversationEventHandler.class) {
							// Only one-on-one conversations are looked up by participant; a group
							// log always inserts a new local conversation.
							if (isOneToOne) {
								localConversationDbId = LocalConversation.findIdByPartId(partId);
							}
							if (localConversationDbId == -1) {
								LocalConversation localConversation = new LocalConversation(
										conversationLogDetails.getThreadId(),
										conversationType, displayName, partId,
										message,
										0, timestamp);
								localConversation.setLatestMsgSenderId(latestMsgSenderId);
								localConversationDbId = LocalConversation.insert(LocalConversation
										.toContentValues(localConversation));
							} else {
								// An existing conversation is only pointed at this thread id and
								// given status 0; its preview and timestamp stay as they were.
								ContentValues conversationValues = new ContentValues();
								conversationValues
										.put("latestServerConvId",
												conversationLogDetails.getThreadId());
								conversationValues.put(
										"convStatus",
										0);
								LocalConversation.update(
										localConversationDbId, conversationValues);
							}
						}
						insertTranscriptDetails(conversationtranscript,
								conversationLogDetails.getThreadId(),
								localConversationDbId);
						boolean shouldFetchMessageTranscript = true;
						// Follows next links page by page, inserting each page's messages as it
						// arrives; a failed page ends the loop without marking the log processed.
						while (shouldFetchMessageTranscript) {
							if (conversationtranscript.getLinks()
									.getNextConversationLogTranscripts() == null) {
								FileLogger
										.info(TAG,
												"next transcript href not present, moving out of loop");
								shouldInsertChatParticipants = true;
								shouldFetchMessageTranscript = false;
								continue;
							} else {
								FileLogger
										.info(TAG,
												"next transcript href present, hence fetching the next one");
								conversationtranscript = chatManager
										.getConversationLogTranscript(
												conversationtranscript
														.getLinks()
														.getNextConversationLogTranscripts()
														.getHref(),
												0);
								if (conversationtranscript == null) {
									shouldInsertChatParticipants = false;
									shouldFetchMessageTranscript = false;
									FileLogger
											.debug(TAG,
													"Fetching subsequent message transcript failed, not marking this log as processes");
									continue;
								}
								// latestTimestamp stays 0 with a single page; otherwise it holds
								// the first entry's time on the last page fetched.
								timeStampString = conversationtranscript
										.getEmbeddedResource()
										.getTranscriptDetails()[0]
										.getTimeStamp();
								matcher = ConversationPatterns.DATE_JSON_PATTERN
										.matcher(timeStampString);
								if (matcher.find()) {
									timeStampString = matcher.group(1);
								}
								latestTimestamp = Long.valueOf(timeStampString);
								insertTranscriptDetails(
										conversationtranscript,
										conversationLogDetails.getThreadId(),
										localConversationDbId);
							}
						}
						ConversationLogRecipient recipientArray[] = conversationLogDetails
								.getEmbeddedResource()
								.getConversationLogRecipients();
						// Each recipient not yet among the contacts is saved as an Offline contact
						// named by its display name or the user part of its SIP uri; every
						// recipient is saved as a participant, even when a later page failed.
						for (ConversationLogRecipient recipient : recipientArray) {
							if (Contact2
									.findByChatUserId(recipient.getSipUri()) == null) {
								displayName = recipient.getDisplayName();
								if (TextUtils.isEmpty(displayName)) {
									displayName = LyncUtils
											.getSipUsername(recipient
													.getSipUri());
								}
								Contact2 contact = new Contact2(
										recipient.getSipUri(),
										LyncUtils.stripSipPrefix(recipient
												.getSipUri()),
										"Offline",
										displayName);

								
								Contact2.saveContact(Contact2
										.toContentValues(contact));
							}
							ConversationParticipant chatParticipant = new ConversationParticipant(
									localConversationDbId,
									recipient.getSipUri(),
									latestTimestamp,
									timestamp,
									1);
							ConversationParticipant.save(ConversationParticipant
									.toContentValues(chatParticipant));
						}
						// Only a fully paged transcript marks the log processed; otherwise it
						// keeps its pending status.
						if (shouldInsertChatParticipants) {
							ConversationLog processedLog = new ConversationLog(
									conversationLogDetails.getLinks().getSelf()
											.getHref(), conversationLogDetails
											.getLinks()
											.getConversationLogTranscripts()
											.getHref(), conversationLogDetails
											.getThreadId(), "processed",
									timestamp);
							ConversationLog.updateConversationLog(
									conversationLogDetails.getLinks().getSelf()
											.getHref(),
									ConversationLog
											.toContentValues(processedLog));
						}
						// Sent once per transcript that had entries, whether or not the log was
						// marked processed.
						MaaS360SecureChatApplication
								.getInstance()
								.getContentResolver()
								.notifyChange(
										ConversationListUris.contentUri, null);
					}
				}
			}
		} catch (Exception e) {
			FileLogger.error(TAG, e,
					"Exception while parsing conversation transcript");
		}
	}

	/**
	 * Inserts one ChatMessage per transcript entry that carries a message transcript; entries
	 * without one are skipped, and the server message id is passed to insertIfAbsent as the key.
	 */
	private void insertTranscriptDetails(
			ConversationLogTranscript conversationtranscript,
			String conversationRefId, long localConversationDbId) {
		ConversationLogTranscriptDetails[] conversationLogTranscriptDetailsArray = conversationtranscript
				.getEmbeddedResource().getTranscriptDetails();
		for (ConversationLogTranscriptDetails conversationLogTranscriptDetails : conversationLogTranscriptDetailsArray) {
			FileLogger.info(TAG, "Inserting details of transcript : "
					+ conversationLogTranscriptDetails.getLinks().getSelf()
							.getHref());
			if (conversationLogTranscriptDetails.getEmbeddedResource() != null) {
				ConversationLogTranscriptDetailsEmbeddedResource embeddedResource = conversationLogTranscriptDetails
						.getEmbeddedResource();
				if (embeddedResource.getMessageTranscript() != null) {
					MessageTranscript messageTranscript = embeddedResource
							.getMessageTranscript();
					String message = Message.getMessageContent(messageTranscript.getLinks()
							.getPlainMessage().getHref());
					message = LyncUtils.trimTrailingCrlf(message);
					String senderId = "localuser";
					String readStatus = "";
					String deliveryStatus = "";
					// A contact link marks an incoming message stored as read; otherwise the
					// message is the local user's with delivery status success. With no links at
					// all the sender is localuser and both statuses stay empty.
					if (conversationLogTranscriptDetails.getLinks() != null) {
						if (conversationLogTranscriptDetails.getLinks().getContact() != null) {
							String contactHref = conversationLogTranscriptDetails
									.getLinks().getContact().getHref();
							Matcher matcher = ConversationPatterns.PEOPLE_PATTERN
									.matcher(contactHref);
							if (matcher.find()) {
								senderId = LyncUtils.addSipPrefix(matcher.group(1));
							}
							deliveryStatus = "";
							readStatus = "read";
						} else {
							senderId = "localuser";
							deliveryStatus = "success";
							readStatus = "";
						}
					}
					String serverMsgId = messageTranscript.getLinks().getSelf()
							.getHref();
					// The ?exchangekey part and everything after it are cut, matched
					// case-insensitively: .../messages/7?exchangeKey=x becomes .../messages/7.
					if (!TextUtils.isEmpty(serverMsgId)
							&& serverMsgId.toLowerCase().contains("?exchangekey")) {
						serverMsgId = serverMsgId.substring(0,
								serverMsgId.toLowerCase().indexOf("?exchangekey"));
					}
					// Stays 0 when the entry's timestamp does not match the date pattern.
					long timestamp = 0;
					Matcher matcher = ConversationPatterns.DATE_JSON_PATTERN
							.matcher(conversationLogTranscriptDetails
									.getTimeStamp());
					if (matcher.find()) {
						timestamp = Long.valueOf(matcher.group(1));
					}
					ChatMessage.insertIfAbsent(ChatMessage
							.toValues(new ChatMessage(localConversationDbId,
									conversationRefId, message, readStatus, "",
									"text", senderId,
									timestamp, deliveryStatus, serverMsgId,
									2)), serverMsgId);
				}
			}
		}
	}
}
