/*
 * Tracks whether the app has any started activity and notifies registered listeners on each change
 * between foreground and background. A started-minus-stopped counter drives the change: the first
 * start marks the app foregrounded and the last stop marks it backgrounded. A separate counter
 * records how many AbstractPrimerActivity instances have ever been created, for
 * isFirstTimePrimerStart. Listeners added while the app is already in the foreground are told at
 * once, so late registrants see the current state.
 */
package com.peltavio.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.peltavio.activity.AbstractPrimerActivity;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Responsible for keeping track of if we're in the background and notifying our listeners accordingly.
 *  Also counts how many of the created Activities are ours.
 */
public class PrimerActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks
{
    public interface ApplicationActivityListener
    {
        void onAppForegrounded();
        void onAppBackgrounded();
    }

    /**
     * Incremented on each AbstractPrimerActivity creation and never decremented, so it only grows.
     */
    private int numStartedPrimerActivities = 0;
    AtomicBoolean isInForeground = new AtomicBoolean(false);
    /**
     * Started minus stopped activities of any kind; 0 means background.
     */
    private int numRunningActivities = 0;
    static final String TAG = "PrimerActivityLifecycleHandler";

    private Set<ApplicationActivityListener> mListeners;

    public PrimerActivityLifecycleHandler()
    {
        numStartedPrimerActivities = 0;
        mListeners = new HashSet<>();
    }

    /**
     * Adding a listener already in the set leaves the set unchanged, but it is still sent
     * onAppForegrounded again if the app is in the foreground.
     */
    public synchronized void addListener(ApplicationActivityListener listener)
    {
        if(listener == null) return;

        mListeners.add(listener);
        PrimerLog.d(TAG,"adding listener " + listener);

        if(isInForeground.get())
        {
            PrimerLog.d(TAG,"notifying listener that we were already foregrounded when they were added. " + listener);
            listener.onAppForegrounded();
        }
    }

    public void clearListeners()
    {
        mListeners.clear();
    }

    /**
     * Returns true while exactly one Primer activity has been created.
     */
    public boolean isFirstTimePrimerStart()
    {
        return numStartedPrimerActivities == 1;
    }

    public boolean isInForeground()
    {
        return isInForeground.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // Example: after one Primer activity is created isFirstTimePrimerStart is true; after a
        // second it is false for good, even if the first is destroyed.
        if(activity instanceof AbstractPrimerActivity)
        {
            numStartedPrimerActivities++;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(Activity activity)
    {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public synchronized void onActivityStarted(Activity activity)
    {
        numRunningActivities++;

        // Only the change from 0 to 1 notifies: starting A gives 1 and notifies, starting B gives
        // 2 and stays silent.
        if(numRunningActivities == 1)
        {
            isInForeground.set(true);
            PrimerLog.d(TAG,"App is in FOREGROUND");

            for(ApplicationActivityListener listener : mListeners)
            {
                listener.onAppForegrounded();
            }
        }

    }

    @Override
    public synchronized void onActivityStopped(Activity activity)
    {
        numRunningActivities--;

        // Continuing the example, stopping A gives 1 and stays silent; stopping B gives 0, marks
        // the background and notifies each listener while this object's lock is held.
        if(numRunningActivities == 0)
        {
            isInForeground.set(false);
            PrimerLog.d(TAG,"App is in BACKGROUND");

            for(ApplicationActivityListener listener : mListeners)
            {
                listener.onAppBackgrounded();
            }
        }

    }

    /**
     * Removing a listener that was never added is a no-op on the HashSet.
     */
    public void removeListener(ApplicationActivityListener listener)
    {
        mListeners.remove(listener);
    }
}
