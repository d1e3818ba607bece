package de.dortaren.sf.framework.goodies;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import de.dortaren.sf.framework.swing.RepairedComboBoxRenderer;
import de.dortaren.sf.framework.swing.TriStateCheckBox;
import de.dortaren.sf.framework.util.ArrayUtilities;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * TableComponents contains diverse subclasses and helper methods concerning
 * renderers and editors for JTables.
 * The format-aware renderers and editors defined here are used in
 * favour of the JTable's DefaultTableCellRenderer and TableCellEditor.
 * For Boolean data, a TriStateCheckBox is more appropriate than a standard
 * JCheckBox, which has no tri-state icon and shows just an empty checkbox
 * if the data value is null. 
 * <p>
 * Usage:
 * <code>TableComponents.setCustomizer(new MyCustomizer());</code>
 * <p>
 * You may set a default renderer and editor for column classes to a table by 
 * invoking <code>TableComponents.setDefaultRenderers(table)</code> and
 * <code>TableComponents.setDefaultEditors(table)</code> once the columns are
 * created, i.e. the table has been filled with its initial column model 
 * and simultaneously with its table model.
 * The default renderers and editors use format-aware facilities for Number,
 * Date, Time, Timestamp, Boolean (tristate checkbox) types; the renderers also
 * handle Severity and Object types, the editors String types.
 * DateEditor is special: If you choose "." as value, then the current date
 * of today is assumed as default edit value.
 * <p>
 *   <strong>See also:</strong><br>
 *     <code>de.dortaren.sf.framework.swing.TriStateCheckBox</code><br>
 *     <code>de.dortaren.sf.framework.goodies.SimpleNumberFormat</code><br>
 *     <code>de.dortaren.sf.framework.goodies.FormattedDocument</code><br>
 *     <code>de.dortaren.sf.framework.goodies.RestrictedDocument</code><br>
 * </p>
 * 
 * @see de.dortaren.sf.framework.swing.TriStateCheckBox
 * @see de.dortaren.sf.framework.goodies.SimpleNumberFormat
 * @see de.dortaren.sf.framework.goodies.FormattedDocument
 * @see de.dortaren.sf.framework.goodies.RestrictedDocument
 */
public class TableComponents
{
	/**
	 * Shared, stateless border for unfocused Boolean cells; one instance serves all renderers.
	 */
	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
	private static final Border BLACK_LINE_BORDER = new LineBorder(Color.black);
	private static final Border RED_LINE_BORDER = new LineBorder(Color.red);
	/**
	 * Static, so one customizer applies to every table that uses these renderers and editors.
	 */
	private static TableCustomizer tableCustomizer;

	static
	{
		// look up PresentationPolicy.getPolicy() reflectively, the class may be absent
		try 
		{
			// A null parameter-type array selects the no-argument getPolicy. Any failure, such as
			// a missing class or method, leaves the lookup disabled.
			EXTERNAL_METHOD = Class.forName("de.dortaren.sf.framework.view.PresentationPolicy").getMethod("getPolicy", null);
		} 
		catch(Exception ex)
		{
			EXTERNAL_METHOD = null;
		}
	}

	private TableComponents()
	{
	}

	/**
	 * Sets a table customizer.
	 * @param customizer a customizer
	 */
	public static void setCustomizer(TableCustomizer customizer)
	{
		tableCustomizer = customizer;
	}

	/**
	 * Returns the table customizer.
	 * @return The table customizer
	 */
	public static TableCustomizer getCustomizer()
	{
		// An explicitly set customizer takes precedence. Otherwise the policy method is invoked on
		// every call and its result is not cached.
		if(tableCustomizer == null && EXTERNAL_METHOD != null)
		{
			try
			{
				return (TableCustomizer)EXTERNAL_METHOD.invoke(null, null);
			}
			catch(Exception ex)
			{
				// tableCustomizer is null on this path, so a failed invocation means no
				// customization.
				return tableCustomizer;
			}
		}
		else
		{
			return tableCustomizer;
		}
	}
	
