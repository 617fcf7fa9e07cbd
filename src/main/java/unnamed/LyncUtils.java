package unnamed;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogDetails;
import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.ConversationLogTranscript;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import com.google.gson.Gson;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;

/**
 * Utils class for utility method for Lync/UCWA.
 */
public class LyncUtils {

    private static final String logTag = LyncUtils.class.getSimpleName();

    /**
     * Builds the Lync device id from the root id, the billing id and the device CSN.
     *
     * @return The string representation of the Lync specific deviceid
     */
    public static String buildDeviceId() {
        // If the SDK is not activated, any value read before the exception is kept and the rest
        // stay empty, so the id falls back to the leading 5 plus whatever was read.
        String billingId = "";
        String deviceCSN = "";
        String maasRootId = "";
        try {
            billingId = SdkApi.getContext().getBillingId();
            deviceCSN = SdkApi.getContext().getDeviceCsn();
            maasRootId = AppConfigHolder.getInstance(false).getFirstPartyAppContext().getMaaSRootId();
        } catch (SdkNotActivatedException e) {
            FileLogger.error(logTag, "SDK not activated");
        }
        StringBuffer deviceId = new StringBuffer();
        // Order is fixed: literal 5, root id, billing id, then CSN, with no separators. Reordering
        // changes the resulting id.
        deviceId.append(5).append(maasRootId).append(billingId).append(deviceCSN);
        return deviceId.toString();
    }

    /**
     * Returns the user agent string in the following format:
     *
     * MaaS360SecureChat-(version of APK)-Android(SDK level)-(Phone/Tablet)
     *
     * @return String User Agent String for the App.
     */
    public static String getUserAgent() {
        StringBuffer sb = new StringBuffer();
        // A two-pane layout reports Tablet. Example result:
        // MaaS360SecureChat-<version>-Android28-Phone.
        String device_type = UiUtils.isTwoPane(MaaS360SecureChatApplication.getInstance()) ? "Tablet" : "Phone";
        sb.append("MaaS360SecureChat").append("-").append(ChatProviderHelper.getAppVersion(MaaS360SecureChatApplication
                .getInstance())).append("-").append("Android" + Build.VERSION.SDK_INT).append("-").append(device_type);
        return sb.toString();
    }

    /**
     * From the header list, this method extracts the header 'WWW-Authenticate' and
     * returns the value stored as attribute href in its value.
     *
     * @param headers
     * @return string value of the extracted href from the given header information
     */
    public static String extractHrefFromAuthHeader(List<Header> headers) {
        StringBuffer sb = new StringBuffer();
        // Header names match case-sensitively. Every WWW-Authenticate value is joined with spaces
        // so that one search covers all of them.
        if (headers != null && !headers.isEmpty()) {
            for (int i = 0; i < headers.size(); i++) {
                if (headers.get(i).getName() != null && "WWW-Authenticate".equals(headers.get(i).getName())) {
                    sb.append(headers.get(i).getValue()).append(" ");
                }
            }
        }
        String href = "";
        if (!TextUtils.isEmpty(sb)) {
            // Non-greedy, so only the first quoted href in header order is taken. For example,
            // Bearer href="/oauth/token", grant="x" gives /oauth/token. Returns empty, never null,
            // when no href is found.
            Pattern p = Pattern.compile("href=\"(.*?)\"");
            Matcher m = p.matcher(sb);
            if (m.find()) {
                href = m.group(1);
            }
        }
        return href;
    }

    /**
     * Returns the text after the last '/', ignoring one trailing slash: "a/b/c/" gives "c" and "a"
     * gives "a". Null or empty input returns null, and "/" returns an empty string.
     */
    public static String lastPathSegment(String path) {
        String lastPathSegment = null;
        if (!TextUtils.isEmpty(path)) {
            if (path.charAt(path.length() - 1) == '/') {
                path = path.substring(0, path.length() - 1);
            }
            String[] segments = path.split("/");
            if (segments != null && segments.length > 0) {
                lastPathSegment = segments[segments.length - 1];
            }
        }
        return lastPathSegment;
    }

    /**
     * Normalizes the presence if required for display purposes.
     *
     * @param presenceState
     * @return normalized presence as string.
     */
    public static String normalizePresence(String presenceState) {
        FileLogger.debug(logTag, " Getting normalized value of presence for ", presenceState);
        // Matching is case-sensitive. Unlisted states, including null, are returned unchanged.
        if ("BeRightBack".equals(presenceState) || "IdleBusy".equals(presenceState)
                || "IdleOnline".equals(presenceState)) {
            presenceState = "Away";
        } else if ("DoNotDisturb".equals(presenceState)) {
            presenceState = "Busy";
        } else if ("None".equals(presenceState)) {
            presenceState = "Offline";
        }
        return presenceState;
    }

