/*
 * Presents an Integer ValueModel as a Swing single selection model: reading and setting the
 * selected index go straight to the subject, and each subject value change fires this model's
 * change event.
 */
package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultSingleSelectionModel;

/**
 * Adapts a ValueModel to a SingleSelectionModel.
 */
public final class SingleSelectionAdapter extends DefaultSingleSelectionModel {

    private final ValueModel subject;

    public SingleSelectionAdapter(ValueModel subject) {
        if (subject == null) {
            throw new NullPointerException("The subject must not be null.");
        }
        this.subject = subject;
        // The handler is never removed, so the subject holds this adapter for as long as the
        // subject lives.
        subject.addValueChangeListener(new SubjectValueChangeHandler());
    }

    public int getSelectedIndex() {
        Integer subjectIndex = (Integer) subject.getValue();
        // A null subject value reads as -1, meaning no selection.
        return subjectIndex != null ? subjectIndex.intValue() : -1;
    }

    public void setSelectedIndex(int index) {
        subject.setValue(new Integer(index));
    }

    private final class SubjectValueChangeHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            fireStateChanged();
        }
    }
}
