/*
 * Declares what an experience asks of its host: reporting displayed screens and attribution data,
 * showing a two-button dialog, requesting permissions, passing a field map, starting purchases,
 * following deep links, opening the installed app details screen, and signalling completion or an
 * error.
 */
package com.peltavio.internal.manager;

import com.peltavio.PrimerAttribution;
import com.peltavio.PrimerPurchase;
import com.peltavio.internal.model.ExperienceError;
import com.peltavio.internal.model.action.OpenURLAction;

import java.util.List;
import java.util.Map;

public interface ExperienceCallback {
    void onScreenDisplayed(String screenKey, List<String> variablesUsedOnScreen);

    void showDialog(String title, String body, String positiveText, String negativeText);

    void requestPermissions(String[] permissions);

    void onAttributionDataReceived(PrimerAttribution installAttribution, PrimerAttribution latestAttribution);

    void handleFields(Map<String, Object> map);

    void handlePurchaseRequested(PrimerPurchase requestedPurchase);

    void handleDeepLink(OpenURLAction openURLAction);

    void handleExperienceFinished();

    void handleExperienceError(ExperienceError experienceError);

    void startInstalledAppDetailsActivity();
}
