/*
 * Answers presence lookups for a list of chat user ids through a single "presence" URI and refuses
 * all writes. A query checks the app's state, makes sure chat is configured (possibly by setting
 * up an app session) and asks the network helper to fetch presence for the ids. It then rewrites
 * the selection into an IN clause over SIP-prefixed ids and checks the projection and sort order
 * against the two presence columns. Finally it forwards the query to another provider authority,
 * with the caller's binder identity cleared throughout.
 */
package com.zalrenex.maas360.android.securechat.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import com.zalrenex.maas360.android.apppolicy.policy.MaaS360AppPolicy;
import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AccountDetails;
import unnamed.ChatDatabaseHelperFactory;
import unnamed.ChatNetworkHelperFactory;
import unnamed.ConversationStore;
import unnamed.ChatDataProvider;
import unnamed.LyncUtils;
import unnamed.FileLogger;
import unnamed.ListUtils;

public class SecureChatContentProvider extends ContentProvider {

	private static final String logTag = SecureChatContentProvider.class.getSimpleName();

	/**
	 * These are the only column names accepted in a projection or a sort term; checkColumns and
	 * checkSortOrder both test against this list.
	 */
	private static final List<String> PRESENCE_COLUMNS = Arrays.asList("chatUserId", "presence");

	/**
	 * Throws on the first column not in PRESENCE_COLUMNS; an empty array passes.
	 */
	private static void checkColumns(String[] columns) {
		for (String column : columns) {
			if (!PRESENCE_COLUMNS.contains(column)) {
				throw new IllegalArgumentException("Unknown column: " + column);
			}
		}
	}

	/**
	 * A null sort order means no ordering and passes; otherwise each comma-separated term must be
	 * a known column optionally followed by ASC or DESC in any case, so "presence desc,
	 * chatUserId" passes while "presence DESC x" has three parts and throws.
	 */
	private static void checkSortOrder(String sortOrder) {
		if (sortOrder == null) {
			return;
		}
		for (String term : sortOrder.split(",")) {
			// A leading empty term, as in ", presence", trims to "" and fails the column check,
			// while a trailing comma yields no extra term because split drops trailing empty
			// strings.
			String[] parts = term.trim().split("\\s+");
			if (parts.length > 2 || !PRESENCE_COLUMNS.contains(parts[0])
					|| (parts.length == 2 && !"ASC".equalsIgnoreCase(parts[1])
							&& !"DESC".equalsIgnoreCase(parts[1]))) {
				throw new IllegalArgumentException("Invalid sort order: " + sortOrder);
			}
		}
	}

	/**
	 * Code 1 is the only registered route; any other URI gets NO_MATCH, skips every switch case,
	 * and query returns null.
	 */
	public static UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.zalrenex.maas360.providers.securechat", "presence",
				1);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Calls below run with this process's identity instead of the caller's; the finally block
		// restores it even when a check throws.
		long token = Binder.clearCallingIdentity();
		try {
		// Invalidation is checked before readiness, and both throw rather than return null, so the
		// caller can tell the two states apart by the exception message.
		if (MaaS360SecureChatApplication.getInstance().isRunning()) {
			FileLogger.debug(logTag, "Chat invalidation is in progress, returning");
			throw new IllegalStateException("CHAT_INVALIDATION_IN_PROGRESS");
		}
		if (!MaaS360SecureChatApplication.getInstance().isChatReady()) {
			FileLogger.debug(logTag, "Chat app is initializing, returning");
			throw new IllegalStateException("CHAT_APP_NOT_READY");
		}
			switch (uriMatcher.match(uri)) {
				case 1:
					AccountDetails accountDetails = AccountDetails.loadAccount();
					// Only an account whose presence is "Offline" stops the query here; a null
					// account lets it continue.
					if (accountDetails != null
							&& "Offline".equals(accountDetails.getPresence())) {
						FileLogger.debug(logTag,
								"logged in user is offline, returning null for presence");
						return null;
					}
					// A missing network or database helper ends the query with a null cursor
					// rather than an exception.
					ChatDataProvider dataProvider = ChatNetworkHelperFactory.createNetworkHelper();
					if (dataProvider == null) {
						return null;
					}
					ConversationStore store = ChatDatabaseHelperFactory.createDatabaseHelper();
					if (store == null) {
						return null;
					}
					Bundle eventStatusBundle = new Bundle();
					boolean isChatConfigured = store.isConfigured();
					FileLogger.debug(logTag, "IsChatConfigured : " + isChatConfigured);
					// When isConfigured() returns false, setup is tried through setupAppSession only if the
					// policy requires workplace account authentication.
					if (!isChatConfigured) {
						if (MaaS360AppPolicy.getChatPolicy()
								.shouldAuthenticateUsingWorkplaceAccount()) {
							eventStatusBundle = dataProvider.setupAppSession();
						} else {
							FileLogger
									.debug(
											logTag,
											"Chat app not configured, and we don't have credentials to try setup , will return with failure");
							eventStatusBundle.putString("EVENT_STATUS",
									"EVENT_FAILED");
						}
					} else {
						eventStatusBundle.putString("EVENT_STATUS",
								"EVENT_SUCCESSFUL");
					}
					// Any status other than EVENT_SUCCESSFUL throws, including a bundle from
					// setupAppSession that has no EVENT_STATUS key.
					if (!"EVENT_SUCCESSFUL".equals(eventStatusBundle
							.getString("EVENT_STATUS"))) {
						throw new IllegalStateException("CHAT_APP_NOT_CONFIGURED");
					}
					// The list is backed by selectionArgs, so this lowercases the array too
					List<String> idList = Arrays.asList(selectionArgs);
					for (int i = 0; i < idList.size(); i++) {
						idList.set(i, idList.get(i).toLowerCase());
					}
					// fetchContactsPresence receives the lowercased ids without the SIP prefix; the prefix is
					// added to the array only afterwards.
					dataProvider.fetchContactsPresence(idList);
					List<String> placeholders = new ArrayList<String>();
					// Builds one "?" per id, so three ids give three placeholders, and the
					// caller's own selection is discarded.
					placeholders.addAll(Collections.nCopies(selectionArgs.length, "?"));
					selection =  "chatUserId IN (" + ListUtils.join(placeholders, ",") + ")";
					for(int i=0; i < selectionArgs.length; i++) {
						// Each bound argument becomes the SIP-prefixed form of the lowercased id,
						// which is what the forwarded query matches against chatUserId.
						selectionArgs[i] = LyncUtils.addSipPrefix(selectionArgs[i].toLowerCase());
					}
					String[] projections = projection;
					// A null projection defaults to both presence columns.
					if(projections == null) {
						projections = new String[] {
							"chatUserId", "presence"
						};
					}
					// These checks run after the presence fetch has been requested, so a bad
					// projection or sort order throws IllegalArgumentException only after that
					// call.
					checkColumns(projections);
					checkSortOrder(sortOrder);
					// Forward the query to the internal provider
					Uri localUri = uri.buildUpon().authority("com.example.securechat.provider").build();
					
					// The forwarded query still runs under the cleared identity, and its cursor is
					// returned unchanged.
					Cursor cursor = getContext().getContentResolver().query(localUri, projections, selection, selectionArgs, sortOrder);
					return cursor;
			}
		} finally {
			Binder.restoreCallingIdentity(token);
		}
		// Reached only when the URI matched no route.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are not supported; insert, update and delete only log and return null or zero
		// rows.
		FileLogger.error("Operation not allowed");
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		FileLogger.error("Operation not allowed");
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		FileLogger.error("Operation not allowed");
		return 0;
	}

}
