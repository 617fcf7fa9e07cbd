/*
 * Shows a title-and-message alert with a single OK button. The static show method packs both
 * strings into the fragment arguments and adds it under the "MESSAGE_PROMPT_DIALOG" tag.
 * onCreateDialog reads them back whenever the dialog is built, including after recreation.
 */
package unnamed;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class MessageDialogFragment extends DialogFragment {
    public static void show(String message, String title, AppCompatActivity host) {
        Bundle args = new Bundle();
        args.putString("MESSAGE_TO_SHOW", message);
        args.putString("DIALOG_TITLE", title);
        MessageDialogFragment newInstance = new MessageDialogFragment();
        newInstance.setArguments(args);
        FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
        ft.add(newInstance, "MESSAGE_PROMPT_DIALOG");
        // Allows the dialog to be shown even after the host has saved its state, at the cost that
        // the add can be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("DIALOG_TITLE");
        String message = args.getString("MESSAGE_TO_SHOW");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(StringIds3.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
