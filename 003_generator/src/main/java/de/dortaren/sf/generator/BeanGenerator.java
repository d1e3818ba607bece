/*
 * Writes the Java source of a bound bean class for one tree node. The class name and package come
 * from either a bean node or a table node, and each child node supplies one property. generateBean
 * first collects each child's name, its settings map and the imports its type needs. It then
 * writes the class in fixed passes: property-name constants, then empty-value, length, case,
 * precision and scale constants, then enumeration arrays, fields, accessors and toString. The
 * generated setters call firePropertyChange, which the class must inherit from the configured
 * superclass, and the text goes to the file in ISO-8859-1 using the project's line separator.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.extras.util.OutputChannel;
import de.dortaren.sf.extras.util.StringUtilities2;
import de.dortaren.sf.framework.util.MapUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

public class BeanGenerator extends ObjectGenerator
{
  // generate ------------------------------------------------------------------------

  public static void generateBean(Project project, TreeNode beanNode, File file, OutputChannel oc) throws IOException
  {
    // init
    UserObject node = (UserObject)TreeUtilities.getUserObject(beanNode);
    
    // A bean node gives the class name from its text and the package from getPackageName; a table
    // node uses the connection name as the package and its "className" setting; any other node
    // kind throws.
    String packageName = null;
    String className = null;
    if (node.getID() == UserObjects.BEAN_ID)
    {
      packageName = getPackageName(beanNode);
      className = node.getText();
    }
    else if (node.getID() == UserObjects.TABLE_ID)
    {
      packageName = getConnectionName(beanNode);
      className = (String)node.getSettings().get("className");
    }
    else throw new IllegalArgumentException("illegal id: " + node.getID());
    
    Map beanSettings = node.getSettings();
    
    List<String> importList = new ArrayList<String>();
    
    // A node without children throws here, before the output file is opened, so no partial file is
    // created for it.
    int propertyCount = beanNode.getChildCount();
    if (propertyCount == 0) throw new IllegalStateException("ERROR: Missing property nodes.");
    String[] propertyNames = new String[propertyCount];
    Map[] propertySettings = new Map[propertyCount];
    
    
    // build property lists
    for (int i=0; i<propertyCount; i++)
    {
      TreeNode propertyNode = beanNode.getChildAt(i);
      UserObject node2 = (UserObject)TreeUtilities.getUserObject(propertyNode);
      // Simple and list properties are named by their node text, column nodes by their
      // "propertyName" setting, so the same generator serves beans and tables.
      if (node2.getID() == UserObjects.SIMPLE_PROPERTY_ID || node2.getID() == UserObjects.LIST_PROPERTY_ID)
      {
        propertyNames[i] = node2.getText();
      }
      else if (node2.getID() == UserObjects.COLUMN_ID)
      {
        propertyNames[i] = (String)node2.getSettings().get("propertyName");
      }
      else throw new IllegalArgumentException("illegal id: " + node2.getID());
      
      propertySettings[i] = node2.getSettings();
      String typeName = (String)propertySettings[i].get("typeName");
      // Primitive types need TypeUtilities for the generated P accessors; other types are imported
      // by name, and strings with a case setting also need TextCase for the _CASE constant.
      if (isPrimitive(typeName))
      {
        addImport(importList, packageName, "de.dortaren.sf.framework.goodies.TypeUtilities");
      }
      else
      {
        addImport(importList, packageName, typeName);
        if (isString(typeName))
        {
          if (propertySettings[i].get("scaleOrCase") != null)
          {
            addImport(importList, packageName, "de.dortaren.sf.framework.goodies.TextCase");
          }
        }
      }
    }
    
    // write
    LineWriter lw = new LineWriter(new OutputStreamWriter(new FileOutputStream(file), "8859_1"), project.getLineSeparator());
    // The writer is closed in finally even when a write throws, though the file may then hold an
    // incomplete class.
    try
    {
      writePackage(lw, packageName);
      writeImports(lw, importList);
      
      lw.writeln("@SuppressWarnings(\"serial\")");
      lw.writeln("public class " + className + " extends " + beanSettings.get("superClassName"));
      lw.writeln("{");
      
        // property names
        for (int i=0; i<propertyCount; i++)
        {
          String propertyName = propertyNames[i];
          String constPropertyName = StringUtilities2.constantize(propertyName);
          // A name whose first letter is lowercase and second uppercase gets a capitalized string
          // value, matching the bean property name JavaBeans introspection derives from its
          // getter; for example "xPos" has getter getXPos and the constant's value becomes "XPos".
          if (propertyName.length() > 1 && Character.isUpperCase(propertyName.charAt(1))
            && Character.isLowerCase(propertyName.charAt(0)))
          {
            propertyName = StringUtilities.capitalize(propertyName);
          }
          lw.writeln("	public static final String PROPERTYNAME_" + constPropertyName + " = \"" + propertyName + "\";");
        }
        lw.writeln();
        // hasContent records whether a section wrote any line, so the blank separator appears only
        // after non-empty sections; it is reset before the next section.
        boolean hasContent = false;
        
        // empty values, length, case, precision and scale
        for (int i=0; i<propertyCount; i++)
        {
          String propertyName = propertyNames[i];
          String constPropertyName = StringUtilities2.constantize(propertyName);
          String typeName = (String)propertySettings[i].get("typeName");
          String emptyValue = getEmptyValue(typeName);
          
          // When getEmptyValue knows the type, an EMPTY_VALUE constant is written, and an
          // "emptyValue" setting overrides the default text; the P accessors reference this
          // constant.
          if (emptyValue != null)
          {
            String assignedEmptyValue = (String)propertySettings[i].get("emptyValue");
            if (assignedEmptyValue != null) emptyValue = assignedEmptyValue;
            lw.writeln("	public static final " + typeName + " " + constPropertyName + "_EMPTY_VALUE = " + emptyValue + ";");
            hasContent = true;
          }
          else if (isString(typeName))
          {
            Integer length = (Integer)propertySettings[i].get("precisionOrLength");
            if (length != null)
            {
              lw.writeln("	public static final int " + constPropertyName + "_LENGTH = " + length + ";");
              hasContent = true;
            }
            Integer caseInt = (Integer)propertySettings[i].get("scaleOrCase");
            if (caseInt != null)
            {
              // The case constant's expression comes from getTextCase applied to the integer
              // "scaleOrCase" setting, the same setting that triggered the TextCase import.
              lw.writeln("	public static final byte " + constPropertyName + "_CASE = " + getTextCase(caseInt.intValue()) + ";");
              hasContent = true;
            }
          }
          else if ("java.math.BigDecimal".equals(typeName))
          {
            // Precision falls back to 16 when no "precisionOrLength" is set, while scale is
            // written only when present; with no precision and scale 2 the output is _PRECISION =
            // 16 and _SCALE = 2.
            int precision = MapUtilities.intValue(propertySettings[i], "precisionOrLength", 16);
            lw.writeln("	public static final int " + constPropertyName + "_PRECISION = " + precision + ";");
            Integer scale = (Integer)propertySettings[i].get("scaleOrCase");
            if (scale != null)
            {
              lw.writeln("	public static final int " + constPropertyName + "_SCALE = " + scale + ";");
            }
            hasContent = true;
          }          
          else if ("java.math.BigInteger".equals(typeName))
          {
            int precision = MapUtilities.intValue(propertySettings[i], "precisionOrLength", 16);
            lw.writeln("	public static final int " + constPropertyName + "_PRECISION = " + precision + ";");
            hasContent = true;
          }          
          
        }
        if (hasContent) lw.writeln();
        hasContent = false;
        
        // enumeration values
        for (int i=0; i<propertyCount; i++)
        {
          // The "enumerationValues" text is pasted verbatim as the array initializer, so it must
          // be valid Java expressions of the property's object type.
          String enumValues = (String)propertySettings[i].get("enumerationValues");
          if (enumValues != null)
          {
            String propertyName = propertyNames[i];
            String constPropertyName = StringUtilities2.constantize(propertyName);
            String objTypeName = getShortObjectType((String)propertySettings[i].get("typeName"));
            lw.writeln("	public static final " + objTypeName + "[] " + constPropertyName + "_VALUES = new " + objTypeName + "[] {");
            lw.writeln("		" + enumValues);
            lw.writeln("	};");
            hasContent = true;
          }
        }
        if (hasContent) lw.writeln();
        
        
        // properties
        for (int i=0; i<propertyCount; i++)
        {
          String propertyName = propertyNames[i];
          String constPropertyName = StringUtilities2.constantize(propertyName);
          
          String objTypeName = getShortObjectType((String)propertySettings[i].get("typeName"));
          String defaultValue = (String)propertySettings[i].get("defaultValue");
          String enumValues = (String)propertySettings[i].get("enumerationValues");
          
          // A "defaultValue" setting wins as the field initializer, otherwise the first
          // enumeration value is used, otherwise the field has no initializer.
          if (defaultValue != null)
          {
            lw.writeln("	private " + objTypeName + " " + propertyName + " = " + defaultValue + ";");
          }
          else if (enumValues != null)
          {
            lw.writeln("	private " + objTypeName + " " + propertyName + " = " + constPropertyName + "_VALUES[0];");
          }
          else
          {
            lw.writeln("	private " + objTypeName + " " + propertyName + ";");
          }
        }
        
        for (int i=0; i<propertyCount; i++)
        {
          String propertyName = propertyNames[i];
          String capPropertyName = StringUtilities.capitalize(propertyName);
          String constPropertyName = StringUtilities2.constantize(propertyName);
          
          String typeName = (String)propertySettings[i].get("typeName");
          String objectTypeName = getObjectType(typeName);
          String storageTypeName = typeName;
          
          // Types with an object form get extra P accessors that take the plain type and convert
          // through TypeUtilities using the EMPTY_VALUE constant; for an int property count stored
          // as Integer, setCountP(int count) calls setCount(TypeUtilities.getInteger(count,
          // …_EMPTY_VALUE)).
          if (objectTypeName != null)
          {
            lw.writeln();
            lw.writeln("	public void set" + capPropertyName + "P(" + typeName + " " + propertyName + ") {");
            lw.writeln("		set" + capPropertyName + "(TypeUtilities.get" + objectTypeName + "(" + propertyName
              + ", " + constPropertyName + "_EMPTY_VALUE));");
            lw.writeln("	}");
            lw.writeln();
            lw.writeln("	public " + typeName + " get" + capPropertyName + "P() {");
            lw.writeln("		return TypeUtilities." + typeName + "Value(get" + capPropertyName + "(), " + constPropertyName + "_EMPTY_VALUE);");
            lw.writeln("	}");
            
            storageTypeName = objectTypeName;
          }
          else storageTypeName = getShortType(storageTypeName);
          
          lw.writeln();
          lw.writeln("	public void set" + capPropertyName + "(" + storageTypeName + " " + propertyName + ") {");
          // The old value is read through the getter before the field is assigned, so
          // firePropertyChange receives both the previous and the new value; swapping these lines
          // would report the new value as the old one.
          lw.writeln("		" + storageTypeName + " old" + capPropertyName + " = get" + capPropertyName + "();");
          lw.writeln("		this." + propertyName + " = " + propertyName + ";");
          lw.writeln("		firePropertyChange(PROPERTYNAME_" + constPropertyName + ", old" + capPropertyName
            + ", " + propertyName + ");");
          lw.writeln("	}");
          
          lw.writeln();
          lw.writeln("	public " + storageTypeName + " get" + capPropertyName + "() {");
          lw.writeln("		return " + propertyName + ";");
          lw.writeln("	}");
        }
        
        lw.writeln();
        lw.writeln("	@Override");
        lw.writeln("	public String toString() {");
        lw.writeln("		return \"" + className + "[\" +");
        // Values are joined with ", " and the last closes with "]", so properties x and y of class
        // Point produce "Point[" + x + ", " + y + "]"; the earlier check guarantees there is
        // always a last property.
        for (int i=0; i<propertyCount; i++)
        {
          String propertyName = propertyNames[i];
          if (i < propertyCount-1) lw.writeln("			" + propertyName + " + \", \" +");
          else lw.writeln("			" + propertyName + " + \"]\";");
        }
        lw.writeln("	}");
      
      lw.writeln("}");
    }
    finally
    {
      lw.close();
    }
  }

}
