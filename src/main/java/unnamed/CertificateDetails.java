/*
 * Keeps X.509 certificates in the chat certificate table, keyed by the subject name string and
 * tagged with an integer status, and builds an in-memory KeyStore from those whose status is 1.
 * storeCertificate checks for an existing row with isCertificateStored, then calls
 * updateCertificate or inserts a new row. buildKeyStore gets the accepted rows from
 * getAcceptedCertificates, which converts each one through fromCursor, and then parses each stored
 * byte array back into a certificate. The database helpers log failures instead of throwing.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CertificateDetails {

    private static final String TAG = CertificateDetails.class.getSimpleName();

    private long rowId;
    private String commonName;
    private byte[] certData;
    private int status;

    public CertificateDetails() {
    }

    /**
     * rowId stays 0 here, and toContentValues does not write it, so storing relies on the table to
     * assign _id.
     */
    public CertificateDetails(String commonName, byte[] certData, int status) {
        this.commonName = commonName;
        this.certData = certData;
        this.status = status;
    }

    /**
     * Reads the row the cursor is currently on; the caller positions and closes the cursor.
     */
    public static CertificateDetails fromCursor(Cursor cursor){
        CertificateDetails detail = new CertificateDetails();
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        detail.rowId = id;
        detail.commonName = cursor.getString(cursor.getColumnIndex("commonName"));
        detail.certData = cursor.getBlob(cursor.getColumnIndex("certData"));
        detail.status = cursor.getInt(cursor.getColumnIndex("status"));

        return detail;
    }

    public static ContentValues toContentValues(CertificateDetails detail){
        ContentValues values = new ContentValues();
        values.put("commonName", detail.getCommonName());
        values.put("certData", detail.getCertData());
        values.put("status", detail.getStatus());

        return values;
    }

    public String getCommonName(){
        return commonName;
    }

    public byte[] getCertData(){
        return certData;
    }

    public int getStatus(){
        return status;
    }

    /**
     * Returns true only when exactly one row has this name; no rows, two or more rows, or a failed
     * query all return false.
     */
    public static boolean isCertificateStored(String commonName){
        Cursor cursor = null;
        boolean isPresent = false;

        try {
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ChatCertStoreTable.contentUri,
                            null,
                            "commonName = ?",
                            new String[]{commonName},
                            null);

            if(cursor != null && cursor.getCount() == 1){
                isPresent = true;
            }

        } catch (Exception e) {
            FileLogger.error(TAG,e,"Exception while fetching cert details");
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return isPresent;
    }

    public static void storeCertificate(X509Certificate certificate, int status){

        // A null certificate is ignored silently, with nothing logged.
        if(certificate == null) {
            return;
        }

        try {
            // The whole subject distinguished name string, not only its CN part, is used as the
            // stored commonName and later as the keystore alias.
            String commonName = certificate.getSubjectDN().getName();
            // getEncoded gives the DER form, which buildKeyStore parses again with an X.509
            // CertificateFactory.
            byte[] data = certificate.getEncoded();

            boolean isCertPresent = CertificateDetails.isCertificateStored(commonName);

            CertificateDetails details = new CertificateDetails(commonName,data,status);

            ContentValues values = CertificateDetails.toContentValues(details);

            // When isCertificateStored returned false, including the case of two or more rows with
            // this name, a new row is inserted.
            if(isCertPresent){
                updateCertificate(commonName, values);
            }
            else{
                Uri result = MaaS360SecureChatApplication.getInstance().getContentResolver()
                        .insert(ChatCertStoreTable.contentUri,values);

                if(result != null){
                    FileLogger.debug(TAG, "Inserting new cert in cert store succeeded");
                }
                else {
                    FileLogger.debug(TAG, "Inserting new cert in cert store failed");
                }
            }
        } catch (Exception e) {
            FileLogger.error(TAG,e,"Exception while inserting cert details in db");
        }
    }

    /**
     * Overwrites every row whose commonName equals the given name; null values return without a
     * query.
     */
    public static void updateCertificate(String commonName, ContentValues values){
        if(values == null){
            return;
        }

        try {
            int result = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .update(ChatCertStoreTable.contentUri,values,"commonName= ? ",new String[]{commonName});

            // Only -1 is logged as a failure, so a count of 0 rows still logs as successful.
            if(result != -1){
                FileLogger.debug(TAG,"Updating cert details successful");
            }
            else{
                FileLogger.debug(TAG,"Updating cert details failed");
            }
        } catch (Exception e) {
            FileLogger.error(TAG,e,"Exception while updating cert details in db");
        }
    }

    /**
     * Returns a keystore holding every accepted certificate, an empty keystore when none are
     * accepted, or null when anything throws, so one unparsable entry discards the whole store.
     */
    public static KeyStore buildKeyStore(){
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = null;

        try {
            keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream initialises an empty keystore, which has to happen before
            // setCertificateEntry can be called.
            keyStore.load(null, null);

            List<Pair<String, byte[]>> acceptedCerts = getAcceptedCertificates();

            if(acceptedCerts != null && acceptedCerts.size() > 0){
                for(Pair<String, byte[]> certData : acceptedCerts){
                    InputStream inStream = new ByteArrayInputStream(certData.second);
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    X509Certificate certificate = (X509Certificate) cf.generateCertificate(inStream);

                    // The stored name becomes the alias, so two accepted rows with the same name
                    // leave only the later one in the keystore.
                    keyStore.setCertificateEntry(certData.first,certificate);
                }
            }

        } catch (Exception e) {
            FileLogger.debug(TAG,e);
            keyStore = null;
        }

        return keyStore;
    }

    /**
     * Returns null rather than an empty list when no row is accepted or the query fails, which is
     * why buildKeyStore checks for null before the size.
     */
    public static List<Pair<String,byte[]>> getAcceptedCertificates(){
        Cursor cursor = null;
        List<Pair<String, byte[]>> acceptedCertsData = null;
        try {
            // status 1 marks an accepted certificate
            cursor = MaaS360SecureChatApplication.getInstance().getContentResolver()
                    .query(ChatCertStoreTable.contentUri,
                            null,
                            "status = ? ",
                            new String[]{String.valueOf(1)},
                            null);

                if(cursor != null && cursor.getCount() > 0){
                    acceptedCertsData = new ArrayList<Pair<String, byte[]>>();
                    // A fresh cursor starts before the first row, so moveToNext visits each
                    // matching row once.
                    while (cursor.moveToNext()){
                        CertificateDetails detail = CertificateDetails.fromCursor(cursor);
                        Pair<String,byte[]> certData = new Pair<String, byte[]>(detail.getCommonName(), detail.getCertData());
                        acceptedCertsData.add(certData);
                    }
                }

        } catch (Exception e) {
            FileLogger.error(TAG,e,"Exception while getting accepted cert details ");
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return acceptedCertsData;

    }
    
    /**
     * Removes every row from the certificate table; any exception is logged and swallowed.
     */
    public static void deleteAllCertificates(){
    	FileLogger.debug(TAG, " Deleting all certificate entries from db");
    	try {
    		MaaS360SecureChatApplication.getInstance().getContentResolver().delete(ChatCertStoreTable.contentUri, null, null);
    	} catch (Exception e){
    		FileLogger.error(TAG, e, "Exception while deleting certificate entries");
    	}
    }

}
