/*
 * Sends SDK events to Senden and mirrors selected event types to the host app as broadcasts. As an
 * activity lifecycle listener it tracks whether the app is in the foreground. Foreground events
 * are scheduled for delivery, background events are only persisted, and going to the background
 * schedules a Senden shutdown that returning to the foreground undoes with wakeUp. The foreground
 * flag starts false, so events scheduled before the first foreground callback are persisted rather
 * than sent.
 */
package com.peltavio.internal.manager;

import android.content.Context;
import android.content.Intent;

import com.peltavio.Primer;
import com.peltavio.PrimerEvent;
import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.events.Senden;
import com.peltavio.internal.events.deliverables.BasePrimerEvent;
import com.peltavio.internal.events.deliverables.FlowCompleteEvent;
import com.peltavio.internal.events.deliverables.FlowStartEvent;
import com.peltavio.internal.events.deliverables.LoginEvent;
import com.peltavio.internal.events.deliverables.LogoutEvent;
import com.peltavio.internal.events.deliverables.PermissionEvent;
import com.peltavio.internal.events.deliverables.PurchaseEvent;
import com.peltavio.internal.events.deliverables.ScreenActionTappedEvent;
import com.peltavio.internal.events.deliverables.ScreenDisplayedEvent;
import com.peltavio.internal.events.deliverables.SessionStartEvent;
import com.peltavio.internal.events.deliverables.SignupEvent;
import com.peltavio.internal.utils.log.PrimerLog;

public class EventsManager implements PrimerActivityLifecycleHandler.ApplicationActivityListener {

    static final String TAG = "EventsManager";
    private final Senden mSenden;
    private final Context mContext;
    boolean mIsInForeground = false;

    public EventsManager(Context context, Senden senden) {
        mSenden = senden;
        mContext = context;
    }

    /**
     * Hands the event to Senden whatever the foreground state, and sends no customer broadcast.
     */
    public void dispatchImmeditately(BasePrimerEvent event) {
        if (event != null) {
            mSenden.scheduleForDelivery(event);
        }
    }

    /**
     * True for session start, signup, login, logout, flow start and complete, screen displayed,
     * screen action tapped, permission and purchase events; all other events stay internal.
     */
    boolean isNeedToNotifyCustomer(BasePrimerEvent basePrimerEvent) {
        return basePrimerEvent instanceof SessionStartEvent || basePrimerEvent instanceof SignupEvent || basePrimerEvent instanceof LoginEvent ||
                basePrimerEvent instanceof LogoutEvent || basePrimerEvent instanceof FlowStartEvent || basePrimerEvent instanceof FlowCompleteEvent ||
                basePrimerEvent instanceof ScreenDisplayedEvent || basePrimerEvent instanceof ScreenActionTappedEvent || basePrimerEvent instanceof PermissionEvent ||
                basePrimerEvent instanceof PurchaseEvent;
    }

    /**
     * Wraps the event's JSON in a PrimerEvent extra and limits the broadcast to receivers in the
     * host app's own package.
     */
    void notifyCustomerAboutEvent(BasePrimerEvent primerEvent) {
        PrimerEvent event = new PrimerEvent(primerEvent.getJson());

        Intent intent = new Intent(Primer.PMREventAction);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(Primer.PMREvent, event);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onAppBackgrounded() {
        PrimerLog.d(TAG, "onAppBackgrounded() scheduling Senden shutdown");
        mIsInForeground = false;
        mSenden.scheduleShutdown();
    }

    @Override
    public void onAppForegrounded() {
        PrimerLog.d(TAG, "onAppForegrounded() waking up Senden");
        mIsInForeground = true;
        mSenden.wakeUp();
    }

    /**
     * Delegates the primerEvent to Senden.
     */
    public void schedulePrimerEvent(BasePrimerEvent primerEvent) {
        if (primerEvent != null) {
            if (mIsInForeground) {
                mSenden.scheduleForDelivery(primerEvent);
            } else {
                // The returned row id is only logged.
                long rowId = mSenden.persistDeliverable(primerEvent);
                PrimerLog.d(TAG, "Scheduling primer event - app is backgrounded. Will persist and not try to send. event meta = %s. id: %d", primerEvent.getMetaData(), rowId);
            }
            // check for events that need to send to customer
            if (isNeedToNotifyCustomer(primerEvent)) {
                notifyCustomerAboutEvent(primerEvent);
            }
        }
    }
}
