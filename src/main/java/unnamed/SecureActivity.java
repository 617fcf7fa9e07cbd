/*
 * Sends lifecycle events, system services and activity launches through the ActivityMaskingHandler
 * singleton. onCreate, onResume, onUserInteraction and onNewIntent each report to the handler
 * after the framework method runs. getSystemService lets the handler wrap a service before it is
 * returned. Every overridden launch method passes its intent or intents through the handler's
 * filter and starts only a non-null result. Subclasses such as ChatActivationGate launch through
 * these overrides.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that passes lifecycle events, system services and every started intent through
 * {@link ActivityMaskingHandler}. Intents the handler rejects are not started.
 */
public class SecureActivity extends AppCompatActivity
{
    /**
     * Package-private, so only classes in this package can extend or construct it directly.
     */
    SecureActivity()
    {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after the framework onCreate, so the handler sees an activity whose base setup is
        // done.
        ActivityMaskingHandler.getInstance().enforceRootRestriction(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The handler is told only after the framework resume has finished.
        ActivityMaskingHandler.getInstance().onActivityResumed(this);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Every user interaction is passed to the handler's onActivityPaused.
        ActivityMaskingHandler.getInstance().onActivityPaused(this);
    }

    @Override
    public Object getSystemService(final String name)
    {
        final Object originalService = super.getSystemService(name);
        final Object service = ActivityMaskingHandler.getInstance().wrapSystemService(originalService, this, name);
        // When the handler returns null, the unwrapped service is fetched from the framework again
        // and returned.
        return service == null ? super.getSystemService(name) : service;
    }

    @Override
    public void startActivities(final Intent[] intents)
    {
        // Filters the whole array at once. A null result starts nothing, and the caller gets no
        // sign of it.
        final Intent[] intentArray = ActivityMaskingHandler.getInstance().filterIntents(this, intents);
        if (null != intentArray)
        {
            super.startActivities(intentArray);
        }
    }

    @Override
    public void startActivities(final Intent[] intents, final Bundle options)
    {
        final Intent[] intentArray = ActivityMaskingHandler.getInstance().filterIntents(this, intents);
        if (null != intentArray)
        {
            super.startActivities(intentArray, options);
        }
    }

    @Override
    public void startActivity(final Intent intent)
    {
        // If the filter returns null, no activity starts and nothing is reported. The launch
        // overrides below follow the same rule.
        final Intent filteredIntent = ActivityMaskingHandler.getInstance().filterIntent(this, intent);
        if (null != filteredIntent)
        {
            super.startActivity(filteredIntent);
        }
    }

    @Override
    public void startActivity(final Intent intent, final Bundle options)
    {
        final Intent filteredIntent = ActivityMaskingHandler.getInstance().filterIntent(this, intent);
        if (null != filteredIntent)
        {
            super.startActivity(filteredIntent, options);
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode)
    {
        final Intent filteredIntent = ActivityMaskingHandler.getInstance().filterIntent(this, intent);
        if (null != filteredIntent)
        {
            // The filtered intent may differ from the one passed in, but the request code is
            // passed on unchanged.
            super.startActivityForResult(filteredIntent, requestCode);
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options)
    {
        final Intent filteredIntent = ActivityMaskingHandler.getInstance().filterIntent(this, intent);
        if (null != filteredIntent)
        {
            super.startActivityForResult(filteredIntent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromChild(final Activity child, final Intent intent, final int requestCode)
    {
        final Intent filteredIntent = ActivityMaskingHandler.getInstance().filterIntent(this, intent);
        if (null != filteredIntent)
        {
            // Launches from a child activity are filtered the same way as direct ones.
            super.startActivityFromChild(child, filteredIntent, requestCode);
        }
    }

    @Override
    public void startActivityFromChild(final Activity child,
            final Intent intent,
            final int requestCode,
            final Bundle options)
    {
        final Intent filteredIntent = ActivityMaskingHandler.getInstance().filterIntent(this, intent);
        if (null != filteredIntent)
        {
            super.startActivityFromChild(child, filteredIntent, requestCode, options);
        }
    }

    @Override
    public void startActivityFromFragment(final Fragment fragment, final Intent intent, final int requestCode)
    {
        final Intent filteredIntent = ActivityMaskingHandler.getInstance().filterIntent(this, intent);
        if (null != filteredIntent)
        {
            // Launches from a fragment are filtered too.
            super.startActivityFromFragment(fragment, filteredIntent, requestCode);
        }
    }

    @Override
    public void startActivityFromFragment(final Fragment fragment,
            final Intent intent,
            final int requestCode,
            final Bundle options)
    {
        final Intent filteredIntent = ActivityMaskingHandler.getInstance().filterIntent(this, intent);
        if (null != filteredIntent)
        {
            super.startActivityFromFragment(fragment, filteredIntent, requestCode, options);
        }
    }

    @Override
    public boolean startActivityIfNeeded(final Intent intent, final int requestCode)
    {
        final Intent filteredIntent = ActivityMaskingHandler.getInstance().filterIntent(this, intent);
        // A rejected intent gives false, the same result the framework gives when it does not
        // start an activity.
        return null == filteredIntent ? false : super.startActivityIfNeeded(filteredIntent, requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(final Intent intent, final int requestCode, final Bundle options)
    {
        final Intent filteredIntent = ActivityMaskingHandler.getInstance().filterIntent(this, intent);
        return null == filteredIntent ? false : super.startActivityIfNeeded(filteredIntent, requestCode, options);
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        // The handler sees the new intent after the framework has handled it.
        ActivityMaskingHandler.getInstance().onNewIntent(intent, this);
    }
}
