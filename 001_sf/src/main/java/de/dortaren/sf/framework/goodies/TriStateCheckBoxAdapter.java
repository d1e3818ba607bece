package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.BindingUtils;
import com.jgoodies.binding.value.ValueModel;

import de.dortaren.sf.framework.swing.TriStateCheckBox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * An adapter for <code>TriStateCheckBox</code>, which provides a bound
 * <code>TriStateModel</code>. The <code>subject</code> holds an
 * <b>Object</b> value. The <code>selectedValue</code> and <code>deselectedValue</code>
 * define which values stand for <tt>true</tt> and which for
 * <tt>false</tt>. Any other value of the <code>subject</code> 
 * is interpreted as <b>unknown</b>.
 *
 */
public final class TriStateCheckBoxAdapter extends TriStateCheckBox.TriStateModel
{
    private final ValueModel subject;
    private final Object     selectedValue;
    private final Object     deselectedValue;
    private final Object     nullValue;


    /**
     * Defaults map Boolean.TRUE to checked and Boolean.FALSE to unchecked, and a null subject
     * value to the unknown state.
     */
    public TriStateCheckBoxAdapter(ValueModel subject)
    {
        this(subject, Boolean.TRUE, Boolean.FALSE, null);
    }
    
    public TriStateCheckBoxAdapter(ValueModel subject, Object selectedValue, Object deselectedValue, Object nullValue)
    {
        super();
        if (subject == null) throw new NullPointerException("The subject must not be null.");
        // The three values must be pairwise distinct, so each subject value maps to exactly one
        // state and each state to one value.
        if (BindingUtils.equals(selectedValue, deselectedValue)) throw new IllegalArgumentException("The selected value must not equal the deselected value.");
        if (BindingUtils.equals(selectedValue, nullValue)) throw new IllegalArgumentException("The selected value must not equal the null value.");
        if (BindingUtils.equals(deselectedValue, nullValue)) throw new IllegalArgumentException("The deselected value must not equal the null value.");

        this.subject         = subject;
        this.selectedValue   = selectedValue;
        this.deselectedValue = deselectedValue;
        this.nullValue       = nullValue;

        // Keeps the state in step with changes made to the subject elsewhere. This listener is
        // never removed, so the subject keeps a reference to the adapter.
        this.subject.addValueChangeListener(new SubjectValueChangeHandler());
        
        // The initial state comes from the subject's current value.
        updateSelectedState();
    }

    /**
     * Changes the selected state and updates the subject's value.
     *
     * @param newState  denotes the new state
     */
    @Override
	public void setState(Boolean newState)
    {
    	if (Boolean.TRUE.equals(newState))
    	{
    		subject.setValue(selectedValue);
    	}
    	else if (Boolean.FALSE.equals(newState))
    	{
    		subject.setValue(deselectedValue);
    	}
    	else
    	{
    		subject.setValue(nullValue);
    	}
        // Reads the state back from the subject instead of trusting newState. This also covers a
        // subject that fires no event because the value did not change.
        updateSelectedState();
    }


    /**
     * Updates the selected state by checking the <code>selectedValue</code>
     * and the <code>deselectedValue</code>.
     * If none of these definitions matches with the subject's value, 
     * the state is set to <code>null</code>.<br><br>
     * 
     * The method <code>BindingUtils.equals</code> performs the check, 
     * which supports <code>null</code> values.
     */
    private void updateSelectedState()
    {
        Object subjectValue = subject.getValue();
        if (BindingUtils.equals(selectedValue, subjectValue))
        {
            super.setState(Boolean.TRUE);
        }
        else if (BindingUtils.equals(deselectedValue, subjectValue))
        {
            super.setState(Boolean.FALSE);
        }
        else
        {
            // Every value other than the two defined ones, including nullValue, counts as unknown.
            super.setState(null);
        }
    }


    
    // Event Handling *********************************************************
    
    /**
     * Updates the selected state upon changes in the subject's value.
     */
    private final class SubjectValueChangeHandler implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            updateSelectedState();
        }
    }


}
