package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.ui.views.KeyboardActionPerformer;
import com.peltavio.internal.ui.views.PrimerValidatedView;
import com.peltavio.internal.ui.views.ValidationChangeHandler;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of edittext component that shows a list of suggested autocomplete values when
 * the edit text is clicked.
 *
 */
public class PrimerSuggestedAutocompleteEditText extends AutoCompleteTextView implements KeyboardActionPerformer, PrimerValidatedView {
	private static final String TAG = "PrimerSuggestedAutocompleteEditText";

    /**
     * Name of this edittext
     */
    private String mName;

    /**
     * Json attributes that define this edittext
     */
    private JSONObject mJson;

    private boolean mSecureTextEntry;

    /**
     * The Zdepth of this primerview, how far back or forward it is in the screen.
     */
    private int mZDepth = 0;

    Action mReturnAction;

    /**
     * Validation item for this EditText
     */
    ValidationItem mValidationItem = null;

    /**
     * Change handler for validation.
     */
    ValidationChangeHandler mValidationChangeHandler;

    public PrimerSuggestedAutocompleteEditText(Context context, String name, JSONObject json) throws JSONException {

        super(context);

        mJson = json;
        mName = name;

        setTag(mName);
        setId(FlexLayout.getViewIdForString(mName));
        // Single line is set before the JSON attributes so they can override it.
        setSingleLine(true);
        initAttributesFromJson();

        // Suggestions are set up after initAttributesFromJson, so the adapter goes onto a view
        // whose text and validation are already set.
        initSuggestions(json);
    }

    private void initInputMask() {
    	mSecureTextEntry = mJson.optBoolean("secureTextEntry", false);
    	
    	if (mSecureTextEntry) {
    		setTransformationMethod(PasswordTransformationMethod.getInstance());
			// The password variation is ORed into the input type already there rather than
			// replacing it.
			setInputType(getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	}
    }

    private void initSuggestions(JSONObject json) throws JSONException {
    	// here we check to see if we actually have an suggestionsToolbar key and a value in it that is
    	// parseable as a json array. If so, then grab all string values and build the dataset.
    	// if not, log to debug and exit.
    	JSONObject suggestionsTooltbarJson = json.optJSONObject("suggestionsToolbar");
    	if (suggestionsTooltbarJson != null) {
	    	JSONArray suggestionsArray = suggestionsTooltbarJson.optJSONArray("suggestions");
	    	if (suggestionsArray == null) {
	    		PrimerLog.d(TAG, "No suggestions array found in inputs Json");
	    		return;
	    	}
	    	
	    	List<String> suggestions = new LinkedList<String>();
	    	for (int i = 0; i < suggestionsArray.length(); i++) {
	    		// getString throws JSONException on a missing or non-string entry, and the
	    		// exception leaves the constructor.
	    		String suggestionItem = suggestionsArray.getString(i);
	    		suggestions.add(suggestionItem);
	    	}
	    	
	    	// An empty array sets no adapter, so no drop-down ever appears.
	    	if (suggestions.size() == 0) {
	    		return;
	    	}
    	
	    	ArrayAdapter<String> suggestionAdapter = new SuggestedValuesAdapter(getContext(), suggestions);
	    	setAdapter(suggestionAdapter);
	    	// Threshold 1 together with enoughToFilter always returning true lets filtering start
	    	// on the first typed character.
	    	setThreshold(1);
    	} else {
    		PrimerLog.d(TAG, "No suggestions array found in inputs Json");
    	}
    }
    
    public static boolean isViewForJsonSuggestedInput(JSONObject json) {
    	boolean isViewForJson = false;
    	if (json != null) {
	    	JSONObject suggestionsTooltbarJson = json.optJSONObject("suggestionsToolbar");
	    	if (suggestionsTooltbarJson != null) {
	    		JSONArray suggestionsArray = suggestionsTooltbarJson.optJSONArray("suggestions");
	    		// This matches initSuggestions: only a non-empty "suggestions" array counts as a
	    		// suggested input.
	    		if (suggestionsArray != null && suggestionsArray.length() > 0) {
	    			isViewForJson = true;
	    		}
	    	}
    	}
    	return isViewForJson;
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
     * @see com.peltavio.internal.ui.views.PrimerView
     */
    @Override
    public void initAttributesFromJson() {    	
    	
        ViewUtils.applyCommonAttributes(getContext(), this, mJson);
        
    	// create the validation item with an empty default value
        mValidationItem = new ValidationItem(mName, mJson);

    	// The empty default is what initValidation later writes back with setText, which fires the
    	// text watcher once.
    	mValidationItem.setValue("");

        ViewUtils.applyBackground(this, mJson);
        initInputMask();
        PrimerEditText.Helper.initFont(mJson, this);
        PrimerEditText.Helper.initText(mJson, this, mValidationItem);
        PrimerEditText.Helper.initPlaceholder(mJson, this);
        PrimerEditText.Helper.initInsets(mJson, this);

        // The background is applied a second time after the text helpers run.
        ViewUtils.applyBackground(this, mJson);
        PrimerEditText.Helper.initAlpha(mJson, this);

        // KEYBOARD TYPE
        PrimerEditText.Helper.initKeyboardType(mJson, this);

        // AUTO CAPITALIZATION
        PrimerEditText.Helper.initAutoCapitalization(mJson, this);

        // AUTO CORRECTION
        PrimerEditText.Helper.initAutoCorrection(mJson, this);

        PrimerEditText.Helper.initClearBehavior(mJson, this);

        initValidation();
        setupKeyboardActions();
    }




 /**
     * Subclass that adapts a list of string values into a suitable format for displaying 
     * in an edittext, preceded by the text that has been typed before the "@" symbol.
     *
     */
    class SuggestedValuesAdapter extends ArrayAdapter<String> {
    	
    	SuggestedValuesAdapter( Context ctx, List<String> suggestedValues) {    		
    		super(ctx, android.R.layout.simple_list_item_1, suggestedValues);
    	}
    	
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            
        	TextView tv = (TextView)convertView;
        
        	String currentValue = getText().toString();
        	int idx = currentValue.indexOf("@");
        	String prefix = currentValue;
        	if (idx != -1) {
        		prefix = currentValue.substring(0,idx);        		   	
        	}
        	
        	tv.setText(prefix + getItem(position));

        	return convertView;
    	}	
    }

	@Override
    public void setPrimerOnActionListener(OnEditorActionListener listener) {
        setOnEditorActionListener(listener);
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

	@Override
	public void handleChangedJsonFromLiveEdit(JSONObject jsonAttributes) {
	}

    @Override
    public void setupKeyboardActions() {
        // SEARCH BUTTON ACTION
        ViewUtils.setImeTypeForTextView(this, mJson);

        // init the returnAction
        JSONObject returnActionJson = mJson.optJSONObject("returnAction");
        if (returnActionJson != null) {
            mReturnAction = Action.ActionFactory.getAction(returnActionJson);
        }
    }

	@Override
	public Action getReturnAction() {
		return mReturnAction;
	}

	// Validation code
	void initValidation() {

		if (mValidationItem != null) {

			final Pattern validationPattern;
			String patternString = mJson.optString("validationPattern", null);
			// A pattern is compiled only for fields that need validation; an invalid regex throws
			// PatternSyntaxException here.
			if (mValidationItem.requiresValidation() && ! TextUtils.isEmpty(patternString)) {
				validationPattern = Pattern.compile(patternString);
			} else {
				validationPattern = null;
			}

			addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (mValidationItem != null) {
						mValidationItem.setValue(s.toString());

						// Fields that need no validation are valid on every change and notify the
						// handler every time.
						if ( ! mValidationItem.requiresValidation()) {
							mValidationItem.setIsValid(true);

							if (mValidationChangeHandler != null) {
								mValidationChangeHandler.onValidityChanged();
							}
						} else {
							// Validated fields notify the handler only when validity flips, not on
							// every keystroke.
							boolean changed = verifyValidityChanged(s.toString(), validationPattern);
							if (mValidationChangeHandler != null && changed) {
								mValidationChangeHandler.onValidityChanged();
							}
						}
					}

				}
			});
			// This runs after the watcher is attached, so the initial value goes through
			// validation once.
			setText((String) mValidationItem.getValue());
		}
	}

	@Override
	public void setValidationChangeHandler(ValidationChangeHandler validationChangeHandler) {
		mValidationChangeHandler = validationChangeHandler;
	}

