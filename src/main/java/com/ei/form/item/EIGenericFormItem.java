/*
 * Base class for one form field wrapping a layout view and an optional title view. It keeps the
 * field's validation requirements, error state, listeners, a saved value for restoring, and a map
 * that redirects view ids. isValid checks the value from getObject against every requirement and
 * adds one EIFormError per failure to the caller's list. Subclasses supply the value, the
 * emptiness test and the save and restore logic through the abstract methods. saveValue is meant
 * to fill rawRestoreValue so that setValueFrom on another item can copy it back.
 */
package com.ei.form.item;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;
import com.ei.form.requirements.message.EIRequirementErrorMessage;
import com.ei.form.requirements.message.EIRequirementErrorMessageEmptyOrBad;
import com.ei.form.requirements.message.EIRequirementErrorMessageHolder;
import com.ei.form.requirements.message.EIRequirementErrorMessageSimple;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class EIGenericFormItem {

    private CharSequence errorMessage;
    /**
     * Holds whatever saveValue stored; setValueFrom in subclasses reads it from another item to
     * copy its value.
     */
    private Serializable rawRestoreValue;
    private ArrayList<EIRequirement> requirements = new ArrayList<>();

    public void setErrorMessage(CharSequence errorMessage) {
        this.errorMessage = errorMessage;
    }

    public CharSequence getErrorMessage() {
        return errorMessage;
    }

    public enum EIInputMethod {
        KEYBOARD, OTHER
    };

    private View layout = null;
    final private TextView title;

    private boolean inError = false;
    
    private ArrayList<EIFormItemListener> listeners = new ArrayList<>();
    
    /**
     * Maps an old view id to a replacement id; getEIViewId falls back to the old id when no entry
     * exists.
     */
    private final SparseIntArray eiNewIdMap = new SparseIntArray();

    public EIGenericFormItem(final View layout) {
        this.layout = layout;
        title = null;
    }

    public EIGenericFormItem(final View layout, final TextView title) {
        this.layout = layout;
        this.title = title;
    }

    public View getLayout() {
        return layout;
    }

    public TextView getTitle() {
        return title;
    }
    
    public void setTitle(String name){
    	this.title.setText(name);
    }

    public ArrayList<EIRequirement> getRequirements() {
        return requirements;
    }

    public void setRequirements(final ArrayList<EIRequirement> requirements) {
        this.requirements = requirements;
    }

    public Serializable getRawRestoreValue() {
        return rawRestoreValue;
    }

    public void setRawRestoreValue(final Serializable rawRestoreValue) {
        this.rawRestoreValue = rawRestoreValue;
    }

    public void addRequirement(final EIRequirement requirement) {
        requirements.add(requirement);
    }

    public void addRequirement(final EIRequirement requirement, final String message) {
        addRequirement(requirement, new EIRequirementErrorMessageSimple(message));
    }

    public void addRequirement(final EIRequirement requirement, final String emptyMessage, final String badMessage) {
        addRequirement(requirement, new EIRequirementErrorMessageEmptyOrBad(emptyMessage, badMessage));
    }

    /**
     * Wraps the requirement with its message so isValid can later attach the message to the error
     * it produces.
     */
    public void addRequirement(final EIRequirement requirement, final EIRequirementErrorMessage message) {
        requirements.add(new EIRequirementErrorMessageHolder(requirement, message));
    }

    public void removeAllRequirements() {
        requirements.clear();
    }

    public abstract Object getObject();

    /**
     * Every requirement is checked, even after a failure, so the list gets one error per failing
     * requirement; for example two failing checks out of three add two errors and return false.
     */
    public boolean isValid(final ArrayList<EIFormError> eiFormErrors) {
        boolean valid = true;

        for (final EIRequirement eiRequirement : requirements) {
            // A fresh error object per requirement lets the requirement fill in details without
            // leaking them into the next check.
            final EIFormError eiFormError = new EIFormError(this);
            if (!eiRequirement.isObjectValid(getObject(), eiFormError)) {
                if (eiRequirement instanceof EIRequirementErrorMessageHolder) {
                    final EIRequirementErrorMessageHolder holder = (EIRequirementErrorMessageHolder) eiRequirement;
                    eiFormError.setRequirementErrorMessage(holder.getEiRequirementErrorMessage());
                }

                // The caller's list is only appended to, never cleared, so errors from several
                // items can be gathered into one list.
                eiFormErrors.add(eiFormError);

                valid = false;
            }
        }

        return valid;
    }
    
    public ArrayList<EIFormItemListener> getListeners(){
    	return listeners;
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener registered twice is still notified
     * once per change.
     */
    public void addListener(EIFormItemListener listener){
    	if(!getListeners().contains(listener)){
    		getListeners().add(listener);
    	}
    }
    
    /**
     * Default for items without a keyboard; the show and hide hooks below do nothing unless a
     * subclass overrides them.
     */
    public EIInputMethod getInputMethod() {
        return EIInputMethod.OTHER;
    }

    public void showInputMethod() {

    }

    public void hideInputMethod() {

    }
    
    /**
     * GONE rather than INVISIBLE, so a hidden item takes no space in its parent.
     */
    public void setVisible(boolean visible){
    	if(visible){
    		layout.setVisibility(View.VISIBLE);
    	}else{
    		layout.setVisibility(View.GONE);
    	}
    }

    public abstract void setValueFrom(final EIGenericFormItem eiGenericFormItem);

    public abstract Object getValue();

    public abstract boolean isEmpty();

    public boolean isUserEditable() {
        return true;
    }
    
    public abstract void saveValue();

	public void setInError(boolean inError) {
		this.inError = inError;
	}

	public boolean isInError() {
		return inError;
	}
	
	public void setNewEIViewId(int oldViewId, int newViewId) {
	    this.eiNewIdMap.put(oldViewId, newViewId);
	}
	
	/**
	 * SparseIntArray.get returns 0 for a missing key, so any result that is not positive counts as
	 * "no mapping" and the old id is returned; for example with no entry for 12 the method returns
	 * 12.
	 */
	public int getEIViewId(int oldViewId) {
	    int res = eiNewIdMap.get(oldViewId);
	    if (res > 0) {
	        return res;
	    }
	    return oldViewId;
	}

    public interface EIFormItemListener {
        void onItemValueChanged(Object value);
    }

}
