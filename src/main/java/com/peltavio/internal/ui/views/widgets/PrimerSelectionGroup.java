package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.view.View;

import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.ui.views.PrimerValidatedView;
import com.peltavio.internal.ui.views.PrimerView;
import com.peltavio.internal.ui.views.ValidationChangeHandler;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.libs.FlexLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of selection group component.
 * <p/>
 * This supports both valdiation and selection group functionality.
 *
 */
public class PrimerSelectionGroup extends View implements View.OnClickListener, PrimerValidatedView {
    private static final String TAG = "PrimerSelectionGroup";
    private String mName;
    private JSONObject mJson;

    /**
     * The Zdepth of this primerView, how far back or forward it is in the screen.
     */
    private int mZDepth = 0;

    /*
	 * The action to perform when the view is clicked
	 */
    Action mAction = null;

    /**
     * Validation item for this selection group
     */
    ValidationItem mValidationItem = null;

    /**
     * Change handler for validation.
     */
    ValidationChangeHandler mValidationChangeHandler;

    /**
     * Click handler for selection group.
     */
    OnSelectionGroupClickListener mOnSelectionGroupClickListener;

    /*
     *  Buttons contained in this selection group.
     */
    List<PrimerButtonToggle> mButtonList = new ArrayList<PrimerButtonToggle>();


	/*
     * The max number of buttons that can be selected in this group.
	 */
    int mMaxSelection;

    /*
     * The min number of buttons that can be selected in this group.
     */
    int mMinSelection;

    /*
    * The names of the elements in this selection group, taken from the keys of "elements".
    */
    List<String> mElementNames = new ArrayList<String>();

    /**
     * Create a new PrimerSelectionGroup object from its name and JSON definition.
     *
     * @param context Activity context
     * @param name    Name of the selection group as registered in the Primer Portal
     * @param json    The JSON element definition that defines this selection group
     */
    public PrimerSelectionGroup(Context context, String name, JSONObject json) {
        // The name doubles as the view tag and, through FlexLayout, as the view id, so two
        // elements with the same name get the same id.
        super(context);

        mName = name;
        mJson = json;

        setTag(mName);
        setId(FlexLayout.getViewIdForString(name));

        initAttributesFromJson();
    }


    /**
     * Get the ZDepth of this primerview.  ZDepth controls how far forward or back this view is.
     */
    @Override
    public int getZdepth() {
        return mZDepth;
    }

	@Override
	public void setZDepth(int depth) {
		mZDepth = depth;
	}

	@Override
    public String getName() {
        return mName;
    }

    /**
     * Grab the action for the button click out and hold on to it.
     */
    private void initAction() {
        JSONObject goToJson = mJson.optJSONObject("onClick");
        if (goToJson != null) {
            mAction = Action.ActionFactory.getAction(goToJson);
        }
    }

    /**
     * @see com.peltavio.internal.ui.views.PrimerView
     */
    @Override
    public void initAttributesFromJson() {

        ViewUtils.applyCommonAttributes(getContext(), this, mJson);
        mValidationItem = new ValidationItem(mName, mJson);
        // A new group starts valid only if the field is optional; a required group stays invalid
        // until validateView runs.
        mValidationItem.setIsValid(mValidationItem.isOptional());

        // Initialize min and max selection values; both default to 0.
        mMaxSelection = mJson.optInt("maximumSelection", 0);
        // With minimumSelection at 0 the group always validates and the listener fires on every
        // click with an action set.
        mMinSelection = mJson.optInt("minimumSelection", 0);

        // Grab all "elements" key names from the JSON and add them to the list
        JSONObject elementsObj = mJson.optJSONObject("elements");
        if (elementsObj != null) {
            Iterator<String> it = elementsObj.keys();
            while (it.hasNext()) {
                String elementKey = it.next();
                mElementNames.add(elementKey);
            }
        }


        initAction();
        initInsets();
    }

	@Override
	public void setValidationItem(ValidationItem item) {
		mValidationItem = item;
		refreshValidationState();
	}

	@Override
	public ValidationItem getValidationItem() {
		return mValidationItem;
	}

    /**
     * Handles clicks on the buttons of this selection group. Toggles the clicked button, revalidates,
     * and notifies the listener once at least the minimum number of buttons is selected.
     */

	@Override
	public void onClick(View view) {
        // Act like a radio button group if max selection is 1, and change the clicked buttons color to the selected color
        if (mMaxSelection == 1 && !view.isSelected()) {
            // Radio mode: clearing every button before the toggle below leaves exactly the clicked
            // one selected. Clicking an already selected button skips this and just deselects it,
            // so zero selections remain possible.
            unselectAll();
        }
        else if (mMaxSelection > 1) {
            // this is a check button group, leave other buttons selected/unselected as they are
            // and toggle this guys state, selecting no more than the maximum
            if (!view.isSelected() && getCurrentSelection() >= mMaxSelection) {
                return;
            }
        }
        // A maximumSelection of 0, the default, toggles freely with no upper limit.
        view.setSelected(!view.isSelected());

        // Validation runs after the toggle so the count and values reflect the new state.
        validateView();
        // The listener is told only when an onClick action exists and the new count meets the
        // minimum; deselecting below the minimum stays silent.
        if (mAction != null && mOnSelectionGroupClickListener != null && this.getCurrentSelection() >= mMinSelection) {
            mOnSelectionGroupClickListener.onClick(mName, mAction);
        }
	}