	/**
	 * Sets default renderers for table.defaultRenderers preserving the Object
	 * renderer for all unknown/unformatted data column classes.
	 * @param table The JTable to set the default renderers for
	 */
   public static void setDefaultRenderers(JTable table)
   {
		TableModel model = table.getModel();
		TableCellRenderer objectRenderer = null; // we share this one over all unspecified column classes grouping it by column class
		TableCellRenderer r = null;
		Map map = new HashMap();
		// Each column class is walked up its superclass chain until a known type matches. A match
		// ends the walk because superType stays null. For example, Integer ends at Number and
		// java.sql.Date ends at Date. JTable resolves a column's renderer by the same superclass
		// walk, so registering under the matched ancestor covers the subclass.
		for(int i = 0; i < model.getColumnCount(); i++)
		{
			Class type = model.getColumnClass(i);
			while(type != null)
			{
				Class superType = null;
				if(Number.class.equals(type))
				{
					if(map.get(Number.class) == null)
					{
	   				r = new TableComponents.NumberRenderer(SimpleNumberFormat.getIntegerInstance());
	   				map.put(Number.class, r);
					}
				}
				else if(Float.class.equals(type) || Double.class.equals(type))
				{
					// Float and Double are tested before the walk could reach Number, so they get
					// the decimal format. Both keys share one renderer, and Float.class marks that
					// the pair exists.
					if(map.get(Float.class) == null)
					{
	   				r = new TableComponents.NumberRenderer(SimpleNumberFormat.getNumberInstance());
	   				map.put(Float.class, r);
	   				map.put(Double.class, r);
					}
				}
				else if(BigDecimal.class.equals(type))
				{
					if(map.get(BigDecimal.class) == null)
					{
	   				r = new TableComponents.NumberRenderer(SimpleNumberFormat.getBigNumberInstance());
	   				map.put(BigDecimal.class, r);
					}
				}
				else if(Date.class.equals(type))
				{
					if(map.get(Date.class) == null)
					{
	   				r = new TableComponents.DateRenderer(DefaultFormats.getDateDisplayInstance());
	   				map.put(Date.class, r);
					}
				}
				else if(Time.class.equals(type))
				{
					if(map.get(Time.class) == null)
					{
	   				r = new TableComponents.DateRenderer(DefaultFormats.getTimeDisplayInstance());
	   				map.put(Time.class, r);
					}
				}
				else if(Timestamp.class.equals(type))
				{
					if(map.get(Timestamp.class) == null)
					{
	   				r = new TableComponents.DateRenderer(DefaultFormats.getDateTimeDisplayInstance());
	   				map.put(Timestamp.class, r);
					}
				}
				else if(Boolean.class.equals(type))
				{
					if(map.get(Boolean.class) == null)
					{
						r = new TableComponents.Boolean3Renderer();
						map.put(Boolean.class, r);
					}
				}
				else if(Severity.class.equals(type))
				{
					if(map.get(Severity.class) == null)
					{
						r = new TableComponents.SeverityRenderer(true);
						map.put(Severity.class, r);
					}
				}
				else
				{
					// Only a class without a superclass registers here: Object for ordinary
					// classes, or the column class itself for an interface or primitive. A String
					// column therefore registers the shared renderer under Object.
					superType = type.getSuperclass();
					if(superType == null && map.get(type) == null) // assuming root of the hierarchy
					{
						if(objectRenderer == null)
						{
							// Created lazily, once, and shared by every key that falls through to
							// this branch.
							objectRenderer = new TableComponents.DefaultTableCellRenderer();
						}
	   				map.put(type, objectRenderer);
					}
				}
				type = superType;
			}
		}
		if(Log.on("TableComponents"))
		{
			Log.out.println("setDefaultRenderers: table=" + EventUtilities.toString(table));
		}
		Iterator iter = map.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			if(Log.on("TableComponents"))
			{
				Log.out.println("  " + ((Class)entry.getKey()).getName());
			}
			// Only classes reached from the model's columns are registered; the table's other
			// default renderers stay as they were.
			table.setDefaultRenderer((Class)entry.getKey(), (TableCellRenderer)entry.getValue());
	   }
	}

	/**
	 * Sets default editors for table.defaultEditors. Uses DefaultCellEditor for
	 * all unknown/unformatted data column classes.
	 * @param table The JTable to set the default editors for
	 */
   public static void setDefaultEditors(JTable table)
   {
		TableModel model = table.getModel();
		TableCellEditor e = null;
		Map map = new HashMap();
		for(int i = 0; i < model.getColumnCount(); i++)
		{
			Class type = model.getColumnClass(i);
			while(type != null)
			{
				Class superType = null;
				// String is matched before its walk reaches Object, so String columns get the
				// case- and length-aware editor.
				if(String.class.equals(type))
				{
					if(map.get(String.class) == null)
					{
	   				// Length 0 with MIXED_CASE installs no RestrictedDocument, so input is
	   				// unrestricted.
	   				e = new TableComponents.StringEditor(0, TextCase.MIXED_CASE);
	   				map.put(String.class, e);
					}
				}
				else if(Number.class.equals(type))
				{
					if(map.get(Number.class) == null)
					{
	   				e = new TableComponents.NumberEditor(SimpleNumberFormat.getIntegerInstance());
	   				map.put(Number.class, e);
					}
				}
				else if(Float.class.equals(type) || Double.class.equals(type))
				{
					if(map.get(Float.class) == null)
					{
	   				e = new TableComponents.NumberEditor(SimpleNumberFormat.getNumberInstance());
	   				map.put(Float.class, e);
	   				map.put(Double.class, e);
					}
				}
				else if(BigDecimal.class.equals(type))
				{
					if(map.get(BigDecimal.class) == null)
					{
	   				e = new TableComponents.NumberEditor(SimpleNumberFormat.getBigNumberInstance());
	   				map.put(BigDecimal.class, e);
					}
				}
				else if(Date.class.equals(type))
				{
					if(map.get(Date.class) == null)
					{
	   				e = new TableComponents.DateEditor(DefaultFormats.getDateEditInstance());
	   				map.put(Date.class, e);
					}
				}
				else if(Time.class.equals(type))
				{
					if(map.get(Time.class) == null)
					{
	   				e = new TableComponents.DateEditor(DefaultFormats.getTimeEditInstance());
	   				map.put(Time.class, e);
					}
				}
				else if(Timestamp.class.equals(type))
				{
					if(map.get(Timestamp.class) == null)
					{
	   				e = new TableComponents.DateEditor(DefaultFormats.getDateTimeEditInstance());
	   				map.put(Timestamp.class, e);
					}
				}
				else if(Boolean.class.equals(type))
				{
					if(map.get(Boolean.class) == null)
					{
						e = new TableComponents.Boolean3Editor();
						map.put(Boolean.class, e);
					}
				}
				else
				{
					// Unmatched chains end at null without registering anything, so the JTable
					// keeps its own editor for such classes.
					superType = type.getSuperclass();
				}
				type = superType;
			}
		}
		if(Log.on("TableComponents"))
		{
			Log.out.println("setDefaultEditors: table=" + EventUtilities.toString(table));
		}
		Iterator iter = map.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			if(Log.on("TableComponents"))
			{
				Log.out.println("  " + ((Class)entry.getKey()).getName());
			}
			table.setDefaultEditor((Class)entry.getKey(), (TableCellEditor)entry.getValue());
	   }
	}

	/**
	 * No initializer here, so the value assigned in the static block above is not overwritten.
	 * Adding "= null" would reset it after that block runs.
	 */
	private static Method EXTERNAL_METHOD;
	
	/**
	 * DefaultTableCellRenderer is a DefaultRenderer which
	 * delegates the configurations to an assigned delegate. 
	 */
	public static class DefaultTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer
	{
		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// The superclass sets colors, border and value first. The customizer runs last so its
			// settings win.
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			TableCustomizer tc = getCustomizer();
			if(tc != null && c instanceof JComponent)
			{
				tc.configureTableCellRendererComponent((JComponent)c, table, isSelected, hasFocus, row, column);
			}
			return c;
		}
	}
	
	/**
	 * SeverityRenderer displays validation results by means of an icon as
	 * invoked by ValidationResultViewFactory.
	 */
	public static class SeverityRenderer extends TableComponents.DefaultTableCellRenderer
	{
		private boolean smallIcons;

		public SeverityRenderer(boolean smallIcons)
		{
			super();
			this.smallIcons = smallIcons;
			this.setHorizontalAlignment(SwingConstants.CENTER);
		}

		/**
		 * Sets the severity value by converting it to an icon which displays
		 * the severity level.
		 * @param value Value to assign to this object
		 */
		public void setValue(Object value)
		{
			Icon icon = null;
			if(value != null)
			{
				// The cast throws ClassCastException for a non-Severity value. Text is never set,
				// so the cell shows only the icon, or nothing for null.
				icon = smallIcons ? ValidationResultViewFactory.getSmallIcon((Severity)value) : ValidationResultViewFactory.getIcon((Severity)value);
			}
			this.setIcon(icon);
		}
	}
	
	/**
	 * StringRenderer is a DefaultTableCellRenderer which paints a,
	 * possibly case-adjusted String.
	 */
	public static class StringRenderer extends TableComponents.DefaultTableCellRenderer
	{
		private int maxLength;
		private byte textCase;

		public StringRenderer(int maxLength, byte textCase)
		{
			super();
			// A negative maxLength is treated as 0, which means no truncation.
			this.maxLength = Math.max(0, maxLength);
			// Throws IllegalArgumentException for any value other than -1, 0 or 1.
			this.textCase = TextCase.ensureValid(textCase);
		}

		/**
		 * Sets the String object's value by converting it to an String and
		 * adjusting its case according to TextCase.
		 * For a null value, an empty String is assigned.
		 * @param value Value to assign to this object
		 */
		public void setValue(Object value)
		{
			String text = "";
			if(value != null)
			{
				text = value.toString();
				// The sign of textCase selects the conversion, which uses the default locale.
				if(textCase > 0)
				{
					text = text.toUpperCase();
				}
				else if(textCase < 0)
				{
					text = text.toLowerCase();
				}
				// Truncation happens after the case change. For example, maxLength 3 turns
				// "abcdef" into "ABC" in UPPER_CASE mode.
				if(maxLength > 0 && text.length() > maxLength)
				{
					text = text.substring(0, maxLength);
				}
			}
			this.setText(text);
		}
	}
	
	/**
	 * FormattedRenderer is a DefaultTableCellRenderer which delegates 
	 * formatting to the supplied Format object.
	 * There are subclasses to format Number and DateFormat objects.
	 */
	public static class FormattedRenderer extends TableComponents.DefaultTableCellRenderer
	{
		private Format formatter;

		public FormattedRenderer(Format formatter)
		{
			super();
			if(formatter == null)
			{
				throw new NullPointerException("formatter must not be null");
			}
			this.formatter = formatter;
		}

		/**
		 * Delegates formatting value object to formatter's format() method.
		 * @param value The object to format as a String
		 * @return Formatted representation of the object, 
		 *   or the empty string "" if value is null (no formatter invoked)
		 */      
		protected String valueToString(Object value)
		{
			// The null check spares the formatter. Format.format throws IllegalArgumentException
			// for values the formatter cannot handle.
			return (value == null) ? "" : formatter.format(value);
		}

		/**
		 * Sets the object's value by formatting it via its formatter.
		 * For a null value, an empty String is assigned. 
		 * @param value Value to assign to this object
		 */
		public void setValue(Object value)
		{
			this.setText(valueToString(value));
		}
	}
	
	/**
	 * NumberRenderer is a FormattedRenderer which shows Number objects right
	 * aligned using a SimpleNumberFormat.
	 */
	public static class NumberRenderer extends TableComponents.FormattedRenderer
	{
		public NumberRenderer(SimpleNumberFormat formatter)
		{
			super(formatter);
			this.setHorizontalAlignment(SwingConstants.RIGHT);
		}
	}
	
	/**
	 * DateRenderer is a FormattedRenderer which shows Date objects 
	 * using the supplied DateFormat object.
	 */
	public static class DateRenderer extends TableComponents.FormattedRenderer
	{
		public DateRenderer(DateFormat formatter)
		{
			super(formatter);
		}
	}

	/**
	 * ListRenderer displays a list value of some true model value by delegating to a DefaultTableCellRenderer.
	 */
	public static class ListRenderer extends TableComponents.DefaultTableCellRenderer
	{
		private Object[] subjectValues;
		private Object[] viewValues;

		/**
		 * Constructs a ListRenderer.
		 * @param values the list values that are displayed and 'subjectd'
		 */
		public ListRenderer(Object[] values)
		{
			this(values, values);
		}

		/**
		 * Constructs a ListRenderer.
		 * @param subjectValues the 'subject' list values held in the table model
		 * @param viewValues the 'view' values that are maped to subject values to display in view
		 */
		public ListRenderer(Object[] subjectValues, Object[] viewValues)
		{
			super();
			// The arrays are stored, not copied, so later changes to them affect rendering. The
			// element at index i of subjectValues is shown as the element at index i of
			// viewValues.
			if(subjectValues != null && viewValues != null)
			{
				if(subjectValues.length == viewValues.length)
				{
					this.subjectValues = subjectValues;
					this.viewValues = viewValues;
				}
				else
				{
					throw new IllegalArgumentException("subjectValues and viewValues must have equal length");
				}
			}
			else
			{
				throw new NullPointerException("subjectValues and viewValues must not be null");
			}
		}

		/**
		 * Sets the object value by mapping subject to according view value.<br>
		 * For Icon object, we show the icon.
		 * @param subjectValue a subject value of the true model
		 */
		public void setValue(Object subjectValue)
		{
			Object viewValue = ArrayUtilities.mappingOf(subjectValues, viewValues, subjectValue);
			// An Icon view value is shown alone, and the text is cleared so a stale label from a
			// previous cell does not remain.
			if(viewValue instanceof Icon)
			{
				setIcon((Icon)viewValue);
				setText("");
			}
			else
			{
				setIcon(null);
				setText((viewValue == null) ? "" : viewValue.toString());
			}
		}
	}

	/**
	 * Boolean2Renderer is a JCheckBox which can be used to conform to a TableCellRenderer.
	 */
	public static class Boolean2Renderer extends JCheckBox implements TableCellRenderer
	{
		public Boolean2Renderer()
		{
			super();
			this.setHorizontalAlignment(SwingConstants.CENTER);
			// JCheckBox does not paint its border by default; without this the focus border below
			// would be invisible.
			this.setBorderPainted(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if(isSelected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			if(hasFocus)
			{
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			}
			else
			{
				setBorder(NO_FOCUS_BORDER);
			}
			// A null value renders unchecked. A non-Boolean value throws ClassCastException.
			setSelected(value != null && (Boolean)value);
			TableCustomizer tc = getCustomizer();
			if(tc != null)
			{
				// The customizer runs after colors and border are set, so it can override them.
				tc.configureTableCellRendererComponent(this, table, isSelected, hasFocus, row, column);
			}
			return this;
		}
	}

	/**
	 * Boolean3Renderer is a TriStateCheckBox which can be used to conform to a TableCellRenderer.
	 */
	public static class Boolean3Renderer extends TriStateCheckBox implements TableCellRenderer
	{
		public Boolean3Renderer()
		{
			super();
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setBorderPainted(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if(isSelected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			if(hasFocus)
			{
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			}
			else
			{
				setBorder(NO_FOCUS_BORDER);
			}
			// A null value is passed through to the tri-state box rather than coerced to false.
			setState((Boolean)value);
			TableCustomizer tc = getCustomizer();
			if(tc != null)
			{
				tc.configureTableCellRendererComponent(this, table, isSelected, hasFocus, row, column);
			}
			return this;
		}
	}

	/**
	 * DefaultCellEditor is a DefaultEditor which may select all text
	 * when activating edit mode.
	 * Sets the editing component's name to "Table.editor" (similarly to the name 
	 * "Tree.editor" set for the JTextField in DefaultTreeCellEditor).
	 */
	public static class DefaultCellEditor extends javax.swing.DefaultCellEditor
	{
		public DefaultCellEditor(JTextField textField)
		{
			super(textField);
			// Lets code that inspects components find the cell editor by name.
			textField.setName("Table.editor");
			// Turns off the JGoodies select-all on focus gain, so only the select-on-edit settings
			// below decide whether text is selected.
			textField.putClientProperty("JGoodies.selectAllOnFocusGain", Boolean.FALSE);
		}

		public DefaultCellEditor(JCheckBox checkBox)
		{
			super(checkBox);
			checkBox.setName("Table.editor");
		}

		public DefaultCellEditor(JComboBox comboBox)
		{
			super(comboBox);
			comboBox.setName("Table.editor");
			comboBox.setRenderer(new RepairedComboBoxRenderer());
		}

		/**
		 * If the editing component is a text component, then all its text is
		 * selected, depending on the column's or the general select-on-edit setting.
		 * @param table the JTable that is asking the editor to edit
		 * @param value the value of the cell to be edited
		 * @param isSelected true if the cell is to be rendered with selection highlighting
		 * @param row the row of the cell being edited
		 * @param column the column of the cell being edited
		 * @return the component for editing
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			// The editor adopts the table's font so the edited text matches the rendered cells.
			c.setFont(table.getFont());
			if(c instanceof JTextComponent)
			{
				// Per-column flags are keyed by model index, so they stay with their column when
				// the user reorders columns.
				int modelColumn = table.convertColumnIndexToModel(column);
				Boolean b = getSelectOnEditEnabled(table, modelColumn);
				// A column flag, TRUE or FALSE, overrides the global setting; null falls back to
				// it.
				if((b != null && b.booleanValue()) || (b == null && getSelectOnEditEnabled()) )
				{
					((JTextComponent)c).selectAll();
				}
			}
			TableCustomizer tc = getCustomizer();
			if(tc != null && c instanceof JComponent)
			{
				tc.configureTableCellEditorComponent((JComponent)c, table, isSelected, row, column);
			}
			return c;
		}
	}

	private static final String SELECT_ON_EDIT_ENABLED_KEY = "framework.selectOnEditEnabled.";

	/**
	 * Determines if editing the cell content selects all text, <code>depending on column index</code>.
	 * Provides a client property of table to clients interested, such as custom editors.
	 * @param table the JTable to receive the information
	 * @param column the column index to set the flag for
	 * @param flag if true, select all upon edit
	 * @see javax.swing.DefaultCellEditor
	 * @see de.dortaren.sf.framework.goodies.TableComponents.DefaultCellEditor
	 * @see de.dortaren.sf.framework.goodies.TableComponents.FormattedEditor
	 * @see de.dortaren.sf.framework.goodies.TableComponents.NumberEditor
	 * @see de.dortaren.sf.framework.goodies.TableComponents.DateEditor
	 */
	public static void setSelectOnEditEnabled(JTable table, int column, Boolean flag)
	{
		// The key for column 3 is "framework.selectOnEditEnabled.3". Pass a model column index,
		// since editors look up the flag by model index. A null flag removes the property, so the
		// column falls back to the global setting.
		table.putClientProperty(SELECT_ON_EDIT_ENABLED_KEY + column, flag);
	}
	
	/**
	 * Determines if editing the cell content selects all text, <code>depending on column index</code>.
	 * Interested clients may consult the true preference value at the table for processing edits.
	 * Allowed values of the returned object are <code>null</code>, <code>Boolean.TRUE</code>, <code>Boolean.FALSE</code>.
	 * Upon <code>null</code>, no column-specific preference has been set.
	 * @param table the JTable to receive the information
	 * @param column the column index to get the flag for
	 * @return Boolean or null
	 * @see #getSelectOnEditEnabled()
	 */
	public static Boolean getSelectOnEditEnabled(JTable table, int column)
	{
		// A non-Boolean value stored under this key throws ClassCastException here.
		return (Boolean)table.getClientProperty(SELECT_ON_EDIT_ENABLED_KEY + column);
	}
	
	/**
	 * Defaults to true and applies to all tables without a column-specific flag.
	 */
	private static boolean selectOnEditEnabled = true;

	/**
	 * Determines <code>in general</code> if editing the cell content selects all text.
	 * @param flag if true (as default), select all upon edit
	 */
	public static void setSelectOnEditEnabled(boolean flag)
	{
		selectOnEditEnabled = flag;
	}

	/**
	 * Returns true if editing cell content selects all text.
	 * @return true if select all, false else
	 * @see javax.swing.DefaultCellEditor
	 * @see de.dortaren.sf.framework.goodies.TableComponents.DefaultCellEditor
	 * @see de.dortaren.sf.framework.goodies.TableComponents.FormattedEditor
	 * @see de.dortaren.sf.framework.goodies.TableComponents.NumberEditor
	 * @see de.dortaren.sf.framework.goodies.TableComponents.DateEditor
	 */
	public static boolean getSelectOnEditEnabled()
	{
		return selectOnEditEnabled;
	}

	/**
	 * StringEditor checks the text is not too long.
	 * Furthermore, text is adjusted according to case.
	 */
	public static class StringEditor extends TableComponents.DefaultCellEditor
	{
		public StringEditor(int maxLength, byte textCase)
		{
			super(new JTextField());
			JTextField textField = (JTextField)getComponent();
			// The default document is kept when no length or case restriction applies.
			if(maxLength > 0 || textCase != TextCase.MIXED_CASE)
			{
				textField.setDocument(new RestrictedDocument(maxLength, textCase));
			}
			textField.setBorder(BLACK_LINE_BORDER);
		}
	}

	/**
	 * FormattedEditor is a DefaultEditor that starts with the formatted value
	 * (valueToString()) and, when editing stops, parses the text
	 * (stringToValue()), converting the value to the type of the column if needed.
	 * Yet it does not check if input is <i>currently</i> formattable, which is why 
	 * it may be more appropriate to use FormattedDocument's formattable mechanism
	 * by providing a "formattable" document, such as in a NumberEditor or DateEditor.
	 */
	public static class FormattedEditor extends TableComponents.DefaultCellEditor
	{
		private Format formatter;
		/**
		 * Holds the parsed result of the last stopCellEditing. type is reset at the start of each
		 * edit.
		 */
		private Object value;
		private Class type;
		
		public FormattedEditor(Format formatter)
		{
			super(new JTextField());
			if(formatter == null)
			{
				throw new NullPointerException("formatter must not be null");
			}
			this.formatter = formatter;
		}
	
		/**
		 * Delegates formatting value object to formatter's format() method.
		 * @param value The object to format as a String
		 * @return Formatted representation of the object, or the
		 * empty string "" if value is null (no formatter invoked)
		 */      
		protected String valueToString(Object value)
		{
			return (value == null) ? "" : formatter.format(value);
		}
	
		/**
		 * Delegates parsing string representation of object to formatter's parseObject() method.
		 * @param text The string to parse
		 * @return Parsed representation of the string, or null if text is ""
		 * (no formatter invoked)
		 * @exception ParseException if the text cannot be parsed into a value
		 */      
		protected Object stringToValue(String text) throws ParseException
		{
			// Empty text yields null, so clearing the cell stores null without calling the
			// formatter.
			return "".equals(text) ? null : formatter.parseObject(text);
		}
	
		/**
		 * Attempts to convert argument value into some value of specified
		 * type via its String constructor.
		 * @param type The class type to convert to
		 * @param value The object to convert
		 * @return An instance of type whose value is the same as the value of the String
		 * representation of value
		 * @exception Exception if the value cannot be converted
		 */      
		protected Object convertToType(Class type, Object value) throws Exception
		{
			// Requires a public constructor taking a String, or the edit is rejected. For example,
			// a parsed Long 42 for an Integer column becomes new Integer("42"), while a parsed 1.5
			// for an Integer column throws NumberFormatException.
			Constructor c = type.getConstructor(new Class[] {String.class});
			return c.newInstance(new Object[] {value.toString()});
		}
	
		/**
		 * Tells the editor to stop editing and accept any partially edited
		 * value as the value of the editor. The editor returns false if 
		 * editing was not stopped; this is useful for editors that validate 
		 * and can not accept invalid entries.
		 * @return true if editing was stopped; false otherwise
		 */
		public boolean stopCellEditing()
		{
			// The superclass returns the raw text, because getTableCellEditorComponent handed it a
			// formatted String.
			String text = (String)super.getCellEditorValue();
			try
			{
				value = stringToValue(text);
				// type must already be set by getTableCellEditorComponent. A null value skips
				// conversion.
				if(value != null && !type.isAssignableFrom(value.getClass()))
				{
					value = convertToType(type, value);
				}
				// value must be set before this call, because the superclass fires editingStopped
				// and the table then reads getCellEditorValue.
				return super.stopCellEditing();
			}
			catch(Exception ex)
			{
				// A parse or conversion failure marks the field red and returns false, so the
				// editor stays open with the user's text.
				value = null;
				((JTextField)getComponent()).setBorder(RED_LINE_BORDER);
				return false;
			}
		}
	
		/**
		 * Returns the value parsed from the edited text, or null if parsing failed.
		 * @return The edited text as parsed value of original type
		 * @see de.dortaren.sf.framework.goodies.TableComponents.DefaultCellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue()
		{
			return value;
		}
	
		/**
		 * Sets an initial (formatted) String value to the cell.
		 * @param table The JTable that is asking the editor to edit
		 * @param value The object of the column type to be converted to a String
		 * @return The component that edits passed object
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// JTable.getColumnClass converts the view index to the model index. The black border
			// clears any red mark left by a previous failed edit.
			type = table.getColumnClass(column);
			((JTextField)getComponent()).setBorder(BLACK_LINE_BORDER);
			// The formatted String is passed on, so the text field starts with the same text the
			// renderer shows.
			return super.getTableCellEditorComponent(table, valueToString(value), isSelected, row, column);
		}
	}
	
	/**
	 * NumberEditor is a FormattedEditor for a JTextField to edit (stored 
	 * initially as integer or float) numeric values by a SimpleNumberFormat.
	 */
	public static class NumberEditor extends TableComponents.FormattedEditor
	{
		public NumberEditor(SimpleNumberFormat formatter)
		{
			super(formatter);
			JTextField textField = (JTextField)getComponent();
			// Replaces the plain document with one built from the same formatter used for parsing.
			textField.setDocument(FormattedDocument.createDocument(formatter));
			textField.setHorizontalAlignment(SwingConstants.RIGHT);
		}
	}
	
	/**
	 * DateEditor is a FormattedEditor for a JTextField to edit date values by 
	 * a DateFormat. For a SimpleDateFormat, a FormattedDocument is installed
	 * in the text field.
	 */
	public static class DateEditor extends TableComponents.FormattedEditor
	{
		public DateEditor(DateFormat formatter)
		{
			super(formatter);
			// Other DateFormat types keep the plain document and are checked only on parse.
			if(formatter instanceof SimpleDateFormat)
			{
				JTextField textField = (JTextField)getComponent();
				// "." is passed to the document so that the shortcut for today can be typed.
				textField.setDocument(FormattedDocument.createDocument((SimpleDateFormat)formatter, "."));
			}
		}

		/** 
		 * Overridden to accept an initial date character (".") to default
		 * to the current date as the value.
		 * @see de.dortaren.sf.framework.goodies.TableComponents.FormattedEditor#stringToValue(java.lang.String)
		 */
		protected Object stringToValue(String text) throws ParseException
		{
	   	// Only the exact text "." is the shortcut, and it yields the current date and time of day.
	   	return ".".equals(text) ? new Date() : super.stringToValue(text);
		}

		/** 
		 * Outputs an SQL data type if the target column may contain SQL dates,
		 * e.g. java.sql.Date, java.sql.Timestamp, or java.sql.Time.
		 * @see de.dortaren.sf.framework.goodies.TableComponents.FormattedEditor#convertToType(java.lang.Class, java.lang.Object)
		 */
		protected Object convertToType(Class type, Object value) throws Exception
		{
			// java.sql.Date, Time and Timestamp have no public String constructor, so the
			// reflective fallback would reject them.
			if(java.sql.Date.class.equals(type))
			{
				return TypeUtilities.getSQLDate((Date)value);
			}
			if(Time.class.equals(type))
			{
				return TypeUtilities.getSQLTime((Date)value);
			}
			if(Timestamp.class.equals(type))
			{
				return TypeUtilities.getSQLTimestamp((Date)value);
			}
			return super.convertToType(type, value);
		}
	}

	/**
	 * ListEditor is a DefaultCellEditor that maps subject values to 
	 * display values and vice versa.
	 */
	public static class ListEditor extends TableComponents.DefaultCellEditor
	{
		private Object[] subjectValues;
		private Object[] viewValues;

		/**
		 * Constructs a ListEditor.
		 * @param values the values that are displayed and "subjectd"
		 */
		public ListEditor(Object[] values)
		{
			this(values, values);
		}

		/**
		 * Constructs a ListEditor.
		 * @param subjectValues the 'subject' values in the true model
		 * @param viewValues the 'view' values to display and to subject to
		 */
		public ListEditor(Object[] subjectValues, Object[] viewValues)
		{
			// The superclass call must come first. Substituting an empty array keeps the JComboBox
			// constructor from failing on null, so the null check below can throw its own message.
			super(new JComboBox(viewValues != null ? viewValues : ArrayUtilities.EMPTY_ARRAY));
			if(subjectValues != null && viewValues != null)
			{
				if(subjectValues.length == viewValues.length)
				{
					this.subjectValues = subjectValues;
					this.viewValues = viewValues;
				}
				else
				{
					throw new IllegalArgumentException("subjectValues and viewValues must have equal length");
				}
			}
			else
			{
				throw new NullPointerException("subjectValues and viewValues must not be null");
			}
		}
	
		/**
		 * Returns the subject value mapped to the superordinate
		 * model.
		 * @return object the subject mapping of the (displayed) view value
		 */
		public Object getCellEditorValue()
		{
			// Maps the selected view value back to the subject value stored in the model.
			return ArrayUtilities.mappingOf(viewValues, subjectValues, super.getCellEditorValue());
		}
	
		/**
		 * Sets the object value by mapping subject to according view value.
		 * @param subjectValue a subject from the true model
		 */
		public Component getTableCellEditorComponent(JTable table, Object subjectValue, boolean isSelected, int row, int column)
		{
			// Maps the model's subject value to its view value so the combo box can select it.
			return super.getTableCellEditorComponent(
				table, 
				ArrayUtilities.mappingOf(subjectValues, viewValues, subjectValue), 
				isSelected, row, column);
		}
	}

	public static class Boolean2Editor extends TableComponents.DefaultCellEditor
	{
		public Boolean2Editor()
		{
			super(new JCheckBox());
			final JCheckBox checkBox = (JCheckBox)getComponent();
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
         // The base constructor registered its own delegate as an action listener. Removing it
         // before replacing the delegate keeps clicks from reaching the stale instance.
         checkBox.removeActionListener(delegate);
         delegate = new EditorDelegate()
         {
             public void setValue(Object value)
             {
                 // A null value shows as unchecked. getCellEditorValue then always returns a
                 // non-null Boolean.
                 checkBox.setSelected(value != null && ((Boolean)value).booleanValue());
             }
             public Object getCellEditorValue()
             {
                 return Boolean.valueOf(checkBox.isSelected());
             }
         };
         checkBox.addActionListener(delegate);
		}
	}

	public static class Boolean3Editor extends TableComponents.DefaultCellEditor
	{
		public Boolean3Editor()
		{
			super(new TriStateCheckBox());
			final TriStateCheckBox checkBox = (TriStateCheckBox)getComponent();
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
         // Same swap as in Boolean2Editor, so the tri-state box's action events reach the new
         // delegate only.
         checkBox.removeActionListener(delegate);
         delegate = new EditorDelegate()
         {
             public void setValue(Object value)
             {
                 // A null value is passed through to the tri-state box rather than coerced to
                 // false.
                 checkBox.setState((Boolean)value);
             }
             public Object getCellEditorValue()
             {
                 return checkBox.getState();
             }
         };
         checkBox.addActionListener(delegate);
		}
	}
}
