package com.drarolin.robot.sdk.base.bind;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the service bound only while the app is in the foreground: it unbinds when the app's last
 * started activity stops, and binds again with the same listener when an activity starts after
 * that.
 */
public class ForegroundBindController implements BindController {

    private Context mContext;
    private ServiceBinder mBinder;
    private int mStartedActivities;
    /**
     * False until the last started activity stops, so a bind from onCreate is accepted.
     */
    private boolean mBackground;

    @Override
    public void init(Context context, ServiceBinder binder) {
        mContext = context.getApplicationContext();
        mBinder = binder;
        ((Application) mContext).registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    @Override
    public boolean bindAcceptable() {
        return !mBackground;
    }

    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivities++;
            if (mBackground) {
                mBackground = false;
                ServiceBinder.BindStateListener listener = mBinder.getBindStateListener();
                if (listener != null) {
                    mBinder.bindService(mContext, listener);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mStartedActivities > 0 && --mStartedActivities == 0) {
                mBackground = true;
                mBinder.unbindService();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
