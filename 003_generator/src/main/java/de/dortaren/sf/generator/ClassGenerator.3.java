package de.dortaren.sf.generator;

import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.extras.util.OutputChannel;
import de.dortaren.sf.extras.util.StringUtilities2;
import de.dortaren.sf.framework.util.ArrayUtilities;
import de.dortaren.sf.framework.util.MapUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import javax.swing.tree.TreeNode;

/**
 * Writes the Java source of an SQLBeanLogic subclass for one class node of the project tree.
 */
public class ClassGenerator extends ObjectGenerator {
    
    //----------------------------------------------------------------------
    public static void generateBeanLogic(Project project, TreeNode classNode, File file, OutputChannel outputChannel)
        throws IOException
    {
        TreeNode databaseNode = project.getDatabaseNode();
        TreeNode domainNode   = project.getDomainNode();
        TreeNode libraryNode  = project.getLibraryNode();
        
        UserObject classInfo = TreeUtilities.getUserObject(classNode);
        
        BeanDescription workBD = createBeanDescription(
            databaseNode, domainNode,
            UserObjects.getWorkPackageRef(classInfo), UserObjects.getWorkBeanRef(classInfo));
        
        PropertyDescription[] workPDs = workBD.getPropertyDescriptions();
        PropertyDescription[] keyPDs  = workBD.getPropertyDescriptions(1); // primary key
        
        ListDescription[] workLDs = workBD.getListDescriptions();
        
        boolean wantPrimaryKeyCheck = MapUtilities.booleanValue(classInfo.getSettings(), "wantPrimaryKeyCheck", false);
        
        // With the setting off, the key array is emptied. Every later keyPDs.length check then
        // skips MESSAGE_KEY_PRIMARY_KEY and PRIMARY_KEY_INFO, and the select statement is built
        // from no columns but is never written.
        if (!wantPrimaryKeyCheck) {
            keyPDs = new PropertyDescription[0];
        } else if (keyPDs.length == 0) {
            outputChannel.println("WARNING: The work bean has no key columns.");
        }
        
        NameProvider nameProvider = new NameProvider(classInfo.getSettings());
        
        // Built before the output file is opened. It is only written out inside PRIMARY_KEY_INFO
        // when key columns remain.
        List<String> selectStatement =
            createSelectStatement(
                nameProvider,
                null,
                keyPDs,
                keyPDs,
                null, null);
        
        String packageName = getPackageName(classNode);
        String className   = classInfo.getText();

        String workClassName = workBD.getClassName();
        // The decapitalized class name is the local variable that the generated casts assign the
        // bean to, e.g. "Order" becomes "order".
        String workVarName   = StringUtilities.decapitalize(workClassName);
        
        //--------------------------------------------------------------------
        // External list classnames and varnames:
        
        List<String> importList = new ArrayList<String>();
        
        addImport(importList, packageName, workBD.getPackageName(), workClassName);
        
        String[] listClassNames = new String[workLDs.length];
        String[] listVarNames   = new String[workLDs.length];
        
        PropertyDescription[][] listKeyPDs = new PropertyDescription[workLDs.length][];
        PropertyDescription[][] listRefs   = new PropertyDescription[workLDs.length][];
        
        for (int i = 0; i < workLDs.length; i++) {
            ListDescription workLD = workLDs[i];
            
            BeanDescription listBD = createBeanDescription(
                databaseNode, domainNode,
                workLD.getPackageRef(), workLD.getBeanRef());
            
            listClassNames[i] = listBD.getClassName();
            // The decapitalized list class name is used as the per-row variable in update methods
            // and keyData.
            listVarNames[i]   = StringUtilities.decapitalize(listClassNames[i]);
            listKeyPDs[i]     = listBD.getPropertyDescriptions(1); // primary key
            
            addImport(importList, packageName, listBD.getPackageName(), listClassNames[i]);
            
            // Finds the property pairs linking this list bean to the work bean. The warning below
            // fires when none exist.
            listRefs[i] = findCrossReferences(listBD, workBD, project.getCrossReferences());
            
            // Without cross references, the list's update method only casts each row and copies no
            // values, and no work property refreshes this list.
            if (listRefs[i].length == 0) {
                outputChannel.println("WARNING: Missing cross references for list beans of type \"" + listBD.getPackageName() + "." + listClassNames[i] + "\".");
            }
        }
        
        //--------------------------------------------------------------------
        // Child classnames and varnames:
        
        String[] childClassNames = new String[workLDs.length];
        String[] childVarNames   = new String[workLDs.length];
        String[] childPropNames  = new String[workLDs.length];
        
        // childrenCount packs the child arrays densely: only lists with a BeanLogic class are
        // stored, so childVarNames[k] need not belong to workLDs[k]. Entries from childrenCount
        // upward stay null and are never read.
        int childrenCount = 0;
        
        // Only lists whose bean has a BeanLogic class node in the library become children. A null
        // result means the list is validated here but gets no child logic.
        for (ListDescription workLD : workLDs) {
            TreeNode childNode = findClassNode(
                libraryNode, "BeanLogic",
                workLD.getPackageRef(), workLD.getBeanRef(),
                outputChannel);
            
            if (childNode != null) {
                String childClassName = TreeUtilities.getUserObject(childNode).getText();
                
                addImport(importList, packageName, getPackageName(childNode), childClassName);
                
                childClassNames[childrenCount] = childClassName;
                childVarNames[childrenCount]   = StringUtilities.decapitalize(childClassName);
                childPropNames[childrenCount]  = workLD.getPropertyName();
                
                childrenCount++;
            }
        }
        
        //--------------------------------------------------------------------
        
        boolean wantIgnoreArray    = MapUtilities.booleanValue(classInfo.getSettings(), "wantIgnoreArray", false);
        // Fixed to true, so MANDATORY_ARRAY and getMandatoryArray are always generated, even when
        // empty.
        boolean wantMandatoryArray = true;
        
        addImport(importList, packageName, "de.dortaren.sf.framework.logic.SQLBeanLogic");
        addImport(importList, packageName, "de.dortaren.sf.framework.logic.LogicEnvironment");
        addImport(importList, packageName, "de.dortaren.sf.framework.logic.ValidationMap");
        
        // These imports are only used by code generated for lists: child fields, validators and
        // List locals.
        if (workLDs.length > 0) {
            addImport(importList, packageName, "java.util.List");
            
            addImport(importList, packageName, "de.dortaren.sf.framework.logic.BeanLogic");
            addImport(importList, packageName, "de.dortaren.sf.framework.logic.DuplicateKeysValidator");
            addImport(importList, packageName, "de.dortaren.sf.framework.i18n.ResourceProvider");
        }
        
        //--------------------------------------------------------------------
        
        LineWriter writer =
            new LineWriter(
                new OutputStreamWriter(new FileOutputStream(file), "8859_1"),
                project.getLineSeparator());
        
        // The writer is closed in finally even when generation fails. A failed run therefore
        // leaves a partially written source file.
        try {
            writePackage(writer, packageName);
            
            writeImports(writer, importList);
            
            //----------------------------------------------------------------------
            
            writer.writeln("public class " + className + " extends SQLBeanLogic");
            writer.writeln("{");
            writer.writeln("	//----------------------------------------------------------------------");
            writer.writeln();
        
            // generate MESSAGE_KEYs:
        
            if (keyPDs.length > 0) {
                // The primary-key message key joins the key property names inside brackets. A work
                // class "Order" with keys id and pos gives "Order.[id,pos]".
                StringBuilder buf = new StringBuilder(workClassName);
                
                buf.append('.').append('[');
                for (int i = 0; i < keyPDs.length; i++) {
                    if (i > 0) buf.append(',');
                    buf.append(keyPDs[i].getPropertyName());
                }
                buf.append(']');
                
                writer.writeln(
                    "	public static final Object MESSAGE_KEY_PRIMARY_KEY = \"" +
                    buf + "\";");
            }
            
            for (PropertyDescription workPD : workPDs) {
                String name = workPD.getPropertyName();
                String NAME = StringUtilities2.constantize(name);
                
                // Each message key's value is the class name and the property name joined by a
                // dot, e.g. "Order.amount" for property amount of class Order.
                writer.writeln(
                    "	public static final Object MESSAGE_KEY_" + NAME + " = \"" +
                    workClassName + "." + name + "\";");
            }
            
            // List properties get message keys too. The generated check and uncheck methods report
            // duplicate-key results under them.
            for (ListDescription workLD : workLDs) {
                String name = workLD.getPropertyName();
                String NAME = StringUtilities2.constantize(name);
                
                writer.writeln(
                    "	public static final Object MESSAGE_KEY_" + NAME + " = \"" +
                    workClassName + "." + name + "\";");
            }
            
            writer.writeln();
            
            //----------------------------------------------------------------------
            // Children:
            
            if (childrenCount > 0) {
                for (int i = 0; i < childrenCount; i++) {
                    // One child BeanLogic per packed child, created in the constructor with the
                    // same environment.
                    writer.writeln("	private final BeanLogic " + childVarNames[i] + ";");
                }
                writer.writeln();
            }
            
            writer.writeln("	public " + className + "(LogicEnvironment env) {");
            writer.writeln("		super(env);");
            
            for (int i = 0; i < childrenCount; i++) {
                writer.writeln("		" + childVarNames[i] +
                               " = new " + childClassNames[i] + "(env);");
            }
            writer.writeln("	}");
            writer.writeln();
            
            //----------------------------------------------------------------------
            // generate array for ignored columns:
            
            if (wantIgnoreArray) {
                writer.writeln("	//----------------------------------------------------------------------");
                writer.writeln();
                writer.writeln("	private static final String[] IGNORE_ARRAY = new String[] {");
                
                // IGNORE_ARRAY holds exactly the non-mandatory properties and MANDATORY_ARRAY the
                // mandatory ones, so together they partition workPDs.
                for (PropertyDescription workPD : workPDs) {
                    if (!workPD.isMandatory()) {
                        String NAME = StringUtilities2.constantize(workPD.getPropertyName());
                        
                        writer.writeln("		" + workClassName + ".PROPERTYNAME_" + NAME + ",");
                    }
                }
                
                writer.writeln("	};");
                writer.writeln();
                
                writer.writeln("	@Override");
                writer.writeln("	protected String[] getIgnoreArray() {");
                writer.writeln("		return IGNORE_ARRAY;");
                writer.writeln("	}");
                writer.writeln();
            }
        
            //----------------------------------------------------------------------
            // generate array for mandatory columns:
            
            if (wantMandatoryArray) {
                writer.writeln("	//----------------------------------------------------------------------");
                writer.writeln();
                writer.writeln("	private static final String[] MANDATORY_ARRAY = new String[] {");
                
                for (PropertyDescription workPD : workPDs) {
                    if (workPD.isMandatory()) {
                        String NAME = StringUtilities2.constantize(workPD.getPropertyName());
                        
                        writer.writeln("		" + workClassName + ".PROPERTYNAME_" + NAME + ",");
                    }
                }
                
                writer.writeln("	};");
                writer.writeln();
                
                writer.writeln("	@Override");
                writer.writeln("	protected String[] getMandatoryArray() {");
                writer.writeln("		return MANDATORY_ARRAY;");
                writer.writeln("	}");
                writer.writeln();
            }
            
            //----------------------------------------------------------------------
            
            if (keyPDs.length > 0) {
                writer.writeln("	//----------------------------------------------------------------------");
                writer.writeln();
                writer.writeln("	private static final StatementInfo PRIMARY_KEY_INFO = new StatementInfo(");
                writeStatement(writer, "		", selectStatement, ",");
                writer.writeln("		new String[] {");
                writePropertyNames(writer, "			", workClassName, keyPDs);
                writer.writeln("		}");
                writer.writeln("	);");
                writer.writeln();
                
                writer.writeln("	@Override");
                writer.writeln("	protected StatementInfo getPrimaryKeyInfo() {");
                writer.writeln("		return PRIMARY_KEY_INFO;");
                writer.writeln("	}");
                writer.writeln();
            }
        
            //----------------------------------------------------------------------
        
            if (childrenCount > 0) {
                writer.writeln("	//----------------------------------------------------------------------");
                writer.writeln();
                
                writer.writeln("	@Override");
                writer.writeln("	protected int getChildrenCount() {");
                writer.writeln("		return " + childrenCount + ";");
                writer.writeln("	}");
                writer.writeln();
                
                writer.writeln("	@Override");
                writer.writeln("	protected List<?> getChildList(Object bean, int index) {");
                writeCast(writer, "		", workClassName, workVarName, "bean");
                
                writer.writeln("		switch (index) {");
                
                // The case numbers are the packed child indices 0..childrenCount-1. They are
                // written in the same order for getChildList, getChildName and getChildLogic, so
                // one index always selects the matching list, name and logic. Changing the order
                // in one of the three loops breaks that pairing.
                for (int i = 0; i < childrenCount; i++) {
                    String name = childPropNames[i];
                    String Name = StringUtilities.capitalize(name);
                    
                    writer.writeln("		case " + i + ": return " + workVarName + ".get" + Name + "();");
                }
                
                // Indices outside 0..childrenCount-1 raise IndexOutOfBoundsException in the
                // generated code.
                writer.writeln("		default: throw new IndexOutOfBoundsException(");
                writer.writeln("			\"illegal child index: \" + index);");
                writer.writeln("		}");
                writer.writeln("	}");
                writer.writeln();
                
                writer.writeln("	@Override");
                writer.writeln("	protected String getChildName(int index) {");
                writer.writeln("		switch (index) {");
                
                for (int i = 0; i < childrenCount; i++) {
                    String name = childPropNames[i];
                    String NAME = StringUtilities2.constantize(name);
                    
                    writer.writeln("		case " + i + ": return " + workClassName + ".PROPERTYNAME_" + NAME + ";");
                }
                
                writer.writeln("		default: throw new IndexOutOfBoundsException(");
                writer.writeln("			\"illegal child index: \" + index);");
                writer.writeln("		}");
                writer.writeln("	}");
                writer.writeln();
                
                writer.writeln("	@Override");
                writer.writeln("	protected BeanLogic getChildLogic(int index) {");
                writer.writeln("		switch (index) {");
                
                for (int i = 0; i < childrenCount; i++) {
                    writer.writeln("		case " + i + ": return " + childVarNames[i] + ";");
                }
                
                writer.writeln("		default: throw new IndexOutOfBoundsException(");
                writer.writeln("			\"illegal child index: \" + index);");
                writer.writeln("		}");
                writer.writeln("	}");
                writer.writeln();
            }
        
            //----------------------------------------------------------------------
            
            writer.writeln("	//----------------------------------------------------------------------");
            writer.writeln();
            writer.writeln("	@Override");
            writer.writeln("	protected void startEditing(ValidationMap validationMap, Object bean,");
            writer.writeln("			int editMode) {");
            writer.writeln("		super.startEditing(validationMap, bean, editMode);");
            writeCast(writer, "		", workClassName, workVarName, "bean");
            
            // Every list is unchecked when editing starts and again when it resumes, and checked
            // only when editing stops. Duplicate keys are reported only at the end of an edit.
            for (ListDescription workLD : workLDs)
            {
                String name = workLD.getPropertyName();
                String lName = StringUtilities.capitalize(name);
                
                writer.writeln("		uncheck" + lName + "(validationMap, " + workVarName + ");");
            }
            
            writer.writeln("	}");
            writer.writeln();
            
            //----------------------------------------------------------------------
            
            if (workLDs.length > 0)
            {
                writer.writeln("	@Override");
                writer.writeln("	protected void stopEditing(ValidationMap validationMap, Object bean,");
                writer.writeln("			int editMode) {");
                writer.writeln("		super.stopEditing(validationMap, bean, editMode);");
                writeCast(writer, "		", workClassName, workVarName, "bean");
                
                for (ListDescription workLD : workLDs) {
                    String name = workLD.getPropertyName();
                    String lName = StringUtilities.capitalize(name);
                    
                    writer.writeln("		check" + lName + "(validationMap, " + workVarName + ");");
                }
                
                writer.writeln("	}");
                writer.writeln();
                
                //----------------------------------------------------------------------
                
                writer.writeln("	@Override");
                writer.writeln("	protected void resumeEditing(ValidationMap validationMap, Object bean,");
                writer.writeln("			int editMode) {");
                writer.writeln("		super.resumeEditing(validationMap, bean, editMode);");
                writeCast(writer, "		", workClassName, workVarName, "bean");
                
                for (ListDescription workLD : workLDs)
                {
                    String name = workLD.getPropertyName();
                    String lName = StringUtilities.capitalize(name);
                    
                    writer.writeln("		uncheck" + lName + "(validationMap, " + workVarName + ");");
                }
                
                writer.writeln("	}");
                writer.writeln();
            }
        
            //----------------------------------------------------------------------
            
            writer.writeln("	//----------------------------------------------------------------------");
            writer.writeln();
            writer.writeln("	@Override");
            writer.writeln("	protected void valueChanged(ValidationMap validationMap, Object bean,");
            writer.writeln("			String propertyName, Object oldValue, Object newValue) {");
            writer.writeln("		super.valueChanged(validationMap, bean, propertyName, oldValue, newValue);");
            writeCast(writer, "		", workClassName, workVarName, "bean");
            
            // tmp starts empty so the first test is written as a plain "if". After that each test
            // is prefixed with "} else ", and the closing brace at the end of the chain ends
            // whichever branch came last.
            String tmp = "";
            
            for (PropertyDescription workPD : workPDs) {
                String name = workPD.getPropertyName();
                String NAME = StringUtilities2.constantize(name);
                
                writer.writeln("		" + tmp + "if (" + workClassName + ".PROPERTYNAME_" + NAME + ".equals(propertyName)) {");
                
                for (int i = 0; i < workLDs.length; i++) {
                    // indexOf scans the whole pair array, so a work property found in any slot of
                    // a list's cross references makes this branch refresh that list. A property
                    // can therefore trigger updates of several lists.
                    if (ArrayUtilities.indexOf(listRefs[i], workPD) != -1) {
                        String lName = StringUtilities.capitalize(workLDs[i].getPropertyName());
                        
                        // The arguments 0 and -1 mean "all rows": the generated update method
                        // replaces -1 with size() - 1. For a list of 3 rows, rows 0 to 2 are
                        // refreshed.
                        writer.writeln(
                            "			update" + lName + "(" + workVarName + ", 0, -1);");
                    }
                }
                
                tmp = "} else ";
            }
            
            for (ListDescription workLD : workLDs) {
                String lname  = workLD.getPropertyName();
                String lName  = StringUtilities.capitalize(lname);
                String lNAME  = StringUtilities2.constantize(lname);
                
                // List properties continue the same if/else chain as the scalar properties.
                // Replacing a whole list therefore refreshes every one of its rows from the work
                // bean.
                writer.writeln("		" + tmp + "if (" + workClassName + ".PROPERTYNAME_" + lNAME + ".equals(propertyName)) {");
                writer.writeln("			update" + lName + "(" + workVarName + ", 0, -1);");
                
                tmp = "} else ";
            }
            
            writer.writeln("		}");
        
            writer.writeln("	}");
            
            //----------------------------------------------------------------------
        
            if (workLDs.length > 0) {
                writer.writeln();
                writer.writeln("	@Override");
                writer.writeln("	protected void listCellUpdated(ValidationMap validationMap, Object bean,");
                writer.writeln("			String propertyName, String columnName, int row) {");
                writer.writeln("		super.listCellUpdated(validationMap, bean, propertyName, columnName, row);");
                writeCast(writer, "		", workClassName, workVarName, "bean");
                
                tmp = "";
                
                for (ListDescription workLD : workLDs) {
                    String lname  = workLD.getPropertyName();
                    String lNAME  = StringUtilities2.constantize(lname);
                    
                    writer.writeln("		" + tmp + "if (" + workClassName + ".PROPERTYNAME_" + lNAME + ".equals(propertyName)) {");
                    
                    tmp = "} else ";
                }
                
                writer.writeln("		}");
                writer.writeln("	}");
                
                //----------------------------------------------------------------------
                
                writer.writeln();
                writer.writeln("	@Override");
                writer.writeln("	protected void listRowsUpdated(ValidationMap validationMap, Object bean,");
                writer.writeln("			String propertyName, int firstRow, int lastRow) {");
                writer.writeln("		super.listRowsUpdated(validationMap, bean, propertyName, firstRow, lastRow);");
                writeCast(writer, "		", workClassName, workVarName, "bean");
                tmp = "";
                
                for (ListDescription workLD : workLDs) {
                    String lname  = workLD.getPropertyName();
                    String lName  = StringUtilities.capitalize(lname);
                    String lNAME  = StringUtilities2.constantize(lname);
                    
                    writer.writeln("		" + tmp + "if (" + workClassName + ".PROPERTYNAME_" + lNAME + ".equals(propertyName)) {");
                    // Row range changes refresh only the affected rows, using the bounds the
                    // caller passed in.
                    writer.writeln("			update" + lName + "(" + workVarName + ", firstRow, lastRow);");
                    
                    tmp = "} else ";
                }
                
                writer.writeln("		}");
                writer.writeln("	}");
                
                //----------------------------------------------------------------------
                
                writer.writeln();
                writer.writeln("	@Override");
                writer.writeln("	protected void listRowsInserted(ValidationMap validationMap, Object bean,");
                writer.writeln("			String propertyName, int firstRow, int lastRow) {");
                writer.writeln("		super.listRowsInserted(validationMap, bean, propertyName, firstRow, lastRow);");
                writeCast(writer, "		", workClassName, workVarName, "bean");
                tmp = "";
                
                for (ListDescription workLD : workLDs) {
                    String lname  = workLD.getPropertyName();
                    String lName  = StringUtilities.capitalize(lname);
                    String lNAME  = StringUtilities2.constantize(lname);
                    
                    writer.writeln("		" + tmp + "if (" + workClassName + ".PROPERTYNAME_" + lNAME + ".equals(propertyName)) {");
                    writer.writeln("			update" + lName + "(" + workVarName + ", firstRow, lastRow);");
                    
                    tmp = "} else ";
                }
                
                writer.writeln("		}");
                writer.writeln("	}");
                
                //----------------------------------------------------------------------
                
                writer.writeln();
                writer.writeln("	@Override");
                writer.writeln("	protected void listRowsDeleted(ValidationMap validationMap, Object bean,");
                writer.writeln("			String propertyName, int firstRow, int lastRow) {");
                writer.writeln("		super.listRowsDeleted(validationMap, bean, propertyName, firstRow, lastRow);");
                writeCast(writer, "		", workClassName, workVarName, "bean");
                tmp = "";

                for (ListDescription workLD : workLDs) {
                    String lname  = workLD.getPropertyName();
                    String lNAME  = StringUtilities2.constantize(lname);
                    
                    writer.writeln("		" + tmp + "if (" + workClassName + ".PROPERTYNAME_" + lNAME + ".equals(propertyName)) {");

                    tmp = "} else ";
                }
                
                writer.writeln("		}");
                writer.writeln("	}");
                
                //----------------------------------------------------------------------
                
                writer.writeln();
                writer.writeln("	@Override");
                writer.writeln("	protected void listRowsSorted(ValidationMap validationMap, Object bean,");
                writer.writeln("			String propertyName, int[] positions) {");
                writer.writeln("		super.listRowsSorted(validationMap, bean, propertyName, positions);");
                writeCast(writer, "		", workClassName, workVarName, "bean");
                tmp = "";
                
                for (ListDescription workLD : workLDs) {
                    String lname  = workLD.getPropertyName();
                    String lNAME  = StringUtilities2.constantize(lname);
                    
                    writer.writeln("		" + tmp + "if (" + workClassName + ".PROPERTYNAME_" + lNAME + ".equals(propertyName)) {");

                    tmp = "} else ";
                }
                
                writer.writeln("		}");
                writer.writeln("	}");
            }
        
            //----------------------------------------------------------------------
            
            writer.writeln();
            writer.writeln("	//----------------------------------------------------------------------");
            
            for (int i = 0; i < workLDs.length; i++) {
                String name = workLDs[i].getPropertyName();
                String Name = StringUtilities.capitalize(name);
                
                // The duplicate-keys validator and its check/uncheck methods are only generated
                // for list beans that have primary-key columns. The update method below is
                // generated for every list.
                if (listKeyPDs[i].length > 0) {
                    String NAME = StringUtilities2.constantize(name);
                
                    writer.writeln();
                    writer.writeln("	private static class " + Name + "KeysValidator extends DuplicateKeysValidator {");
                    
                    writer.writeln("		public " + Name + "KeysValidator(ResourceProvider i18n) {");
                    writer.writeln("			super(i18n);");
                    writer.writeln("		}");
                    
                    writer.writeln("		protected String[] keyNames() {");
                    writer.writeln("			// implements abstract method");
                    writer.writeln("			return new String[] {");
                    // keyNames returns resource lookups for the list bean's key columns, in the
                    // same order as keyData returns their values.
                    writeGetResources(writer, "				", listKeyPDs[i]);
                    writer.writeln("			};");
                    writer.writeln("		}");
                    
                    writer.writeln("		protected Object[] keyData(Object bean) {");
                    writer.writeln("			// implements abstract method");
                    writeCast(writer, "			", listClassNames[i], listVarNames[i], "bean");
                    writer.writeln("			return new Object[] {");
                    writeGetValues(writer, "				", listVarNames[i], listKeyPDs[i]);
                    writer.writeln("			};");
                    writer.writeln("		}");
                    
                    writer.writeln("	}");
                    writer.writeln();
                    // check sets an error under the list's message key when the validator returns
                    // a message, and marks the key OK when it returns null.
                    writer.writeln("	private void check" + Name + "(ValidationMap validationMap, " + workClassName + " " + workVarName + ") {");
                    writer.writeln("		List " + name + " = " + workVarName + ".get" + Name + "();");
                    writer.writeln("		String message = new " + Name + "KeysValidator(i18n()).validate(" + name + ");");
                    writer.writeln("		if (message != null) {");
                    writer.writeln("			validationMap.setError(MESSAGE_KEY_" + NAME + ", message);");
                    writer.writeln("		} else {");
                    writer.writeln("			validationMap.setOK(MESSAGE_KEY_" + NAME + ");");
                    writer.writeln("		}");
                    writer.writeln("	}");
                    
                    writer.writeln();
                    // uncheck clears the list's validation state to null instead of OK, so no
                    // stale result shows while editing.
                    writer.writeln("	private void uncheck" + Name + "(ValidationMap validationMap, " + workClassName + " " + workVarName + ") {");
                    writer.writeln("		validationMap.setNull(MESSAGE_KEY_" + NAME + ");");
                    writer.writeln("	}");
                }
                
                //------------------------
                
                writer.writeln();
                writer.writeln("	private void update" + Name + "(" + workClassName + " " + workVarName + ", int firstRow, int lastRow) {");
                writer.writeln("		List " + name + " = " + workVarName + ".get" + Name + "();");
                
                // A null list is skipped silently, so a work bean without a loaded list needs no
                // special handling.
                writer.writeln("		if (" + name + " != null) {");
                // -1 is the sentinel for "up to the last row". Any other lastRow is used as an
                // inclusive bound, as passed in by listRowsUpdated and listRowsInserted.
                writer.writeln("			if (lastRow == -1) {");
                writer.writeln("				lastRow = " + name + ".size() - 1;");
                writer.writeln("			}");
                writer.writeln("			for (int i = firstRow; i <= lastRow; i++) {");
                writer.writeln("				" + listClassNames[i] + " " + listVarNames[i] + " = (" + listClassNames[i] + ") " + name + ".get(i);");
                
                // listRefs[i] is read in pairs: slot j names the list-bean property to set and
                // slot j+1 the work-bean property it is copied from. An array of length 4, for
                // example, emits two setter calls per row. An odd length would throw
                // ArrayIndexOutOfBoundsException while generating. An empty array emits only the
                // row cast.
                for (int j = 0; j < listRefs[i].length; j += 2) {
                    String x = StringUtilities.capitalize(listRefs[i][j + 0].getPropertyName());
                    String y = StringUtilities.capitalize(listRefs[i][j + 1].getPropertyName());
                    
                    writer.writeln("				" + listVarNames[i] + ".set" + x + "(" + workVarName + ".get" + y + "());");
                }
                writer.writeln("			}");
                writer.writeln("		}");
                writer.writeln("	}");
                
                writer.writeln();
                writer.writeln("	//----------------------------------------------------------------------");
            }
            
            writer.writeln("}");
        } finally {
            writer.close();
        }
    }
}
