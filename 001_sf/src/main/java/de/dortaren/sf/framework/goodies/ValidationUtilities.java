package de.dortaren.sf.framework.goodies;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationComponentUtils;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

public class ValidationUtilities {

	private ValidationUtilities() {
	}

	/**
	 * Used only to carry message keys, because ValidationComponentUtils reads them from a
	 * component. Calls must not overlap, since each call overwrites the keys on this shared
	 * instance.
	 */
	private static final JComponent DUMMY_COMPONENT = new JComponent() {
		private static final long serialVersionUID = 1L;
	};

	/**
	 * Returns the validation result in the specified map that is associated
	 * with the given message keys.
	 * 
	 * @param messageKeys the message keys
	 * @param keyMap the map of all validation results
	 * @return the associated validation result
	 */
	public static ValidationResult getAssociatedResult(Object[] messageKeys,
			Map<Object, ValidationResult> keyMap) {
		ValidationComponentUtils.setMessageKeys(DUMMY_COMPONENT, messageKeys);
		return ValidationComponentUtils.getAssociatedResult(DUMMY_COMPONENT,
				keyMap);
	}

	/**
	 * Keeps plain messages as they are. An indexed message is kept, unwrapped, only when every
	 * index in its nesting matches the selection index of the matching sub-model. A null or empty
	 * result is returned unchanged.
	 */
	public static ValidationResult getSelectedResult(ValidationResult result,
			OneToManyPresentationModel<?> model) {
		if (result == null || result.isEmpty()) {
			return result;
		}
		ValidationResult selectedResult = new ValidationResult();
		Iterator<ValidationMessage> iter = result.getMessages().iterator();
		messages: while (iter.hasNext()) {
			ValidationMessage message = iter.next();
			if (message instanceof IndexedValidationMessage) {
				OneToManyPresentationModel<?> indexedModel = model;
				// unwrap nested indexed messages as long as each index matches the current selection
				while (true) {
					IndexedValidationMessage indexedMessage = (IndexedValidationMessage) message;
					if (indexedModel.getSelection(indexedMessage.propertyName()).getSelectionIndex()
							!= indexedMessage.index()) {
						// The first index mismatch drops the whole message.
						continue messages;
					}
					message = indexedMessage.message();
					if (!(message instanceof IndexedValidationMessage)) {
						break;
					}
					// Descends to the sub-model that the next nested index refers to.
					indexedModel = indexedModel.getPresentationModel(indexedMessage.propertyName());
				}
			}
			selectedResult.add(message);
		}
		return selectedResult;
	}

	/**
	 * Compute the maximum of the all severity levels contained in the given
	 * map of {@link ValidationResult}s.
	 * 
	 * @param keyMap the validation results to compute from
	 * @return the maximum severity level, or <code>null</code> if the map is <code>null</code>
	 */
	public static Severity getSeverity(final Map<Object, ValidationResult> keyMap)
	{
		if (keyMap == null)
        {
            return null;
        }

        // An empty map, or one with only OK results, gives OK.
        Severity totalSeverity = Severity.OK;

        Iterator<ValidationResult> iter = keyMap.values().iterator();

        while (iter.hasNext())
        {
            ValidationResult result = iter.next();

            Severity severity = result.getSeverity();

            if (severity == Severity.ERROR)
            {
                // ERROR is the highest level, so the loop stops early.
                return Severity.ERROR;
            }
            else if (severity == Severity.WARNING)
            {
                totalSeverity = Severity.WARNING;
            }
        }

        return totalSeverity;
	}

}
