/*
 * Receives the outcomes of an experience: whether fields were handled, optionally with a screen to
 * advance to, and how a purchase ended.
 */
package com.peltavio.internal.callbacks;

public interface ClientExperienceCallbacks {

    public void fieldsHandled(boolean success);

    public void fieldsHandledAdvanceToScreen(final String screenKey, boolean allowBackNav, boolean replaceTopOfStack);

    public void purchaseComplete();

    public void purchaseCancelled();

    public void purchaseFailed(final String receiptKey, final int errorCode);
}
