/*
 * Shows a non-cancelable alert asking the user to accept or reject the X509 certificate passed in
 * the "X509CERTIFICATE" argument. Each button records the choice through
 * CertificateDetails.storeCertificate with its own numeric code, and only the accept button then
 * calls the abstract onCertificateDecided hook for subclasses.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.security.cert.X509Certificate;

public abstract class CertificateErrorDialogFragment extends android.support.v4.app.DialogFragment {
   static final String TAG = CertificateErrorDialogFragment.class.getSimpleName();

   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The certificate is read once and captured by both click listeners. The fragment must be
      // created with this argument, since getArguments() is used without a null check.
      final X509Certificate serializable = (X509Certificate)getArguments().getSerializable("X509CERTIFICATE");
      android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
      builder.setIconAttribute(android.R.attr.alertDialogIcon);
      builder.setTitle(StringIds3.cert_error);
      builder.setMessage(StringIds3.cert_verification_error);
      builder.setCancelable(false);
      builder.setPositiveButton(getResources().getString(StringIds3.accept), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            FileLogger.info(CertificateErrorDialogFragment.TAG, "User accepted cert");
            CertificateDetails.storeCertificate(serializable, 1);
            onCertificateDecided();
         }
      });
      builder.setNegativeButton(getResources().getString(StringIds3.reject), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            FileLogger.debug(CertificateErrorDialogFragment.TAG, "User rejected cert");
            CertificateDetails.storeCertificate(serializable, 3);
         }
      });
      return builder.create();
   }

    /**
     * Subclasses continue here after the certificate has been stored as accepted; rejecting does
     * not call it.
     */
    public abstract void onCertificateDecided();
}
