/*
 * Collects a user name, domain and password, checks them and sends them to NetworkHelperService as
 * an EVENT_DO_AUTH request, with a progress dialog showing while it runs. A local broadcast
 * receiver is registered in continueCreate and removed in onDestroy. It listens for auth success
 * and failure and for certificate errors. The static accessors expose the input fields and the
 * handlers for opening the conversation list, showing the invalid-credentials error and showing
 * the certificate dialog to code outside the class. The progress dialog and the auth-in-progress
 * flag are static, so they span activity instances, and the flag is saved in the instance state so
 * a recreated screen shows the dialog again.
 */
package com.zalrenex.maas360.android.securechat.ui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.services.NetworkHelperService;

import java.security.cert.X509Certificate;

import unnamed.BroadcastSender;
import unnamed.ChatActivationGate;
import unnamed.ChatLoginReceiver;
import unnamed.DrawableIds;
import unnamed.FileLogger;
import unnamed.LayoutIds2;
import unnamed.MessageDialogFragment;
import unnamed.SdkApi;
import unnamed.SdkNotActivatedException;
import unnamed.SslCertAuthTask;
import unnamed.StringIds3;
import unnamed.UiUtils;
import unnamed.ViewIds;

/**
 * Chat login screen where user will enter username, password and domain for
 * authentication
 */

public class ChatLoginActivity extends ChatActivationGate implements View.OnClickListener {

    private static final String TAG = ChatLoginActivity.class.getSimpleName();

    private EditText usernameField;
    private EditText passwordField;
    private EditText domainField;
    private TextView signInMessageView;
    private Button signInButton;
    private TextView chatIdView;
    /**
     * One shared dialog for every instance; showProgressDialog dismisses the previous one before
     * creating another.
     */
    private static ProgressDialog progressDialog;
    /**
     * Set in startAuth and changed from outside through setAuthInProgress; saved as
     * AUTH_IN_PROGRESS so recreation can restore it.
     */
    private static boolean authInProgress = false;

    // flag to remember if the error dialog box is shown already
    private boolean errorMessageShown = false;

    ImageView passwordToggle;
    /**
     * Starts false so the password is masked; the toggle image flips it.
     */
    boolean passwordVisible = false;

    /**
     * The application instance, used here to read the sign-in message string.
     */
    private Context appContext;

    private String usernameToPrepopulate;
    private String domainToPrepopulate;
    private String chatIdToPrepopulate;
    private String infoMessage;
    private View rootView;

    // Receiver for the login related broadcasts
    private BroadcastReceiver authReceiver = null;

    public static void showCertificateDialogFor(ChatLoginActivity chatLoginActivity, X509Certificate certificate,
			String username, String domain, String password) {
		chatLoginActivity.showCertificateDialog(certificate, username, domain, password);
	}

    public static EditText getUsernameField(ChatLoginActivity chatLoginActivity) {
		return chatLoginActivity.usernameField;
	}

    /**
     * Sets the shared flag and returns the new value.
     */
    public static boolean setAuthInProgress(boolean flag) {
    	authInProgress = flag;
    	return authInProgress ;
    }

    public static EditText getDomainField(ChatLoginActivity chatLoginActivity) {
		return chatLoginActivity.domainField;
	}

    public static EditText getPasswordField(ChatLoginActivity chatLoginActivity) {
		return chatLoginActivity.passwordField;
	}

    public static void callOpenConversationList(ChatLoginActivity chatLoginActivity) {
    	chatLoginActivity.openConversationList();
	}

    public static void callShowInvalidCredentials(ChatLoginActivity chatLoginActivity) {
    	chatLoginActivity.showInvalidCredentialsError();
	}

    public static String getTag() {
        return TAG;
    }

    @Override
    public void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        rootView = getLayoutInflater().inflate(LayoutIds2.chat_login_activity_layout, null);

        setContentView(rootView);
        // The receiver is registered once per creation and removed only in onDestroy, so it keeps
        // receiving while the screen is in the background.
        registerAuthReceiver();
        appContext = MaaS360SecureChatApplication.getInstance();

        signInMessageView = (TextView) findViewById(ViewIds.sign_in_message);
        chatIdView = (TextView) findViewById(ViewIds.chatId);
        usernameField = (EditText) findViewById(ViewIds.auth_username);
        passwordField = (EditText) findViewById(ViewIds.auth_password);
        domainField = (EditText) findViewById(ViewIds.auth_domain);
        passwordToggle = (ImageView) findViewById(ViewIds.img_toggle_Password);
        // Applies the masked input type at creation; passwordField has just been found, so the
        // null check in setPasswordVisible passes.
        setPasswordVisible(passwordVisible);
        signInButton = (Button) findViewById(ViewIds.sign_in_button);