	@Override
	public void setValidationChangeHandler(
			ValidationChangeHandler validationChangeHandler) {
		mValidationChangeHandler = validationChangeHandler;
	}

	@Override
	public void refreshValidationState() {
		validateView();
	}

    /**
     * Set listener to be called when a click is made on this selection group.
     * @param onSelectionGroupClickListener
     */
    public void setOnSelectionGroupClickListener(OnSelectionGroupClickListener onSelectionGroupClickListener) {
        mOnSelectionGroupClickListener = onSelectionGroupClickListener;
    }

    /**
     * Add a PrimerView to this selection group.
     * @param view
     */
    public void addPrimerView(PrimerView view) {
        // Only PrimerButtonToggle views join the group; any other view, or null, is ignored.
        if(view != null && view instanceof PrimerButtonToggle) {
            PrimerButtonToggle buttonToggle = (PrimerButtonToggle) view;
            // The duplicate check keeps a button from being counted twice in getCurrentSelection
            // and getValidationValues.
            if(!mButtonList.contains(buttonToggle)) {
                // The group takes over the button's click listener, replacing whatever it had.
                buttonToggle.setOnClickListener(this);
                mButtonList.add(buttonToggle);
            }
        }
    }

    /**
     * Method returns a list of all the button objects referenced by this selection group.
     * @return
     */
    public List<PrimerButtonToggle> getButtonList() {
        // This returns the live list, so changes by callers affect counting and validation.
        return mButtonList;
    }

    /**
     * Unselect all buttons in this selection group.
     */
    void unselectAll() {
        for (int i = 0; i < mButtonList.size(); i++) {
            PrimerButtonToggle button = mButtonList.get(i);
            if (button.isSelected()) {
                button.setSelected(false);
            }
        }
    }

    /**
     * Algorithm used to validate state of view, using min selection param if this view requires validation.
     */
    void validateView() {
        if (mValidationItem != null) {
            List<String> validationValues = getValidationValues();
            mValidationItem.setValue(validationValues);
            boolean isValid = true;
            // if we require validation and our min selection is positive, make sure count is greater than or equal to
            if (mValidationItem.requiresValidation() && mMinSelection > 0 && getCurrentSelection() < mMinSelection) {
                isValid = false;
            }
            mValidationItem.setIsValid(isValid);
            if (mValidationChangeHandler != null) {
                // The handler is called after every validation, whether or not validity actually
                // changed.
                mValidationChangeHandler.onValidityChanged();
            }
        }
	}

    /**
     * Method returns a list of the strings referenced by each selected button object, i.e. the value
     * stored under the button's name in "elements".
     * @return
     */
    List<String> getValidationValues() {
        List<String> validationValues = new ArrayList<String>();
        // A group with no "elements" object leaves this null, and no values.
        JSONObject elementValues = mJson.optJSONObject("elements");
        for (int i = 0; i < mButtonList.size(); i++) {
            PrimerButtonToggle button = mButtonList.get(i);
            String name = button.getName();
            // Buttons whose name is missing from "elements" add nothing, so the value list can be
            // shorter than the selection count.
            if (button.isSelected() && elementValues != null && elementValues.has(name)) {
                validationValues.add(elementValues.optString(name));
            }
        }
        return validationValues;
    }

    /**
     * Method returns the currently selected button size.
     * @return
     */
    int getCurrentSelection() {
        int counter = 0;
        for(int i = 0; i < mButtonList.size(); i++) {
            if(mButtonList.get(i).isSelected()) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Method returns list of names of elements for this button selection group.
     * @return
     */
    public List<String> getElementNames() {
        return mElementNames;
    }

	@Override
	public void handleChangedJsonFromLiveEdit(JSONObject jsonAttributes) {
	}

    /**
     * Content Insets (Optional) - Used to apply an inset (white space) surrounding the content of a
     * component; expressed in dp as an array representing top, left, bottom, and right.
     * Ex "contentInsets": [0, 20, 0, 20] (top, left, bottom, right)
     * Default to no insets.
     */

    private void initInsets() {
        JSONArray insetJson = mJson.optJSONArray("contentInsets");
        if (insetJson != null) {
            // Array order is top, left, bottom, right, but setPadding takes left, top, right,
            // bottom, hence the reordering. Missing entries read as 0.
            int paddingTop = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(0));
            int paddingLeft = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(1));
            int paddingBottom = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(2));
            int paddingRight = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(3));
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Interface to be implemented by clients who want a callback for click events for the whole selection group.
     */
    public interface OnSelectionGroupClickListener {
        public void onClick(String elementName, Action action);
    }

}
