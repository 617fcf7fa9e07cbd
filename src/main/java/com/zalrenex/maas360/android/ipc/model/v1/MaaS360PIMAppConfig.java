/*
 * Carries app configuration: how untrusted certificates are handled, branded titles and
 * icon-availability flags for email, calendar, contacts, notes and tasks, and whether the email
 * server certificate is validated, along with its pinned certificates. writeToString emits these
 * in a fixed order. readFromString reads the policy, titles and icon flags for version 510 or
 * later, and the validation flag and pinned list for 535 or later. An instance is filled either by
 * the full constructor or by readFromString on a default-constructed object.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileLogger;
import unnamed.PolicyAction;

public class MaaS360PIMAppConfig implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360PIMAppConfig.class.getSimpleName();
    /**
     * Serialized as a PolicyAction ordinal, so that enum's constant order decides how stored
     * payloads decode; it must be non-null for writeToString to succeed.
     */
    private PolicyAction mUntrustedCertHandlingConfig;
    private String mBrandedEmailTitle;
    private String mBrandedCalendarTitle;
    private String mBrandedContactsTitle;
    private String mBrandedNotesTitle;
    private String mBrandedTasksTitle;
    private boolean mBrandedEmailIconAvailable;
    private boolean mBrandedContactsIconAvailable;
    private boolean mBrandedCalendarIconAvailable;
    private boolean mBrandedNotesIconAvailable;
    private boolean mBrandedTasksIconAvailable;
    private boolean mValidateEmailServerCertificate;
    /**
     * Starts as an empty list; the full constructor replaces it with the caller's list by
     * reference, and readFromString replaces it with the deserialized list.
     */
    private List<X509Certificate> mEmailServerPinnedCertificates = new ArrayList<X509Certificate>();

    public MaaS360PIMAppConfig() {
       
    }

    /**
     * Fields are assigned as given with no checks, so a null untrustedCertsConfig makes
     * writeToString return null and toString throw.
     */
    public MaaS360PIMAppConfig(
	                       PolicyAction untrustedCertsConfig,
	                       String brandedEmailTitle,
	                       String brandedCalendarTitle,
	                       String brandedContactsTitle,
	                       String brandedNotesTitle,
	                       String brandedTasksTitle,
	                       boolean brandedEmailIconAvailable,
	                       boolean brandedContactsIconAvailable,
	                       boolean brandedCalendarIconAvailable,
	                       boolean brandedNotesIconAvailable,
	                       boolean brandedTasksIconAvailable,
	                       boolean validateEmailServerCertificate,
	                       List<X509Certificate> emailServerPinnedCertificates) {
    	mUntrustedCertHandlingConfig = untrustedCertsConfig;
        mBrandedEmailTitle = brandedEmailTitle;
        mBrandedCalendarTitle = brandedCalendarTitle;
        mBrandedContactsTitle = brandedContactsTitle;
        mBrandedNotesTitle = brandedNotesTitle;
        mBrandedTasksTitle = brandedTasksTitle;
        mBrandedEmailIconAvailable = brandedEmailIconAvailable;
        mBrandedContactsIconAvailable = brandedContactsIconAvailable;
        mBrandedCalendarIconAvailable = brandedCalendarIconAvailable;
        mBrandedNotesIconAvailable = brandedNotesIconAvailable;
        mBrandedTasksIconAvailable = brandedTasksIconAvailable;
        mValidateEmailServerCertificate = validateEmailServerCertificate;
        mEmailServerPinnedCertificates = emailServerPinnedCertificates;
    }

    public boolean isBrandedEmailIconAvailable(){
        return mBrandedEmailIconAvailable;
    }

    public boolean isBrandedContactsIconAvailable(){
        return mBrandedContactsIconAvailable;
    }

    public boolean isBrandedCalendarIconAvailable(){
        return mBrandedCalendarIconAvailable;
    }

    public boolean isBrandedNotesIconAvailable(){
        return mBrandedNotesIconAvailable;
    }

    public boolean isBrandedTasksIconAvailable(){
        return mBrandedTasksIconAvailable;
    }

    public PolicyAction getUntrustedCertHandlingConfig(){
        return mUntrustedCertHandlingConfig;
    }

    public String getBrandedEmailTitle(){
        return mBrandedEmailTitle;
    }

    public String getBrandedContactsTitle(){
        return mBrandedContactsTitle;
    }

    public String getBrandedCalendarTitle(){
        return mBrandedCalendarTitle;
    }

    public String getBrandedNotesTitle(){
        return mBrandedNotesTitle;
    }

    public String getBrandedTasksTitle(){
        return mBrandedTasksTitle;
    }

    public boolean shouldValidateEmailServerCertificate() {
        return mValidateEmailServerCertificate;
    }
    
    public List<X509Certificate> getEmailServerPinnedCertificates() {
        return mEmailServerPinnedCertificates;
    }

    @Override
    public byte[] writeToString() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // A null policy throws here; the catch logs it and the method returns null.
            oos.writeInt(mUntrustedCertHandlingConfig.ordinal());
            oos.writeObject(mBrandedEmailTitle);
            oos.writeObject(mBrandedCalendarTitle);
            oos.writeObject(mBrandedContactsTitle);
            oos.writeObject(mBrandedNotesTitle);
            oos.writeObject(mBrandedTasksTitle);
            // Icon flags are written in the order email, contacts, calendar, notes, tasks, unlike
            // the titles' email, calendar, contacts order. The reader mirrors both orders, so any
            // change must be made on both sides.
            oos.writeBoolean(mBrandedEmailIconAvailable);
            oos.writeBoolean(mBrandedContactsIconAvailable);
            oos.writeBoolean(mBrandedCalendarIconAvailable);
            oos.writeBoolean(mBrandedNotesIconAvailable);
            oos.writeBoolean(mBrandedTasksIconAvailable);
            oos.writeBoolean(mValidateEmailServerCertificate);
            // Unlike the gateway connection class, the whole list is written as one object instead
            // of a count and its elements, so readFromString restores it with a single readObject
            // and cast.
            oos.writeObject(mEmailServerPinnedCertificates);
            // Flush before toByteArray so the buffered primitive values reach baos.
            oos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            FileLogger.error(loggerName,e);
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFromString(byte[] output, int version) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(output);
        ObjectInputStream ois = new ObjectInputStream(bais);
        if(version >= 510) {
            // The stored int must be a valid PolicyAction ordinal, or the values() lookup throws.
            mUntrustedCertHandlingConfig = PolicyAction.values()[ois.readInt()];
            mBrandedEmailTitle = (String) ois.readObject();
            mBrandedCalendarTitle = (String) ois.readObject();
            mBrandedContactsTitle = (String) ois.readObject();
            mBrandedNotesTitle = (String) ois.readObject();
            mBrandedTasksTitle = (String) ois.readObject();
            mBrandedEmailIconAvailable = ois.readBoolean();
            mBrandedContactsIconAvailable = ois.readBoolean();
            mBrandedCalendarIconAvailable = ois.readBoolean();
            mBrandedNotesIconAvailable = ois.readBoolean();
            mBrandedTasksIconAvailable = ois.readBoolean();
        }
        if(version >= 535) {
            mValidateEmailServerCertificate = ois.readBoolean();
            // The cast is unchecked, hence the suppressed warning: element types are not verified
            // here, and a list written as null reads back as null.
            mEmailServerPinnedCertificates = (List<X509Certificate>)ois.readObject();
        }
    }
    
    /**
     * Builds a multi-line debug summary. It calls ordinal() on the policy and size() on the pinned
     * list, so it throws if either is null, while unset titles print as "null".
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("\nBrandedCalendarTitle : ").append(getBrandedCalendarTitle());
        buffer.append("\nBrandedContactsTitle : ").append(getBrandedContactsTitle());
        buffer.append("\nBrandedEmailTitle : ").append(getBrandedEmailTitle());
        buffer.append("\nBrandedNotesTitle : ").append(getBrandedNotesTitle());
        buffer.append("\nBrandedTasksTitle : ").append(getBrandedTasksTitle());
        buffer.append("\nUntrustedCert : ").append(getUntrustedCertHandlingConfig().ordinal());
        buffer.append("\nValidateEmailServerCertificate: ").append(shouldValidateEmailServerCertificate());
        buffer.append("\nNumPinnedCertificates: ").append(getEmailServerPinnedCertificates().size());
        
        return buffer.toString();
    }
}