        // Stays empty if the SDK is not activated; the error is logged and the chat id view then
        // falls back.
        String chatId = "";


        try {
            chatId = SdkApi.getContext().getEmailAddress();
        } catch (SdkNotActivatedException e) {
            FileLogger.error(TAG,
                    "SDK not activated");
        }

        final Intent startIntent = getIntent();

        domainToPrepopulate = startIntent.getStringExtra("DOMAIN_TO_PREPOPULATE");
        usernameToPrepopulate = startIntent.getStringExtra("USERNAME_TO_PREPOPULATE");
        infoMessage = startIntent.getStringExtra("INFORMATIONAL_MSG");
        chatIdToPrepopulate = startIntent.getStringExtra("USER_CHAT_ID_TO_PREPOPULATE");

        signInMessageView.setText(appContext.getString(StringIds3.chat_login_signin_message));

        if (!TextUtils.isEmpty(domainToPrepopulate)) {
            domainField.setText(domainToPrepopulate);
        }

        // Chat id precedence is the cleaned intent extra first, then the SDK e-mail address, and
        // otherwise whatever the layout shows.
        if(!TextUtils.isEmpty(chatIdToPrepopulate)) {
            chatIdView.setText(UiUtils.cleanText(chatIdToPrepopulate));
        } else if (!TextUtils.isEmpty(chatId)) {
            chatIdView.setText(chatId);
        }

        // if the username to populate is sent call the setText
        if (!TextUtils.isEmpty(usernameToPrepopulate)) {
            usernameField.setText(usernameToPrepopulate);
            // Puts the cursor after the prepopulated text; for example, a five-character user name
            // gives selection index 5.
            usernameField.setSelection(usernameToPrepopulate.length());
        }

        passwordToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will perform: a hide icon while the
                // password is visible and a show icon while it is masked.
                passwordVisible = !passwordVisible;

                setPasswordVisible(passwordVisible);

