/*
 * Carries whether a package passed validation, the package name and an optional authentication
 * status, and turns the name and flag into bytes with Java object serialization and back.
 * writeToString writes the name and then the flag. readFromString reads them in that same order,
 * for version 535 or later, through a stream that refuses to resolve any class except String. The
 * status is not part of the byte form, so after readFromString it keeps whatever value the object
 * already had.
 */
package com.zalrenex.maas360.android.ipc.model.packageValidation;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import unnamed.FileLogger;

public final class PackageValidationData implements IMaaS360Parcelable {

    private static final String loggerName = PackageValidationData.class.getSimpleName();
    private boolean isValid;
    private PackageAuthStatus validationStatus;
    private String packageName;
    
    public enum PackageAuthStatus {
        AUTHENTICATION_SUCCESSFUL, AUTHENTICATION_FAILED, UPGRADE_MAAS_APP
    }
    
    public PackageValidationData() {
        super();
    }

    /**
     * Leaves validationStatus null; getValidationStatus returns null until setValidationStatus is
     * called.
     */
    public PackageValidationData(final boolean isValid, final String packageName) {
        this.isValid = isValid;
        this.packageName = packageName;
    }
    
    public PackageValidationData(final boolean isValid, final String packageName,
            PackageAuthStatus validationStatus) {
        this.isValid = isValid;
        this.packageName = packageName;
        this.validationStatus = validationStatus;
    }

    public boolean getIsValid() {
        return isValid;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        // Shows the name and flag but not the status, e.g. "com.example is valid ? : true".
        return packageName + " is valid ? : " + isValid;
    }

    @Override
    public void readFromString(final byte[] bytes, final int version) throws IOException,
            ClassNotFoundException {

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = createObjectInputStream(bais);


        // Below 535 nothing is read, so the fields keep their current values and the bytes are
        // ignored.
        if (version >= 535) {
            packageName = (String) ois.readObject();
            isValid = ois.readBoolean();
        }

    }

    /**
     * The subclass throws InvalidClassException whenever the stream asks it to resolve a class
     * whose name is not java.lang.String, so a payload naming any other class fails before that
     * class is loaded.
     */
    private static ObjectInputStream createObjectInputStream(final InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException,
                    ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in payload");
                }
                return super.resolveClass(desc);
            }
        };
    }

    @Override
    public byte[] writeToString() {
        // Stays null if anything in the try block throws; the exception is logged, not rethrown.
        byte[] payloadByte = null;

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);

            // The order here must match readFromString: name first, then flag.
            oos.writeObject(packageName);
            oos.writeBoolean(isValid);

            // ObjectOutputStream buffers primitive data such as the boolean, so without this flush
            // the flag would be missing from toByteArray.
            oos.flush();
            payloadByte = outputStream.toByteArray();

        } catch (Exception e) {
            FileLogger.error(loggerName, e);
        }

        return payloadByte;
    }
    
    /**
     * @return the validationStatus
     */
    public PackageAuthStatus getValidationStatus() {
        return validationStatus;
    }

    /**
     * @param validationStatus the validationStatus to set
     */
    public void setValidationStatus(PackageAuthStatus validationStatus) {
        this.validationStatus = validationStatus;
    }

}
