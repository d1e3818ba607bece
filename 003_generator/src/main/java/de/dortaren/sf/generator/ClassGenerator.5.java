package de.dortaren.sf.generator;

import com.jformdesigner.model.FormComponent;
import com.jformdesigner.model.FormContainer;
import com.jformdesigner.model.FormLayoutConstraints;
import com.jformdesigner.model.FormLayoutManager;
import com.jformdesigner.model.FormMessage;
import com.jformdesigner.model.FormModel;
import com.jformdesigner.model.FormObject;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.extras.util.StringUtilities2;
import de.dortaren.sf.framework.util.MapUtilities;
import de.dortaren.sf.framework.util.StringUtilities;
import java.io.IOException;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ClassGenerator extends ObjectGenerator {
    /**
     * 0: panels built with a DefaultFormBuilder
     * 1: panel components fetched from a JFormDesigner form via jfdCreator
     * 2: panel generated as a nested class with JFormDesigner-style code
     */
    protected static int jfdMode;
    
	/**
	 * Writes a build<Prefix>Panel() method with one labelled editor per property. In modes 1 and 2
	 * it also adds a matching JPanel with FormLayout constraints to jfdFormModel. Mode 2 also
	 * writes a nested panel class built from jfdCreateCode, jfdInitCode and jfdVars.
	 */
	private static void generateFieldPanel(LineWriter writer, Project project, Map<?, ?> classSettings, String prefix, String className, String logicClassName, boolean logicChecksPK, PropertyDescription[] pds, List<String> globalVars, List<String> jfdVars, List<String> jfdCreateCode, List<String> jfdInitCode, FormModel jfdFormModel) throws IOException {
		String Prefix = StringUtilities.capitalize(prefix);
		String panelName = prefix + "Panel";
		String modelName = prefix + "Model";
		// The search panel gets no field types or message keys. Only the other panels do.
		boolean workPanel = ! "search".equals(prefix);
		boolean wantColumnSetters = MapUtilities.booleanValue(classSettings, "wantColumnSetters", false);
		
		FormContainer jfdContainer = null;
		String jfdContainerClassName = null;
		String jfdContainerRef = null;
		StringBuilder rowSpecs = null;
		int gridY = 0;
		
		// The form model needs a container and an empty row-spec buffer before the loop adds rows,
		// and the grid starts at row 1.
		if (jfdMode > 0) {
            FormLayoutManager flm = new FormLayoutManager(FormLayout.class);
            flm.setProperty("$columnSpecs", "right:pref,labelcompgap," + (wantColumnSetters ? "left:pref" : "100dlu"));
		    
		    jfdContainer = new FormContainer("javax.swing.JPanel", flm);
		    jfdContainer.setName(panelName);
		    jfdContainer.setProperty("border", Borders.DIALOG_BORDER);
		    
		    if (jfdMode == 2) {
		        FormObject aux = jfdContainer.auxiliary();
		        jfdContainerClassName = StringUtilities.capitalize(jfdContainer.getName());
                aux.setProperty("JavaCodeGenerator.className", jfdContainerClassName);
		        
                jfdInitCode.add("");
                jfdInitCode.add("\t\t//======== this ========");
                jfdInitCode.add("\t\t{");
                jfdInitCode.add("\t\t\tsetBorder(Borders.DIALOG_BORDER);");
                jfdInitCode.add("\t\t\tsetLayout(new FormLayout(");
                // Column specs share one source with the form model. Only the gap name is
                // rewritten into the form used in the generated init code.
                jfdInitCode.add("\t\t\t\t\"" + flm.getPropertyString("$columnSpecs").replace("labelcompgap", "$lcgap") + "\",");
                jfdInitCode.add("\t\t\t\t$rowSpecs));");
                
                // An empty reference makes the generated add(...) calls run on the nested panel
                // class itself.
                jfdContainerRef = "";
		    }
		    
		    jfdFormModel.getRoot().add(jfdContainer);
		    
		    rowSpecs = new StringBuilder();
		    gridY = 1;
		}
		
		writer.writeln("	//----------------------------------------------------------------------");
		writer.writeln();
		writer.writeln("	private JComponent build" + Prefix + "Panel() {");
		
		if (jfdMode > 0) {
            if (jfdMode == 1) {
    		    writer.writeln("		JPanel panel;");
    		    writer.writeln("		try {");
    		    writer.writeln("			panel = (JPanel) jfdCreator.create(\"" + jfdContainer.getName() + "\");");
    		    writer.writeln("		} catch (Exception e) {");
    		    // Wraps any failure from jfdCreator in an unchecked exception, so the generated
    		    // build method declares no checked exceptions.
    		    writer.writeln("			throw new RuntimeException(\"failed to create " + jfdContainer.getName() + "\", e);");
    		    writer.writeln("		}");
            } else {
                writer.writeln("		JPanel panel = new " + jfdContainerClassName + "();");
            }
		} else {
            writer.writeln("		FormLayout layout = new FormLayout(\"right:pref, 3dlu, " + (wantColumnSetters ? "left:pref" : "100dlu") + "\", \"\");");
		    writer.writeln("		JPanel panel = new JPanel(null);");
		    writer.writeln("		DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);");
		    writer.writeln("		builder.setDefaultDialogBorder();");
		    writer.writeln("		builder.setRowGroupingEnabled(true);");
		}
		
		boolean hadInitialComponent = false;
		// Each property fills one row, with the label in column 1 and the field in column 3.
		// Column 2 is the label-component gap.
		for (PropertyDescription pd : pds) {
			String name = pd.getPropertyName();
			String NAME = StringUtilities2.constantize(name);
			String type = getLongObjectType(pd.getTypeName());
			String resourceKey = pd.getResourceKey();
			
			String createType = "JFormattedTextField";
			String createMethod = null;
			String createArgs = null; // extra arguments after the model argument of the create/setup call
			Integer createColumns = null;
			boolean createLabel = true;
			
			String compPrefix = name + Prefix;
			String labelName = compPrefix + "Label";
			String fieldName = compPrefix + "Field";
			
			if (pd.getEnumerationValues() != null) {
				createType = "JComboBox";
				createMethod = "createComboBox";
				createArgs = className +  "." + NAME + "_VALUES";
			} else if ("String".equals(type)) {
				createType = "JTextField";
				createMethod = "createTextField";
				createColumns = project.getStringColumns();
				
				Number textLength = (Number) pd.getPropertySetting("precisionOrLength");
				Number textCase = (Number) pd.getPropertySetting("scaleOrCase");
				if (textLength != null) {
					createArgs = className + "." + NAME + "_LENGTH";
					// Never wider than the declared length. For example, 30 project columns and a
					// length of 10 give 10 columns.
					if (createColumns != null)
						createColumns = new Integer(Math.min(createColumns.intValue(), textLength.intValue()));
				} else if (textCase != null) {
					// A length of 0 fills the length slot so that the case constant can follow as
					// the next argument.
					createArgs = "0";
				}
				// Appended in both cases above, since createArgs is never null once textCase is
				// set.
				if (textCase != null)
					createArgs += ", " + className + "." + NAME + "_CASE";
			} else if ("Boolean".equals(type)) {
				createType = "JCheckBox";
				createMethod = "createCheckBox";
				createArgs = "i18n.getString(\"" + resourceKey + "\")";
				createLabel = false;
			} else if ("Byte".equals(type)) {
				createMethod = "createByteField";
				createColumns = project.getByteColumns();
			} else if ("Short".equals(type)) {
				createMethod = "createShortField";
				createColumns = project.getShortColumns();
			} else if ("Integer".equals(type)) {
				createMethod = "createIntegerField";
				createColumns = project.getIntegerColumns();
			} else if ("Long".equals(type)) {
				createMethod = "createLongField";
				createColumns = project.getLongColumns();
			} else if ("Float".equals(type)) {
				createMethod = "createFloatField";
				createColumns = project.getFloatColumns();
			} else if ("Double".equals(type)) {
				createMethod = "createDoubleField";
				createColumns = project.getDoubleColumns();
			} else if ("java.math.BigInteger".equals(type)) {
				Number precision = (Number) pd.getPropertySetting("precisionOrLength");
				createMethod = "createBigIntegerField";
				createArgs =  className +  "." + NAME + "_PRECISION";
				createColumns = new Integer(getColumns(precision.intValue()));
			} else if ("java.math.BigDecimal".equals(type)) {
				Number precision = (Number) pd.getPropertySetting("precisionOrLength");
				Number scale = (Number) pd.getPropertySetting("scaleOrCase");
				createMethod = "createBigDecimalField";
				createArgs =  className +  "." + NAME + "_PRECISION";
				// Without a scale, -1 is passed and no column count is derived.
				if (scale != null) {
					createArgs += ", " +  className +  "." + NAME + "_SCALE";
					createColumns = new Integer(getColumns(precision.intValue(), scale.intValue()));
				} else
					createArgs += ", -1";
			} else if ("java.sql.Date".equals(type)) {
				createMethod = "createSQLDateField";
				createColumns = project.getDateColumns();
			} else if ("java.sql.Time".equals(type)) {
				createMethod = "createSQLTimeField";
				createColumns = project.getTimeColumns();
			} else if ("java.sql.Timestamp".equals(type)) {
				createMethod = "createSQLTimestampField";
				createColumns = project.getTimestampColumns();
			}
			
			if (jfdMode > 0) {
				if (jfdMode == 1)
					writer.writeln();
				
				if (createMethod != null) {
					// Turns the factory name into its setup counterpart, for example
					// createTextField into setupTextField. The \A anchor rewrites only a leading
					// "create".
					String setupMethod = createMethod.replaceFirst("\\Acreate", "setup");
					
					if (createLabel) {
						String localVar = lhs(jfdVars, "JLabel", labelName);
						FormComponent jfdComp = new FormComponent("javax.swing.JLabel");
						jfdComp.setName(labelName);
						jfdComp.setProperty("text", new FormMessage(null, resourceKey));
						if (jfdMode == 2) {
						    FormObject aux = jfdComp.auxiliary();
						    aux.setProperty("JavaCodeGenerator.variableName", jfdComp.getName());
                            // The label text is set from i18n at runtime. text.noCode keeps the
                            // static resource text out of the generated code.
                            aux.setProperty("JavaCodeGenerator.postInitCode", "${field}.setText(i18n.getLabel(\"" + ((FormMessage) jfdComp.getProperty("text")).getKey() + "\"));");
                            aux.setProperty("text.noCode", Boolean.TRUE);
                        }
						FormLayoutConstraints cons = new FormLayoutConstraints(CellConstraints.class);
						cons.setPropertyInt("gridX", 1);
						cons.setPropertyInt("gridY", gridY);
						jfdContainer.add(jfdComp, cons);
						if (jfdMode == 1) {
    						writer.writeln("		" + localVar + " = jfdCreator.getLabel(\"" + labelName + "\");");
    						writer.writeln("		" + labelName + ".setText(i18n.getLabel(\"" + resourceKey + "\"));");
    						writer.writeln();
						} else if (jfdMode == 2) {
						    // Reads back the variable name just set, which equals labelName.
						    String varName = jfdComp.auxiliary().getPropertyString("JavaCodeGenerator.variableName");
		                    String varClass = getSimpleName(jfdComp.getClassName());
	                        jfdCreateCode.add("		" + varName + " = new " + varClass + "();");
                            jfdInitCode.add("");
                            jfdInitCode.add("			//---- " + varName + " ----");
                            jfdInitCode.add("			" +varName + ".setText(i18n.getLabel(\"" + ((FormMessage) jfdComp.getProperty("text")).getKey() + "\"));");
                            jfdInitCode.add("			" + jfdContainerRef + "add(" + varName + ", cc.xy(" + cons.getPropertyInt("gridX") + ", " + cons.getPropertyInt("gridY") + "));");
						}
					}
					
					String localVar = lhs(jfdVars, createType, fieldName);
                    FormComponent jfdComp = new FormComponent("javax.swing." + createType);
                    jfdComp.setName(fieldName);
                    // A checkbox carries its own text from the resource key in place of a separate
                    // label.
                    if (createType.endsWith("CheckBox") && ! createLabel)
                        jfdComp.setProperty("text", new FormMessage(null, resourceKey));
                    if (wantColumnSetters && createColumns != null)
                        jfdComp.setProperty("columns", createColumns);
                    if (! hadInitialComponent) {
                        jfdComp.setPropertyBoolean("$client.framework.initialComponent", true);
                        hadInitialComponent = true;
                    }
                    if (jfdMode == 2) {
                        FormObject aux = jfdComp.auxiliary();
                        aux.setProperty("JavaCodeGenerator.variableName", jfdComp.getName());
                        
                        String postCreateCode = "ExtendedComponentFactory." + setupMethod + "(${field}, " + modelName + ".getModel(" + className + ".PROPERTYNAME_" + NAME + ")" + (createArgs != null ? (", " + createArgs) : "") + ");";
                        if (workPanel) {
                            // Type 1 gets KEY_FIELD, type 2 NORMAL_FIELD and every other type
                            // READ_ONLY_FIELD. Key fields get both the primary-key and the field
                            // message keys only when logicChecksPK is set.
                            if (pd.getPropertyType() == 1) {
                                postCreateCode += "\nComponentUtilities.setFieldType(${field}, ComponentUtilities.KEY_FIELD);";
                                if (logicClassName != null) {
                                    if (logicChecksPK)
                                        postCreateCode += "\nComponentUtilities.setMessageKeys(${field}, new Object[] { " + logicClassName + ".MESSAGE_KEY_PRIMARY_KEY, " + logicClassName + ".MESSAGE_KEY_" + NAME + ", });";
                                    else
                                        postCreateCode += "\nComponentUtilities.setMessageKey(${field}, " + logicClassName + ".MESSAGE_KEY_" + NAME + ");";
                                }
                            } else {
                                if (pd.getPropertyType() == 2)
                                    postCreateCode += "\nComponentUtilities.setFieldType(${field}, ComponentUtilities.NORMAL_FIELD);";
                                else
                                    postCreateCode += "\nComponentUtilities.setFieldType(${field}, ComponentUtilities.READ_ONLY_FIELD);";
                                if (logicClassName != null)
                                    postCreateCode += "\nComponentUtilities.setMessageKey(${field}, " + logicClassName + ".MESSAGE_KEY_" + NAME + ");";
                            }
                            // String.split drops trailing empty strings, so this closing newline
                            // adds no extra line when the code is copied into the create code
                            // below.
                            postCreateCode += "\n";
                        }
                        aux.setProperty("JavaCodeGenerator.postCreateCode", postCreateCode);
                        // A bare comment line stands in for init code. The init code below mirrors
                        // it with its own "//" line.
                        aux.setProperty("JavaCodeGenerator.preInitCode", "//");
                        
                        if (createType.endsWith("CheckBox"))
                            aux.setProperty("text.noCode", Boolean.TRUE);
                    }
					FormLayoutConstraints cons = new FormLayoutConstraints(CellConstraints.class);
					cons.setPropertyInt("gridX", 3);
					cons.setPropertyInt("gridY", gridY);
					jfdContainer.add(jfdComp, cons);
					if (jfdMode == 1) {
    					// Drops the leading "J" of the Swing class name, so JTextField becomes
    					// getTextField.
    					writer.writeln("		" + localVar + " = jfdCreator.get" + createType.substring(1) + "(\"" + fieldName + "\");");
    					writer.writeln("		ExtendedComponentFactory." + setupMethod + "(" + fieldName + ",");
    					if (createArgs != null) {
    						writer.writeln("			" + modelName + ".getModel(" + className + ".PROPERTYNAME_" + NAME + "),");
    						writer.writeln("			" + createArgs + ");");
    					} else
    						writer.writeln("			" + modelName + ".getModel(" + className + ".PROPERTYNAME_" + NAME + "));");
    					if (workPanel) {
    						if (pd.getPropertyType() == 1) {
    							writer.writeln("		ComponentUtilities.setFieldType(" + fieldName + ", ComponentUtilities.KEY_FIELD);");
    							if (logicClassName != null) {
    								if (logicChecksPK) {
    									writer.writeln("		ComponentUtilities.setMessageKeys(" + fieldName + ", new Object[] {");
    									writer.writeln("			" + logicClassName + ".MESSAGE_KEY_PRIMARY_KEY,");
    									writer.writeln("			" + logicClassName + ".MESSAGE_KEY_" + NAME + ",");
    									writer.writeln("		});");
    								} else
    									writer.writeln("		ComponentUtilities.setMessageKey(" + fieldName + ", " + logicClassName + ".MESSAGE_KEY_" + NAME + ");");
    							}
    						} else {
    							if (pd.getPropertyType() == 2)
    								writer.writeln("		ComponentUtilities.setFieldType(" + fieldName + ", ComponentUtilities.NORMAL_FIELD);");
    							else
    								writer.writeln("		ComponentUtilities.setFieldType(" + fieldName + ", ComponentUtilities.READ_ONLY_FIELD);");
    							if (logicClassName != null) 
    								writer.writeln("		ComponentUtilities.setMessageKey(" + fieldName + ", " + logicClassName + ".MESSAGE_KEY_" + NAME + ");");
    						}
    					}
					} else if (jfdMode == 2) {
					    String varName = jfdComp.auxiliary().getPropertyString("JavaCodeGenerator.variableName");
                        String varClass = getSimpleName(jfdComp.getClassName());
                        jfdCreateCode.add("		" + varName + " = new " + varClass + "();");
                        
					    String postCreateCode = jfdComp.auxiliary().getPropertyString("JavaCodeGenerator.postCreateCode");
					    // Reuses the postCreateCode built above, so modes 1 and 2 emit the same
					    // setup calls. ${field} is replaced by the component's variable name.
					    String[] lines = postCreateCode.split("\n");
					    for (String line : lines)
					        jfdCreateCode.add("		" + line.replace("${field}", varName));
                        jfdInitCode.add("");
                        jfdInitCode.add("			//---- " + varName + " ----");
                        jfdInitCode.add("			//");
                        if (jfdComp.getPropertyBoolean("$client.framework.initialComponent"))
                            jfdInitCode.add("			" + varName + ".putClientProperty(\"framework.initialComponent\", true);");
                        if (wantColumnSetters && createColumns != null)
                            jfdInitCode.add("			" + varName + ".setColumns(" + createColumns + ");");
                        jfdInitCode.add("			" + jfdContainerRef + "add(" + varName + ", cc.xy(" + cons.getPropertyInt("gridX") + ", " + cons.getPropertyInt("gridY") + "));");
					}
				} else {
					FormComponent jfdComp = new FormComponent("javax.swing.JLabel");
					jfdComp.setProperty("text", "create " + compPrefix + " component(s)");
					FormLayoutConstraints cons = new FormLayoutConstraints(CellConstraints.class);
					cons.setPropertyInt("gridX", 3);
					cons.setPropertyInt("gridY", gridY);
                    jfdContainer.add(jfdComp, cons);
					writer.writeln("		// TODO: get " + compPrefix + " component(s)");
				}
				
				// The separator goes only between rows, so the spec never starts with a gap.
				if (rowSpecs.length() > 0)
					rowSpecs.append(",linegap,");
				rowSpecs.append("default");
				// Each property takes one odd-numbered row, and the even rows between them are
				// line gaps. Three properties give "default,linegap,default,linegap,default", with
				// components on rows 1, 3 and 5.
				gridY += 2;
			} else {
				writer.writeln();
				if (createMethod != null) {
					// When there is no label, an empty append fills the label cell, which keeps
					// the checkbox in the field column.
					if (createLabel) {
						String localVar = lhs(globalVars, "JLabel", labelName);
						writer.writeln("		" + localVar + " = new JLabel(i18n.getLabel(\"" + resourceKey + "\"));");
						writer.writeln("		builder.append(" + labelName + ");");
					} else
						writer.writeln("		builder.append(\"\");");
					
					writer.writeln();
					String localVar = lhs(globalVars, createType, fieldName);
					writer.writeln("		" + localVar + " = ExtendedComponentFactory." + createMethod + "(");
					if (createArgs != null) {
						writer.writeln("			" + modelName + ".getModel(" + className + ".PROPERTYNAME_" + NAME + "),");
						writer.writeln("			" + createArgs + ");");
					} else
						writer.writeln("			" + modelName + ".getModel(" + className + ".PROPERTYNAME_" + NAME + "));");
					if (wantColumnSetters && createColumns != null)
						writer.writeln("		" + fieldName + ".setColumns(" + createColumns + ");");
					// In builder mode the initial-component flag is set through
					// ComponentUtilities. Mode 2 uses a client property instead.
					if (! hadInitialComponent) {
                        writer.writeln("		ComponentUtilities.setInitialComponent(" + fieldName + ", true);");
                        hadInitialComponent = true;
                    }

					if (workPanel) {
						if (pd.getPropertyType() == 1) {
							writer.writeln("		ComponentUtilities.setFieldType(" + fieldName + ", ComponentUtilities.KEY_FIELD);");
	                        if (logicClassName != null) {
	                            if (logicChecksPK) {
                                    writer.writeln("		ComponentUtilities.setMessageKeys(" + fieldName + ", new Object[] {");
	                                writer.writeln("			" + logicClassName + ".MESSAGE_KEY_PRIMARY_KEY,");
	                                writer.writeln("			" + logicClassName + ".MESSAGE_KEY_" + NAME + ",");
                                    writer.writeln("		});");
                                } else
                                    writer.writeln("		ComponentUtilities.setMessageKey(" + fieldName + ", " + logicClassName + ".MESSAGE_KEY_" + NAME + ");");
	                        }
						} else {
							if (pd.getPropertyType() == 2)
								writer.writeln("		ComponentUtilities.setFieldType(" + fieldName + ", ComponentUtilities.NORMAL_FIELD);");
							else
								writer.writeln("		ComponentUtilities.setFieldType(" + fieldName + ", ComponentUtilities.READ_ONLY_FIELD);");
	                        if (logicClassName != null) 
	                            writer.writeln("		ComponentUtilities.setMessageKey(" + fieldName + ", " + logicClassName + ".MESSAGE_KEY_" + NAME + ");");
						}
					}
					
					writer.writeln("		builder.append(" + fieldName + ");");
					writer.writeln();
					// Moves the builder to the next row so the next property starts in the label
					// column.
					writer.writeln("		builder.nextLine();");
				} else {
					writer.writeln("		// TODO: create " + compPrefix + " component(s)");
				}
			}
		}
		
		if (jfdMode > 0) {
			jfdContainer.getLayout().setProperty("$rowSpecs", rowSpecs.toString());
			
            if (jfdMode == 2) {
                jfdCreateCode.add("		CellConstraints cc = new CellConstraints();");
                
                // The row specs are only known once every property has been laid out, so the
                // placeholder line added before the loop is swapped for the real list here.
                // linegap becomes $lgap, just as labelcompgap became $lcgap for the columns.
                int idx = jfdInitCode.indexOf("\t\t\t\t$rowSpecs));");
                jfdInitCode.set(idx, "\t\t\t\t\"" + rowSpecs.toString().replace("linegap", "$lgap") + "\"));");
                jfdInitCode.add("		}");
            }
		}
		
		writer.writeln();
		// The help ID is the help prefix plus the panel name, for example ".workPanel" for the
		// prefix "work".
		writer.writeln("		ComponentUtilities.setHelpID(panel, helpPrefix + \"." + panelName + "\");");
		writer.writeln("		return panel;");
		writer.writeln("	}");
		writer.writeln();
		
		if (jfdMode == 2) {
		    // nested panel class holding the collected create/init code and variable declarations
            writer.writeln("	private class " + jfdContainerClassName + " extends JPanel {");
            writer.writeln("		private " + jfdContainerClassName + "() {");
            writer.writeln("			initComponents();");
            writer.writeln("		}");
            writer.writeln();
            writer.writeln("		private void initComponents() {");

            write_jfdCreateAndInitCode(writer, "	", jfdCreateCode, jfdInitCode);
            
            writer.writeln("		}");
            writer.writeln();
            write_jfdVariableDeclarations(writer, "		", "private ", jfdVars);
            writer.writeln("	}");
            writer.writeln();
            
            // The lists are passed in by the caller. Clearing them here means a later call with
            // the same lists starts empty and does not repeat this panel's declarations or code.
            jfdCreateCode.clear();
            jfdInitCode.clear();
            jfdVars.clear();
		}
	}

}
