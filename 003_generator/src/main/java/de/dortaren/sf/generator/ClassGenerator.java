package de.dortaren.sf.generator;

import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.extras.util.OutputChannel;
import de.dortaren.sf.extras.util.StringUtilities2;
import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.StringUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.swing.tree.TreeNode;

public class ClassGenerator extends ObjectGenerator
{
	//----------------------------------------------------------------------

	protected static int jfdMode;
	private static final boolean useInnerClasses = true;
	private static final boolean useStrings = true;
	private static final int CHAR_WIDTH = 8;

	//------------------------------------------------------------------------
	
	public static void generateClass(Project project, TreeNode classNode, File file, OutputChannel outputChannel)
		throws IOException
    {
    	// Determine the entry point.

		UserObject classInfo = TreeUtilities.getUserObject(classNode);
		// Only nodes with id 32 are accepted, and the check runs before any metadata is read.
		if (classInfo.getID() != 32) 
			throw new IllegalArgumentException("illegal id: " + classInfo.getID());

		String className;
		String methodName;
		// CLASS_TYPE picks both the system property naming the generator class and the method to
		// call. The three adapter types share one property, and the three panel builder types
		// share one method. A null or unknown type is rejected.
		Object classType = classInfo.getMetaData().get("CLASS_TYPE");
		if ("DataAdapter".equals(classType)) {
			className = System.getProperty("generator.adapterGeneratorClass");
			methodName = "generateDataAdapter";
		} else if ("QueryAdapter".equals(classType)) {
			className = System.getProperty("generator.adapterGeneratorClass");
			methodName = "generateQueryAdapter";
		} else if ("RefetchAdapter".equals(classType)) {
			className = System.getProperty("generator.adapterGeneratorClass");
			methodName = "generateRefetchAdapter";
		} else if ("BeanLogic".equals(classType)) {
			className = System.getProperty("generator.logicGeneratorClass");
			methodName = "generateBeanLogic";
		} else if ("PanelBuilder".equals(classType) ||
			"SeloPanelBuilder".equals(classType) ||
			"DetailPanelBuilder".equals(classType)) {
			className = System.getProperty("generator.panelGeneratorClass");
			methodName = "generatePanelBuilder";
		} else {
			throw new IllegalArgumentException("illegal classType: " + classType);
		}

		// Invoke the entry point.

		try {
			// With no generator property set, this class itself is used, so its own public static
			// methods with the same four-parameter signature act as the default entry points.
			Class<?> clazz = className != null ? Class.forName(className) : ClassGenerator.class;
			Method method = clazz.getMethod(methodName, new Class[] { Project.class, TreeNode.class, File.class, OutputChannel.class });
			method.invoke(null, new Object[] { project, classNode, file, outputChannel });
		} catch (Exception e) {
			// IOException and runtime exceptions pass through unchanged; any other checked
			// exception, such as a class or method lookup failure, is wrapped so that this method
			// only has to declare IOException.
			if (e instanceof IOException) 
				throw (IOException)e;
			if (e instanceof RuntimeException) 
				throw (RuntimeException)e;
			throw new ForwardedThrowable(e);
		}
    }

    //----------------------------------------------------------------------

