/*
 * Adapts a SeekBar to a form item with a minimum, maximum and step. The bar itself runs from 0 to
 * max minus min, and its change listener turns the raw progress into a stepped value offset by the
 * minimum, shows it in a text view and notifies the item's listeners. getValue returns that
 * stepped value, while saveValue and setValueFrom store and restore the bar's raw progress. Error
 * state is also pushed to the bar when it implements the error-state interface.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.views.EIStateErrorInterface;

public class EISeekBarFormItem extends EIGenericFormItem implements EIWidgetInterface<SeekBar>,EIFormItemEditableInterface {
	/**
	 * When true, progress changes made in code, such as setProgress during a restore, are not
	 * reported to listeners.
	 */
	boolean ignoreNonUserUpdate = false;
	private final SeekBar seekBar;
	private final TextView valueTV;
	/**
	 * The stepped value in the caller's range, i.e. the minimum plus a multiple of step at or
	 * below the bar position.
	 */
	private int currentSeekbarValue;
	private int stepSeekbarValue;
	private int minSeekbarValue;
	private int maxSeekbarValue;
	public EISeekBarFormItem(final SeekBar seekBar, final TextView title, final TextView valueTV,final View layout, int max, int min, int step) {
		super(layout, title);
		this.seekBar = seekBar;
		
		// Runs before the change listener is attached, so setting the bar's maximum here notifies
		// nobody.
		resetMinMaxStep(min, max, step);
		this.valueTV = valueTV;
		valueTV.setText(String.valueOf(getMinSeekbarValue()));
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Two passes snap the value to the step: with min 10, step 5 and progress 7
					// the first gives 17, the stepped progress is (17-10)/5*5 = 5, and the second
					// gives 15. The bar itself keeps progress 7.
					setCurrentSeekbarValue(progress + getMinSeekbarValue());
					setCurrentSeekbarValue(getSeekbarSteppedProgress() + getMinSeekbarValue());
					
					valueTV.setText(""+getCurrentSeekbarValue());
					// Changes made in code reach listeners only while ignoreNonUserUpdate is
					// false; user drags always reach them.
					if(fromUser || !ignoreNonUserUpdate)
						for(EIFormItemListener listener : getListeners()){					
							
								listener.onItemValueChanged(getCurrentSeekbarValue());
							
						}
				}

			});
		}
	
	public void setIgnoreNonUserUpdate(boolean ignore){
		ignoreNonUserUpdate = ignore;
	}
	
	/**
	 * The step is stored first because getSeekbarSteppedProgress divides by it on the next
	 * progress change.
	 */
	public void resetMinMaxStep(int min, int max, int step){
		setStepSeekbarValue(step);
		setMinSeekbarValue(min);
		setMaxSeekbarValue(max);
		// Keeps the stored value inside the new range; the starting value 0 becomes min when min
		// is above 0.
		if( getCurrentSeekbarValue() < min || getCurrentSeekbarValue() > max)
			setCurrentSeekbarValue(min);
		// The bar is zero-based, so a range of 10 to 50 becomes progress 0 to 40.
		seekBar.setMax(max-min);
	}
	
	@Override
	public SeekBar getWidget() {
		return seekBar;
	}
	@Override
	public Object getObject() {
		return seekBar;
	}
	

	public int getProgress() {
		return seekBar.getProgress();
	}
	
	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}
	
	/**
	 * Integer division rounds down to a multiple of step counted from min, e.g. an offset of 13
	 * with step 5 gives 10.
	 */
	public int getSeekbarSteppedProgress() {
		int i = (getCurrentSeekbarValue() - getMinSeekbarValue())/getStepSeekbarValue();
		return i*getStepSeekbarValue();
	}
	
	public int getCurrentSeekbarValue() {
		return currentSeekbarValue;
	}
	
	public void setCurrentSeekbarValue(int currentSeekbarValue) {
		this.currentSeekbarValue = currentSeekbarValue;
	}
	
	public int getStepSeekbarValue() {
		return stepSeekbarValue;
	}
	
	public void setStepSeekbarValue(int stepSeekbarValue) {
		this.stepSeekbarValue = stepSeekbarValue;
	}
	
	public int getMinSeekbarValue() {
		return minSeekbarValue;
	}
	
	public void setMinSeekbarValue(int minSeekbarValue) {
		this.minSeekbarValue = minSeekbarValue;
	}
	
	public int getMaxSeekbarValue() {
		return maxSeekbarValue;
	}
	
	public void setMaxSeekbarValue(int maxSeekbarValue) {
		this.maxSeekbarValue = maxSeekbarValue;
	}
	
	/**
	 * Restores the raw bar position saved by another item; the shown value is then recomputed
	 * through the change listener.
	 */
	@Override
	public void setValueFrom(EIGenericFormItem eiGenericFormItem) {
		setProgress((Integer) eiGenericFormItem.getRawRestoreValue());
	}
	
	/**
	 * Saves the raw bar position, not the stepped value, so that setValueFrom can pass it straight
	 * back to setProgress.
	 */
	@Override
	public void saveValue() {
		setRawRestoreValue(getWidget().getProgress());
	}

	/**
	 * The widget's own error state wins when it has one; otherwise the flag stored in the base
	 * class is used.
	 */
	@Override
	public boolean isInError() {
		if (getWidget() instanceof EIStateErrorInterface) {
		    return ((EIStateErrorInterface) getWidget()).isInError();
		}
		return super.isInError();
	}

	@Override
	public void setInError(boolean inError) {
	     super.setInError(inError);
	     if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
	     
	}

	/**
	 * Returns the stepped, min-offset value, which can differ from the saved raw progress.
	 */
	@Override
    public Object getValue() {
        return this.currentSeekbarValue;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
