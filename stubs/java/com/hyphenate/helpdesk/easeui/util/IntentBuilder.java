// Stand-in for Easemob kefu easeui com.hyphenate.helpdesk.easeui.util.IntentBuilder: an Intent to the chat screen.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

public class IntentBuilder {
    public static final String EXTRA_SERVICE_IM_NUMBER = "im_service_number";
    private final Context context;
    private Class<?> target;
    private String serviceIMNumber;

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setServiceIMNumber(String number) {
        serviceIMNumber = number;
        return this;
    }

    public IntentBuilder setTargetClass(Class<?> target) {
        this.target = target;
        return this;
    }

    public Intent build() {
        return new Intent(context, target).putExtra(EXTRA_SERVICE_IM_NUMBER, serviceIMNumber);
    }
}
