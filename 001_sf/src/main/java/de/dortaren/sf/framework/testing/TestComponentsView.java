/*
 * A Swing demo view that shows how bean properties of many types bind to form fields and table
 * cells. The constructor builds eleven test beans. The first goes into a PresentationModel that
 * drives a two-block grid of fields, and the other ten go into one SelectionInList shared by two
 * editable tables. Because both tables adapt the same selection index holder, selecting a row in
 * one selects the same bean in the other. The content pane is built lazily on the first
 * getContentPane call, and closing the view sets the exit trigger to 0.
 */
package de.dortaren.sf.framework.testing;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.SingleListSelectionAdapter;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.SelectionInList;

import de.dortaren.sf.framework.goodies.AbstractValidationTableAdapter;
import de.dortaren.sf.framework.goodies.ExtendedComponentFactory;
import de.dortaren.sf.framework.goodies.SimpleNumberFormat;
import de.dortaren.sf.framework.goodies.TableBindings;
import de.dortaren.sf.framework.goodies.TableComponents;
import de.dortaren.sf.framework.goodies.TypeUtilities;
import de.dortaren.sf.framework.interaction.AbstractCustomView;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.swing.GridBagLayout2;
import de.dortaren.sf.framework.swing.SwingResources;
import de.dortaren.sf.framework.swing.TriStateCheckBox;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;
import de.dortaren.sf.framework.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;

public class TestComponentsView extends AbstractCustomView {

  public static final ImageIcon ICON = SwingResources.getJavaCup16Icon();

  /**
   * Display texts passed together with TestBean.ITEM_VALUES to the combo box, the spinner and the
   * table list renderer and editor, so every item control receives the same pair of arrays.
   */
  private static final String[] STRING_ITEM_VALUES = { "", "Alpha", "Bravo", "Charlie" };

  /**
   * Holds only the first generated bean; every field in the field pane reads and writes through
   * it.
   */
  private PresentationModel<TestBean> model;
  /**
   * Holds the remaining ten beans; both table models and both table selection models share it.
   */
  private SelectionInList<TestBean> selection;
  private ExitTrigger exitTrigger;
  /**
   * Stays null until getContentPane first calls initContentPane.
   */
  private JPanel contentPane;

