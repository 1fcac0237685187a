package com.drarolin.robot.sdk.base.bind;

import android.content.Context;

import com.drarolin.robot.sdk.base.version.Version;

/**
 * A client that binds to one of the robot's services.
 */
public interface ServiceBinder {

    /**
     * Bind to the service
     *
     * @param context  the context to bind from
     * @param listener told when the service is bound and unbound
     * @return true if the bind request was accepted
     */
    boolean bindService(Context context, BindStateListener listener);

    /**
     * Unbind from the service
     */
    void unbindService();

    /**
     * @return the listener of the last accepted bind, or null before any
     */
    BindStateListener getBindStateListener();

    /**
     * @return the version of this client, checked against the service's
     */
    Version getVersion();

    /**
     * Told when the service is bound and unbound. Apps implement it.
     */
    interface BindStateListener {
        /**
         * The service is bound
         */
        void onBind();

        /**
         * The service is unbound
         *
         * @param reason why
         */
        void onUnbind(String reason);
    }
}
