/*
 * Keeps chat screens from opening before chat is ready. On creation it asks the application
 * instance whether chat is ready. If not, it starts ChatStartupActivity and finishes, and the
 * subclass's own setup never runs. onCreate is final, so subclasses put their setup in
 * continueCreate. Action-mode menus from both the framework and the support library go to
 * ActivityMaskingHandler, together with the list from getInitialSelection.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;

import com.zalrenex.maas360.android.securechat.MaaS360SecureChatApplication;
import com.zalrenex.maas360.android.securechat.ui.activities.ChatStartupActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that sends the user to {@link ChatStartupActivity} and finishes when chat is not activated.
 */
public class ChatActivationGate extends SecureActivity
{
    /**
     * Log tag for the warning written when the activity redirects.
     */
    private static final String TAG = ChatActivationGate.class.getSimpleName();

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        if (!MaaS360SecureChatApplication.getInstance().isChatReady())
        {
            // The parent onCreate still has to run, because Android requires it and
            // SecureActivity's handler check sits there. The saved state is passed as null because
            // the activity finishes right away.
            super.onCreate(null);
            FileLogger.warn(TAG, "Chat not activated. Exiting. ");
            final Intent startIntent = new Intent(ChatActivationGate.this, ChatStartupActivity.class);
            // The launch below goes through SecureActivity.startActivity, so the handler may drop
            // the intent. finish still runs in that case.
            startIntent.setAction("START_CONVERSATION_LIST_VIEW_INTENT");
            startActivity(startIntent);
            finish();
        }
        else
        {
            continueCreate(savedInstanceState);
        }
    }

    /**
     * Subclasses override this for their setup. They must call through to it, or
     * SecureActivity.onCreate and the framework onCreate never run.
     */
    public void continueCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The notification service is taken from the application.
     */
    @Override
    public Object getSystemService(String name)
    {
        // The notification service comes from the application, not from SecureActivity's
        // getSystemService, so the handler does not wrap it.
        if (name.equals(Context.NOTIFICATION_SERVICE))
        {
            return MaaS360SecureChatApplication.getInstance().getSystemService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public final void onSupportActionModeStarted(android.support.v7.view.ActionMode menuHolder)
    {
        ActivityMaskingHandler.getInstance().onMenuCreated(menuHolder.getMenu(), this, getInitialSelection());
        super.onSupportActionModeStarted(menuHolder);
    }

    @Override
    public final void onActionModeStarted(ActionMode mode)
    {
        ActivityMaskingHandler.getInstance().onMenuCreated(mode.getMenu(), this, getInitialSelection());
        super.onActionModeStarted(mode);
    }

    /**
     * Returns an empty list by default. Subclasses can override it to pass a starting selection to
     * the masking handler when a menu is created.
     */
    public List<String> getInitialSelection()
    {
        return new ArrayList<String>(0);
    }
}
