package com.drarolin.robot.sdk.base.bind;

import android.content.Context;

/**
 * Decides when a {@link ServiceBinder} may be bound.
 */
public interface BindController {

    /**
     * Start controlling the binder
     *
     * @param context the app's context
     * @param binder  the binder to control
     */
    void init(Context context, ServiceBinder binder);

    /**
     * @return true if a bind may be made now
     */
    boolean bindAcceptable();
}
