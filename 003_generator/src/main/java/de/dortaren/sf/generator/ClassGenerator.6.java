package de.dortaren.sf.generator;

import com.jformdesigner.model.FormComponent;
import com.jformdesigner.model.FormContainer;
import com.jformdesigner.model.FormLayoutManager;
import com.jformdesigner.model.FormModel;
import com.jformdesigner.model.FormObject;
import com.jformdesigner.model.SwingTableColumn;
import com.jformdesigner.model.SwingTableModel;

import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.extras.util.StringUtilities2;
import de.dortaren.sf.framework.util.ArrayUtilities;
import de.dortaren.sf.framework.util.MapUtilities;
import de.dortaren.sf.framework.util.StringUtilities;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollPane;

public class ClassGenerator extends ObjectGenerator {
	protected static int jfdMode; // 0 = no JFormDesigner forms, 1 = components created via jfdCreator, 2 = generated initComponents() code

	private static void generateTablePanel(LineWriter writer, Project project,
		Map<?,?> classSettings, String workClassName, String workLogicClassName,
		String name, String listClassName, String listLogicClassName,
		PropertyDescription[] listPDs, PropertyDescription[] listRefs, int tableHeight,
		boolean addSeverityColumn, List<String> globalVars, List<String> jfdVars,
		List<String> jfdCreateCode, List<String> jfdInitCode, FormModel jfdFormModel)
		throws IOException
	{
		String Name = StringUtilities.capitalize( name );
		String NAME = StringUtilities2.constantize( name );
		// Only the table named "hit" is built as a read-only hit table; every other name gives an
		// editable work table.
		boolean workTable = !"hit".equals( name );
		boolean wantColumnSetters = MapUtilities.booleanValue( classSettings, "wantColumnSetters", false );
		boolean wantJFDTables = MapUtilities.booleanValue( classSettings, "wantJFDTables", true );
		String scrollPaneName = name + "ScrollPane";
		String scrollPaneClassName = null;
		String tableName = name + "Table";

		if( jfdMode > 0 && wantJFDTables ) {
			if( jfdMode == 2 )
				scrollPaneClassName = StringUtilities.capitalize( scrollPaneName );

			FormContainer jfdScrollPane = new FormContainer( "javax.swing.JScrollPane",
				new FormLayoutManager( JScrollPane.class ) );
			jfdScrollPane.setName( scrollPaneName );
			if( jfdMode == 2 ) {
				FormObject aux = jfdScrollPane.auxiliary();
				if( scrollPaneClassName != null )
					aux.setProperty( "JavaCodeGenerator.className", scrollPaneClassName );
				else {
					aux.setProperty( "JavaCodeGenerator.variableName", jfdScrollPane.getName() );
					aux.setProperty( "JavaCodeGenerator.variableLocal", Boolean.FALSE );
					aux.setProperty( "JavaCodeGenerator.preCreateCode", "\n" );
				}
			}

			FormComponent jfdTable = new FormComponent( "javax.swing.JTable" );
			jfdTable.setName( tableName );
			// Upper bound only: reference properties are skipped below, so the model may end up
			// with fewer columns.
			int maxColumnCount = (addSeverityColumn ? 1 : 0) + listPDs.length;
			Vector<String> columnNamesVector = new Vector<String>( maxColumnCount );
			Vector<Class<?>> columnTypesVector = new Vector<Class<?>>( maxColumnCount );
			Vector<Boolean> columnEditablesVector = new Vector<Boolean>( maxColumnCount );
			Vector<SwingTableColumn> columnInfosVector = new Vector<SwingTableColumn>( maxColumnCount );
			if( addSeverityColumn ) {
				columnNamesVector.add( "severityColumn.label" );
				columnTypesVector.add( null );
				columnEditablesVector.add( null );
				// Severity and property columns get no type or editable flag here, only a name and
				// a placeholder column entry.
				columnInfosVector.add( new SwingTableColumn( null, 0, 0, 0, true ) );
			}
			// This loop must skip the same reference properties as the TableColumnInfo loop below,
			// and keep the severity column first, so designer columns and generated columns line
			// up by index.
			for( PropertyDescription listPD : listPDs ) {
				if( listRefs != null && ArrayUtilities.indexOf( listRefs, listPD ) != -1 )
					continue; // skip reference properties
				columnNamesVector.add( listPD.getResourceKey() );
				columnTypesVector.add( null );
				columnEditablesVector.add( null );
				columnInfosVector.add( new SwingTableColumn( null, 0, 0, 0, true ) );
			}
			SwingTableModel jfdTableModel = new SwingTableModel( new Vector<>(),
				columnNamesVector, columnTypesVector, columnEditablesVector, columnInfosVector );
			jfdTable.setProperty( "model", jfdTableModel );
			// The generated code later replaces the model, and with auto-creation off the JTable
			// keeps its existing columns instead of rebuilding them from the new model.
			jfdTable.setProperty( "autoCreateColumnsFromModel", Boolean.FALSE );
			if( jfdMode == 2 ) {
				FormObject aux = jfdTable.auxiliary();
				aux.setProperty( "JavaCodeGenerator.variableName", jfdTable.getName() );
				aux.setProperty( "JavaCodeGenerator.variableLocal", Boolean.FALSE );
			}
			jfdScrollPane.add( jfdTable );
			if( jfdMode == 2 ) {
				String jfdScrollPaneVarName;
				String jfdScrollPaneClassName;
				String jfdScrollPaneRef;
				// When the scroll pane has its own class, the table is built inside that class, so
				// the init code calls setViewportView on "this" and no scroll pane variable is
				// created.
				if( scrollPaneClassName != null ) {
					jfdScrollPaneVarName = null;
					jfdScrollPaneClassName = scrollPaneClassName;
					jfdScrollPaneRef = "";
				} else {
					jfdScrollPaneVarName = jfdScrollPane.auxiliary().getPropertyString( "JavaCodeGenerator.variableName" );
					jfdScrollPaneClassName = getSimpleName( jfdScrollPane.getClassName() );
					jfdScrollPaneRef = jfdScrollPaneVarName + '.';
					jfdCreateCode.add( "" );
					jfdCreateCode.add( "\t\t" + jfdScrollPaneVarName + " = new " + jfdScrollPaneClassName + "();" );
				}
				String jfdTableVarName = jfdTable.auxiliary().getPropertyString( "JavaCodeGenerator.variableName" );
				String jfdTableClassName = getSimpleName( jfdTable.getClassName() );
				jfdCreateCode.add( "\t\t" + jfdTableVarName + " = new " + jfdTableClassName + "();" );
				jfdInitCode.add( "" );
				jfdInitCode.add( "\t\t//======== " + (jfdScrollPaneVarName != null ? jfdScrollPaneVarName : "this") + " ========" );
				jfdInitCode.add( "\t\t{" );
				if( jfdScrollPaneVarName != null )
					jfdInitCode.add( "" );
				jfdInitCode.add( "\t\t\t//---- " + jfdTableVarName + " ----" );
				jfdInitCode.add( "\t\t\t" + jfdTableVarName + ".setModel(new DefaultTableModel(" );
				jfdInitCode.add( "\t\t\t\tnew Object[][] {" );
				jfdInitCode.add( "\t\t\t\t}," );
				jfdInitCode.add( "\t\t\t\tnew String[] {" );
				// Column names are resource keys and are written as string literals without
				// escaping, so keys must not contain quotes or backslashes.
				for( Object columnName : jfdTableModel.getColumnNames() )
					jfdInitCode.add( "\t\t\t\t\t\"" + columnName + "\"," );
				jfdInitCode.add( "\t\t\t\t}" );
				jfdInitCode.add( "\t\t\t));" );
				jfdInitCode.add( "\t\t\t" + jfdTableVarName + ".setAutoCreateColumnsFromModel(false);" );
				jfdInitCode.add( "\t\t\t" + jfdScrollPaneRef + "setViewportView(" + jfdTableVarName + ");" );
				jfdInitCode.add( "\t\t}" );
			}
			// Adding to the form root puts the scroll pane and table into the designer form.
			jfdFormModel.getRoot().add( jfdScrollPane );
		}

		writer.writeln( "\t//----------------------------------------------------------------------" );
		writer.writeln();
		writer.writeln( "	private JComponent build" + Name + "Panel() {" );

		if( workTable ) {
			writer.writeln( "		SelectionInList<?> " + name + "Selection = workModel.getSelection(" + workClassName + ".PROPERTYNAME_" + NAME + ");" );
			writer.writeln( "		ValueModel " + name + "Field = workModel.getColumnSelection(" + workClassName + ".PROPERTYNAME_" + NAME + ");" );
			writer.writeln();
		}
		// For the hit table no selection variable is declared in this method, so the generated
		// code uses a hitSelection declared elsewhere in the generated class.
		String localVar = lhs( globalVars, "SelectionLabel", name + "SelectionLabel" );
		writer.writeln( "		" + localVar + " = new SelectionLabel(" + name + "Selection," );
		writer.writeln( "			i18n.getString(\"selectionLabel.pattern\", SelectionLabel.DEFAULT_PATTERN));" );
		writer.writeln();
		writer.writeln( "		TableColumnInfo[] columnInfos = new TableColumnInfo[] {" );
		if( addSeverityColumn ) {
			writer.writeln( "			new TableColumnInfo(i18n.getString(\"severityColumn.label\", SEVERITY_COLUMN_NAME), null," );
			writer.writeln( "				SEVERITY_PROPERTY_NAME, false," );
			// Written without a line end because the rest of the entry differs: work tables add
			// field type and message key, the hit table adds " -1, null".
			writer.write  ( "				null, null, -1, -1, 12," );
			if( workTable ) {
				writer.writeln();
				writer.writeln( "				ComponentUtilities.NOT_A_FIELD, null)," );
			} else
				writer.writeln( " -1, null)," );
		}
		for( PropertyDescription listPD : listPDs ) {
			if( listRefs != null && ArrayUtilities.indexOf( listRefs, listPD ) != -1 )
				continue; // skip reference properties

			String resourceKey = listPD.getResourceKey();
			String ltype = getLongObjectType( listPD.getTypeName() );
			String lNAME = StringUtilities2.constantize( listPD.getPropertyName() );
			// property type 1 = key field, 2 = normal field, anything else is read-only
			int ptype = listPD.getPropertyType();
			// Only key fields (1) and normal fields (2) of work tables are editable; every column
			// of the hit table is read-only.
			boolean editable = workTable && (ptype == 1 || ptype == 2);
			writer.writeln( "			new TableColumnInfo(i18n.getString(\"" + resourceKey + "\"), " + ltype + ".class," );
			writer.writeln( "				" + listClassName + ".PROPERTYNAME_" + lNAME + ", " + editable + "," );
			if( listPD.getEnumerationValues() != null ) {
				if( editable ) {
					writer.writeln( "				new TableComponents.ListRenderer(" + listClassName + "." + lNAME + "_VALUES)," );
					writer.writeln( "				new TableComponents.ListEditor(" + listClassName + "." + lNAME + "_VALUES)," );
					writer.write  ( "				-1, -1, -1," );
				} else {
					writer.writeln( "				new TableComponents.ListRenderer(" + listClassName + "." + lNAME + "_VALUES)," );
					writer.write  ( "				null, -1, -1, -1," );
				}
			} else {
				// Null means no width is known, as for Boolean and any type not listed, and -1 is
				// written instead.
				Integer createColumns = null;
				if( "String".equals( ltype ) ) {
					createColumns = project.getStringColumns();
					Number textLength = (Number) listPD.getPropertySetting( "precisionOrLength" );
					// String width is capped by the declared length, e.g. 30 project columns and a
					// length of 10 give 10. With no project setting the column gets no width.
					if( textLength != null && createColumns != null )
						createColumns = new Integer( Math.min( createColumns.intValue(), textLength.intValue() ) );
				} else if( "Boolean".equals( ltype ) ) {
				} else if( "Byte".equals( ltype ) ) {
					createColumns = project.getByteColumns();
				} else if( "Short".equals( ltype ) ) {
					createColumns = project.getShortColumns();
				} else if( "Integer".equals( ltype ) ) {
					createColumns = project.getIntegerColumns();
				} else if( "Long".equals( ltype ) ) {
					createColumns = project.getLongColumns();
				} else if( "Float".equals( ltype ) ) {
					createColumns = project.getFloatColumns();
				} else if( "Double".equals( ltype ) ) {
					createColumns = project.getDoubleColumns();
				} else if( "java.math.BigInteger".equals( ltype ) ) {
					// BigInteger properties must have a precisionOrLength setting; without it
					// intValue throws NullPointerException.
					Number precision = (Number) listPD.getPropertySetting( "precisionOrLength" );
					createColumns = new Integer( getColumns( precision.intValue() ) );
				} else if( "java.math.BigDecimal".equals( ltype ) ) {
					Number precision = (Number) listPD.getPropertySetting( "precisionOrLength" );
					Number scale = (Number) listPD.getPropertySetting( "scaleOrCase" );
					// BigDecimal gets a width only when a scale is set, and then precisionOrLength
					// must be set too.
					if( scale != null )
						createColumns = new Integer( getColumns( precision.intValue(), scale.intValue() ));
				} else if( "java.sql.Date".equals( ltype ) ) {
					createColumns = project.getDateColumns();
				} else if( "java.sql.Time".equals( ltype ) ) {
					createColumns = project.getTimeColumns();
				} else if( "java.sql.Timestamp".equals( ltype ) ) {
					createColumns = project.getTimestampColumns();
				}
				if( wantColumnSetters && createColumns != null ) {
					// Width is columns times 8, e.g. 12 columns give 96. It is written only with
					// wantColumnSetters, which also turns auto-resize off so the widths are kept.
					writer.write( "				null, null, -1, -1, " + (createColumns.intValue() * 8) + "," );
				} else
					writer.write( "				null, null, -1, -1, -1," );
			}
			if( workTable ) {
				writer.writeln();
				if( ptype == 1 )
					writer.write( "				ComponentUtilities.KEY_FIELD, " );
				else if( ptype == 2 )
					writer.write( "				ComponentUtilities.NORMAL_FIELD, " );
				else
					writer.write( "				ComponentUtilities.READ_ONLY_FIELD, " );
				if( listLogicClassName != null )
					writer.writeln( listLogicClassName + ".MESSAGE_KEY_" + lNAME + ")," );
				else
					writer.writeln( "null)," );
			} else
				writer.writeln( " -1, null)," );
		}
		writer.writeln( "		};" );

		if( jfdMode > 0 && wantJFDTables ) {
			if( jfdMode == 1 ) {
				writer.writeln();
				// With jfdVars given, the variables are only recorded for a later declaration and
				// nothing is written here. Otherwise they are declared as statements in the
				// method.
				if( jfdVars != null ) {
					lhs( jfdVars, "JScrollPane", scrollPaneName );
					lhs( jfdVars, "JTable", tableName );
				} else {
					writer.writeln( "		" + lhs( globalVars, "JScrollPane", scrollPaneName ) + ";" );
					writer.writeln( "		" + lhs( globalVars, "JTable", tableName ) + ";" );
				}
				// Generated fallback: if the form has no scroll pane, the table is taken from the
				// form or created empty, and then wrapped in a new JScrollPane.
				writer.writeln( "		try {" );
				writer.writeln( "			" + scrollPaneName + " = (JScrollPane) jfdCreator.create(\"" + scrollPaneName + "\");" );
				writer.writeln( "			" + tableName + " = jfdCreator.getTable(\"" + tableName + "\");" );
				writer.writeln( "		} catch (NoSuchComponentException e) {" );
				writer.writeln( "			try {" );
				writer.writeln( "				" + tableName + " = (JTable) jfdCreator.create(\"" + tableName + "\");" );
				writer.writeln( "			} catch (NoSuchComponentException e2) {" );
				writer.writeln( "				" + tableName + " = new JTable();" );
				writer.writeln( "			} catch (Exception e2) {" );
				writer.writeln( "				throw new RuntimeException(\"failed to create " + tableName + "\", e);" );
				writer.writeln( "			}" );
				writer.writeln( "			" + scrollPaneName + " = new JScrollPane(" + tableName + ");" );
				writer.writeln( "		} catch (Exception e) {" );
				writer.writeln( "			throw new RuntimeException(\"failed to create " + scrollPaneName + "\", e);" );
				writer.writeln( "		}" );
				// Writes the column-header setup that goes with the scroll pane from jfdCreator.
				writeTableColumnHeaderExpansion( writer, "		", tableName );
			} else {
				// In mode 2 the scroll pane is an instance of its own inner class, and the table
				// is read from that instance's field.
				writer.writeln( "		" + lhs( globalVars, scrollPaneClassName, scrollPaneName ) + " = new " + scrollPaneClassName + "();" );
				writer.writeln( "		" + lhs( globalVars, "JTable", tableName ) + " = " + scrollPaneName + "." + tableName + ";" );
				writer.writeln();
			}
		} else {
			writer.writeln();
			localVar = lhs( globalVars, "JTable", tableName );
			writer.writeln( "		" + localVar + " = new JTable();" );
		}
		writer.writeln( "		" + tableName + ".setModel(new DefaultValidationTableAdapter<" + listClassName + ">(" );
		writer.writeln( "			" + name + "Selection, getModelColumns(columnInfos)));" );
		// Keeps the column widths written above; without this JTable would resize them to fit the
		// panel.
		if( wantColumnSetters )
			writer.writeln( "		" + tableName + ".setAutoResizeMode(JTable.AUTO_RESIZE_OFF);" );

		if( workTable ) {
			writer.writeln( "		configureTable(" + tableName + ", " + name + "Selection, " + name + "Field, columnInfos, true);" );
			writer.writeln();
			writer.writeln( "		ComponentUtilities.setFieldType(" + tableName + ", ComponentUtilities.NORMAL_FIELD);" );
			if( workLogicClassName != null ) {
				writer.writeln( "		ComponentUtilities.setMessageKey(" + tableName + ", " + workLogicClassName + ".MESSAGE_KEY_" + NAME + ");" );
				writer.writeln( "		ComponentUtilities.setValidationLabel(" + tableName + ", " + name + "SelectionLabel);" );
			}
		} else {
			writer.writeln( "		configureTable(" + tableName + ", " + name + "Selection, null, columnInfos, false);" );
			writer.writeln();
			writer.writeln( "		ComponentUtilities.setID(" + tableName + ", ComponentUtilities.HIT_TABLE_ID);" );
		}
		writer.writeln();
		writer.writeln( "		JPanel header = new JPanel(new BorderLayout());" );
		writer.writeln( "		header.add(" + name + "SelectionLabel, BorderLayout.LINE_START);" );
		writer.writeln();
		if( workTable ) {
			writer.writeln( "		/* TODO" );
			writer.writeln( "		JToolBar " + name + "ToolBar = ToolBarBuilder.createLocalToolBar(actionManager, new String[] {" );
			writer.writeln( "			\"addRowN." + name + "\"," );
			writer.writeln( "			\"insertRowN." + name + "\"," );
			writer.writeln( "			\"removeRowN." + name + "\"," );
			writer.writeln( "			null," );
			writer.writeln( "			\"detailN." + name + "\"," );
			writer.writeln( "			\"seloN." + name + "\"," );
			writer.writeln( "		}, " + tableName + ");" );
			writer.writeln( "		header.add(" + name + "ToolBar, BorderLayout.LINE_END);" );
			writer.writeln( "		*/" );
			writer.writeln();
		}
		writer.writeln( "		JPanel panel = new JPanel(new FormLayout(" );
		writer.writeln( "			\"fill:300dlu:grow\"," );
		// tableHeight gives the minimum height of the table row in dialog units; the row still
		// grows with the panel.
		writer.writeln( "			\"pref, fill:" + tableHeight + "dlu:grow\"));" );
		writer.writeln( "		CellConstraints cc = new CellConstraints();" );
		writer.writeln( "		panel.setBorder(Borders.TABBED_DIALOG_BORDER);" );
		writer.writeln( "		panel.add(header, cc.xy(1, 1));" );
		// Mode 1 and mode 2 both assign scrollPaneName above, so the existing scroll pane is added
		// here and no new one is created.
		if( jfdMode > 0 && wantJFDTables )
			writer.writeln( "		panel.add(" + scrollPaneName + ", cc.xy(1, 2));" );
		else
			writer.writeln( "		panel.add(new JScrollPane(" + tableName + "), cc.xy(1, 2));" );
		writer.writeln();
		writer.writeln( "		ComponentUtilities.setHelpID(panel, helpPrefix + \"." + name + "Panel\");" );
		writer.writeln( "		return panel;" );
		writer.writeln( "	}" );
		writer.writeln();

		if( jfdMode == 2 && wantJFDTables ) {
			writer.writeln( "	private class " + scrollPaneClassName + " extends JScrollPane {" );
			// Records the table as a field of the inner class; write_jfdVariableDeclarations emits
			// the field below.
			lhs( jfdVars, "JTable", tableName );
			writer.writeln( "		private " + scrollPaneClassName + "() {" );
			writer.writeln( "			initComponents();" );
			writer.writeln( "		}" );
			writer.writeln();
			writer.writeln( "		private void initComponents() {" );
			write_jfdCreateAndInitCode( writer, "\t", jfdCreateCode, jfdInitCode );
			writer.writeln();
			writeTableColumnHeaderExpansion( writer, "			", tableName );
			writer.writeln( "		}" );
			writer.writeln();
			write_jfdVariableDeclarations( writer, "\t\t", "private ", jfdVars );
			writer.writeln( "	}" );
			writer.writeln();
			// These buffers are shared across tables and are cleared once this table's inner class
			// is written, so the next table does not repeat this table's code or fields. In this
			// mode jfdVars must not be null.
			jfdCreateCode.clear();
			jfdInitCode.clear();
			jfdVars.clear();
		}
	}

}
