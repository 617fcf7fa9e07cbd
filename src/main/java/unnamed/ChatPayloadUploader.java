/*
 * Builds, compresses and posts protobuf payloads that subscribe or unsubscribe this device for
 * chat push notifications. An instance collects data packets: startPayload must run first to
 * create the payload builder and upload time, the add methods append packets, and toByteArray2
 * serializes the result. The static factories wrap this and deflate the bytes. uploadPayload then
 * decides whether to send, using a 24-hour upload cap and a CRC of the device settings kept in
 * ProfileKeyStore, and postPayload sends a multipart HTTP POST. The upload entry points gather
 * CSN, billing ID, security key and URL, and record success in the store.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$ChatDeviceSettings;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$ChatDeviceSettings$Builder;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$DataPacket;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$DataPacket$Builder;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$Payload;
import com.zalrenex.maas360.android.securechat.gcm.ChatDeviceSettingsProto$Payload$Builder;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

public class ChatPayloadUploader {
    private static final String TAG = ChatPayloadUploader.class.getSimpleName();

    /**
     * Null until startPayload runs; every add method checks it, and toByteArray2 builds from it.
     */
    private ChatDeviceSettingsProto$Payload$Builder payloadBuilder;
    /**
     * Set once in the constructor and stamped on the payload and on every packet.
     */
    int timeZoneOffset = 0;
    /**
     * Whole seconds since the epoch, set by startPayload and zero before it; the two short add
     * methods stamp packets with it.
     */
    long uploadTime = 0;

    /**
     * No-arg constructor to set the time zone offset for all
     * packets and for the entire payload.
     */
    public ChatPayloadUploader() {
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        // The raw offset is in milliseconds, so dividing by 36000 gives hundredths of an hour:
        // UTC+5:30 is 19800000 / 36000 = 550. The raw offset leaves out daylight saving.
        timeZoneOffset = (tz.getRawOffset() / 36000);
    }

    /**
     * Create a new payload and set common fields.
     *
     * @param CSN
     * @param billingID
     */
    public void startPayload(String CSN, String billingID) {
        // Integer division truncates, so 1700000000999 ms becomes 1700000000 s.
        uploadTime = System.currentTimeMillis() / 1000;

        payloadBuilder = ChatDeviceSettingsProto$Payload.newBuilder();
        payloadBuilder.setBillingID(billingID);
        payloadBuilder.setCSN(CSN);
        payloadBuilder.setUploadTime(uploadTime);
        payloadBuilder.setTimeZone(timeZoneOffset);
    }

    /**
     * Set a binary data packet for the message type.
     *
     * @param messageType
     * @param data
     */
    public void addBinaryPacket(String messageType, byte[] data) {
        // Passes the payload's own upload time so that packet and payload timestamps match.
        addBinaryDataPacket(messageType, data, uploadTime);
    }

    /**
     * Set a text data packet for the message type.
     *
     * @param messageType
     * @param data
     */
    public void addTextPacket(String messageType, String data) {
        addTextDataPacket(messageType, data, uploadTime);
    }

    /**
     * Add a binary data packet to the current payload.
     *
     * @param messageType
     * @param dataBytes
     */
    public void addBinaryDataPacket(String messageType, byte[] dataBytes, long uploadTime) {
        // If startPayload has not run there is no builder, and the packet is dropped without any
        // error.
        if ( payloadBuilder != null ) {
            ChatDeviceSettingsProto$DataPacket$Builder dataBuilder = ChatDeviceSettingsProto$DataPacket.newBuilder();
            // copyFrom copies the array, so later changes to dataBytes do not reach the packet;
            // DataSize is its byte count.
            ByteString bs = ByteString.copyFrom(dataBytes);

            dataBuilder.setMessageType(messageType);
            dataBuilder.setData(bs);
            dataBuilder.setDataSize(bs.size());
            dataBuilder.setTimeStamp(uploadTime);
            dataBuilder.setTimeZone(timeZoneOffset);
            dataBuilder.setModule("MDM_ANDROID");

            payloadBuilder.addDataPacket(dataBuilder);
        }
    }

    /**
     * Add a text data packet to the current payload.
     *
     * @param messageType
     * @param dataString
     */
    public void addTextDataPacket(String messageType, String dataString, long uploadTime) {
        if ( payloadBuilder != null ) {
            ChatDeviceSettingsProto$DataPacket$Builder dataBuilder = ChatDeviceSettingsProto$DataPacket.newBuilder();
            // Encoded as UTF-8, so DataSize counts bytes rather than characters: "é" gives a size
            // of 2.
            ByteString bs = ByteString.copyFromUtf8(dataString);

            dataBuilder.setMessageType(messageType);
            dataBuilder.setData(bs);
            dataBuilder.setDataSize(bs.size());
            dataBuilder.setTimeStamp(uploadTime);
            dataBuilder.setTimeZone(timeZoneOffset);
            dataBuilder.setModule("MDM_ANDROID");

            payloadBuilder.addDataPacket(dataBuilder);
        }
    }

    /**
     * Build the serialized device settings used for push notifications.
     */
    private static byte[] buildDeviceSettings() {
        byte[] data = null;

        ChatDeviceSettingsProto$ChatDeviceSettings$Builder deviceBuilder = null;
        deviceBuilder = ChatDeviceSettingsProto$ChatDeviceSettings.newBuilder();

        // The catch returns before this default is ever used.
        String csn = "";
        try {
            csn = SdkApi.getContext().getDeviceCsn();
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "SDK not activated, returning");
            // Still null here; callers read null as nothing to send.
            return data;
        }
        String gcmToken = ProfileKeyStore.findValue("gcmRegistrationToken");
        AccountDetails accountDetails = AccountDetails.loadAccount();
        // All four values are required, and any missing one yields null instead of a partial
        // settings message.
        if (TextUtils.isEmpty(gcmToken) || accountDetails == null || TextUtils.isEmpty(accountDetails.getChatUserId())
                || TextUtils.isEmpty(csn)) {
            FileLogger.warn(TAG," One of the required params is null, returning");
            return data;
        }
        deviceBuilder.setDeviceToken(gcmToken);
        deviceBuilder.setAppBundleId(MaaS360SecureChatApplication.getInstance().getPackageName());
        deviceBuilder.setDeviceId(csn);
        deviceBuilder.setChatUserId(accountDetails.getChatUserId());
        deviceBuilder.setNotificationType("GCM");
        // Notifications and sound are both requested for all senders, with an empty sound file
        // name.
        deviceBuilder.setNotificationsFromWhom(ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.All);
        deviceBuilder.setSoundFromWhom(ChatDeviceSettingsProto$ChatDeviceSettings$FromWhom.All);
        deviceBuilder.setSoundFile("");

        ChatDeviceSettingsProto$ChatDeviceSettings deviceSettings = deviceBuilder.build();
        data = deviceSettings.toByteArray();

        return data;
    }

    /**
     * Compress the payload contents.  Computes and logs the compression ratio.
     *
     * @param payload
     * @return
     */
    private static byte[] compressPayload(byte[] payload) {
        byte[] fRet = null;
        int initialLen = 0;
        int ratio = 0;
        int finalLen = 0;

        // Null input returns null at once, and nothing is logged.
        if ( payload == null ) {
            return fRet;
        }
        else {
            initialLen = payload.length;
            fRet = deflate(payload);
        }

        finalLen = fRet.length;

        // Guards against division by zero for an empty payload, leaving the ratio at 0.
        if ( initialLen != 0 ) {
            // Percentage saved, in integer math: 1000 bytes compressed to 300 gives 100 - 30000 /
            // 1000 = 70.
            ratio = 100 - ((finalLen * 100) / initialLen);
        }

        FileLogger.info(TAG, "Chat Payload size Compression ratio " + ratio + " Initial size(bytes) " + initialLen +
                " Compressed size(bytes) " + finalLen);
        return fRet;
    }

    /**
     * Perform compression and return data bytes.
     *
     * @param input
     * @return
     */
    private static byte[] deflate(byte[] input) {
        byte[] fRet = null;

        if ( input != null ) {
            try {
                // Configure the compression method and level.
                Deflater deflater = new Deflater();
                // Level 9 trades speed for size; the no-argument Deflater writes zlib format, with
                // header and checksum.
                deflater.setLevel(Deflater.BEST_COMPRESSION);

                InputStream ins = new ByteArrayInputStream(input);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DeflaterOutputStream dos = new DeflaterOutputStream(out, deflater);

                int i;
                // Copies the input one byte at a time into the deflating stream.
                while ((i = ins.read()) != -1) {
                    dos.write(i);
                }
                ins.close();
                // Closing the deflater stream finishes the deflate block and flushes the remaining
                // output, so it must come before out.toByteArray or the result is cut short.
                dos.close();
                out.close();

                fRet = out.toByteArray();
            } catch (Exception e) {
                // Any failure is logged, and null is returned.
                FileLogger.error(TAG, e, "Exception while compressing data ");
            }
        }
        return fRet;
    }

    /**
     * Retrieve the data bytes for the payload.
     *
     * @return
     */
    public byte[] toByteArray2() {
        // Needs startPayload first; otherwise payloadBuilder is null and this call throws.
        ChatDeviceSettingsProto$Payload payload = payloadBuilder.build();
        return payload.toByteArray();
    }

    /**
     * Static factory method for creating a "chat settings" message payload
     * containing required device settings information for push notifications.
     *
     * @param CSN
     * @param billingID
     * @return
     */
    public static byte[] createSettingsPayload(String CSN, String billingID) {
        byte[] fRet = null;

        ChatPayloadUploader uploader = new ChatPayloadUploader();
        uploader.startPayload(CSN, billingID);

        // If the settings cannot be built, the method returns null without serializing or
        // compressing anything.
        byte[] deviceSettingsBytes = buildDeviceSettings();
        if (deviceSettingsBytes != null) {
            uploader.addBinaryPacket("ChatNotificationSettings",
                    deviceSettingsBytes);

            byte[] payload = uploader.toByteArray2();
            fRet = compressPayload(payload);
        }
        return fRet;
    }

    /**
     * Static factory method for creating an "unsubscribe" message payload.
     *
     * @param CSN
     * @return
     */
    public static byte[] createUnsubscribePayload(String CSN, String billingID) {
        byte[] fRet = null;

        ChatPayloadUploader uploader = new ChatPayloadUploader();
        uploader.startPayload(CSN, billingID);

        // Uses the same message type as the settings payload; only the text body "UNSUBSCRIBE"
        // tells them apart.
        uploader.addTextPacket("ChatNotificationSettings", "UNSUBSCRIBE");
        byte[] payload = uploader.toByteArray2();
        fRet = compressPayload(payload);

        return fRet;
    }

    /**
     * This method uploads the payload to the upload server
     * @param payloadContent
     * @param csn
     * @param billingId
     * @param securityKey
     * @param url
     */
    public static boolean uploadPayload(final byte[] payloadContent, String csn,
                                           String billingId, String securityKey, String url,
                                           byte[] deviceSettingsBytes, boolean overrideChecksForPayloadUpload) {
        boolean shouldUploadPayload = false;
        // Start of the current upload cycle in milliseconds; the code treats 0 as no open cycle.
        long timeToUploadPayload = ProfileKeyStore.getLong("KEY_PAYLOAD_UPLOAD_CYCLE_START_TIME");
        long payloadCount = ProfileKeyStore.getLong("KEY_NO_OF_NOTIFICATION_PAYLOADS");
        FileLogger.debug(TAG, "PayloadUploadCycleStartTime : " + timeToUploadPayload
                + " payloadCount : " + payloadCount + " overrideChecksForPayloadUpload : " + overrideChecksForPayloadUpload);
        // Checks in order: override always sends; no open cycle sends; under 24 hours with fewer
        // than 10 uploads sends; 24 hours or more sends and resets the counters. A cycle that
        // began 2 hours ago with 9 uploads sends, but with 10 uploads no branch matches and the
        // method returns false.
        if (overrideChecksForPayloadUpload) {
            shouldUploadPayload = true;
        } else if (timeToUploadPayload == 0) {
            shouldUploadPayload = true;
        } else if ((System.currentTimeMillis() - timeToUploadPayload) < 86400000L &&
                payloadCount < 10L) {
            FileLogger.debug(TAG, "Payload count is within the acceptable limit");
            shouldUploadPayload = true;
        } else if ((System.currentTimeMillis() - timeToUploadPayload) >= 86400000L) {
            FileLogger.debug(TAG, "Payload upload cycle time expired, resetting values");
            shouldUploadPayload = true;
            // Zeroing the start time makes the success path open a new cycle at the time of this
            // upload.
            timeToUploadPayload = 0;
            payloadCount = 0;
            ProfileKeyStore.putLong("KEY_PAYLOAD_UPLOAD_CYCLE_START_TIME", timeToUploadPayload);
            ProfileKeyStore.putLong("KEY_NO_OF_NOTIFICATION_PAYLOADS", payloadCount);
        }

        long crcOfDeviceSettings = 0;
        if (shouldUploadPayload) {
            //Check whether we need to upload I.e check whether GCM token has changes
            long crcFromProfileStore = ProfileKeyStore.getLong("KEY_LAST_PAYLOAD_CRC");
            // Computed over the deviceSettingsBytes the caller passes, not over the compressed
            // payload that is posted.
            crcOfDeviceSettings = computeCrc32(deviceSettingsBytes);
            if (crcFromProfileStore == crcOfDeviceSettings && !overrideChecksForPayloadUpload) {
                FileLogger.debug(TAG, "CRC of payload matches with the old one");
                shouldUploadPayload = false;
            }
        }
        FileLogger.debug(TAG, "ShouldUploadPayload : " + shouldUploadPayload);
        if (!shouldUploadPayload) {
            return false;
        } else {
            boolean isPayloadUploaded = postPayload(payloadContent, csn, billingId, securityKey, url);
            if (isPayloadUploaded) {
                //increase the count
                if (timeToUploadPayload == 0) {
                    //Add to profile store
                    ProfileKeyStore.putLong("KEY_PAYLOAD_UPLOAD_CYCLE_START_TIME", System.currentTimeMillis());
                }
                // Count and CRC are written only on success, so failed posts neither use up the
                // cap nor block a retry.
                ProfileKeyStore.putLong("KEY_NO_OF_NOTIFICATION_PAYLOADS", payloadCount + 1);
                ProfileKeyStore.putLong("KEY_LAST_PAYLOAD_CRC", crcOfDeviceSettings);
            }
            return isPayloadUploaded;
        }
    }

    private static boolean postPayload(final byte[] payloadContent, String csn, String billingId, String securityKey, String url) {
        try {
            String requestType = "MESSAGE_UPLOAD_REQUEST";
            Map<String, String> requestAttributes = new HashMap<String, String>();
            // The attributes sit in a HashMap, so the order of their form parts is not fixed; each
            // entry becomes one part.
            requestAttributes.put("RP_REQUEST_TYPE", requestType);
            requestAttributes.put("RP_REQUEST_VERSION", "1.0");
            requestAttributes.put("RP_BILLING_ID", billingId);
            requestAttributes.put("RP_CSN", csn);
            requestAttributes.put("RP_SEC_KEY", securityKey);
            requestAttributes.put("RP_PLATFORM_ID", "5");
            requestAttributes.put("RP_PRIORITY", "2");

            StringBuffer payloadBuffer = new StringBuffer();
            Set<Map.Entry<String, String>> entrySet = requestAttributes.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                payloadBuffer.append(formPart(entry.getKey(), entry.getValue()));
            }

            //Add payload parameters
            payloadBuffer.append(formPart("RP_MSG_SIZE", String.valueOf(payloadContent.length)));
            long crc = computeCrc32(payloadContent); //compute crc of data content
            payloadBuffer.append(formPart("RP_MSG_CRC", String.valueOf(crc)));
            payloadBuffer.append(formPart("RP_COMPRESSED", "Y"));

            final String BOUNDARY = "--VPN2_UPLOAD_BOUNDARY\r\n";
            String payload_name = "PAYLOAD";
            // The last part is named PAYLOAD, with an empty filename and binary octet-stream
            // content; the blank line ends its headers, so the raw payload bytes follow it
            // directly.
            payloadBuffer.append(BOUNDARY).append(
                    "Content-Disposition: form-data; name=\"" + payload_name + "\"; filename=\"" + "" + "\"" + "\r\n")
                    .append("Content-Type: application/octet-stream\r\n")
                    .append("Content-Transfer-Encoding: binary\r\n").append("\r\n");

            // getBytes uses the platform default charset for the header text.
            byte[] fullHeadBytes = payloadBuffer.toString().getBytes();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(fullHeadBytes);
            bos.write(payloadContent);
            // The delimiter with a trailing "--" closes the multipart body.
            bos.write(("\r\n--VPN2_UPLOAD_BOUNDARY--\r\n").getBytes());
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bos.toByteArray());
            HttpPost httpRequest = new HttpPost(url);
            // The header names the boundary without its leading dashes; in the body each delimiter
            // is that boundary with "--" in front.
            httpRequest.addHeader("Content-Type", "multipart/form-data; boundary=VPN2_UPLOAD_BOUNDARY");
            httpRequest.setEntity(byteArrayEntity);

            final PooledRestClient httpClient = new PooledRestClient();
            final HttpResponse httpResponse = httpClient.sendRequest(httpRequest);
            if (httpResponse != null) {
                FileLogger.debug(TAG, "response status of payload upload : " + httpResponse.getStatusLine());
                // Reading the body as text consumes the response entity.
                FileLogger.info(TAG, "response of payload upload : " + EntityUtils.toString(httpResponse.getEntity()));
                // Only status 200 counts as success; any other status, or a null response, returns
                // false.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    return true;
                }
            }
        } catch (Exception e) {
            FileLogger.debug(TAG, e);
            return false;
        }
        return false;
    }

    private static String formPart(String name, String value) {
        // For name "RP_CSN" and value "X" the part is the boundary, CRLF, Content-Disposition with
        // name "RP_CSN", a blank line, then X and CRLF.
        String BOUNDARY_ = "--VPN2_UPLOAD_BOUNDARY";
        String crlf = "\r\n";
        String paramPart = BOUNDARY_ + crlf + "Content-Disposition: form-data; name=\"" +
                name + "\"" + crlf + crlf + value + crlf;
        return paramPart;
    }

    //The method will compute CRC32 for the given byte array data
    private static long computeCrc32(byte[] byteArray) {
        long crcValue = 0;
        try {
            CRC32 crc32 = new CRC32();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
            CheckedInputStream cis = new CheckedInputStream(inputStream, crc32);
            byte[] tempBuf = new byte[128];
            // Reading to the end feeds every byte through the checksum; the loop needs no body.
            while (cis.read(tempBuf) >= 0) {
            }
            // CRC32 values range from 0 to 2^32 - 1, so they fit in a long without sign problems.
            crcValue = cis.getChecksum().getValue();
        } catch (Exception e) {
            // Any failure, such as a null array, is logged and the method returns 0.
            Log.e(TAG, "Exception while calculating checksum " + e);
        }
        return crcValue;
    }

    /**
     * Method to initiate payload upload
     */
    public static void uploadNotificationSettings(boolean overrideChecksForPayloadUpload) {
        String csn = null;
        try {
            // If any of these calls throws SdkNotActivatedException, the method logs it and
            // returns without uploading.
            csn = SdkApi.getContext().getDeviceCsn();
            String billingId = SdkApi.getContext().getBillingId();
            String securityKey = AppConfigHolder.getInstance(false).getFirstPartyAppContext().getSecurityKey();
            String url = AppConfigHolder.getInstance(false).getFirstPartyAppContext().getUploadServerURL();
            byte[] payload = createSettingsPayload(csn, billingId);
            if (payload != null && payload.length > 0) {
                FileLogger.debug(TAG, "Uploading chat notification payload");
                // The settings are built again here as the CRC input, separate from the copy
                // inside the compressed payload.
                if(ChatPayloadUploader.uploadPayload(payload, csn, billingId, securityKey, url, buildDeviceSettings(), overrideChecksForPayloadUpload)) {
                    // Set to "1" after an accepted subscription; a successful unsubscribe sets it
                    // back to "0".
                    ProfileKeyStore.put("notificationPayloadUploaded", "1");
                }
            } else {
                FileLogger.warn(TAG, "Chat notification payload received is null, not uploading");
            }
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "SDK not activated , and notification payload upload attempted");
            return;
        }
    }

    /**
     * Method to initiate unsubscribe message upload
     */
    public static void uploadUnsubscribeSettings(boolean overrideChecksForPayloadUpload) {
        String csn = null;
        try {
            csn = SdkApi.getContext().getDeviceCsn();
            String billingId = SdkApi.getContext().getBillingId();
            String securityKey = AppConfigHolder.getInstance(false).getFirstPartyAppContext().getSecurityKey();
            String url = AppConfigHolder.getInstance(false).getFirstPartyAppContext().getUploadServerURL();
            byte[] payload = createUnsubscribePayload(csn, billingId);
            if (payload != null && payload.length > 0) {
                FileLogger.debug(TAG, "Uploading notification unsubscription payload");
                if(ChatPayloadUploader.uploadPayload(payload, csn, billingId, securityKey,
                        url, "UNSUBSCRIBE".getBytes(), overrideChecksForPayloadUpload)) {
                    ProfileKeyStore.put("notificationPayloadUploaded", "0");
                }
            } else {
                FileLogger.warn(TAG, "Notification unsubscription payload received is null, not uploading");
            }
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG, "SDK not activated , and unsubscribe for notification payload upload attempted");
            return;
        }
    }

	/**
	 * Notify the cloud that push notifications are no longer desired.
	 * It does not, however, unregister from GCM.
	 * This function is used when we want to do this even when the SDK is not activated.
	 */
	public static void uploadUnsubscribeIgnoringActivation() {
		try {
			String CSN = MaaS360Sdk.getInstance(true).getMaasContext().getDeviceCsn();
			String billingID = MaaS360Sdk.getInstance(true).getMaasContext().getBillingId();
			String securityKey = AppConfigHolder.getInstance(true).getFirstPartyAppContext().getSecurityKey();
			String url = AppConfigHolder.getInstance(true).getFirstPartyAppContext().getUploadServerURL();

			byte[] payload = createUnsubscribePayload(CSN, billingID);
			if(payload != null && payload.length > 0) {
				FileLogger.debug(TAG, "Uploading notification unsubscription payload");
				// Override is true, so the cycle cap and CRC check are always bypassed; the result
				// is not written to notificationPayloadUploaded.
				ChatPayloadUploader.uploadPayload(payload, CSN, billingID, securityKey, url,
						"UNSUBSCRIBE".getBytes(), true);
			} else {
				FileLogger.warn(TAG, "Notification unsubscription payload received is null, not uploading");
			}
		} catch (SdkNotActivatedException e) {
			FileLogger.error(TAG, "SDK not activated , this shouldn't have happened since we ignore activation check here");
			return;
		}
	}

}