	public static void generateQueryAdapter(Project project, TreeNode classNode, File file, OutputChannel outputChannel)
		throws IOException
    {
    	TreeNode databaseNode = project.getDatabaseNode();
		TreeNode domainNode = project.getDomainNode();
		UserObject classInfo = TreeUtilities.getUserObject(classNode);

		// Gather the search bean description.

		BeanDescription searchBD = createBeanDescription(
			databaseNode, domainNode, UserObjects.getSearchPackageRef(classInfo), UserObjects.getSearchBeanRef(classInfo));

		// An empty property list only warns; generation continues with no columns.
		PropertyDescription[] searchPDs = searchBD.getPropertyDescriptions(7);
		if (searchPDs.length == 0) 
			outputChannel.println("WARNING: The search bean has no database columns.");
   
		// Gather the hit bean description.

		BeanDescription hitBD = createBeanDescription(
			databaseNode, domainNode, UserObjects.getHitPackageRef(classInfo), UserObjects.getHitBeanRef(classInfo));

		PropertyDescription[] hitPDs = hitBD.getPropertyDescriptions(7);
		if (hitPDs.length == 0) 
			outputChannel.println("WARNING: The hit bean has no database columns.");

		// Compute the select statement.

		NameProvider nameProvider = new NameProvider(classInfo.getSettings());

		String joinCondition = (String)classInfo.getSettings().get("joinCondition");
		String orderByList = (String)classInfo.getSettings().get("orderByList");
		// "*" is replaced by a list built from the hit bean's filter-1 properties. Any other value
		// is used as given, and null means no order by.
		if ("*".equals(orderByList)) 
			orderByList = createOrderByList(nameProvider, hitBD.getPropertyDescriptions(1));
		
		// No order by goes into the statement here, because the generated code appends it after
		// the runtime where conditions.
		List<String> selectStatement = createSelectStatement(
			nameProvider, hitPDs, searchPDs, null, joinCondition, null);

		// Compute the imported classes.

		String packageName = getPackageName(classNode);

		// The node text becomes the name of a public class, so it has to match the output file
		// name for the generated source to compile.
		String className = classInfo.getText();

		String searchClassName = searchBD.getClassName();
		String searchVarName = StringUtilities.decapitalize(searchClassName);

		String hitClassName = hitBD.getClassName();
		String hitVarName = StringUtilities.decapitalize(hitClassName);

		List<String> importList = new ArrayList<>();
		addImport(importList, packageName, searchBD.getPackageName(), searchClassName);
		addImport(importList, packageName, hitBD.getPackageName(), hitClassName);
		addImport(importList, packageName, "java.sql.ResultSet");
		addImport(importList, packageName, "java.sql.SQLException");
		addImport(importList, packageName, "java.util.List");
		addImport(importList, packageName, "de.dortaren.sf.framework.data.AbstractSQLQueryAdapter");
		addImport(importList, packageName, "de.dortaren.sf.framework.data.SQLUtilities");
		addImport(importList, packageName, "de.dortaren.sf.framework.util.StringUtilities");
	
		// Write everything into the file.

		LineWriter writer = new LineWriter(new OutputStreamWriter(new FileOutputStream(file), "8859_1"), project.getLineSeparator());

		// The writer is closed even if writing fails, which leaves a partial file behind.
		try {
			writePackage(writer, packageName);
			writeImports(writer, importList);

			writer.writeln("public class " + className + " extends AbstractSQLQueryAdapter");
			writer.writeln("{");

			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();

			writer.writeln("\tpublic " + className + "(Object connection) {");
			writer.writeln("\t\tsuper(connection);");
			writer.writeln("\t}");
			writer.writeln();

			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();

			writer.writeln("\tprotected String createSqlString(Object searchBean, List<Object> args) {");
			writer.writeln("\t\t// implements abstract method");

			writer.writeln("\t\tStringBuilder buf = new StringBuilder(");
			writeStatement(writer, "\t\t\t", selectStatement, "");
			writer.writeln("\t\t);");

			writer.writeln("\t\tif (searchBean != null) {");

			writeCast(writer, "\t\t\t", searchClassName, searchVarName, "searchBean");

			// With a join condition the generated conditions start with and; without one the first
			// condition opens the where clause and later ones switch to and.
			if (joinCondition == null) {
				writer.writeln("\t\t\tString whereOrAnd = \" where \";");
			} else {
				writer.writeln("\t\t\tString whereOrAnd = \" and \";");
			}

			// Each search property becomes a guarded block, so a condition and its bind argument
			// are added together or not at all. This keeps the order of args equal to the order of
			// the ? placeholders.
			for (PropertyDescription searchPD: searchPDs) {
				String Name = StringUtilities.capitalize(searchPD.getPropertyName());
				// The column name ends up inside a Java string literal in the generated source, so
				// it is escaped for that.
				String columnName = StringUtilities2.escapeString(nameProvider.getQualifiedColumnName(searchPD));
				String argExpr = "?";
				String cast = (String)searchPD.getPropertySetting("writeCast");
				// A writeCast setting wraps the placeholder. For example, "varchar(20)" gives
				// "cast(? as varchar(20))".
				if (!StringUtilities.isNullOrEmpty(cast)) argExpr = "cast(" + argExpr + " as " + cast + ")";
				if (isString(searchPD.getTypeName())) {
					writer.writeln("\t\t\tif (!StringUtilities.isNullOrWhite(" + searchVarName + ".get" + Name + "())) {");
					// A blank string never adds a condition. A null TYPE_NAME counts as a
					// character column, so it also gets the prefix match: "Mei" becomes "Mei%".
					String type_name = (String)searchPD.getColumnData("TYPE_NAME");

					// Non-character columns are compared exactly, character columns by prefix.
					if (type_name != null && !type_name.matches("(?i)(?u).*char.*")) {
						writer.writeln("\t\t\t\targs.add(" + searchVarName + ".get" + Name + "());");
						writer.writeln("\t\t\t\tbuf.append(whereOrAnd).append(\"" + columnName + " = " + argExpr + "\");");
					} else {
						writer.writeln("\t\t\t\targs.add(" + searchVarName + ".get" + Name + "() + \"%\");");
						writer.writeln("\t\t\t\tbuf.append(whereOrAnd).append(\"" + columnName + " like " + argExpr + "\");");
					}
				} else {
					// Non-string properties are compared exactly and are skipped only when null.
					writer.writeln("\t\t\tif (" + searchVarName + ".get" + Name + "() != null) {");
					writer.writeln("\t\t\t\targs.add(" + searchVarName + ".get" + Name + "());");
					writer.writeln("\t\t\t\tbuf.append(whereOrAnd).append(\"" + columnName + " = " + argExpr + "\");");
				}
				writer.writeln("\t\t\t\twhereOrAnd = \" and \";");
				writer.writeln("\t\t\t}");
			}

			writer.writeln("\t\t}");

			// The order by is escaped because it is written into a Java string literal.
			if (orderByList != null) 
				writer.writeln("\t\tbuf.append(\" order by " + StringUtilities2.escapeString(orderByList) + "\");");

			writer.writeln("\t\treturn buf.toString();");
			writer.writeln("\t}");
			writer.writeln();

			writer.writeln("\tprotected Object createHitBean(ResultSet rs) throws SQLException {");
			writer.writeln("\t\t// implements abstract method");

			writeConstructor(writer, "\t\t", hitClassName, hitVarName);
			writer.writeln("\t\tint index = 0;");

			writeGetResults(writer, "\t\t", hitVarName, hitPDs);

			writer.writeln("\t\treturn " + hitVarName + ";");
			writer.writeln("\t}");
			writer.writeln();

			writer.writeln("\t//----------------------------------------------------------------------");
			
			writer.writeln("}");
		} finally {
			writer.close();
		}
    }

