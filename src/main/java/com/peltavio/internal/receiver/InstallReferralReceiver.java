package com.peltavio.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.dagger.CoreComponent;
import com.peltavio.internal.utils.ErrorUtils;
import com.peltavio.internal.utils.log.PrimerLog;

/**
 * Receives the Play Store install referrer broadcast and hands the referrer to the attribution manager.
 */
public class InstallReferralReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReferralReceiver";

    public static final String REFERRAL_ACTION = "com.android.vending.INSTALL_REFERRER";
    public static final String REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        PrimerLog.d(TAG, "onReceive, intent = " + intent.toString());

        if (REFERRAL_ACTION.equals(intent.getAction())) {
            String referrer = intent.getStringExtra(REFERRER);
            final CoreComponent coreComponent = PrimerGlobalHelper.getInstance().getCoreComponent();
            if (referrer != null && coreComponent != null) {
                try {
                    coreComponent.getAttributionManager().handleInstallReferrer(referrer);
                } catch (Exception e) {
                    ErrorUtils.sendErrorEvent(context.getApplicationContext(), PrimerGlobalHelper.getInstance().mToken, e);
                }
            }
        }
    }
}
