/*
 * Adds nothing to EditText but a class-name tag; the two constructors let it be created in code or
 * inflated from a layout with attributes.
 */
package com.zalrenex.maas360sdk.external;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the SDK's SSO screens; SsoCheckTask2 logs under its tag.
 */
public class MaaS360SSOEditText extends EditText {

    public static final String TAG = MaaS360SSOEditText.class.getSimpleName();

    public MaaS360SSOEditText(Context context) {
        super(context);
    }

    public MaaS360SSOEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