                if (passwordVisible) {
                    passwordToggle.setImageResource(DrawableIds.hide_password);
                } else {
                    passwordToggle.setImageResource(DrawableIds.show_password);

                }
            }
        });

        signInButton = (Button) findViewById(ViewIds.sign_in_button);
        signInButton.setOnClickListener(this);

        if (savedInstanceState != null) {

            // see if the error message was shown already, then don't show it
            // again
            errorMessageShown = savedInstanceState.getBoolean("errorMessageShown");

            // onPause dismisses the dialog, so if authentication was running when state was saved,
            // the flag is set again and a new dialog is shown.
            if(savedInstanceState.getBoolean("AUTH_IN_PROGRESS")) {
                authInProgress = true;
                showProgressDialog(ChatLoginActivity.this);
            }
        }

        // show the informational message only once
        if (!TextUtils.isEmpty(infoMessage) && !errorMessageShown) {
            showErrorMessage(infoMessage);
            errorMessageShown = true;
        }


    }

    private void registerAuthReceiver() {
        authReceiver = new ChatLoginReceiver(this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PROMPT_FOR_CERT_ERROR");
        intentFilter.addAction("SHOW_REJECT_ALL_ERROR");
        intentFilter.addAction("AUTH_SUCCEEDED");
        intentFilter.addAction("AUTH_FAILED");
        FileLogger.info(TAG,
                "Initializing broadcast receiver for chat login");

        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (authReceiver != null) {
            FileLogger.info(TAG,
                    "Destroying broadcast receiver for chat login activity");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // click for sign in button

        if (TextUtils.isEmpty(usernameField.getText().toString())) {
            showErrorMessage(getString(StringIds3.enter_valid_username));
        } else if (TextUtils.isEmpty(domainField.getText().toString())) {
            showErrorMessage(getString(StringIds3.enter_valid_domain));
        } else if (passwordField.getText().toString().equals("")) {
            showErrorMessage(getString(StringIds3.password_cant_be_empty));
        } else {
            String username = usernameField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();

            String domain = domainField.getText().toString().trim();
            startAuth(username, domain, password);
        }
    }

    /**
     * Helper method that calls the broadcast that will initiate the
     * authentication operations
     * 
     */
    private void startAuth(String username, String domain, String password) {
        // Start the authentication operations
        Bundle data = new Bundle();
        // The three values travel to NetworkHelperService in this bundle under these keys.
        data.putString("USERNAME", username);
        data.putString("DOMAIN", domain);
        data.putString("PASSWORD", password);

        // need to show progress dialog here
        showProgressDialog(ChatLoginActivity.this);
        // The flag is raised after the dialog appears and before the service is started.
        authInProgress = true;
        hideKeyboard();
        BroadcastSender.startService("EVENT_DO_AUTH", data, NetworkHelperService.class);
    }

    public void showErrorMessage(String message) {
        hideKeyboard();
        // The keyboard is hidden first so it does not cover the dialog; the dialog title is the
        // error string.
        MessageDialogFragment.show(message, getString(StringIds3.error), this);
    }

    /**
     * Hide the software keyboard from view
     * 
     */
    private void hideKeyboard() {
        final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no focused view, a fresh View stands in so there is a window token to pass.
        if (view == null) {
            view = new View(this);
        }
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void openConversationList() {
        final Intent startIntent = new Intent(ChatLoginActivity.this,
                ChatStartupActivity.class);
        // Opens the conversation list through ChatStartupActivity, then finish removes the login
        // screen from the back stack.
        startIntent.setAction("START_CONVERSATION_LIST_VIEW_INTENT");
        startActivity(startIntent);
        finish();
    }

    private void showInvalidCredentialsError() {
        // showing errormessage if the credentials are incorrect
        showErrorMessage(getString(StringIds3.auth_failed_invalid_creds));
    }

    /**
     * This method will show or hide the password text
     * 
     * @param isVisible
     */
    public void setPasswordVisible(boolean isVisible) {
        if (passwordField != null) {
        	// Combines the text class with the visible-password or password variation. The
        	// selection is then moved to the end of the text, because changing the input type can
        	// move the cursor.
        	int type = (isVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT;
            passwordField.setInputType(type);
            int selectionIndex = passwordField.getText().length();
            passwordField.setSelection(selectionIndex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the dialog and auth flags that continueCreate reads back, along with the typed
        // user name and domain.
        outState.putBoolean("errorMessageShown", errorMessageShown);
        outState.putBoolean("AUTH_IN_PROGRESS", authInProgress);

        // saving the entered values
        outState.putString("ENTERED_USERNAME", usernameField.getText().toString());
        outState.putString("ENTERED_DOMAIN", domainField.getText().toString());
    }

    public static void showProgressDialog(android.app.Activity activity) {
        // Dismissing first keeps a single dialog behind the static reference.
        dismissProgressDialog();
        // No dialog is shown for a missing or finishing activity. The dialog is indeterminate and
        // not cancelable, so back cannot dismiss it, and any exception while showing it is logged.
        if (activity != null && !activity.isFinishing()) {
            try {
                progressDialog = ProgressDialog.show(activity, "", activity.getString(StringIds3.authenticating),
                        true, false);
            } catch (Exception e) {
                FileLogger.error(TAG, e, "Exception while showing progress dialog");

            }
        }
    }

    public static void dismissProgressDialog() {
        // Only a dialog that is still showing is dismissed; the static reference is kept either
        // way.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause(){
        // The dialog is dismissed on every pause; a recreated screen shows it again from the saved
        // AUTH_IN_PROGRESS flag.
        dismissProgressDialog();
        super.onPause();
    }

    private void showCertificateDialog(final X509Certificate certificate,
                                       final String username, final String domain, final String password) {
        // The credentials travel with the certificate in the fragment arguments. An existing
        // SSL_ERROR_DIALOG fragment is replaced in the same transaction, so only one dialog is
        // shown.
        if (certificate != null) {
            // hide the keyboard if shown on the screen with the certificate dialog
            hideKeyboard();

            Bundle args = new Bundle();
            args.putSerializable("X509CERTIFICATE", certificate);
            // add the values also to the bundle
            args.putString("USERNAME", username);
            args.putString("DOMAIN", domain);
            args.putString("PASSWORD", password);

            SslCertAuthTask certOverrideFragment = new SslCertAuthTask();
            certOverrideFragment.setArguments(args);
            SslCertAuthTask prev = (SslCertAuthTask) getSupportFragmentManager()
                    .findFragmentByTag("SSL_ERROR_DIALOG");

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            ft.add(certOverrideFragment, "SSL_ERROR_DIALOG");
            // This is a plain commit, which throws if the activity has already saved its state.
            // The pending transaction is then run at once.
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            FileLogger.debug(TAG,
                    "Certificate null, not showing dialog");
        }
    }

}
