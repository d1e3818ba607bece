/*
 * Supplies the renderers, editors and text converters used by property tables. The generic
 * renderer and editor show any value as text. They get the cell's type from the model and use the
 * converter registered for that exact class, falling back to toString for display and to
 * reflection for parsing. The list renderer and editor map stored subject values to displayed view
 * values by position, showing view values in a combo box. Converters live in one static registry,
 * created on first access and filled with built-ins for text, boolean, date and common AWT types.
 */
package de.dortaren.sf.extras.swing;

import de.dortaren.sf.framework.util.ArrayUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class PropertyTableComponents {

    /**
     * Null until first use, and both accessors initialize it, so built-in converters can be
     * replaced or removed before any table runs. Lookup is by exact class, so a subclass of a
     * registered type falls back to the default conversion.
     */
    private static Map<Class<?>,TypeConverter> converters;

    private PropertyTableComponents() {
    }

    public static void setTypeConverter(Class<?> type, TypeConverter converter) {
        if (converters == null)
            initTypeConverters();
        // Passing null removes the entry, including a built-in one.
        if (converter != null)
            converters.put(type, converter);
        else
            converters.remove(type);
    }

    public static TypeConverter getTypeConverter(Class<?> type) {
        if (converters == null)
            initTypeConverters();
        return converters.get(type);
    }

    private static void initTypeConverters() {
        converters = new HashMap();
        // Each built-in after this one delegates both directions to ParseUtilities; the String
        // converter passes text through unchanged.
        converters.put(String.class, new TypeConverter() {
            public String valueToString(Object value) {
                return (String)value;
            }

            public Object stringToValue(String text) {
                return text;
            }

        });
        converters.put(Boolean.class, new TypeConverter() {
            public String valueToString(Object value) {
                return ParseUtilities.toString((Boolean)value);
            }

            public Object stringToValue(String text) {
                return ParseUtilities.parseBoolean(text);
            }

        });
        converters.put(Date.class, new TypeConverter() {
            public String valueToString(Object value) {
                return ParseUtilities.toString((Date)value);
            }

            public Object stringToValue(String text) {
                return ParseUtilities.parseDate(text);
            }

        });
        converters.put(Point.class, new TypeConverter() {
            public String valueToString(Object value) {
                return ParseUtilities.toString((Point)value);
            }

            public Object stringToValue(String text) {
                return ParseUtilities.parsePoint(text);
            }

        });
        converters.put(Dimension.class, new TypeConverter() {
            public String valueToString(Object value) {
                return ParseUtilities.toString((Dimension)value);
            }

            public Object stringToValue(String text) {
                return ParseUtilities.parseDimension(text);
            }

        });
        converters.put(Rectangle.class, new TypeConverter() {
            public String valueToString(Object value) {
                return ParseUtilities.toString((Rectangle)value);
            }

            public Object stringToValue(String text) {
                return ParseUtilities.parseRectangle(text);
            }

        });
        converters.put(Insets.class, new TypeConverter() {
            public String valueToString(Object value) {
                return ParseUtilities.toString((java.awt.Insets)value);
            }

            public Object stringToValue(String text) {
                return ParseUtilities.parseInsets(text);
            }

        });
        converters.put(Color.class, new TypeConverter() {
            public String valueToString(Object value) {
                return ParseUtilities.toString((Color)value);
            }

            public Object stringToValue(String text) {
                return ParseUtilities.parseColor(text);
            }

        });
        converters.put(Font.class, new TypeConverter() {
            public String valueToString(Object value) {
                return ParseUtilities.toString((Font)value);
            }

            public Object stringToValue(String text) {
                return ParseUtilities.parseFont(text);
            }

        });
    }

    public static class GenericRenderer extends DefaultTableCellRenderer {

        /**
         * Set on every getTableCellRendererComponent call before the value is converted, so one
         * renderer instance serves rows of different types.
         */
        private Class type;

        public GenericRenderer(int alignment) {
            setHorizontalAlignment(alignment);
        }

        protected String valueToString(Object value) {
            return (value == null) ? "" : valueToString(type, value);
        }

        protected String valueToString(Class<?> type, Object value) {
            TypeConverter converter = getTypeConverter(type);
            if (converter != null)
                return converter.valueToString(value);
            else
                return value.toString();
        }

        /**
         * Takes the per-row type from a PropertyTableModel, or the column class for other models,
         * then hands the converted text to the superclass. isSelected is passed as false, so cells
         * always paint with unselected colors.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (table.getModel() instanceof PropertyTableModel) {
                int modelColumn = table.convertColumnIndexToModel(column);
                type = ((PropertyTableModel)table.getModel()).getCellClass(row, modelColumn);
            } else
                type = table.getColumnClass(column);
            return super.getTableCellRendererComponent(table,
                    valueToString(value),
                    false,
                    hasFocus,
                    row,
                    column);
        }

    }

    public static class GenericEditor extends DefaultCellEditor {

        private static final Border BLACK_LINE_BORDER = new LineBorder(Color.black);
        private static final Border RED_LINE_BORDER = new LineBorder(Color.red);

        private static final Class<?>[] STRING_PARAMETER = new Class[]{String.class};

        /**
         * value holds the parsed result of the last successful stopCellEditing; type holds the
         * cell class set when editing starts.
         */
        private Object value;
        private Class type;

        public GenericEditor(int alignment) {
            super(new JTextField());
            JTextField textField = (JTextField)getComponent();
            textField.setHorizontalAlignment(alignment);
            // Turns off select-all on focus gain under the JGoodies look and feel, since
            // getTableCellEditorComponent selects the text itself.
            textField.putClientProperty("JGoodies.selectAllOnFocusGain", Boolean.FALSE);
            setClickCountToStart(1);
        }

        protected String valueToString(Object value) {
            return (value == null) ? "" : valueToString(type, value);
        }

        protected String valueToString(Class<?> type, Object value) {
            TypeConverter converter = getTypeConverter(type);
            if (converter != null)
                return converter.valueToString(value);
            else
                return value.toString();
        }

        /**
         * An empty field means null, which PropertyMapTableModel then ignores for non-nullable
         * properties.
         */
        protected Object stringToValue(String text) throws Exception {
            return "".equals(text) ? null : stringToValue(type, text);
        }

        /**
         * Without a converter, Object cells keep the raw text. Other types try a static
         * valueOf(String) and, if that fails for any reason, a String constructor. For example,
         * Integer with "42" yields 42 via valueOf, while "abc" fails both ways and the exception
         * reaches stopCellEditing.
         */
        protected Object stringToValue(Class<?> type, String text) throws Exception {
            TypeConverter converter = getTypeConverter(type);
            if (converter != null)
                return converter.stringToValue(text);
            else {
                if (type == Object.class)
                    return text;
                Object[] stringArgument = new Object[]{text};
                try {
                    Method m = type.getMethod("valueOf", STRING_PARAMETER);
                    return m.invoke(null, stringArgument);
                } catch (Exception e) {
                    Constructor<?> c = type.getConstructor(STRING_PARAMETER);
                    return c.newInstance(stringArgument);
                }
            }
        }

        /**
         * The text is parsed before super.stopCellEditing, because the superclass notifies the
         * table, which then reads getCellEditorValue and must get the parsed value. On a parse
         * failure the border turns red and returning false keeps the editor open.
         */
        public boolean stopCellEditing() {
            String text = (String)super.getCellEditorValue();
            try {
                value = stringToValue(text);
                return super.stopCellEditing();
            } catch (Exception e) {
                value = null;
                ((JTextField)getComponent()).setBorder(RED_LINE_BORDER);
                return false;
            }
        }

        public Object getCellEditorValue() {
            return value;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            if (table.getModel() instanceof PropertyTableModel) {
                int modelColumn = table.convertColumnIndexToModel(column);
                type = ((PropertyTableModel)table.getModel()).getCellClass(row, modelColumn);
            } else
                type = table.getColumnClass(column);
            // The black border set next clears any red border left from an earlier failed edit.
            Component c = super.getTableCellEditorComponent(table,
                    valueToString(value),
                    false,
                    row,
                    column);
            c.setFont(table.getFont());
            ((JTextField)c).setBorder(BLACK_LINE_BORDER);
            ((JTextField)c).selectAll();
            return c;
        }

    }

    /**
     * Both arrays are paired by index and must have equal length.
     */
    public static class ListRenderer extends DefaultTableCellRenderer {

        private Object[] subjectValues;
        private Object[] viewValues;

        public ListRenderer(Object[] subjectValues, Object[] viewValues) {
            if ((subjectValues == null) || (viewValues == null)) throw new NullPointerException("subjectValues and viewValues must not be null");
            if (subjectValues.length != viewValues.length) throw new IllegalArgumentException("subjectValues and viewValues must have equal length");
            this.subjectValues = subjectValues;
            this.viewValues = viewValues;
        }

        /**
         * The superclass calls this with the cell value, which is translated from subject value to
         * view value. An Icon is shown without text, anything else as text, and a null view value
         * as empty text.
         */
        public void setValue(Object subjectValue) {
            Object viewValue = ArrayUtilities.mappingOf(subjectValues, viewValues, subjectValue);
            if (viewValue instanceof Icon) {
                setIcon((Icon)viewValue);
                setText("");
            } else {
                setIcon(null);
                setText((viewValue == null) ? "" : viewValue.toString());
            }
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return super.getTableCellRendererComponent(table,
                    value,
                    false,
                    hasFocus,
                    row,
                    column);
        }

    }

    public static class ListEditor extends DefaultCellEditor {

        private Object[] subjectValues;
        private Object[] viewValues;

        public ListEditor(Object[] subjectValues, Object[] viewValues) {
            // The conditional keeps the combo box constructor from receiving null, so the checks
            // below report a null array with their own message.
            super(new JComboBox((viewValues != null) ? viewValues : ArrayUtilities.EMPTY_ARRAY));
            if ((subjectValues == null) || (viewValues == null)) throw new NullPointerException("subjectValues and viewValues must not be null");
            if (subjectValues.length != viewValues.length) throw new IllegalArgumentException("subjectValues and viewValues must have equal length");
            this.subjectValues = subjectValues;
            this.viewValues = viewValues;
        }

        /**
         * The combo box holds view values, so the selection is mapped back to the subject value
         * stored in the model.
         */
        public Object getCellEditorValue() {
            return ArrayUtilities.mappingOf(viewValues, subjectValues, super.getCellEditorValue());
        }

        /**
         * Maps the stored subject value to its view value so the combo box preselects the matching
         * entry.
         */
        public Component getTableCellEditorComponent(JTable table, Object subjectValue, boolean isSelected, int row, int column) {
            Component c = super.getTableCellEditorComponent(table,
                    ArrayUtilities.mappingOf(subjectValues, viewValues, subjectValue),
                    false,
                    row,
                    column);
            c.setFont(table.getFont());
            return c;
        }
    }

    /**
     * stringToValue may throw a runtime exception on bad text; GenericEditor.stopCellEditing
     * catches it and marks the field red.
     */
    public static abstract interface TypeConverter {

        public abstract String valueToString(Object value);

        public abstract Object stringToValue(String text);

    }
}