  public TestComponentsView() {
    super();
    // An ArrayListModel is used so that the list can later be handed to SelectionInList as a
    // ListModel.
    List<TestBean> list = new ArrayListModel<TestBean>();
    Calendar cal = new GregorianCalendar();
    // The loop runs for i = 0 through 10 and yields eleven beans. For i = 4: parity 0 gives
    // booleanValue false, mod3 1 gives booleanObject TRUE, and value is 400 for every numeric
    // property.
    for (int i = 0; i <= 10; i++) {
      int parity = i % 2;
      int mod3 = i % 3;
      int value = i * 100;
      TestBean bean = new TestBean();
      bean.setString("BEAN-" + i);
      bean.setBooleanValue(parity != 0);
      // Cycling FALSE, TRUE, null over i % 3 gives the tri-state check box and the table all three
      // states across the beans.
      bean.setBooleanObject(mod3 == 0 ? Boolean.FALSE : mod3 == 1 ? Boolean.TRUE : null);
      bean.setIntValue(value);
      bean.setIntegerObject(new Integer(value));
      bean.setDoubleValue(value);
      bean.setDoubleObject(new Double(value));
      bean.setBigInteger(BigInteger.valueOf(value));
      bean.setBigDecimal(BigDecimal.valueOf(value));
      // Raising the scale of BigDecimal.valueOf(400) from 0 to 2 gives 400.00, which matches the
      // two fraction digits of the bigDecimal field and table editor; raising a scale never needs
      // rounding.
      bean.setBigDecimal(bean.getBigDecimal().setScale(2));
      // All three SQL values come from the same calendar instant, which moves forward by one hour
      // and one day after each bean. For example, bean 3 lies 3 days and 3 hours after
      // construction time.
      bean.setSqlDate(new java.sql.Date(cal.getTimeInMillis()));
      bean.setSqlTime(new java.sql.Time(cal.getTimeInMillis()));
      bean.setSqlTimestamp(new java.sql.Timestamp(cal.getTimeInMillis()));
      // The modulo keeps the index inside ITEM_VALUES however many items it holds, so the items
      // repeat cyclically.
      bean.setItem(TestBean.ITEM_VALUES[i % TestBean.ITEM_VALUES.length]);
      list.add(bean);
      cal.add(Calendar.HOUR_OF_DAY, 1);
      cal.add(Calendar.DAY_OF_MONTH, 1);
    }
    // the first bean is edited in the field pane, the rest are listed in the tables
    model = new PresentationModel<TestBean>(list.remove(0));
    // The raw ListModel cast is needed because list is declared as a List. After remove(0), table
    // row 0 is BEAN-1.
    selection = new SelectionInList<TestBean>((ListModel) list);
    // The logging listener is registered only when Log.on accepts this key; otherwise bean
    // property changes are not printed.
    if (Log.on("TestComponentsView")) {
      model.addBeanPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
          Log.out.println("[TCV] " + EventUtilities.toString(pce));
        }
      });
    }

    exitTrigger = new ExitTrigger();
  }

  @Override
  public String getTitle() {
    return "TestComponents";
  }

  @Override
  public ImageIcon getImageIcon() {
    return ICON;
  }

  @Override
  public Dimension getSize() {
    return new Dimension(640, 480);
  }

  @Override
  public JComponent getContentPane() {
    // The first call builds the pane and later calls return the same instance.
    if (contentPane == null) initContentPane();
    return contentPane;
  }

  @Override
  public void doDefaultCloseAction() {
    // Closing through the default action goes to doExit, so it always reports exit code 0.
    doExit();
  }

  @Override
  public ExitTrigger getExitTrigger() {
    return exitTrigger;
  }

  // Helper ------------------------------------------------------------------

  private void initContentPane() {
    contentPane = new JPanel(new BorderLayout());

    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.addTab("Field Components", createFieldPane());
    tabbedPane.addTab("Table Components", createTablePane());

    contentPane.add(tabbedPane, BorderLayout.CENTER);
  }

  // field pane --------------------------------------------------------------

  private static JLabel newLabel(String text) {
    return new JLabel(text + ":");
  }

  /**
   * Mutates and returns the shared constraints: the cell goes to the given column on the next row.
   * Because gridy is incremented first, a block that starts at gridy 0 places its first row at
   * gridy 1.
   */
  private static GridBagConstraints nextRow(GridBagConstraints gbc, int column) {
    gbc.gridx = column;
    gbc.gridy++;
    return gbc;
  }

  /**
   * Moves the same constraints one cell right, so a label at column c is followed by its field at
   * c + 1.
   */
  private static GridBagConstraints nextColumn(GridBagConstraints gbc) {
    gbc.gridx++;
    return gbc;
  }

  private JComponent createFieldPane() {
    GridBagLayout2 gbl = new GridBagLayout2();
    JPanel fieldPane = new JPanel(gbl);
    fieldPane.setBorder(new EmptyBorder(11, 10, 11, 10));
    GridBagConstraints gbc = new GridBagConstraints();
    // Saves the zero insets of a fresh GridBagConstraints so they can be restored for the trailing
    // glue cell.
    Insets emptyInsets = gbc.insets;
    gbc.insets = new Insets(4, 5, 4, 5);
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    // Columns 0 and 1 hold the left labels and fields, column 2 is a 20-pixel spacer, and columns
    // 3 and 4 hold the right block.
    gbl.columnWidths = new int[] { 80, 180, 20, 80, 180 };

    gbc.gridy = 0;
    int column = 0;

    fieldPane.add(newLabel(StringUtilities.capitalize("string")), nextRow(gbc, column));
    JTextField stringField = ExtendedComponentFactory.createTextField(model.getModel("string"),
        10, (byte) 1);
    fieldPane.add(stringField, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("intValue")), nextRow(gbc, column));
    // Integer.MIN_VALUE is also passed by the table model when converting intValue, so the field
    // and the table treat the primitive int property with the same value.
    JFormattedTextField intValueField = ExtendedComponentFactory.createIntegerField(model.getModel("intValue"),
        Integer.MIN_VALUE);
    fieldPane.add(intValueField, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("integerObject")), nextRow(gbc, column));
    JFormattedTextField integerObjectField = ExtendedComponentFactory.createIntegerField(
        model.getModel("integerObject"));
    fieldPane.add(integerObjectField, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("doubleValue")), nextRow(gbc, column));
    // Double.NaN plays the same role for the primitive doubleValue as it does in the table model's
    // getDouble and doubleValue calls.
    JFormattedTextField doubleValueField = ExtendedComponentFactory.createDoubleField(
        model.getModel("doubleValue"), Double.NaN);
    fieldPane.add(doubleValueField, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("doubleObject")), nextRow(gbc, column));
    JFormattedTextField doubleObjectField = ExtendedComponentFactory.createDoubleField(
        model.getModel("doubleObject"));
    fieldPane.add(doubleObjectField, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("item")), nextRow(gbc, column));
    // The combo box and the spinner below are both bound to the same "item" value model, so a
    // change in one shows up in the other.
    JComboBox itemComboBox = ExtendedComponentFactory.createComboBox(model.getModel("item"),
        TestBean.ITEM_VALUES, STRING_ITEM_VALUES);
    fieldPane.add(itemComboBox, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("item")), nextRow(gbc, column));
    JSpinner itemSpinner = ExtendedComponentFactory.createSpinner(model.getModel("item"),
        TestBean.ITEM_VALUES, STRING_ITEM_VALUES);
    fieldPane.add(itemSpinner, nextColumn(gbc));

    // Resetting the row to 0 and the column to 3 starts the right block, so its seven rows line up
    // with the seven rows of the left block.
    gbc.gridy = 0;
    column = 3;

    fieldPane.add(newLabel(StringUtilities.capitalize("bigInteger")), nextRow(gbc, column));
    JFormattedTextField bigIntegerField = ExtendedComponentFactory.createBigIntegerField(
        model.getModel("bigInteger"), 10);
    fieldPane.add(bigIntegerField, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("bigDecimal")), nextRow(gbc, column));
    // The 10 and 2 passed here match SimpleNumberFormat.getCustomInstance(10, 2, -1) on the
    // bigDecimal table column.
    JFormattedTextField bigDecimalField = ExtendedComponentFactory.createBigDecimalField(
        model.getModel("bigDecimal"), 10, 2);
    fieldPane.add(bigDecimalField, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("sqlDate")), nextRow(gbc, column));
    JFormattedTextField sqlDateField = ExtendedComponentFactory.createSQLDateField(model.getModel("sqlDate"));
    fieldPane.add(sqlDateField, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("sqlTime")), nextRow(gbc, column));
    JFormattedTextField sqlTimeField = ExtendedComponentFactory.createSQLTimeField(model.getModel("sqlTime"));
    fieldPane.add(sqlTimeField, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("sqlTimestamp")), nextRow(gbc, column));
    JFormattedTextField sqlTimestampField = ExtendedComponentFactory.createSQLTimestampField(
        model.getModel("sqlTimestamp"));
    fieldPane.add(sqlTimestampField, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("booleanValue")), nextRow(gbc, column));
    JCheckBox booleanValueCheckBox = ExtendedComponentFactory.createCheckBox(model.getModel("booleanValue"),
        "this is a 2-state check box");
    fieldPane.add(booleanValueCheckBox, nextColumn(gbc));

    fieldPane.add(newLabel(StringUtilities.capitalize("booleanObject")), nextRow(gbc, column));
    TriStateCheckBox booleanObjectCheckBox = ExtendedComponentFactory.createTriStateCheckBox(
        model.getModel("booleanObject"), "this is a 3-state check box");
    fieldPane.add(booleanObjectCheckBox, nextColumn(gbc));

    // After the last row, gridx is 4 and gridy is 7, so the glue lands at column 5, row 8. With
    // weights of 1.0 it takes all spare space and keeps the fields packed toward the top left.
    gbc.insets = emptyInsets;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridx++;
    gbc.gridy++;

    fieldPane.add(Box.createGlue(), gbc);

    return fieldPane;
  }

  // table pane --------------------------------------------------------------

  private static final class TestBeanTableModel1 extends AbstractValidationTableAdapter<TestBean> {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMN_NAMES = new String[] {
        StringUtilities.capitalize("string"),
        StringUtilities.capitalize("intValue"),
        StringUtilities.capitalize("integerObject"),
        StringUtilities.capitalize("doubleValue"),
        StringUtilities.capitalize("doubleObject"),
        StringUtilities.capitalize("bigInteger"),
        StringUtilities.capitalize("bigDecimal") };

    private TestBeanTableModel1(ListModel listModel) {
      super(listModel, COLUMN_NAMES);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Any column index outside 0 to 6 ends in the IllegalStateException of the default branch.
      TestBean bean = getRow(rowIndex);
      switch (columnIndex) {
      case 0:
        return bean.getString();
      case 1:
        // The primitive int is handed to TypeUtilities together with Integer.MIN_VALUE instead of
        // being boxed directly, mirroring the intValue field's argument.
        return TypeUtilities.getInteger(bean.getIntValue(), Integer.MIN_VALUE);
      case 2:
        return bean.getIntegerObject();
      case 3:
        return TypeUtilities.getDouble(bean.getDoubleValue(), Double.NaN);
      case 4:
        return bean.getDoubleObject();
      case 5:
        return bean.getBigInteger();
      case 6:
        return bean.getBigDecimal();
      default:
        throw new IllegalStateException("unknown column");
      }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {
      case 0:
        return String.class;
      case 1:
        return Integer.class;
      case 2:
        return Integer.class;
      case 3:
        return Double.class;
      case 4:
        return Double.class;
      case 5:
        return BigInteger.class;
      case 6:
        return BigDecimal.class;
      default:
        throw new IllegalStateException("unknown column");
      }
    }

    @Override
    public boolean isEditableAt(int rowIndex, int columnIndex) {
      return true;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
      TestBean bean = getRow(rowIndex);
      switch (columnIndex) {
      case 0:
        bean.setString((String) value);
        break;
      case 1:
        // Converts back through TypeUtilities with the same Integer.MIN_VALUE that getValueAt
        // used, so a round trip through the table keeps the value.
        bean.setIntValue(TypeUtilities.intValue((Integer) value, Integer.MIN_VALUE));
        break;
      case 2:
        bean.setIntegerObject((Integer) value);
        break;
      case 3:
        bean.setDoubleValue(TypeUtilities.doubleValue((Double) value, Double.NaN));
        break;
      case 4:
        bean.setDoubleObject((Double) value);
        break;
      case 5:
        bean.setBigInteger((BigInteger) value);
        break;
      case 6:
        bean.setBigDecimal((BigDecimal) value);
        break;
      default:
        throw new IllegalStateException("unknown column");
      }
    }
  }

  /**
   * Adapts the same bean list to a six-column table of the date, time, item and boolean
   * properties.
   */
  private static final class TestBeanTableModel2 extends AbstractValidationTableAdapter<TestBean> {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMN_NAMES = new String[] {
        StringUtilities.capitalize("sqlDate"),
        StringUtilities.capitalize("sqlTime"),
        StringUtilities.capitalize("sqlTimestamp"),
        StringUtilities.capitalize("item"),
        StringUtilities.capitalize("booleanValue"),
        StringUtilities.capitalize("booleanObject") };

    private TestBeanTableModel2(ListModel listModel) {
      super(listModel, COLUMN_NAMES);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      TestBean bean = getRow(rowIndex);
      switch (columnIndex) {
      case 0:
        return bean.getSqlDate();
      case 1:
        return bean.getSqlTime();
      case 2:
        return bean.getSqlTimestamp();
      case 3:
        return bean.getItem();
      case 4:
        // The primitive booleanValue is autoboxed, which fits the Boolean.class reported for
        // column 4.
        return bean.getBooleanValue();
      case 5:
        return bean.getBooleanObject();
      default:
        throw new IllegalStateException("unknown column");
      }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {
      case 0:
        return java.sql.Date.class;
      case 1:
        return java.sql.Time.class;
      case 2:
        return java.sql.Timestamp.class;
      case 3:
        return String.class;
      case 4:
        return Boolean.class;
      case 5:
        return Boolean.class;
      default:
        throw new IllegalStateException("unknown column");
      }
    }

    @Override
    public boolean isEditableAt(int rowIndex, int columnIndex) {
      return true;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
      TestBean bean = getRow(rowIndex);
      switch (columnIndex) {
      case 0:
        bean.setSqlDate((Date) value);
        break;
      case 1:
        bean.setSqlTime((Time) value);
        break;
      case 2:
        bean.setSqlTimestamp((Timestamp) value);
        break;
      case 3:
        // The item is stored as a String, matching the String.class that getColumnClass reports
        // for column 3.
        bean.setItem((String) value);
        break;
      case 4:
        // Unboxing into the primitive setter requires a non-null Boolean here, unlike the
        // booleanObject column below.
        bean.setBooleanValue((Boolean) value);
        break;
      case 5:
        bean.setBooleanObject((Boolean) value);
        break;
      default:
        throw new IllegalStateException("unknown column");
      }
    }
  }

  private JComponent createTablePane() {
    // Two rows and one column stack the tables vertically, each with half of the height.
    JPanel tablePane = new JPanel(new GridLayout(2, 1));

    JTable beanTable1 = new JTable(new TestBeanTableModel1(selection));
    // Both tables adapt the same selection index holder, so they always show the same selected
    // bean.
    beanTable1.setSelectionModel(new SingleListSelectionAdapter(selection.getSelectionIndexHolder()));
    // Typing into a cell moves keyboard focus into its editor right away.
    beanTable1.setSurrendersFocusOnKeystroke(true);
    // Setting this JTable client property ends an active edit when focus leaves the table, instead
    // of leaving the editor open.
    beanTable1.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    tablePane.add(new JScrollPane(beanTable1));

    // Binds a row sorter to the same list and selection holders, so a table can be sorted while
    // its selection still refers to the shared bean list.
    TableBindings.bindRowSorter(beanTable1, selection.getListHolder(), selection.getSelectionIndexHolder());

    TableComponents.setDefaultRenderers(beanTable1);
    TableComponents.setDefaultEditors(beanTable1);

    // These column editors take precedence over the class defaults installed above and reuse the
    // arguments of the matching form fields, such as 10 and (byte) 1 for the string column.
    beanTable1.getColumnModel().getColumn(0).setCellEditor(new TableComponents.StringEditor(10, (byte) 1));
    beanTable1.getColumnModel().getColumn(5).setCellEditor(new TableComponents.NumberEditor(
        SimpleNumberFormat.getCustomInstance(10, 0, -1)));
    beanTable1.getColumnModel().getColumn(6).setCellEditor(new TableComponents.NumberEditor(
        SimpleNumberFormat.getCustomInstance(10, 2, -1)));

    JTable beanTable2 = new JTable(new TestBeanTableModel2(selection));
    beanTable2.setSelectionModel(new SingleListSelectionAdapter(selection.getSelectionIndexHolder()));
    beanTable2.setSurrendersFocusOnKeystroke(true);
    beanTable2.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    tablePane.add(new JScrollPane(beanTable2));

    TableBindings.bindRowSorter(beanTable2, selection.getListHolder(), selection.getSelectionIndexHolder());

    TableComponents.setDefaultRenderers(beanTable2);
    TableComponents.setDefaultEditors(beanTable2);

    // The item column renders and edits through the same value and text arrays as the item combo
    // box and spinner.
    beanTable2.getColumnModel().getColumn(3).setCellRenderer(new TableComponents.ListRenderer(
        TestBean.ITEM_VALUES, STRING_ITEM_VALUES));
    beanTable2.getColumnModel().getColumn(3).setCellEditor(new TableComponents.ListEditor(
        TestBean.ITEM_VALUES, STRING_ITEM_VALUES));
    // Column 4 holds the primitive booleanValue and gets its own Boolean2 renderer and editor,
    // while column 5 keeps the defaults from TableComponents.
    beanTable2.getColumnModel().getColumn(4).setCellRenderer(new TableComponents.Boolean2Renderer());
    beanTable2.getColumnModel().getColumn(4).setCellEditor(new TableComponents.Boolean2Editor());

    return tablePane;
  }

  private void doExit() {
    // Signals exit with code 0 through the trigger returned by getExitTrigger.
    exitTrigger.setExit(0);
  }
}