    //----------------------------------------------------------------------

	public static void generateRefetchAdapter(Project project, TreeNode classNode, File file, OutputChannel outputChannel)
		throws IOException
    {
    	TreeNode databaseNode = project.getDatabaseNode();
		TreeNode domainNode = project.getDomainNode();
		UserObject classInfo = TreeUtilities.getUserObject(classNode);

		// Gather the hit bean description.

		BeanDescription hitBD = createBeanDescription(
			databaseNode, domainNode, UserObjects.getHitPackageRef(classInfo), UserObjects.getHitBeanRef(classInfo));

		PropertyDescription[] hitPDs = hitBD.getPropertyDescriptions(7);
		if (hitPDs.length == 0) 
			outputChannel.println("WARNING: The hit bean has no database columns.");

		// Gather the work bean description.

		BeanDescription workBD = createBeanDescription(
			databaseNode, domainNode, UserObjects.getWorkPackageRef(classInfo), UserObjects.getWorkBeanRef(classInfo));

		// The work bean's filter-1 properties supply the conditions of the refetch statement. An
		// empty list only warns.
		PropertyDescription[] keyPDs = workBD.getPropertyDescriptions(1);
		if (keyPDs.length == 0) 
			outputChannel.println("WARNING: The work bean has no key columns.");
   
		// Compute the select statement.

		NameProvider nameProvider = new NameProvider(classInfo.getSettings());

		String joinCondition = (String)classInfo.getSettings().get("joinCondition");
		String orderByList = (String)classInfo.getSettings().get("orderByList");
		if ("*".equals(orderByList)) 
			orderByList = createOrderByList(nameProvider, hitBD.getPropertyDescriptions(1));
		
		// The key properties are passed twice, and the order by goes into the fixed statement,
		// since the refetch adds no conditions at runtime.
		List<String> selectStatement = createSelectStatement(
			nameProvider, hitPDs, keyPDs, keyPDs, joinCondition, orderByList);

		// Compute the imported classes.

		String packageName = getPackageName(classNode);

		String className = classInfo.getText();

		String hitClassName = hitBD.getClassName();
		String hitVarName = StringUtilities.decapitalize(hitClassName);

		String workClassName = workBD.getClassName();
		String workVarName = StringUtilities.decapitalize(workClassName);

		List<String> importList = new ArrayList<>();
		addImport(importList, packageName, hitBD.getPackageName(), hitClassName);
		addImport(importList, packageName, workBD.getPackageName(), workClassName);
		addImport(importList, packageName, "java.sql.ResultSet");
		addImport(importList, packageName, "java.sql.SQLException");
		addImport(importList, packageName, "java.util.List");
		addImport(importList, packageName, "de.dortaren.sf.framework.data.AbstractSQLRefetchAdapter");
		addImport(importList, packageName, "de.dortaren.sf.framework.data.SQLUtilities");
		addImport(importList, packageName, "de.dortaren.sf.framework.util.StringUtilities");
	
		// Write everything into the file.

		LineWriter writer = new LineWriter(new OutputStreamWriter(new FileOutputStream(file), "8859_1"), project.getLineSeparator());

		try {
			writePackage(writer, packageName);
			writeImports(writer, importList);

			writer.writeln("public class " + className + " extends AbstractSQLRefetchAdapter");
			writer.writeln("{");

			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();

			writer.writeln("\tpublic " + className + "(Object connection) {");
			writer.writeln("\t\tsuper(connection);");
			writer.writeln("\t}");
			writer.writeln();

			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();

			writer.writeln("\tprotected String createSqlString(Object workBean, List<Object> args) {");
			writer.writeln("\t\t// implements abstract method");

			writer.writeln("\t\tString sql =");
			// The statement is one expression assigned to sql, so it ends with a semicolon. The
			// query adapter instead uses it as a constructor argument with no terminator.
			writeStatement(writer, "\t\t\t", selectStatement, ";");

			writeCast(writer, "\t\t", workClassName, workVarName, "workBean");

			// Arguments are added in the order of keyPDs, which must match the order of the
			// placeholders built from the same array.
			writeAddArgs(writer, "\t\t", workVarName, keyPDs);

			writer.writeln("\t\treturn sql;");
			writer.writeln("\t}");
			writer.writeln();

			writer.writeln("\tprotected Object createHitBean(ResultSet rs) throws SQLException {");
			writer.writeln("\t\t// implements abstract method");

			writeConstructor(writer, "\t\t", hitClassName, hitVarName);
			writer.writeln("\t\tint index = 0;");

			writeGetResults(writer, "\t\t", hitVarName, hitPDs);

			writer.writeln("\t\treturn " + hitVarName + ";");
			writer.writeln("\t}");
			writer.writeln();

			writer.writeln("\t//----------------------------------------------------------------------");
			
			writer.writeln("}");
		} finally {
			writer.close();
		}
    }

    //----------------------------------------------------------------------

}
