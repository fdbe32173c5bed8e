/*
 * Contract for views bound to a ValidationItem, which lets a container swap in a shared item and
 * receive validity callbacks.
 */
package com.peltavio.internal.ui.views;

import com.peltavio.internal.model.ValidationItem;

public interface PrimerValidatedView extends PrimerView {

    public ValidationItem getValidationItem();

    public void refreshValidationState();

    public void setValidationChangeHandler(ValidationChangeHandler l);

    public void setValidationItem(ValidationItem validationItem);
}
