/*
 * Decrypts both strings with key, loads the named class by reflection, creates it through its
 * no-argument constructor and has it parse the decrypted bytes.
 */
package unnamed;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import javax.crypto.BadPaddingException;

/**
 * Reverses SecureUtils.encryptParcelable: decrypts the class name and the data with the shared
 * secret, creates the model and lets it read the fields of the given IPC library version.
 */
public class ModelDecoder {

    private static final String TAG = ModelDecoder.class.getSimpleName();

    /**
     * A wrong key throws BadPaddingException. Any other failure (unknown class, bad data) is
     * logged and gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IMaaS360Parcelable> T deserializeModel(String encClassName,
            String encData, String key, int version) throws BadPaddingException {
        byte[] className = SecureUtils.decryptString(key, encClassName);
        byte[] data = SecureUtils.decryptString(key, encData);
        // A null from either decryption returns null before any class is loaded.
        if (className == null || data == null) {
            return null;
        }
        try {
            // The class name is decoded with the platform default charset; asSubclass throws
            // ClassCastException for a class that is not an IMaaS360Parcelable, and that is caught
            // below as null.
            Class<?> modelClass = Class.forName(new String(className));
            T model = (T) modelClass.asSubclass(IMaaS360Parcelable.class).newInstance();
            model.readFromString(data, version);
            return model;
        } catch (Exception e) {
            FileLogger.error(TAG, e, "Error in decoding model");
            return null;
        }
    }
}