    /**
     * Returns the values of the header passed as parameter from the response
     *
     * @param headerName
     * @param response
     * @return corresponding header value
     */
    public static String getHeaderValue(String headerName, Response response) {
        // Names compare case-insensitively and the first match wins. headerName must be non-null
        // whenever headers exist. Returns empty, not null, when the header is missing.
        if (response != null && response.getHeaders() != null && response.getHeaders().size() > 0) {
            List<Header> headers = response.getHeaders();
            for (int i = 0; i < headers.size(); i++) {
                String headerKey = headers.get(i).getName();
                if (headerKey != null && headerName.toLowerCase().equals(headerKey.toLowerCase())) {
                    return headers.get(i).getValue();
                }
            }
        }
        return "";
    }

    /**
     * Returns an unconnected connection. Only HTTPS gets the combined trust manager and the 60 s
     * connect and read timeouts; plain HTTP is returned as opened.
     */
    public static HttpURLConnection openTlsConnection(String url) throws IOException {
        URL secureUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) secureUrl.openConnection();
        if (connection instanceof HttpsURLConnection) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                KeyStore trustStore = CertificateDetails.buildKeyStore();
                // If any step here throws, the error is only logged. The connection is then
                // returned without the socket factory or the timeouts, because both are set after
                // init.
                sslContext.init(null, new TrustManager[] {new CombinedTrustManager(trustStore)}, new SecureRandom());
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                connection.setConnectTimeout(60 * 1000);
                connection.setReadTimeout(60 * 1000);
            } catch (NoSuchAlgorithmException e) {
                FileLogger.error(logTag, " No such algorithm exception while setting up trust manager in httpUrlConnection");
            } catch (KeyManagementException e) {
                FileLogger.error(logTag, " Key management exception while setting up trust manager in httpUrlConnection");
            } catch (KeyStoreException e) {
                FileLogger.error(logTag, " Key store exception while setting up trust manager in httpUrlConnection");
            }
        }
        return connection;
    }

    /**
     * Removes the sip prefix from the SIP URI.
     *
     * @param sipURI
     * @return SIP URI without the sip prefix.
     */
    public static String stripSipPrefix(String sipURI) {
        if (!TextUtils.isEmpty(sipURI)) {
            String prefixStr = "sip:";
            // Case-sensitive, and removes one leading "sip:" only. 4 is the length of that prefix.
            if (sipURI.startsWith(prefixStr)) {
                sipURI = sipURI.substring(4);
            }
        }
        return sipURI;
    }

    /**
     * Adds sip prefix to the SIP username if it does not exist. Otherwise it returns the
     * same username.
     *
     * @param sipUserName
     * @return string SIP username with the sip prefix.
     */
    public static String addSipPrefix(String sipUserName) {
        if (!TextUtils.isEmpty(sipUserName)) {
            String prefixStr = "sip:";
            // Null or empty input is returned as is, never as a bare "sip:".
            if (!sipUserName.startsWith(prefixStr)) {
                sipUserName = prefixStr + sipUserName;
            }
        }
        return sipUserName;
    }

    /**
     * Returns the username part of the SIP URI without the sip prefix and the domain information.
     * sip:username@example.com -> username
     *
     * @param sipURI
     * @return SIP username as a substring of the SIP URI, or an empty string if it has no single '@'.
     */
    public static String getSipUsername(String sipURI) {
        String username = "";
        String sipAddr = stripSipPrefix(sipURI);
        if (!TextUtils.isEmpty(sipAddr)) {
            // Needs exactly one '@' with text on both sides: "sip:user@host" gives "user". "user",
            // "a@b@c" and "user@" all give empty, since split drops the trailing empty part of
            // "user@".
            String[] sipParts = sipAddr.split("@");
            if (sipParts != null && sipParts.length == 2) {
                username = sipParts[0];
            }
        }
        return username;
    }

    /**
     * Checks the call failure category and call failure reason. We are only interested in
     * failure cases.
     *
     * @param callCategory The call failure category
     * @param callReason   The call failure reason
     * @return true if its a call failure (missed call, canceled call, etc.)
     */
    public static boolean isCallFailure(String callCategory, String callReason) {
        // Nulls become empty so they match nothing. All comparisons ignore case.
        if (callCategory == null) {
            callCategory = "";
        }
        if (callReason == null) {
            callReason = "";
        }
        // A Timeout category counts as a failure whatever the reason. Other categories need one of
        // the paired reasons.
        return (
                ("Informational".equalsIgnoreCase(callCategory)
                        && "Missed".equalsIgnoreCase(callReason))
                        || ("Informational".equalsIgnoreCase(callCategory)
                        && "Canceled".equalsIgnoreCase(callReason))
                        || ("LocalFailure".equalsIgnoreCase(callCategory)
                        && "Canceled".equalsIgnoreCase(callReason))
                        || ("LocalFailure".equalsIgnoreCase(callCategory)
                        && "Timeout".equalsIgnoreCase(callReason))
                        || ("RemoteFailure".equalsIgnoreCase(callCategory)
                        && "Timeout".equalsIgnoreCase(callReason))
                        || ("RemoteFailure".equalsIgnoreCase(callCategory)
                        && "Canceled".equalsIgnoreCase(callReason))
                        || ("ServiceFailure".equalsIgnoreCase(callCategory)
                        && "Timeout".equalsIgnoreCase(callReason))
                        || ("Timeout".equalsIgnoreCase(callCategory))
        );
    }

    /**
     * Replaces the value of conversationHistory in the given string with "Enabled".
     *
     * @param response
     * @return The string with the value for conversationHistory replaced by
     * Enabled, or the original string as is
     */
    public static String enableConversationHistory(String response) {
        // Plain text edit, not JSON parsing. Only the first "conversationHistory": key is changed,
        // and its value runs to the next comma, or to the next '}' if no comma follows. Example:
        // {"conversationHistory":"Disabled","a":1} becomes
        // {"conversationHistory":"Enabled","a":1}. Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(response)) {
            int startCharacterIndex = response.indexOf("\"conversationHistory\":");

            if (startCharacterIndex != -1) {
                // The search starts at the colon (key length minus one). Any whitespace between
                // the colon and the value is replaced too, and a space before the colon stops the
                // key from matching.
                int commaIndex = response.indexOf(",", startCharacterIndex + "\"conversationHistory\":"
                        .length() - 1);
                int endCharacterIndex = -1;
                if (commaIndex != -1) {
                    endCharacterIndex = commaIndex;
                } else {
                    endCharacterIndex = response.indexOf("}", startCharacterIndex + "\"conversationHistory\":"
                            .length() - 1);
                }

                if (endCharacterIndex != -1) {
                    // Replace the value between the tag and the end index
                    startCharacterIndex += "\"conversationHistory\":".length();
                    if (startCharacterIndex >= 0 && endCharacterIndex < response.length()) {
                        String stringToReplaceWith = "\"Enabled\"";
                        StringBuilder sb = new StringBuilder(response);
                        response = sb.replace(startCharacterIndex, endCharacterIndex, stringToReplaceWith).toString();
                    } else {
                        FileLogger.debug(logTag, "calculated indices are out of range of the string : "
                                + startCharacterIndex + " " + endCharacterIndex);
                    }
                } else {
                    FileLogger.debug(logTag, "could not find the end index for conversation history param");
                }
            } else {
                FileLogger.debug(logTag, "Conversation history tag not present ");
            }
        }
        return response;
    }

    /**
     * Parses the JSON parts with status 200 of a batch response into conversation log details.
     */
    public static List<ConversationLogDetails> parseConversationLogDetails(Response logCollectionBatchResponse) {
        // Returns null for a missing response or body. Returns an empty list when no part
        // qualifies, and the parts read so far if an IOException interrupts reading.
        List<ConversationLogDetails> conversationLogs = null;

        if (logCollectionBatchResponse != null && logCollectionBatchResponse.getBody() != null) {
            try {
                TypedInput typedInput = logCollectionBatchResponse.getBody();
                // UTF-8 unless the MIME type names a charset.
                String charset = "UTF-8";
                if (typedInput.mimeType() != null) {
                    charset = MimeUtil.parseCharset(typedInput.mimeType(), "UTF-8");
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(typedInput.in(), charset));
                Gson jsonMapper = new Gson();
                if (in != null) {
                    conversationLogs = new ArrayList<ConversationLogDetails>();
                    String quotesFr = "--";
                    int responseCode = 0;
                    boolean isSubResponseStarted = false;
                    // A line starting with "--" opens a part. Within it, an HTTP status line sets
                    // the code, and the first line starting with '{' after a 200 is parsed as one
                    // JSON object. Each body must therefore sit on a single line.
                    String eachLine = in.readLine();

                    while (eachLine != null) {
                        if (eachLine.startsWith(quotesFr)) {
                            isSubResponseStarted = true;
                        } else if (isSubResponseStarted) {
                            if (eachLine.startsWith("HTTP")) {
                                // Offsets 9 to 12 take the code from a status line like "HTTP/1.1
                                // 200 OK". A shorter line or a non-digit code throws an unchecked
                                // exception that is not caught here.
                                String responseStatus = eachLine.substring(9, 12);
                                responseCode = Integer.parseInt(responseStatus);
                            }

                            // Parts with any other status are skipped; their code stays set until
                            // a later status line replaces it.
                            if (responseCode != 0 && responseCode == 200) {
                                if (eachLine.startsWith("{")) {
                                    ConversationLogDetails conversationLogDetails = jsonMapper.fromJson(eachLine,
                                            ConversationLogDetails.class);
                                    if (conversationLogDetails != null) {
                                        conversationLogs.add(conversationLogDetails);
                                    }
                                    // Reset so the rest of this part is ignored until the next
                                    // "--" line.
                                    responseCode = 0;
                                    isSubResponseStarted = false;
                                }
                            }
                        }

                        eachLine = in.readLine();
                    }
                }

            } catch (IOException e) {
                FileLogger.error(logTag, "Exception while parsing conversation log details batch response");
            }
        }
        return conversationLogs;
    }

    /**
     * Parses the JSON parts with status 200 of a batch response into conversation transcripts.
     */
    public static List<ConversationLogTranscript> parseConversationTranscripts(Response batchResponse) {
        // Same framing, status and return rules as parseConversationLogDetails, producing
        // ConversationLogTranscript objects.
        List<ConversationLogTranscript> call_transcripts = null;

        if (batchResponse != null && batchResponse.getBody() != null) {
            try {
                TypedInput typedInput = batchResponse.getBody();
                String charset = "UTF-8";
                if (typedInput.mimeType() != null) {
                    charset = MimeUtil.parseCharset(typedInput.mimeType(), "UTF-8");
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(typedInput.in(), charset));
                Gson jsonMapper = new Gson();
                if (in != null) {
                    call_transcripts = new ArrayList<ConversationLogTranscript>();
                    String quotesFr = "--";
                    int responseCode = 0;
                    boolean isSubResponseStarted = false;
                    String eachLine = in.readLine();

                    while (eachLine != null) {
                        if (eachLine.startsWith(quotesFr)) {
                            isSubResponseStarted = true;
                        } else if (isSubResponseStarted) {
                            if (eachLine.startsWith("HTTP")) {
                                String responseStatus = eachLine.substring(9, 12);
                                responseCode = Integer.parseInt(responseStatus);
                            }

                            if (responseCode != 0 && responseCode == 200) {
                                if (eachLine.startsWith("{")) {
                                    ConversationLogTranscript call_transcript = jsonMapper.fromJson(eachLine,
                                            ConversationLogTranscript.class);
                                    if (call_transcript != null) {
                                        call_transcripts.add(call_transcript);
                                    }
                                    responseCode = 0;
                                    isSubResponseStarted = false;
                                }
                            }
                        }

                        eachLine = in.readLine();
                    }
                }

            } catch (IOException e) {
                FileLogger.error(logTag, "Exception while parsing conversation transcripts batch response");
            }
        }
        return call_transcripts;
    }

    /**
     * Removes one trailing "\r\n" and then trims the string.
     *
     * @param s the input string which needs to be cleaned up
     * @return the input string without the trailing "\r\n" and surrounding whitespace
     */
    public static String trimTrailingCrlf(String s){
        // Null is returned as null. trim also drops any other leading and trailing whitespace and
        // control characters.
        if (s != null) {
            if (s.endsWith("\r\n")) {
                s = s.substring(0, s.length() - 2);
            }

            s = s.trim();
        }
        return s;
    }

    /**
     * Resets the last fetched conversation log href which is stored in app details store
     * when conversation history is enabled.
     */
    public static void resetConversationLogFetch() {
        // Acts only when the stored flag equals "Enabled" exactly; otherwise nothing changes. The
        // href is reset to empty, not null, and non-compliant logs are then deleted.
        LyncAppDetails lyncAppDetails = LyncAppDetails.getLatest();
        if (lyncAppDetails != null && "Enabled".equals(lyncAppDetails.getConversationHistoryEnabled())) {
            ContentValues cv = new ContentValues();
            cv.put("lastFetchedConversationLogHref", "");
            LyncAppDetails.updateAppDetails(cv, lyncAppDetails.getAppId());

            ConversationLog.deleteNonCompliantLogs();
        }
    }
}
