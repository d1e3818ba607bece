package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.adapter.ComboBoxAdapter;
import com.jgoodies.binding.adapter.SpinnerAdapterFactory;
import com.jgoodies.binding.formatter.EmptyDateFormatter;
import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import de.dortaren.sf.framework.swing.RepairedComboBoxRenderer;
import de.dortaren.sf.framework.swing.TriStateCheckBox;
import de.dortaren.sf.framework.util.ArrayUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.UIManager;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

// TODO full documentation

/**
 * <code>ComponentFactory</code> to provide some need functionality.
 * 
 */
public class ExtendedComponentFactory extends BasicComponentFactory
{

	// Construction /////////////////////////////////////////////////////////

	protected ExtendedComponentFactory() {

		// prevent construction
	}

	// TextFields ///////////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @param maxLength
	 * @return
	 */
	public static JTextField createTextField(ValueModel valueModel, int maxLength) {

		return createTextField(valueModel, maxLength, (byte) 0, true);
	}

	/**
	 *
	 * @param valueModel
	 * @param maxLength
	 * @param textCase
	 * @return
	 */
	public static JTextField createTextField(ValueModel valueModel, int maxLength, byte textCase) {

		return createTextField(valueModel, maxLength, textCase, true);
	}

	/**
	 *
	 * @param valueModel
	 * @param maxLength
	 * @param textCase
	 * @param commitOnFocusLost
	 * @return
	 */
	public static JTextField createTextField(ValueModel valueModel, int maxLength, byte textCase, boolean commitOnFocusLost) {

		JTextField textField = new JTextField();

		// The default document is kept unless a length limit above 0 or a non-zero textCase is
		// given. The short overloads pass maxLength together with textCase 0.
		if (maxLength > 0 || textCase != 0)
			textField.setDocument(new RestrictedDocument(maxLength, textCase));

		// With commitOnFocusLost true, the model is updated when the field loses focus. With
		// false, it is updated on every text change.
		Bindings.bind(textField, valueModel, commitOnFocusLost);

		// Enter commits at once, but only in focus-lost mode. In the other mode every change is
		// already committed.
		if (commitOnFocusLost)
			registerCommitHandler(textField);

		return textField;
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param maxLength
	 */
	public static void setupTextField(JTextField comp, ValueModel valueModel, int maxLength) {

		setupTextField(comp, valueModel, maxLength, (byte) 0, true);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param maxLength
	 * @param textCase
	 */
	public static void setupTextField(JTextField comp, ValueModel valueModel, int maxLength, byte textCase) {

		setupTextField(comp, valueModel, maxLength, textCase, true);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param maxLength
	 * @param textCase
	 * @param commitOnFocusLost
	 */
	public static void setupTextField(JTextField comp, ValueModel valueModel, int maxLength, byte textCase, boolean commitOnFocusLost) {

		// Replacing the document drops any text and listeners attached to comp's old document. The
		// binding below refills it from the model.
		if (maxLength > 0 || textCase != 0)
			comp.setDocument(new RestrictedDocument(maxLength, textCase));

		// Binding after the document swap makes the model's value appear in the new document.
		Bindings.bind(comp, valueModel, commitOnFocusLost);

		if (commitOnFocusLost)
			registerCommitHandler(comp);
	}

	// TextAreas ////////////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @param maxLength
	 * @return
	 */
	public static JTextArea createTextArea(ValueModel valueModel, int maxLength) {

		return createTextArea(valueModel, maxLength, (byte) 0, true);
	}

	/**
	 *
	 * @param valueModel
	 * @param maxLength
	 * @param textCase
	 * @return
	 */
	public static JTextArea createTextArea(ValueModel valueModel, int maxLength, byte textCase) {

		return createTextArea(valueModel, maxLength, textCase, true);
	}

	/**
	 *
	 * @param valueModel
	 * @param maxLength
	 * @param textCase
	 * @param commitOnFocusLost
	 * @return
	 */
	public static JTextArea createTextArea(ValueModel valueModel, int maxLength, byte textCase, boolean commitOnFocusLost) {

		JTextArea textArea = new JTextArea();

		if (maxLength > 0 || textCase != 0)
			textArea.setDocument(new RestrictedDocument(maxLength, textCase));

		// No Enter commit handler here, because a text area has no action listeners and Enter
		// inserts a line break. In focus-lost mode the value reaches the model only when focus
		// leaves.
		Bindings.bind(textArea, valueModel, commitOnFocusLost);

		return textArea;
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param maxLength
	 */
	public static void setupTextArea(JTextArea comp, ValueModel valueModel, int maxLength) {

		setupTextArea(comp, valueModel, maxLength, (byte) 0, true);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param maxLength
	 * @param textCase
	 */
	public static void setupTextArea(JTextArea comp, ValueModel valueModel, int maxLength, byte textCase) {

		setupTextArea(comp, valueModel, maxLength, textCase, true);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param maxLength
	 * @param textCase
	 * @param commitOnFocusLost
	 */
	public static void setupTextArea(JTextArea comp, ValueModel valueModel, int maxLength, byte textCase, boolean commitOnFocusLost) {

		// Same rule as for text fields: the document is replaced only when there is a limit or a
		// case setting.
		if (maxLength > 0 || textCase != 0)
			comp.setDocument(new RestrictedDocument(maxLength, textCase));

		Bindings.bind(comp, valueModel, commitOnFocusLost);
	}

	// ByteFields ///////////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @return
	 */
	public static JFormattedTextField createByteField(ValueModel valueModel) {

		return createByteField(valueModel, DefaultFormats.getByteInstance(), null);
	}

	/**
	 *
	 * @param valueModel
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createByteField(ValueModel valueModel, byte emptyNumber) {

		return createByteField(valueModel, DefaultFormats.getByteInstance(), emptyNumber);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @return
	 */
	public static JFormattedTextField createByteField(ValueModel valueModel, SimpleNumberFormat numberFormat) {

		return createByteField(valueModel, numberFormat, null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createByteField(ValueModel valueModel, SimpleNumberFormat numberFormat, byte emptyNumber) {

		// Boxes the primitive so that every overload ends in the Byte variant, where null means no
		// emptyNumber.
		return createByteField(valueModel, numberFormat, new Byte(emptyNumber));
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createByteField(ValueModel valueModel, SimpleNumberFormat numberFormat, Byte emptyNumber) {

		return createNumberField(valueModel, numberFormat, emptyNumber, Byte.class);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 */
	public static void setupByteField(JFormattedTextField comp, ValueModel valueModel) {

		setupByteField(comp, valueModel, DefaultFormats.getByteInstance(), null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param emptyNumber
	 */
	public static void setupByteField(JFormattedTextField comp, ValueModel valueModel, byte emptyNumber) {

		setupByteField(comp, valueModel, DefaultFormats.getByteInstance(), emptyNumber);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 */
	public static void setupByteField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat) {

		setupByteField(comp, valueModel, numberFormat, null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupByteField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, byte emptyNumber) {

		setupByteField(comp, valueModel, numberFormat, new Byte(emptyNumber));
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupByteField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, Byte emptyNumber) {

		setupNumberField(comp, valueModel, numberFormat, emptyNumber, Byte.class);
	}

	// ShortFields //////////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @return
	 */
	public static JFormattedTextField createShortField(ValueModel valueModel) {

		return createShortField(valueModel, DefaultFormats.getShortInstance(), (Short)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createShortField(ValueModel valueModel, short emptyNumber) {

		return createShortField(valueModel, DefaultFormats.getShortInstance(), emptyNumber);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @return
	 */
	public static JFormattedTextField createShortField(ValueModel valueModel, SimpleNumberFormat numberFormat) {

		return createShortField(valueModel, numberFormat, (Short)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createShortField(ValueModel valueModel, SimpleNumberFormat numberFormat, short emptyNumber) {

		return createShortField(valueModel, numberFormat, new Short(emptyNumber));
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createShortField(ValueModel valueModel, SimpleNumberFormat numberFormat, Short emptyNumber) {

		return createNumberField(valueModel, numberFormat, emptyNumber, Short.class);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 */
	public static void setupShortField(JFormattedTextField comp, ValueModel valueModel) {

		setupShortField(comp, valueModel, DefaultFormats.getShortInstance(), null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param emptyNumber
	 */
	public static void setupShortField(JFormattedTextField comp, ValueModel valueModel, short emptyNumber) {

		setupShortField(comp, valueModel, DefaultFormats.getShortInstance(), emptyNumber);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 */
	public static void setupShortField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat) {

		setupShortField(comp, valueModel, numberFormat, (Short)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupShortField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, short emptyNumber) {

		setupShortField(comp, valueModel, numberFormat, new Short(emptyNumber));
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupShortField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, Short emptyNumber) {

		setupNumberField(comp, valueModel, numberFormat, emptyNumber, Short.class);
	}

	// IntegerFields ////////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @return
	 */
	public static JFormattedTextField createIntegerField(ValueModel valueModel) {

		return createIntegerField(valueModel, DefaultFormats.getIntegerInstance(), null);
	}

	/**
	 *
	 * @param valueModel
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createIntegerField(ValueModel valueModel, int emptyNumber) {

		return createIntegerField(valueModel, DefaultFormats.getIntegerInstance(), emptyNumber);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @return
	 */
	public static JFormattedTextField createIntegerField(ValueModel valueModel, SimpleNumberFormat numberFormat) {

		return createIntegerField(valueModel, numberFormat, null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createIntegerField(ValueModel valueModel, SimpleNumberFormat numberFormat, int emptyNumber) {

		return createIntegerField(valueModel, numberFormat, new Integer(emptyNumber));
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createIntegerField(ValueModel valueModel, SimpleNumberFormat numberFormat, Integer emptyNumber) {

		return createNumberField(valueModel, numberFormat, emptyNumber, Integer.class);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 */
	public static void setupIntegerField(JFormattedTextField comp, ValueModel valueModel) {

		setupIntegerField(comp, valueModel, DefaultFormats.getIntegerInstance(), null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param emptyNumber
	 */
	public static void setupIntegerField(JFormattedTextField comp, ValueModel valueModel, int emptyNumber) {

		setupIntegerField(comp, valueModel, DefaultFormats.getIntegerInstance(), emptyNumber);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 */
	public static void setupIntegerField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat) {

		setupIntegerField(comp, valueModel, numberFormat, null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupIntegerField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, int emptyNumber) {

		setupIntegerField(comp, valueModel, numberFormat, new Integer(emptyNumber));
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupIntegerField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, Integer emptyNumber) {

		setupNumberField(comp, valueModel, numberFormat, emptyNumber, Integer.class);
	}

	// LongFields ///////////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @return
	 */
	public static JFormattedTextField createLongField(ValueModel valueModel) {

		return createLongField(valueModel, DefaultFormats.getLongInstance(), (Long)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createLongField(ValueModel valueModel, long emptyNumber) {

		return createLongField(valueModel, DefaultFormats.getLongInstance(), emptyNumber);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @return
	 */
	public static JFormattedTextField createLongField(ValueModel valueModel, SimpleNumberFormat numberFormat) {

		return createLongField(valueModel, numberFormat, (Long)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createLongField(ValueModel valueModel, SimpleNumberFormat numberFormat, long emptyNumber) {

		return createLongField(valueModel, numberFormat, new Long(emptyNumber));
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createLongField(ValueModel valueModel, SimpleNumberFormat numberFormat, Long emptyNumber) {

		return createNumberField(valueModel, numberFormat, emptyNumber, Long.class);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 */
	public static void setupLongField(JFormattedTextField comp, ValueModel valueModel) {

		setupLongField(comp, valueModel, DefaultFormats.getLongInstance(), (Long)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param emptyNumber
	 */
	public static void setupLongField(JFormattedTextField comp, ValueModel valueModel, long emptyNumber) {

		setupLongField(comp, valueModel, DefaultFormats.getLongInstance(), emptyNumber);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 */
	public static void setupLongField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat) {

		setupLongField(comp, valueModel, numberFormat, (Long)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupLongField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, long emptyNumber) {

		setupLongField(comp, valueModel, numberFormat, new Long(emptyNumber));
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupLongField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, Long emptyNumber) {

		setupNumberField(comp, valueModel, numberFormat, emptyNumber, Long.class);
	}

	// FloatFields //////////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @return
	 */
	public static JFormattedTextField createFloatField(ValueModel valueModel) {

		// Float and Double fields use a plain number format, while the whole-number fields use
		// DefaultFormats.
		return createFloatField(valueModel, SimpleNumberFormat.getNumberInstance(), (Float)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createFloatField(ValueModel valueModel, float emptyNumber) {

		return createFloatField(valueModel, SimpleNumberFormat.getNumberInstance(), emptyNumber);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @return
	 */
	public static JFormattedTextField createFloatField(ValueModel valueModel, SimpleNumberFormat numberFormat) {

		return createFloatField(valueModel, numberFormat, (Float)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createFloatField(ValueModel valueModel, SimpleNumberFormat numberFormat, float emptyNumber) {

		return createFloatField(valueModel, numberFormat, new Float(emptyNumber));
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createFloatField(ValueModel valueModel, SimpleNumberFormat numberFormat, Float emptyNumber) {

		return createNumberField(valueModel, numberFormat, emptyNumber, Float.class);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 */
	public static void setupFloatField(JFormattedTextField comp, ValueModel valueModel) {

		setupFloatField(comp, valueModel, SimpleNumberFormat.getNumberInstance(), (Float)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param emptyNumber
	 */
	public static void setupFloatField(JFormattedTextField comp, ValueModel valueModel, float emptyNumber) {

		setupFloatField(comp, valueModel, SimpleNumberFormat.getNumberInstance(), emptyNumber);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 */
	public static void setupFloatField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat) {

		setupFloatField(comp, valueModel, numberFormat, (Float)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupFloatField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, float emptyNumber) {

		setupFloatField(comp, valueModel, numberFormat, new Float(emptyNumber));
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupFloatField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, Float emptyNumber) {

		setupNumberField(comp, valueModel, numberFormat, emptyNumber, Float.class);
	}

	// DoubleFields /////////////////////////////////////////////////////////

	// TODO documentation

	/**
	 *
	 * @param valueModel
	 * @return
	 */
	public static JFormattedTextField createDoubleField(ValueModel valueModel) {

		return createDoubleField(valueModel, SimpleNumberFormat.getNumberInstance(), (Double)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createDoubleField(ValueModel valueModel, double emptyNumber) {

		return createDoubleField(valueModel, SimpleNumberFormat.getNumberInstance(), emptyNumber);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @return
	 */
	public static JFormattedTextField createDoubleField(ValueModel valueModel, SimpleNumberFormat numberFormat) {

		return createDoubleField(valueModel, numberFormat, (Double)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createDoubleField(ValueModel valueModel, SimpleNumberFormat numberFormat, double emptyNumber) {

		return createDoubleField(valueModel, numberFormat, new Double(emptyNumber));
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createDoubleField(ValueModel valueModel, SimpleNumberFormat numberFormat, Double emptyNumber) {

		return createNumberField(valueModel, numberFormat, emptyNumber, Double.class);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 */
	public static void setupDoubleField(JFormattedTextField comp, ValueModel valueModel) {

		setupDoubleField(comp, valueModel, SimpleNumberFormat.getNumberInstance(), (Double)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param emptyNumber
	 */
	public static void setupDoubleField(JFormattedTextField comp, ValueModel valueModel, double emptyNumber) {

		setupDoubleField(comp, valueModel, SimpleNumberFormat.getNumberInstance(), emptyNumber);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 */
	public static void setupDoubleField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat) {

		setupDoubleField(comp, valueModel, numberFormat, (Double)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupDoubleField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, double emptyNumber) {

		setupDoubleField(comp, valueModel, numberFormat, new Double(emptyNumber));
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupDoubleField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, Double emptyNumber) {

		setupNumberField(comp, valueModel, numberFormat, emptyNumber, Double.class);
	}

	// BigIntegerFields /////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @return
	 */
	public static JFormattedTextField createBigIntegerField(ValueModel valueModel) {

		// BigInteger uses the integer format of SimpleNumberFormat rather than DefaultFormats.
		return createBigIntegerField(valueModel, SimpleNumberFormat.getIntegerInstance(), (BigInteger)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param precision
	 * @return
	 */
	public static JFormattedTextField createBigIntegerField(ValueModel valueModel, int precision) {

		// Scale 0 keeps the format to whole numbers. precision is passed through as given.
		return createBigIntegerField(valueModel, SimpleNumberFormat.getCustomInstance(precision, 0, -1), (BigInteger)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @return
	 */
	public static JFormattedTextField createBigIntegerField(ValueModel valueModel, SimpleNumberFormat numberFormat) {

		return createBigIntegerField(valueModel, numberFormat, (BigInteger)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createBigIntegerField(ValueModel valueModel, SimpleNumberFormat numberFormat, BigInteger emptyNumber) {

		return createNumberField(valueModel, numberFormat, emptyNumber, BigInteger.class);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 */
	public static void setupBigIntegerField(JFormattedTextField comp, ValueModel valueModel) {

		setupBigIntegerField(comp, valueModel, SimpleNumberFormat.getIntegerInstance(), (BigInteger)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param precision
	 */
	public static void setupBigIntegerField(JFormattedTextField comp, ValueModel valueModel, int precision) {

		setupBigIntegerField(comp, valueModel, SimpleNumberFormat.getCustomInstance(precision, 0, -1), (BigInteger)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 */
	public static void setupBigIntegerField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat) {

		setupBigIntegerField(comp, valueModel, numberFormat, (BigInteger)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupBigIntegerField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, BigInteger emptyNumber) {

		setupNumberField(comp, valueModel, numberFormat, emptyNumber, BigInteger.class);
	}

	// BigDecimalFields /////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @return
	 */
	public static JFormattedTextField createBigDecimalField(ValueModel valueModel) {

		return createBigDecimalField(valueModel, SimpleNumberFormat.getBigNumberInstance(), (BigDecimal)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param precision
	 * @param scale
	 * @return
	 */
	public static JFormattedTextField createBigDecimalField(ValueModel valueModel, int precision, int scale) {

		// precision and scale are passed through unchanged. No default emptyNumber is supplied.
		return createBigDecimalField(valueModel, SimpleNumberFormat.getCustomInstance(precision, scale, -1), (BigDecimal)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @return
	 */
	public static JFormattedTextField createBigDecimalField(ValueModel valueModel, SimpleNumberFormat numberFormat) {

		return createBigDecimalField(valueModel, numberFormat, (BigDecimal)null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @return
	 */
	public static JFormattedTextField createBigDecimalField(ValueModel valueModel, SimpleNumberFormat numberFormat, BigDecimal emptyNumber) {

		return createNumberField(valueModel, numberFormat, emptyNumber, BigDecimal.class);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 */
	public static void setupBigDecimalField(JFormattedTextField comp, ValueModel valueModel) {

		setupBigDecimalField(comp, valueModel, SimpleNumberFormat.getBigNumberInstance(), (BigDecimal)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param precision
	 * @param scale
	 */
	public static void setupBigDecimalField(JFormattedTextField comp, ValueModel valueModel, int precision, int scale) {

		setupBigDecimalField(comp, valueModel, SimpleNumberFormat.getCustomInstance(precision, scale, -1), (BigDecimal)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 */
	public static void setupBigDecimalField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat) {

		setupBigDecimalField(comp, valueModel, numberFormat, (BigDecimal)null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 */
	public static void setupBigDecimalField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, BigDecimal emptyNumber) {

		setupNumberField(comp, valueModel, numberFormat, emptyNumber, BigDecimal.class);
	}

	// NumberFields /////////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @param valueClass
	 * @return
	 */
	public static JFormattedTextField createNumberField(ValueModel valueModel, SimpleNumberFormat numberFormat, Number emptyNumber, Class valueClass) {

		return createNumberField(valueModel, numberFormat, emptyNumber, valueClass, null, null);
	}

	/**
	 *
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @param valueClass
	 * @param minNumber
	 * @param maxNumber
	 * @return
	 */
	public static JFormattedTextField createNumberField(ValueModel valueModel, SimpleNumberFormat numberFormat, Number emptyNumber, Class valueClass, Comparable minNumber, Comparable maxNumber) {

		// emptyNumber is passed through unchanged. Every overload without an emptyNumber argument
		// passes null.
		InternationalFormatter numberFormatter = new EmptyInternationalFormatter(numberFormat, emptyNumber);
		// Parsed numbers are converted to valueClass. For example, an Integer field stores an
		// Integer rather than the Long a number format would typically return.
		numberFormatter.setValueClass(valueClass);
		// A null minimum or maximum leaves that side unbounded. A value out of range fails to
		// commit, and on focus loss this triggers the error feedback.
		numberFormatter.setMinimum(minNumber);
		numberFormatter.setMaximum(maxNumber);
		JFormattedTextField textField = new JFormattedTextField(numberFormatter);
		// The document is replaced after the formatter is set up and before binding. The binding
		// then writes the first formatted value into this document rather than into the one that
		// is discarded.
		textField.setDocument(FormattedDocument.createDocument(numberFormat));
		registerRefreshHandler(textField);
		registerErrorFeedbackHandler(textField);
		// Binding comes last, after document and handlers are in place, so the initial value from
		// the model is shown through the final formatter and document.
		Bindings.bind(textField, valueModel);
		return textField;
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @param valueClass
	 */
	public static void setupNumberField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, Number emptyNumber, Class valueClass) {

		setupNumberField(comp, valueModel, numberFormat, emptyNumber, valueClass, null, null);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param numberFormat
	 * @param emptyNumber
	 * @param valueClass
	 * @param minNumber
	 * @param maxNumber
	 */
	public static void setupNumberField(JFormattedTextField comp, ValueModel valueModel, SimpleNumberFormat numberFormat, Number emptyNumber, Class valueClass, Comparable minNumber, Comparable maxNumber) {

		// Same steps as createNumberField, applied to an existing component. Any formatter factory
		// or document already on comp is replaced.
		InternationalFormatter numberFormatter = new EmptyInternationalFormatter(numberFormat, emptyNumber);
		numberFormatter.setValueClass(valueClass);
		numberFormatter.setMinimum(minNumber);
		numberFormatter.setMaximum(maxNumber);
		comp.setFormatterFactory(new DefaultFormatterFactory(numberFormatter));
		// The document must be set before binding, for the same reason as in createNumberField.
		comp.setDocument(FormattedDocument.createDocument(numberFormat));
		registerRefreshHandler(comp);
		registerErrorFeedbackHandler(comp);
		Bindings.bind(comp, valueModel);
	}

	// DateFields ///////////////////////////////////////////////////////////

	/**
	 *
	 * @see java.sql.Date
	 */
	public static class SQLDateConverter extends AbstractConverter
	{
		private static final long serialVersionUID = -4061011216398891245L;

		/**
		 *
		 * @param subject
		 */
		public SQLDateConverter(ValueModel subject) { super(subject); }

		/*
		 * (non-Javadoc)
		 *
		 * @see com.jgoodies.binding.value.AbstractConverter#convertFromSubject(java.lang.Object)
		 */
		@Override
		public Object convertFromSubject(Object subjectValue) { return subjectValue; }

		/*
		 * (non-Javadoc)
		 *
		 * @see com.jgoodies.binding.value.AbstractConverter#setValue(java.lang.Object)
		 */
		@Override
		public void setValue(Object viewValue) { subject.setValue(TypeUtilities.getSQLDate((Date) viewValue)); }
	}

	/**
	 *
	 * @param valueModel
	 * @return
	 * @see java.sql.Date
	 */
	public static JFormattedTextField createSQLDateField(ValueModel valueModel) {

		return createSQLDateField(valueModel, DefaultFormats.getDateEditInstance(), DefaultFormats.getDateDisplayInstance());
	}

	/**
	 *
	 * @param valueModel
	 * @param editFormat
	 * @param displayFormat
	 * @return
	 * @see java.sql.Date
	 */
	public static JFormattedTextField createSQLDateField(ValueModel valueModel, DateFormat editFormat, DateFormat displayFormat) {

		return createDateField(new SQLDateConverter(valueModel), editFormat, displayFormat);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @see java.sql.Date
	 */
	public static void setupSQLDateField(JFormattedTextField comp, ValueModel valueModel) {

		setupSQLDateField(comp, valueModel, DefaultFormats.getDateEditInstance(), DefaultFormats.getDateDisplayInstance());
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param editFormat
	 * @param displayFormat
	 * @see java.sql.Date
	 */
	public static void setupSQLDateField(JFormattedTextField comp, ValueModel valueModel, DateFormat editFormat, DateFormat displayFormat) {

		setupDateField(comp, new SQLDateConverter(valueModel), editFormat, displayFormat);
	}

	// TimeFields ///////////////////////////////////////////////////////////

	/**
	 *
	 * @see java.sql.Time
	 */
	public static class SQLTimeConverter extends AbstractConverter
	{
		private static final long serialVersionUID = 7188429420784845570L;

		/**
		 *
		 * @param subject
		 */
		public SQLTimeConverter(ValueModel subject) { super(subject); }

		/*
		 * (non-Javadoc)
		 *
		 * @see com.jgoodies.binding.value.AbstractConverter#convertFromSubject(java.lang.Object)
		 */
		@Override
		public Object convertFromSubject(Object subjectValue) { return subjectValue; }

		/*
		 * (non-Javadoc)
		 *
		 * @see com.jgoodies.binding.value.AbstractConverter#setValue(java.lang.Object)
		 */
		@Override
		public void setValue(Object viewValue) { subject.setValue(TypeUtilities.getSQLTime((Date) viewValue)); }
	}

	/**
	 *
	 * @param valueModel
	 * @return
	 * @see java.sql.Time
	 */
	public static JFormattedTextField createSQLTimeField(ValueModel valueModel) {

		return createSQLTimeField(valueModel, DefaultFormats.getTimeEditInstance(), DefaultFormats.getTimeDisplayInstance());
	}

	/**
	 *
	 * @param valueModel
	 * @param editFormat
	 * @param displayFormat
	 * @return
	 * @see java.sql.Time
	 */
	public static JFormattedTextField createSQLTimeField(ValueModel valueModel, DateFormat editFormat, DateFormat displayFormat) {

		return createDateField(new SQLTimeConverter(valueModel), editFormat, displayFormat);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @see java.sql.Time
	 */
	public static void setupSQLTimeField(JFormattedTextField comp, ValueModel valueModel) {

		setupSQLTimeField(comp, valueModel, DefaultFormats.getTimeEditInstance(), DefaultFormats.getTimeDisplayInstance());
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param editFormat
	 * @param displayFormat
	 * @see java.sql.Time
	 */
	public static void setupSQLTimeField(JFormattedTextField comp, ValueModel valueModel, DateFormat editFormat, DateFormat displayFormat) {

		setupDateField(comp, new SQLTimeConverter(valueModel), editFormat, displayFormat);
	}

	// TimestampFields //////////////////////////////////////////////////////

	/**
	 *
	 * @see java.sql.Timestamp
	 */
	public static class SQLTimestampConverter extends AbstractConverter
	{
		private static final long serialVersionUID = 4175782318350515803L;

		/**
		 *
		 * @param subject
		 */
		public SQLTimestampConverter(ValueModel subject) { super(subject); }

		/*
		 * (non-Javadoc)
		 *
		 * @see com.jgoodies.binding.value.AbstractConverter#convertFromSubject(java.lang.Object)
		 */
		@Override
		public Object convertFromSubject(Object subjectValue) { return subjectValue; }

		/*
		 * (non-Javadoc)
		 *
		 * @see com.jgoodies.binding.value.AbstractConverter#setValue(java.lang.Object)
		 */
		@Override
		public void setValue(Object viewValue) { subject.setValue(TypeUtilities.getSQLTimestamp((Date) viewValue)); }
	}

	/**
	 *
	 * @param valueModel
	 * @return
	 * @see java.sql.Timestamp
	 */
	public static JFormattedTextField createSQLTimestampField(ValueModel valueModel) {

		return createSQLTimestampField(valueModel, DefaultFormats.getDateTimeEditInstance(), DefaultFormats.getDateTimeDisplayInstance());
	}

	/**
	 *
	 * @param valueModel
	 * @param editFormat
	 * @param displayFormat
	 * @return
	 * @see java.sql.Timestamp
	 */
	public static JFormattedTextField createSQLTimestampField(ValueModel valueModel, DateFormat editFormat, DateFormat displayFormat) {

		return createDateField(new SQLTimestampConverter(valueModel), editFormat, displayFormat);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @see java.sql.Timestamp
	 */
	public static void setupSQLTimestampField(JFormattedTextField comp, ValueModel valueModel) {

		setupSQLTimestampField(comp, valueModel, DefaultFormats.getDateTimeEditInstance(), DefaultFormats.getDateTimeDisplayInstance());
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param editFormat
	 * @param displayFormat
	 * @see java.sql.Timestamp
	 */
	public static void setupSQLTimestampField(JFormattedTextField comp, ValueModel valueModel, DateFormat editFormat, DateFormat displayFormat) {

		setupDateField(comp, new SQLTimestampConverter(valueModel), editFormat, displayFormat);
	}

	// DateFields util //////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @param editFormat
	 * @param displayFormat
	 * @return
	 */
	public static JFormattedTextField createDateField(ValueModel valueModel, DateFormat editFormat, DateFormat displayFormat) {

		// This changes the caller's DateFormat object. Every other field or code path that shares
		// the same instance becomes strict as well. Being strict, the format rejects a day such as
		// 31 in February instead of rolling it forward into March.
		editFormat.setLenient(false);
		CurrentDateFormatter formatter = new CurrentDateFormatter(editFormat);
		EmptyDateFormatter formatter1 = new EmptyDateFormatter(displayFormat);
		// The first formatter is the default one and is used while the field has focus. The second
		// is used only for display when the field is not focused. So editing uses editFormat, and
		// the resting text uses displayFormat.
		DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(formatter, formatter1);
		JFormattedTextField textField = new JFormattedTextField(formatterFactory);
		// The special document is built only from a SimpleDateFormat, because it needs the
		// pattern. Any other DateFormat keeps the field's default document.
		if (editFormat instanceof SimpleDateFormat)
			textField.setDocument(FormattedDocument.createDocument((SimpleDateFormat) editFormat, "."));
		registerRefreshHandler(textField);
		registerErrorFeedbackHandler(textField);
		Bindings.bind(textField, valueModel);
		return textField;
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param editFormat
	 * @param displayFormat
	 */
	public static void setupDateField(JFormattedTextField comp, ValueModel valueModel, DateFormat editFormat, DateFormat displayFormat) {

		editFormat.setLenient(false);
		CurrentDateFormatter formatter = new CurrentDateFormatter(editFormat);
		// The display formatter is used while comp is not focused, the edit formatter while it is
		// being edited.
		EmptyDateFormatter formatter1 = new EmptyDateFormatter(displayFormat);
		DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(formatter, formatter1);
		comp.setFormatterFactory(formatterFactory);
		// Only a SimpleDateFormat gives the pattern needed for the special document. Other
		// DateFormat types keep comp's current document.
		if (editFormat instanceof SimpleDateFormat)
			comp.setDocument(FormattedDocument.createDocument((SimpleDateFormat) editFormat, "."));
		registerRefreshHandler(comp);
		registerErrorFeedbackHandler(comp);
		// Bound last, so the first value is rendered through the new formatter factory and
		// document.
		Bindings.bind(comp, valueModel);
	}

	// CommitHandler ////////////////////////////

	private static final ActionListener COMMIT_HANDLER = new ActionListener() {
		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) { Bindings.commitImmediately(); }
	};

	/**
	 *
	 * @param tf
	 */
	public static void registerCommitHandler(JTextField tf) { tf.addActionListener(COMMIT_HANDLER); }

	/**
	 *
	 * @param tf
	 */
	public static void unregisterCommitHandler(JTextField tf) { tf.removeActionListener(COMMIT_HANDLER); }

	/**
	 *
	 * @param tf
	 */
	public static boolean hasCommitHandler(JTextField tf) {

		// Matching is by identity with the shared listener instance. A copy of the same handler
		// would not be found. Registering twice adds the listener twice, and each unregister call
		// removes only one of them.
		ActionListener[] listeners = tf.getActionListeners();
		for (int i = 0; i < listeners.length; i++)
			if (listeners[i] == COMMIT_HANDLER)
				return true;
		return false;
	}

	// Refresh Handler //////////////////////////

	private static final ActionListener REFRESH_HANDLER = new ActionListener() {
		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			// The cast is safe only while this listener is attached through registerRefreshHandler
			// or registerErrorFeedbackHandler, both of which take a JFormattedTextField.
			JFormattedTextField ftf = (JFormattedTextField) e.getSource();
			// Pressing Enter rewrites the text from the current value, so the field shows the
			// formatter's canonical form. The cast holds because registerRefreshHandler only
			// accepts JFormattedTextField.
			ftf.setValue(ftf.getValue());
		}
	};

	/**
	 *
	 * @param ftf
	 */
	public static void registerRefreshHandler(JFormattedTextField ftf) { ftf.addActionListener(REFRESH_HANDLER); }

	/**
	 *
	 * @param ftf
	 */
	public static void unregisterRefreshHandler(JFormattedTextField ftf) { ftf.removeActionListener(REFRESH_HANDLER); }

	/**
	 *
	 * @param ftf
	 */
	public static boolean hasRefreshHandler(JFormattedTextField ftf) {

		// Matching is by identity with the shared REFRESH_HANDLER instance. Repeated registration
		// adds duplicates, which this check does not reveal.
		ActionListener[] listeners = ftf.getActionListeners();
		for (int i = 0; i < listeners.length; i++)
			if (listeners[i] == REFRESH_HANDLER)
				return true;
		return false;
	}

	// Error Feedback Handler ///////////////////

	private static final FocusListener ERROR_FEEDBACK_HANDLER = new FocusAdapter() {
		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.FocusAdapter#focusLost(java.awt.event.FocusEvent)
		 */
		@Override
		public void focusLost(FocusEvent e) {

			JFormattedTextField ftf = (JFormattedTextField) e.getSource();
			Boolean edited = isEdited(ftf);
			// Commit only when the user changed the text. A null from isEdited counts as unedited,
			// so a field whose flag cannot be read keeps its text unchanged on focus loss.
			if (edited != null && edited) {
				try {

					ftf.commitEdit();
				} catch (ParseException pe) {

					// The value stays as it was. The look and feel only signals the error, usually
					// with a beep, and the next line restores the text.
					UIManager.getLookAndFeel().provideErrorFeedback(ftf);
				}
				// Runs on both paths. After a good commit it rewrites the text from the new value.
				// After a ParseException it throws the invalid text away and shows the last valid
				// value again. Without this line, PERSIST would leave the rejected text standing
				// in the field.
				ftf.setValue(ftf.getValue());
			}
		}
	};

	/**
	 *
	 * @param ftf
	 * @return
	 */
	private static Boolean isEdited(JFormattedTextField ftf) {

		try {

			// Reads the private "edited" flag of JFormattedTextField by reflection, because the
			// class offers no public getter for it. Where access is denied (Java 9 and later),
			// the field counts as edited when its text differs from the formatted value. Any
			// other failure gives null; the focus handler then neither commits nor gives feedback.
			Field f = JFormattedTextField.class.getDeclaredField("edited");
			f.setAccessible(true);
			return (Boolean) f.get(ftf);
		}
		catch (Exception e) {
			try { return !ftf.getText().equals(ftf.getFormatter().valueToString(ftf.getValue())); }
			catch (Exception e2) { return null; }
		}
	}

	/**
	 *
	 * @param ftf
	 */
	public static void registerErrorFeedbackHandler(JFormattedTextField ftf) {

		// PERSIST stops Swing from committing or reverting on its own when focus is lost.
		// ERROR_FEEDBACK_HANDLER then does both itself, with feedback on a bad value. Both steps
		// belong together: the handler without PERSIST would race the built-in behaviour, and
		// PERSIST without the handler would leave invalid text in place.
		ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);
		ftf.addFocusListener(ERROR_FEEDBACK_HANDLER);
	}

	/**
	 *
	 * @param ftf
	 */
	public static void unregisterErrorFeedbackHandler(JFormattedTextField ftf) {

		ftf.removeFocusListener(ERROR_FEEDBACK_HANDLER);
		// Puts back the JFormattedTextField default, so removing the handler does not leave a
		// field that never commits on focus loss.
		ftf.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}

	/**
	 *
	 * @param ftf
	 */
	public static boolean hasErrorFeedbackHandler(JFormattedTextField ftf) {

		// Matching is by identity with the shared ERROR_FEEDBACK_HANDLER instance. This check does
		// not look at the focus-lost behaviour.
		FocusListener[] listeners = ftf.getFocusListeners();
		for (int i = 0; i < listeners.length; i++)
			if (listeners[i] == ERROR_FEEDBACK_HANDLER)
				return true;
		return false;
	}

	// ListFields util //////////////////////////////////////////////////////

	public static class ListConverter extends AbstractConverter
	{
		private static final long serialVersionUID = -2084407422535028500L;

		private Object[] subjectValues;
		private Object[] viewValues;

		/**
		 *
		 * @param subject
		 * @param subjectValues
		 * @param viewValues
		 */
		public ListConverter(ValueModel subject, List subjectValues, List viewValues) { this(subject, subjectValues.toArray(), viewValues.toArray()); }

		/**
		 *
		 * @param subject
		 * @param subjectValues
		 * @param viewValues
		 */
		public ListConverter(ValueModel subject, Object[] subjectValues, Object[] viewValues) {

			super(subject);
			// The List constructor calls toArray first, so a null list fails there with a plain
			// NullPointerException before this check is reached.
			if (subjectValues == null || viewValues == null)
				throw new NullPointerException("subjectValues and viewValues must not be null");
			// The two arrays must pair up one to one, hence the equal-length check. A mismatch
			// fails when the converter is created, before any combo box or spinner uses it.
			if (subjectValues.length != viewValues.length)
				throw new IllegalArgumentException("subjectValues and viewValues must have equal length");
			// The arrays are kept by reference without copying. Changing the caller's array later
			// changes the mapping.
			this.subjectValues = subjectValues;
			this.viewValues = viewValues;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see com.jgoodies.binding.value.AbstractConverter#convertFromSubject(java.lang.Object)
		 */
		@Override
		public Object convertFromSubject(Object subjectValue) {

			// Maps a subject value to its view value, using the pairing of the two arrays.
			return ArrayUtilities.mappingOf(subjectValues, viewValues, subjectValue);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see com.jgoodies.binding.value.AbstractConverter#setValue(java.lang.Object)
		 */
		@Override
		public void setValue(Object viewValue) {

			// The reverse direction: maps the chosen view value back to its subject value before
			// storing it.
			subject.setValue(ArrayUtilities.mappingOf(viewValues, subjectValues, viewValue));
		}
	}

	// ComboBoxes ///////////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @param subjectValues
	 */
	public static JComboBox createComboBox(ValueModel valueModel, Object[] subjectValues) {

		JComboBox comboBox = new JComboBox<>(new ComboBoxAdapter(subjectValues, valueModel));
		// The renderer is replaced after the model is set, and only on boxes built here.
		comboBox.setRenderer(new RepairedComboBoxRenderer());
		return comboBox;
	}

	/**
	 *
	 * @param valueModel
	 * @param subjectValues
	 * @param viewValues
	 */
	public static JComboBox createComboBox(ValueModel valueModel, Object[] subjectValues, Object[] viewValues) {

		ListConverter listConverter = new ListConverter(valueModel, subjectValues, viewValues);
		// The combo box lists viewValues and writes through the converter. The user picks display
		// entries, and the model receives the matching subject entries.
		JComboBox comboBox = new JComboBox<>(new ComboBoxAdapter(viewValues, listConverter));
		comboBox.setRenderer(new RepairedComboBoxRenderer());
		return comboBox;
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param subjectValues
	 */
	public static void setupComboBox(JComboBox comp, ValueModel valueModel, Object[] subjectValues) {

		comp.setModel(new ComboBoxAdapter(subjectValues, valueModel));
		comp.setRenderer(new RepairedComboBoxRenderer());
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param subjectValues
	 * @param viewValues
	 */
	public static void setupComboBox(JComboBox comp, ValueModel valueModel, Object[] subjectValues, Object[] viewValues) {

		ListConverter listConverter = new ListConverter(valueModel, subjectValues, viewValues);
		// Replaces any model and renderer already on comp. The converter is built first, so
		// mismatched arrays fail before comp is changed.
		comp.setModel(new ComboBoxAdapter(viewValues, listConverter));
		comp.setRenderer(new RepairedComboBoxRenderer());
	}

	// Spinners /////////////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @param subjectValues
	 */
	public static JSpinner createSpinner(ValueModel valueModel, Object[] subjectValues) {

		// subjectValues are shown directly. The spinner stores whatever entry is selected.
		return new JSpinner(createSpinnerListAdapter(valueModel, subjectValues));
	}

	/**
	 *
	 * @param valueModel
	 * @param subjectValues
	 * @param viewValues
	 */
	public static JSpinner createSpinner(ValueModel valueModel, Object[] subjectValues, Object[] viewValues) {

		ListConverter listConverter = new ListConverter(valueModel, subjectValues, viewValues);
		// The spinner lists viewValues and reads through the converter, so its seed value and the
		// values it steps through are in view terms.
		return new JSpinner(createSpinnerListAdapter(listConverter, viewValues));
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param subjectValues
	 */
	public static void setupSpinner(JSpinner comp, ValueModel valueModel, Object[] subjectValues) {

		comp.setModel(createSpinnerListAdapter(valueModel, subjectValues));
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param subjectValues
	 * @param viewValues
	 */
	public static void setupSpinner(JSpinner comp, ValueModel valueModel, Object[] subjectValues, Object[] viewValues) {

		ListConverter listConverter = new ListConverter(valueModel, subjectValues, viewValues);
		comp.setModel(createSpinnerListAdapter(listConverter, viewValues));
	}

	/**
	 *
	 * @param valueModel
	 * @param values
	 * @return
	 */
	public static SpinnerListModel createSpinnerListAdapter(ValueModel valueModel, List values) {

		// TODO: Difficult to handle null regarding to the SpinnerModel API.

		SpinnerListModel spinnerModel = new SpinnerListModel(values);
		// An empty or null list never reaches this line, because the SpinnerListModel constructor
		// above already rejects it with IllegalArgumentException. The first element doubles as the
		// value used when the model holds null.
		Object defaultValue = values.get(0);
		Object value = valueModel.getValue();
		// A null model value shows the first entry. For example, with values {"a","b","c"} the
		// spinner starts at "a". A non-null value that is not in the list makes SpinnerListModel
		// throw IllegalArgumentException.
		spinnerModel.setValue(value == null ? defaultValue : value);
		// The spinner is seeded before connecting, so it starts on the model's current value.
		// defaultValue is what the spinner falls back to whenever the model's value is null.
		SpinnerAdapterFactory.connect(spinnerModel, valueModel, defaultValue);

		return spinnerModel;
	}

	/**
	 *
	 * @param valueModel
	 * @param values
	 * @return
	 */
	public static SpinnerListModel createSpinnerListAdapter(ValueModel valueModel, Object[] values) {

		// TODO: Difficult to handle null regarding to the SpinnerModel API.

		SpinnerListModel spinnerModel = new SpinnerListModel(values);
		// As in the List overload, an empty or null array is already rejected when
		// SpinnerListModel is constructed.
		Object defaultValue = values[0];
		Object value = valueModel.getValue();
		// A null model value shows values[0]. A value that is not one of the entries is rejected
		// by SpinnerListModel.
		spinnerModel.setValue(value == null ? defaultValue : value);
		SpinnerAdapterFactory.connect(spinnerModel, valueModel, defaultValue);

		return spinnerModel;
	}

	// TriStateCheckBox /////////////////////////////////////////////////////

	/**
	 *
	 * @param valueModel
	 * @param text
	 * @return
	 */
	public static TriStateCheckBox createTriStateCheckBox(ValueModel valueModel, String text) {

		TriStateCheckBox checkBox = new TriStateCheckBox(text);
		// The static bind below is used, not a Bindings method, because the check box needs its
		// own model adapter.
		bind(checkBox, valueModel);
		return checkBox;
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 */
	public static void setupTriStateCheckBox(TriStateCheckBox comp, ValueModel valueModel) {

		bind(comp, valueModel);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param text
	 */
	public static void setupTriStateCheckBox(TriStateCheckBox comp, ValueModel valueModel, String text) {

		// The text is set before binding. bind does not touch the label.
		comp.setText(text);
		bind(comp, valueModel);
	}

	/**
	 *
	 * @param checkBox
	 * @param valueModel
	 */
	public static void bind(TriStateCheckBox checkBox, ValueModel valueModel) {

		// Installing a new ButtonModel drops the enabled state kept in the old one. It is captured
		// here and restored after the swap.
		final ButtonModel oldModel = checkBox.getModel();
		final boolean enabled = oldModel.isEnabled();

		checkBox.setModel(new TriStateCheckBoxAdapter(valueModel));

		checkBox.setEnabled(enabled);
		// Lets component-state properties published by the value model, such as enabled, reach the
		// box, because setModel alone binds only the checked state.
		Bindings.addComponentPropertyHandler(checkBox, valueModel);
	}

	// JCheckBox ////////////////////////////////

	/**
	 *
	 * @param comp
	 * @param valueModel
	 */
	public static void setupCheckBox(JCheckBox comp, ValueModel valueModel) {

		// Uses the standard JGoodies binding. This path does not replace the model or restore the
		// enabled state.
		Bindings.bind(comp, valueModel);
	}

	/**
	 *
	 * @param comp
	 * @param valueModel
	 * @param text
	 */
	public static void setupCheckBox(JCheckBox comp, ValueModel valueModel, String text) {

		comp.setText(text);
		Bindings.bind(comp, valueModel);
	}



}
