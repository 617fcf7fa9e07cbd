/*
 * Encrypts a device security model with the shared secret into a two-element array, class name
 * first and data second. ModelDecoder decodes it back, and the result is compared with the
 * original through equals and two getters. Two failure paths follow: a different secret throws
 * BadPaddingException, and a readable class name that is not a model yields null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;

import java.util.Arrays;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A model the agent hands over as {E_s(class name), E_s(data)} comes back through ModelDecoder as
 * the same model; a reply under another secret is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelDecoderTest {

    /**
     * The same secret encrypts and decodes; the refusal case uses a different secret of the same
     * length.
     */
    private static final String SECRET = "0123456789abcdef0123456789abcdef";

    @Test
    public void modelRoundTripsThroughTheSharedSecret() throws Exception {
        MaaS360DeviceSecurityInfo sent = new MaaS360DeviceSecurityInfo(true, ComplianceState.NOT_COMPLIANT,
                FeatureState.DISABLED, false, false, Arrays.asList("passcode", "encryption"), true,
                false, true, 4);
        // reply[0] holds the encrypted class name and reply[1] the encrypted data, the order
        // deserializeModel takes them in.
        String[] reply = SecureUtils.encryptParcelable(SECRET, sent);

        MaaS360DeviceSecurityInfo received = ModelDecoder.deserializeModel(reply[0], reply[1], SECRET, 555);
        assertEquals(sent, received);
        assertEquals(ComplianceState.NOT_COMPLIANT, received.devicePasscodeStatusCompliant());
        assertEquals(Arrays.asList("passcode", "encryption"), received.getOocReasons());

        // The class name and data must both decrypt with the secret: a wrong one is a padding error,
        // which makes the binding drop its secrets and exchange keys again.
        try {
            ModelDecoder.deserializeModel(reply[0], reply[1], "fedcba9876543210fedcba9876543210", 555);
            throw new AssertionError("decoded with a wrong secret");
        } catch (BadPaddingException expected) {
            // refused
        }
        // A name that is no model class gives no model.
        String[] notAModel = {SecureUtils.encryptString(SECRET, "java.lang.String".getBytes()), reply[1]};
        assertNull(ModelDecoder.deserializeModel(notAModel[0], notAModel[1], SECRET, 555));
    }
}