/**
	 * Verify if the rules for validation on this edittext have caused the value to be valid or invalid to the point that it requires a notification of change.
	 *
	 * @param value The value to validate.
	 * @param validationPattern The pattern to validate the value against, or null to only require a non-empty value.
	 * @return true if the validation item has changed.
	 */

	private boolean verifyValidityChanged(String value, Pattern validationPattern) {
		boolean valid = false;
		boolean isValidChanged = false;
		boolean previousValidState = mValidationItem.isValid();
		
		if (validationPattern != null) {
			Matcher m = validationPattern.matcher(value);
			valid = m.matches();
				
		} else if (value.length() > 0) {
			valid = true;
		}
		mValidationItem.setIsValid(valid);
		
		if (previousValidState != valid) {
			isValidChanged = true;
		}
		
		return isValidChanged;	
	}

	@Override
	public void refreshValidationState() {
		if (mValidationItem != null) {
			Object value = mValidationItem.getValue();
			if (value != null && value instanceof String) {
				// Setting the text fires the watcher, which recomputes validity from the stored
				// value.
				setText((String) value);
			}
		}
	}
	

	@Override
	public boolean enoughToFilter() {
		// Always true so filtering is never blocked by text length; performFiltering decides
		// whether the list shows.
		return true;
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		
		String fullText = text.toString();
		// only show the list once the user has typed "@",
		// filtering on the text from the "@" onwards; otherwise hide it.
		int idx = fullText.indexOf("@");
		// Without "@" the list is hidden; with it, only the part from "@" on is filtered, e.g.
		// "ann@g" filters on "@g".
		if (idx == -1) {
			dismissDropDown();
		} else {
			String suffix = fullText.substring(idx);
			super.performFiltering(suffix, keyCode);
		}
	}

	@Override
	protected void replaceText(CharSequence text) {
		String fullSuffix = getText().toString();
		String prefix; // default the prefix to the entire string if no @ is found
		
		int idx = fullSuffix.indexOf("@");
		if (idx != -1) {
			prefix = fullSuffix.substring(0,idx);
		} else {
			prefix = fullSuffix;
		}	
				
		// The chosen suggestion replaces only the part from "@" on, keeping what was typed before
		// it.
		super.replaceText(prefix + text);
	}
	
	public boolean isSecureTextEntry() {
		return mSecureTextEntry;
	}
}
