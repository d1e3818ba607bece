/*
 * Generates Java source files for SQL data adapters, query and refetch adapters, bean-logic
 * classes and Swing panel builders, working from a project tree of database, domain and library
 * nodes. generateClass reads a class node's CLASS_TYPE, picks the generator class named by a
 * system property (or this class when none is set) and calls the matching static generate method
 * by reflection. Each generator resolves bean and property descriptions through the
 * ObjectGenerator helpers and builds SQL as lists of string fragments. It then collects imports
 * and writes the source through an ISO-8859-1 LineWriter that a finally block closes. When the
 * static jfdMode is above 0, panel generation also fills a JFormDesigner form model and saves it
 * as a .jfd file next to the Java file; the field-panel and table-panel helpers share the
 * create-code, init-code and variable lists and clear them after each nested class they emit.
 */
package de.dortaren.sf.generator;

import com.jformdesigner.model.FormComponent;
import com.jformdesigner.model.FormContainer;
import com.jformdesigner.model.FormLayoutConstraints;
import com.jformdesigner.model.FormLayoutManager;
import com.jformdesigner.model.FormMessage;
import com.jformdesigner.model.FormModel;
import com.jformdesigner.model.FormObject;
import com.jformdesigner.model.FormRoot;
import com.jformdesigner.model.SwingTableColumn;
import com.jformdesigner.model.SwingTableModel;
import com.jformdesigner.runtime.FormSaver;
import com.jformdesigner.runtime.MultiException;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.extras.util.OutputChannel;
import de.dortaren.sf.extras.util.StringUtilities2;
import de.dortaren.sf.framework.util.ArrayUtilities;
import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.MapUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;

/**
 * Class-wide suppression covers the generic array creation of List arrays and the raw casts of
 * settings values used by the generators below.
 */
@SuppressWarnings("unchecked")
public class ClassGenerator extends ObjectGenerator
{
	//----------------------------------------------------------------------

	/**
	 * Static and overwritten at the start of every generatePanelBuilder call, so concurrent calls
	 * share and clobber one mode. Mode 0 emits DefaultFormBuilder code. Mode 1 makes the generated
	 * class load its .jfd at runtime. Mode 2 lets JFormDesigner generate the code.
	 * 0: panels built with a DefaultFormBuilder
	 * 1: panel components fetched from a JFormDesigner form via jfdCreator
	 * 2: panel generated as a nested class with JFormDesigner-style code
	 */
	protected static int jfdMode; // 0 = no JFormDesigner forms, 1 = components created via jfdCreator, 2 = generated initComponents() code
	private static final boolean useInnerClasses = true;
	private static final boolean useStrings = true;
	private static final int CHAR_WIDTH = 8;

	//------------------------------------------------------------------------
	
	public static void generateClass(Project project, TreeNode classNode, File file, OutputChannel outputChannel)
		throws IOException
    {
    	// Determine the entry point.

		UserObject classInfo = TreeUtilities.getUserObject(classNode);
		// Only nodes whose user object carries the class id are accepted; anything else is
		// rejected before any metadata is read, so the CLASS_TYPE lookup below always sees a class
		// node.
		if (classInfo.getID() != UserObjects.CLASS_ID) 
			throw new IllegalArgumentException("illegal id: " + classInfo.getID());

		// Both names are filled by exactly one branch below or the method throws, so they are
		// definitely assigned before the reflective call. The three adapter kinds share one
		// generator-class property, BeanLogic has its own, and the three panel kinds share the
		// panel property. Example: CLASS_TYPE "QueryAdapter" with generator.adapterGeneratorClass
		// unset leaves className null and resolves to generateQueryAdapter in this class.
		String className;
		String methodName;
		// The class type comes from the node's metadata, not its settings; an absent key gives
		// null, which matches no branch and ends in the illegal-classType exception.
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
			// A configured generator class must be loadable by name; a lookup failure lands in the
			// catch below and is wrapped in a ForwardedThrowable.
			Class<?> clazz = className != null ? Class.forName(className) : ClassGenerator.class;
			// The target must declare a public method with exactly these four parameter types;
			// getMethod also finds inherited public methods, so a replacement generator may
			// subclass this one.
			Method method = clazz.getMethod(methodName, new Class[] { Project.class, TreeNode.class, File.class, OutputChannel.class });
			// The receiver is null, so the resolved method must be static; the arguments are
			// forwarded unchanged and any return value is ignored.
			method.invoke(null, new Object[] { project, classNode, file, outputChannel });
		} catch (Exception e) {
			// An exception thrown by the generator method itself arrives wrapped; it is unwrapped
			// first. IOException and runtime exceptions pass through unchanged; any other checked
			// exception, such as a class or method lookup failure, is wrapped so that this method
			// only has to declare IOException.
			if (e instanceof InvocationTargetException && e.getCause() instanceof Exception)
				e = (Exception)e.getCause();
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
    	// The database and domain nodes are the two trees from which createBeanDescription
    	// resolves the package and bean references stored on the class node.
    	TreeNode databaseNode = project.getDatabaseNode();
		TreeNode domainNode = project.getDomainNode();
		UserObject classInfo = TreeUtilities.getUserObject(classNode);

		// Gather the search bean description.

		BeanDescription searchBD = createBeanDescription(
			databaseNode, domainNode, UserObjects.getSearchPackageRef(classInfo), UserObjects.getSearchBeanRef(classInfo));

		// Only KEY, VALUE and FOREIGN properties map to table columns; they become the optional
		// search criteria in the generated createSqlString. An empty result only warns, and the
		// generated query then has no criteria beyond the join condition.
		PropertyDescription[] searchPDs = searchBD.getPropertyDescriptions(PropertyDescription.KEY | PropertyDescription.VALUE | PropertyDescription.FOREIGN);
		if (searchPDs.length == 0) 
			outputChannel.println("WARNING: The search bean has no database columns.");
   
		// Gather the hit bean description.

		BeanDescription hitBD = createBeanDescription(
			databaseNode, domainNode, UserObjects.getHitPackageRef(classInfo), UserObjects.getHitBeanRef(classInfo));

		// The same hit array drives both the select list and the generated createHitBean, so the
		// column positions in the result set match the order in which the setters read them.
		PropertyDescription[] hitPDs = hitBD.getPropertyDescriptions(PropertyDescription.KEY | PropertyDescription.VALUE | PropertyDescription.FOREIGN);
		if (hitPDs.length == 0) 
			outputChannel.println("WARNING: The hit bean has no database columns.");

		// Compute the select statement.

		NameProvider nameProvider = new NameProvider(classInfo.getSettings());

		// Both settings are optional; a null join condition means the static text has no where
		// clause, and a null order-by list means no order-by is appended.
		String joinCondition = (String)classInfo.getSettings().get("joinCondition");
		String orderByList = (String)classInfo.getSettings().get("orderByList");
		// "*" asks for ordering by the hit bean's key columns. Example: keys ID and POS give
		// "T.ID, T.POS" (qualified names from the NameProvider); a key with a readCast is named by
		// its 1-based position instead.
		if ("*".equals(orderByList)) 
			orderByList = createOrderByList(nameProvider, hitBD.getPropertyDescriptions(PropertyDescription.KEY));
		
		// The search bean's tables are passed as extra from-tables and no condition columns are
		// given, so only the join condition can start a where clause. The order-by list is left
		// out here because the generated code appends runtime criteria after this text and must
		// add the order-by last.
		List<String> selectStatement = createSelectStatement(
			nameProvider, hitPDs, searchPDs, null, joinCondition, null);

		// Compute the imported classes.

		String packageName = getPackageName(classNode);

		// The node's text is used verbatim as the generated class name, so it must be a valid Java
		// identifier.
		String className = classInfo.getText();

		String searchClassName = searchBD.getClassName();
		// Decapitalized class names serve as local variable names in the emitted code, for example
		// a search class "CustomerSearch" gives the variable "customerSearch".
		String searchVarName = StringUtilities.decapitalize(searchClassName);

		String hitClassName = hitBD.getClassName();
		String hitVarName = StringUtilities.decapitalize(hitClassName);

		// Imports are collected first so writeImports can emit them as one block right after the
		// package line.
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

		// The output stream is already open here; the finally block closes the writer even when a
		// write or a description lookup throws halfway through the file.
		try {
			writePackage(writer, packageName);
			writeImports(writer, importList);

			writer.writeln("public class " + className + " extends AbstractSQLQueryAdapter");
			writer.writeln("{");

			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();

			// The generated constructor just hands the connection object to
			// AbstractSQLQueryAdapter, which keeps it for running the statement.
			writer.writeln("\tpublic " + className + "(Object connection) {");
			writer.writeln("\t\tsuper(connection);");
			writer.writeln("\t}");
			writer.writeln();

			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();

			// The emitted method starts from the static select text, then appends one criterion
			// per filled search property and adds its value to args, so each ? placeholder and its
			// argument are added in the same order.
			writer.writeln("\tprotected String createSqlString(Object searchBean, List<Object> args) {");
			writer.writeln("\t\t// implements abstract method");

			// The static statement becomes the initial contents of a StringBuilder in the
			// generated code, written as concatenated literals with no trailing separator.
			writer.writeln("\t\tStringBuilder buf = new StringBuilder(");
			writeStatement(writer, "\t\t\t", selectStatement, "");
			writer.writeln("\t\t);");

			// A null search bean yields the unfiltered select, still followed by the order-by
			// clause appended after this block.
			writer.writeln("\t\tif (searchBean != null) {");

			writeCast(writer, "\t\t\t", searchClassName, searchVarName, "searchBean");

			// When a join condition exists, the static text already ends with " where <join>", so
			// the first runtime criterion must begin with " and "; without it the first criterion
			// opens the where clause.
			if (joinCondition == null) {
				writer.writeln("\t\t\tString whereOrAnd = \" where \";");
			} else {
				writer.writeln("\t\t\tString whereOrAnd = \" and \";");
			}

			// Criteria follow the order of the search bean's column properties, which is also the
			// order of the entries in args.
			for (PropertyDescription searchPD: searchPDs) {
				String Name = StringUtilities.capitalize(searchPD.getPropertyName());
				// The qualified column name is escaped because it is embedded inside a Java string
				// literal in the generated source.
				String columnName = StringUtilities2.escapeString(nameProvider.getQualifiedColumnName(searchPD));
				String argExpr = "?";
				// A non-empty writeCast setting wraps the placeholder, for example "?" becomes
				// "cast(? as DATE)" for a cast of DATE.
				String cast = (String)searchPD.getPropertySetting("writeCast");
				if (!StringUtilities.isNullOrEmpty(cast)) argExpr = "cast(" + argExpr + " as " + cast + ")";
				// String properties are tested with isNullOrWhite, so blank input adds no
				// criterion; other types add one whenever the getter returns non-null.
				if (isString(searchPD.getTypeName())) {
					writer.writeln("\t\t\tif (!StringUtilities.isNullOrWhite(" + searchVarName + ".get" + Name + "())) {");
					// TYPE_NAME is the database column type from the column metadata; when it is
					// null the prefix branch below is chosen.
					String type_name = (String)searchPD.getColumnData("TYPE_NAME");

					// Non-character columns are compared exactly, character columns by prefix.
					if (type_name != null && !type_name.matches("(?i)(?u).*char.*")) {
						writer.writeln("\t\t\t\targs.add(" + searchVarName + ".get" + Name + "());");
						writer.writeln("\t\t\t\tbuf.append(whereOrAnd).append(\"" + columnName + " = " + argExpr + "\");");
					} else {
						// Character columns match by prefix: the value gets "%" appended and is
						// compared with like. Example: input "Mü" on a VARCHAR column adds the
						// argument "Mü%" and the clause "NAME like ?".
						writer.writeln("\t\t\t\targs.add(" + searchVarName + ".get" + Name + "() + \"%\");");
						writer.writeln("\t\t\t\tbuf.append(whereOrAnd).append(\"" + columnName + " like " + argExpr + "\");");
					}
				} else {
					writer.writeln("\t\t\tif (" + searchVarName + ".get" + Name + "() != null) {");
					writer.writeln("\t\t\t\targs.add(" + searchVarName + ".get" + Name + "());");
					writer.writeln("\t\t\t\tbuf.append(whereOrAnd).append(\"" + columnName + " = " + argExpr + "\");");
				}
				// The switch to " and " is emitted inside the generated if block, so it only takes
				// effect once a criterion has actually been appended.
				writer.writeln("\t\t\t\twhereOrAnd = \" and \";");
				writer.writeln("\t\t\t}");
			}

			writer.writeln("\t\t}");

			// The order-by clause is appended after all runtime criteria so it stays the last
			// clause; it is escaped because it sits in a generated string literal.
			if (orderByList != null) 
				writer.writeln("\t\tbuf.append(\" order by " + StringUtilities2.escapeString(orderByList) + "\");");

			writer.writeln("\t\treturn buf.toString();");
			writer.writeln("\t}");
			writer.writeln();

			// The emitted createHitBean creates a fresh hit bean and fills it from the current row
			// of the result set.
			writer.writeln("\tprotected Object createHitBean(ResultSet rs) throws SQLException {");
			writer.writeln("\t\t// implements abstract method");

			writeConstructor(writer, "\t\t", hitClassName, hitVarName);
			// The generated index starts at 0 and every getter uses ++index, giving the 1-based
			// JDBC column numbers 1, 2, 3 in select order.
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
    	// The refetch adapter reloads hit rows for one work bean, so it needs the hit bean for the
    	// select list and the work bean for the key conditions.
    	TreeNode databaseNode = project.getDatabaseNode();
		TreeNode domainNode = project.getDomainNode();
		UserObject classInfo = TreeUtilities.getUserObject(classNode);

		// Gather the hit bean description.

		BeanDescription hitBD = createBeanDescription(
			databaseNode, domainNode, UserObjects.getHitPackageRef(classInfo), UserObjects.getHitBeanRef(classInfo));

		// The hit column properties define both the select list and the read order in the
		// generated createHitBean.
		PropertyDescription[] hitPDs = hitBD.getPropertyDescriptions(PropertyDescription.KEY | PropertyDescription.VALUE | PropertyDescription.FOREIGN);
		if (hitPDs.length == 0) 
			outputChannel.println("WARNING: The hit bean has no database columns.");

		// Gather the work bean description.

		BeanDescription workBD = createBeanDescription(
			databaseNode, domainNode, UserObjects.getWorkPackageRef(classInfo), UserObjects.getWorkBeanRef(classInfo));

		// The work bean's key properties serve twice below: as extra from-tables and as the
		// equality conditions, one "column = ?" per key.
		PropertyDescription[] keyPDs = workBD.getPropertyDescriptions(PropertyDescription.KEY);
		if (keyPDs.length == 0) 
			outputChannel.println("WARNING: The work bean has no key columns.");
   
		// Compute the select statement.

		NameProvider nameProvider = new NameProvider(classInfo.getSettings());

		// Settings are read exactly as for the query adapter; "*" again means ordering by the hit
		// bean's keys.
		String joinCondition = (String)classInfo.getSettings().get("joinCondition");
		String orderByList = (String)classInfo.getSettings().get("orderByList");
		if ("*".equals(orderByList)) 
			orderByList = createOrderByList(nameProvider, hitBD.getPropertyDescriptions(PropertyDescription.KEY));
		
		// Unlike the query adapter, no criteria are appended at runtime, so the join condition,
		// key conditions and order-by all go into one fixed statement. Example: join "H.A = W.A"
		// and one key W.ID give " where H.A = W.A" followed by " and W.ID = ?".
		List<String> selectStatement = createSelectStatement(
			nameProvider, hitPDs, keyPDs, keyPDs, joinCondition, orderByList);

		// Compute the imported classes.

		String packageName = getPackageName(classNode);

		String className = classInfo.getText();

		// The hit bean's class and variable names are used by the generated createHitBean, the
		// work bean's by the generated createSqlString.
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

		// As above, the finally block closes the writer even if writing fails partway through.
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

			// The emitted createSqlString returns the fixed statement and fills args from the work
			// bean's keys.
			writer.writeln("\tprotected String createSqlString(Object workBean, List<Object> args) {");
			writer.writeln("\t\t// implements abstract method");

			writer.writeln("\t\tString sql =");
			// The trailing ";" closes the generated "String sql =" assignment after the last
			// literal.
			writeStatement(writer, "\t\t\t", selectStatement, ";");

			// The generated code casts the untyped workBean parameter to the work class so the key
			// getters can be called.
			writeCast(writer, "\t\t", workClassName, workVarName, "workBean");

			// Arguments are added in key-property order, the same order createConditions used for
			// the placeholders, so each ? gets its own key value.
			writeAddArgs(writer, "\t\t", workVarName, keyPDs);

			writer.writeln("\t\treturn sql;");
			writer.writeln("\t}");
			writer.writeln();

			// Hit beans are built exactly as in the query adapter, reading columns in select
			// order.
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

	public static void generateDataAdapter(Project project, TreeNode cNode, File file, OutputChannel oc) throws IOException {
		// The library node is needed only to look up the DataAdapter classes of child lists.
		TreeNode dbNode = project.getDatabaseNode();
		TreeNode pcNode = project.getDomainNode();
		TreeNode lcNode = project.getLibraryNode();
		// class info
		UserObject _cl = TreeUtilities.getUserObject(cNode);
		// work info: key (1), value (2) and foreign list (7) descriptions
		BeanDescription _work = createBeanDescription(dbNode, pcNode, UserObjects.getWorkPackageRef(_cl), UserObjects.getWorkBeanRef(_cl));
		// Keys, values and foreign lists of the work bean are fetched separately because each
		// plays a different part in the generated SQL and in the generated copy and lookup
		// methods.
		PropertyDescription[] workKeyPDs = _work.getPropertyDescriptions(PropertyDescription.KEY);
		PropertyDescription[] workValPDs = _work.getPropertyDescriptions(PropertyDescription.VALUE);
		ListDescription[] workLDs = _work.getListDescriptions(ListDescription.FOREIGN);
		// Missing keys or values only warn; generation continues, and missing keys show up later
		// as a placeholder where condition in the generated select.
		if (workKeyPDs.length == 0) oc.println("WARNING: The work bean has no key columns.");
		if (workValPDs.length == 0) oc.println("WARNING: The work bean has no value columns.");
		// name provider
		NameProvider names = new NameProvider(_cl.getSettings());
		// select statement
		PropertyDescription[] selectPDs = new PropertyDescription[workKeyPDs.length + workValPDs.length];
		System.arraycopy(workKeyPDs, 0, selectPDs, 0, workKeyPDs.length);
		System.arraycopy(workValPDs, 0, selectPDs, workKeyPDs.length, workValPDs.length);
		// The key conditions are built once and reused for the work-bean select and for comparing
		// against each argument bean's conditions below.
		List<String> workWhere = createConditions(names, workKeyPDs);
		// The select carries no where clause here; the generated createSelectString appends one at
		// runtime depending on the bean's type.
		List<String> selectSQL = createSelectStatement(names, selectPDs, null, null, null, null);
		// DML queries
		String tableName = getTableName(names, selectPDs);
		// Value columns form the set list and key columns the where clause, which is why the
		// generated createUpdateString adds value arguments before key arguments.
		List<String> updateSQL = createUpdateStatement(names, tableName, workValPDs, workKeyPDs);
		// The insert lists every key and value column; the generated createInsertString adds key
		// arguments then value arguments to match.
		List<String> insertSQL = createInsertStatement(names, tableName, selectPDs);
		// Deletes are restricted by the key conditions only.
		List<String> deleteSQL = createDeleteStatement(names, tableName, workKeyPDs);
		// important values
		String packageName = getPackageName(cNode);
		String className = _cl.getText();
		String workName = _work.getClassName();
		String workVar = StringUtilities.decapitalize(workName);
		// Two separate variable names let the generated copyKeyAndValue cast the old bean and
		// build the new one in the same method body.
		String oldVar = "old" + workName;
		String newVar = "new" + workName;
		// constructing import statements
		List<String> imports = new ArrayList<String>();
		addImport(imports, packageName, _work.getPackageName(), workName);
		// argument classes and beans
		int argc = UserObjects.getArgCount(_cl);
		String[] argClass = new String[argc];
		String[] argVar = new String[argc];
		// Generic arrays cannot be created directly, so a raw List array is made; this is what the
		// class-level unchecked suppression covers.
		List<String>[] argWhere = new List[argc];
		PropertyDescription[][] argPDs = new PropertyDescription[argc][];
		for (int argNo = 0; argNo < argc; ++argNo) {
			// argument info
			BeanDescription _arg = createBeanDescription(dbNode, pcNode, UserObjects.getArgPackageRef(_cl, argNo + 1), UserObjects.getArgBeanRef(_cl, argNo + 1));
			argClass[argNo] = _arg.getClassName();
			argVar[argNo] = StringUtilities.decapitalize(argClass[argNo]);
			addImport(imports, packageName, _arg.getPackageName(), argClass[argNo]);
			// cross reference: pairs of (work column, argument property)
			PropertyDescription[] refPDs = findCrossReferences(_work, _arg, project.getCrossReferences());
			if (refPDs.length != 0) {	
				// Pairs halve the count. Example: refPDs of length 4 gives two conditions,
				// "W.PARENT_ID = ?" and "W.PARENT_POS = ?", with argPDs holding the argument
				// properties at refPDs[1] and refPDs[3].
				argPDs[argNo] = new PropertyDescription[refPDs.length / 2];
				argWhere[argNo] = new ArrayList<String>(argPDs[argNo].length);
				for (int r = 0, i = 0; r < refPDs.length; r += 2, ++i) {
					String column = names.getQualifiedColumnName(refPDs[r]);
					argWhere[argNo].add(column + " = ?");
					argPDs[argNo][i] = refPDs[r + 1];
				}
			} else {				
				// With no cross references, argWhere and argPDs stay null for this argument; the
				// generated select then gets a placeholder where clause and no arguments for it.
				oc.println("WARNING: Missing cross references for argument beans of type \"" + _arg.getPackageName() + "." + argClass[argNo] + "\".");
			}
		}
		// child classes
		String[] chldClass = new String[workLDs.length];
		String[] chldVar = new String[workLDs.length];
		String[] chldPN = new String[workLDs.length];
		int chldc = 0;
		for (ListDescription workLD : workLDs) {
			// Lists whose DataAdapter class cannot be found in the library yield null and are
			// skipped, so a child index can differ from the list's index in workLDs.
			TreeNode chldNode = findClassNode(lcNode, "DataAdapter", workLD.getPackageRef(), workLD.getBeanRef(), oc);
			if (chldNode != null) {
				String chldName = TreeUtilities.getUserObject(chldNode).getText();
				addImport(imports, packageName, getPackageName(chldNode), chldName);
				chldClass[chldc] = chldName;
				chldVar[chldc] = StringUtilities.decapitalize(chldClass[chldc]);
				chldPN[chldc] = workLD.getPropertyName();
				++chldc;
			}
		}
		// further import statements
		addImport(imports, packageName, "java.sql.ResultSet");
		addImport(imports, packageName, "java.sql.SQLException");
		addImport(imports, packageName, "java.util.List");
		addImport(imports, packageName, "de.dortaren.sf.framework.data.AbstractSQLDataAdapter");
		addImport(imports, packageName, "de.dortaren.sf.framework.data.DataEnvironment");
		addImport(imports, packageName, "de.dortaren.sf.framework.data.SQLUtilities");
		addImport(imports, packageName, "de.dortaren.sf.framework.i18n.ResourceProvider");
		addImport(imports, packageName, "de.dortaren.sf.framework.util.StringUtilities");
		// create java source file
		LineWriter writer = new LineWriter(
				new OutputStreamWriter(new FileOutputStream(file), "8859_1"),
				project.getLineSeparator());
		try {
			// package
			writePackage(writer, packageName);
			// imports
			writeImports(writer, imports);
			// class
			writer.writeln("public class " + className + " extends AbstractSQLDataAdapter");
			writer.writeln("{");
			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();
			// The emitted fields are static caches filled lazily on first use, so one resource
			// lookup serves every instance of the generated adapter.
			writer.writeln("\tprivate static String beanName;");
			writer.writeln("\tprivate static String[] keyNames;");
			writer.writeln("\tprivate static String[] valueNames;");
			writer.writeln();
			// Each child adapter becomes a final field created in the constructor with the same
			// data environment as the parent.
			if (chldc > 0) {
				for (int i = 0; i < chldc; ++i) {
					writer.writeln("\tprivate final AbstractSQLDataAdapter " + chldVar[i] + ";");
				}
				writer.writeln();
			}
			writer.writeln("\tpublic " + className + "(DataEnvironment env) {");
			writer.writeln("\t\tsuper(env);");
			for (int i = 0; i < chldc; ++i) {
				writer.writeln("\t\t" + chldVar[i] + " = new " + chldClass[i] + "(env);");
			}
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();
			// The child hooks are emitted only when at least one child adapter exists; each switch
			// maps index i to the i-th found child and throws IndexOutOfBoundsException for
			// anything else.
			if (chldc > 0) {
				writer.writeln("\t@Override");
				writer.writeln("\tprotected int getChildrenCount() {");
				writer.writeln("\t\treturn " + chldc + ";");
				writer.writeln("\t}");
				writer.writeln();
				writer.writeln("\t@Override");
				// setChildList stores a loaded child list into the work bean through the list
				// property's setter, using the property name recorded for that child.
				writer.writeln("\tprotected void setChildList(Object bean, int index, List<?> list) {");
				writeCast(writer, "\t\t", workName, workVar, "bean");
				writer.writeln("\t\tswitch (index) {");
				for (int i = 0; i < chldc; ++i) {
					String Name = StringUtilities.capitalize(chldPN[i]);
					writer.writeln("\t\tcase " + i + ": " + workVar + ".set" + Name + "(list); break;");
				}
				writer.writeln("\t\tdefault: throw new IndexOutOfBoundsException(");
				writer.writeln("\t\t\t\"illegal child index: \" + index);");
				writer.writeln("\t\t}");
				writer.writeln("\t}");
				writer.writeln();
				writer.writeln("\t@Override");
				writer.writeln("\tprotected List<?> getChildList(Object bean, int index) {");
				writeCast(writer, "\t\t", workName, workVar, "bean");
				writer.writeln("\t\tswitch (index) {");
				for (int i = 0; i < chldc; ++i) {
					String Name = StringUtilities.capitalize(chldPN[i]);
					writer.writeln("\t\tcase " + i + ": return " + workVar + ".get" + Name + "();");
				}
				writer.writeln("\t\tdefault: throw new IndexOutOfBoundsException(");
				writer.writeln("\t\t\t\"illegal child index: \" + index);");
				writer.writeln("\t\t}");
				writer.writeln("\t}");
				writer.writeln();
				writer.writeln("\t@Override");
				writer.writeln("\tprotected AbstractSQLDataAdapter getChildAdapter(int index) {");
				writer.writeln("\t\tswitch (index) {");
				for (int i = 0; i < chldc; ++i) {
					writer.writeln("\t\tcase " + i + ": return " + chldVar[i] + ";");
				}
				writer.writeln("\t\tdefault: throw new IndexOutOfBoundsException(");
				writer.writeln("\t\t\t\"illegal child index: \" + index);");
				writer.writeln("\t\t}");
				writer.writeln("\t}");
				writer.writeln();
				writer.writeln("\t//----------------------------------------------------------------------");
				writer.writeln();
			}
			// The emitted beanName and the two name arrays resolve resource keys through the
			// environment's ResourceProvider once and then return the cached static value.
			writer.writeln("\t@Override");
			writer.writeln("\tprotected String beanName() {");
			writer.writeln("\t\tif (beanName == null) {");
			writer.writeln("\t\t\tResourceProvider i18n = getEnv().getResourceProvider();");
			writer.writeln("\t\t\tbeanName = i18n.getString(\"" + _work.getResourceKey() + "\");");
			writer.writeln("\t\t}");
			writer.writeln("\t\treturn beanName;");
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\t@Override");
			writer.writeln("\tprotected String[] keyNames() {");
			writer.writeln("\t\tif (keyNames == null) {");
			writer.writeln("\t\t\tResourceProvider i18n = getEnv().getResourceProvider();");
			writer.writeln("\t\t\tkeyNames = new String[] {");
			writeGetResources(writer, "\t\t\t\t", workKeyPDs);
			writer.writeln("\t\t\t};");
			writer.writeln("\t\t}");
			writer.writeln("\t\treturn keyNames;");
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\t@Override");
			writer.writeln("\tprotected String[] valueNames() {");
			writer.writeln("\t\tif (valueNames == null) {");
			writer.writeln("\t\t\tResourceProvider i18n = getEnv().getResourceProvider();");
			writer.writeln("\t\t\tvalueNames = new String[] {");
			writeGetResources(writer, "\t\t\t\t", workValPDs);
			writer.writeln("\t\t\t};");
			writer.writeln("\t\t}");
			writer.writeln("\t\treturn valueNames;");
			writer.writeln("\t}");
			writer.writeln();
			// keyData and valueData return the bean's key and value getters in the same
			// key-then-value order used for the SQL columns.
			writer.writeln("\tprotected Object[] keyData(Object bean) {");
			writer.writeln("\t\t// implements abstract method");
			writeCast(writer, "\t\t", workName, workVar, "bean");
			writer.writeln("\t\treturn new Object[] {");
			writeGetValues(writer, "\t\t\t", workVar, workKeyPDs);
			writer.writeln("\t\t};");
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\tprotected Object[] valueData(Object bean) {");
			writer.writeln("\t\t// implements abstract method");
			writeCast(writer, "\t\t", workName, workVar, "bean");
			writer.writeln("\t\treturn new Object[] {");
			writeGetValues(writer, "\t\t\t", workVar, workValPDs);
			writer.writeln("\t\t};");
			writer.writeln("\t}");
			writer.writeln();
			// The copy gets only the key and value properties; list properties of the old bean are
			// not copied by the emitted code.
			writer.writeln("\tprotected Object copyKeyAndValue(Object oldBean) {");
			writer.writeln("\t\t// implements abstract method");
			writeCast(writer, "\t\t", workName, oldVar, "oldBean");
			writeConstructor(writer, "\t\t", workName, newVar);
			writeCopyValues(writer, "\t\t", oldVar, newVar, workKeyPDs);
			writeCopyValues(writer, "\t\t", oldVar, newVar, workValPDs);
			writer.writeln("\t\treturn " + newVar + ";");
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();
			// The emitted createSelectString chooses its where clause by the runtime type of the
			// bean: a work bean that is not a parent bean selects by its own keys, each argument
			// bean class by its cross-referenced conditions, and any other object throws
			// ClassCastException.
			writer.writeln("\tprotected String createSelectString(Object bean, int beanType, List<Object> args, boolean forUpdate) {");
			writer.writeln("\t\t// implements abstract method");
			writer.writeln("\t\tStringBuilder buf = new StringBuilder(");
			writeStatement(writer, "\t\t\t", selectSQL, "");
			writer.writeln("\t\t);");
			// With no key columns the generated where condition is an empty string, so the
			// work-bean branch selects every row.
			if (workWhere.isEmpty()) {
				writer.writeln("\t\tString whereCondition =");
				writer.writeln("\t\t\t\"\"; // TODO: add primary key constraint");
			} else {
				writer.writeln("\t\tString whereCondition =");
				// Key conditions become " where A = ?" followed by " and B = ?" lines, ending with
				// ";" to close the generated assignment.
				writeStatement(writer, "\t\t\t", createWhereCondition(workWhere, null), ";");
			}
			// The work-bean test comes first in the generated if/else chain, so an argument class
			// that is also an instance of the work class never reaches its own branch.
			writer.writeln("\t\tif (bean instanceof " + workName + " && beanType != PARENT_BEAN) {");
			writer.writeln("\t\t\t// includes select before update or delete");
			writer.writeln("\t\t\tbuf.append(whereCondition);");
			writer.writeln("\t\t\taddKeyArgs(bean, args, false);");
			for (int i = 0; i < argc; ++i) {
				writer.writeln("\t\t} else if (bean instanceof " + argClass[i] + ") {");
				writeCast(writer, "\t\t\t", argClass[i], argVar[i], "bean");
				// A null condition list marks an argument without cross references; its generated
				// branch appends an empty placeholder string.
				if (argWhere[i] == null) {
					writer.writeln("\t\t\tbuf.append(");
					writer.writeln("\t\t\t\t\"\" // TODO: add foreign key constraint");
					writer.writeln("\t\t\t);");
				} else if (argWhere[i].equals(workWhere)) {
					writer.writeln("\t\t\tbuf.append(whereCondition);");
				} else {
					writer.writeln("\t\t\tbuf.append(");
					writeStatement(writer, "\t\t\t\t", createWhereCondition(argWhere[i], null), "");
					writer.writeln("\t\t\t);");
				}
				// Arguments are added in pair order, matching the order of the ? placeholders
				// created from the same pairs.
				if (argPDs[i] != null) {
					writeAddArgs(writer, "\t\t\t", argVar[i], argPDs[i]);
				}
			}
			writer.writeln("\t\t} else {");
			writer.writeln("\t\t\tthrow new ClassCastException(\"unexpected bean class\");");
			writer.writeln("\t\t}");
			// The generated forUpdate flag appends " for update" after the where clause, so it
			// always ends the statement.
			writer.writeln("\t\tif (forUpdate) {");
			writer.writeln("\t\t\tbuf.append(\" for update\");");
			writer.writeln("\t\t}");
			writer.writeln("\t\treturn buf.toString();");
			writer.writeln("\t}");
			writer.writeln();
			// createBean reads keys then values, which matches the key-then-value select list
			// built from selectPDs.
			writer.writeln("\tprotected Object createBean(ResultSet rs, boolean forUpdate) throws SQLException {");
			writer.writeln("\t\t// implements abstract method");
			writeConstructor(writer, "\t\t", workName, workVar);
			writer.writeln("\t\tint index = 0;");
			writeGetResults(writer, "\t\t", workVar, workKeyPDs);
			writeGetResults(writer, "\t\t", workVar, workValPDs);
			writer.writeln("\t\treturn " + workVar + ";");
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();
			writer.writeln("\tprotected String createInsertString(Object bean, List<Object> args) {");
			writer.writeln("\t\t// implements abstract method");
			writer.writeln("\t\tString sql =");
			writeStatement(writer, "\t\t\t", insertSQL, ";");
			// The insert argument order is keys then values, matching the column list built from
			// selectPDs.
			writer.writeln("\t\taddKeyArgs(bean, args, true);");
			writer.writeln("\t\taddValueArgs(bean, args, true);");
			writer.writeln("\t\treturn sql;");
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\tprotected String createUpdateString(Object bean, List<Object> args) {");
			writer.writeln("\t\t// implements abstract method");
			writer.writeln("\t\tString sql =");
			writeStatement(writer, "\t\t\t", updateSQL, ";");
			// The set clause holds the value columns and the where clause the keys, so the value
			// arguments must be added before the key arguments.
			writer.writeln("\t\taddValueArgs(bean, args, false);");
			writer.writeln("\t\taddKeyArgs(bean, args, false);");
			writer.writeln("\t\treturn sql;");
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\tprotected String createDeleteString(Object bean, List<Object> args) {");
			writer.writeln("\t\t// implements abstract method");
			writer.writeln("\t\tString sql =");
			writeStatement(writer, "\t\t\t", deleteSQL, ";");
			writer.writeln("\t\taddKeyArgs(bean, args, false);");
			writer.writeln("\t\treturn sql;");
			writer.writeln("\t}");
			writer.writeln();
			// The generated helpers cast the bean and add its properties in description order,
			// passing string values through StringUtilities.trim; the forInsert parameter is
			// accepted by the emitted signature.
			writer.writeln("\tprivate void addKeyArgs(Object bean, List<Object> args, boolean forInsert) {");
			writeCast(writer, "\t\t", workName, workVar, "bean");
			writeAddArgs(writer, "\t\t", workVar, workKeyPDs);
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\tprivate void addValueArgs(Object bean, List<Object> args, boolean forInsert) {");
			writeCast(writer, "\t\t", workName, workVar, "bean");
			writeAddArgs(writer, "\t\t", workVar, workValPDs);
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln("}");
		} finally {
			writer.close();
		}
	}

    
    //----------------------------------------------------------------------
    public static void generateBeanLogic(Project project, TreeNode classNode, File file, OutputChannel outputChannel)
        throws IOException
    {
        // The library node is used to find the BeanLogic classes of child lists.
        TreeNode databaseNode = project.getDatabaseNode();
        TreeNode domainNode   = project.getDomainNode();
        TreeNode libraryNode  = project.getLibraryNode();
        
        UserObject classInfo = TreeUtilities.getUserObject(classNode);
        
        BeanDescription workBD = createBeanDescription(
            databaseNode, domainNode,
            UserObjects.getWorkPackageRef(classInfo), UserObjects.getWorkBeanRef(classInfo));
        
        // All properties of the work bean take part here, not just column properties, because each
        // one gets a message key and appears in the mandatory or ignore array.
        PropertyDescription[] workPDs = workBD.getPropertyDescriptions();
        PropertyDescription[] keyPDs  = workBD.getPropertyDescriptions(PropertyDescription.KEY); // primary key
        
        // Every list description is used, with no FOREIGN filter, unlike the data adapter.
        ListDescription[] workLDs = workBD.getListDescriptions();
        
        boolean wantPrimaryKeyCheck = MapUtilities.booleanValue(classInfo.getSettings(), "wantPrimaryKeyCheck", false);
        
        // When the primary-key check is not wanted, keyPDs is emptied, which suppresses the
        // MESSAGE_KEY_PRIMARY_KEY constant and the PRIMARY_KEY_INFO block below; the warning
        // appears only when the check is wanted but no keys exist.
        if (!wantPrimaryKeyCheck) {
            keyPDs = new PropertyDescription[0];
        } else if (keyPDs.length == 0) {
            outputChannel.println("WARNING: The work bean has no key columns.");
        }
        
        NameProvider nameProvider = new NameProvider(classInfo.getSettings());
        
        // A null column list gives "select 1", so the statement only tests whether a row with the
        // given key exists. Example: key T.ID gives "select 1 from T where T.ID = ?". It is
        // written only when keyPDs is non-empty.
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
        String workVarName   = StringUtilities.decapitalize(workClassName);
        
        //--------------------------------------------------------------------
        // External list classnames and varnames:
        
        List<String> importList = new ArrayList<String>();
        
        // The work bean's class is imported first; list bean and child logic classes follow in
        // list order.
        addImport(importList, packageName, workBD.getPackageName(), workClassName);
        
        String[] listClassNames = new String[workLDs.length];
        String[] listVarNames   = new String[workLDs.length];
        
        // A list's key columns decide whether a duplicate-key validator and check and uncheck
        // methods are generated for it (see the loop near the end).
        PropertyDescription[][] listKeyPDs = new PropertyDescription[workLDs.length][];
        PropertyDescription[][] listRefs   = new PropertyDescription[workLDs.length][];
        
        for (int i = 0; i < workLDs.length; i++) {
            ListDescription workLD = workLDs[i];
            
            BeanDescription listBD = createBeanDescription(
                databaseNode, domainNode,
                workLD.getPackageRef(), workLD.getBeanRef());
            
            listClassNames[i] = listBD.getClassName();
            listVarNames[i]   = StringUtilities.decapitalize(listClassNames[i]);
            listKeyPDs[i]     = listBD.getPropertyDescriptions(PropertyDescription.KEY); // primary key
            
            addImport(importList, packageName, listBD.getPackageName(), listClassNames[i]);
            
            // Here the list bean comes first, so in each pair the even entry is the list property
            // and the odd entry is the work property whose value is copied into every row by the
            // generated update method.
            listRefs[i] = findCrossReferences(listBD, workBD, project.getCrossReferences());
            
            if (listRefs[i].length == 0) {
                outputChannel.println("WARNING: Missing cross references for list beans of type \"" + listBD.getPackageName() + "." + listClassNames[i] + "\".");
            }
        }
        
        //--------------------------------------------------------------------
        // Child classnames and varnames:
        
        String[] childClassNames = new String[workLDs.length];
        String[] childVarNames   = new String[workLDs.length];
        String[] childPropNames  = new String[workLDs.length];
        
        int childrenCount = 0;
        
        // As for data adapters, lists whose BeanLogic class is missing are skipped, so child
        // indexes are dense and can differ from list indexes.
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
        // The mandatory array is always generated; only the ignore array depends on a setting.
        boolean wantMandatoryArray = true;
        
        addImport(importList, packageName, "de.dortaren.sf.framework.logic.SQLBeanLogic");
        addImport(importList, packageName, "de.dortaren.sf.framework.logic.LogicEnvironment");
        addImport(importList, packageName, "de.dortaren.sf.framework.logic.ValidationMap");
        
        // The list, validator and resource imports are needed only by the list-related methods,
        // which are emitted only when lists exist.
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
                // The primary-key message key joins the key property names. Example: class Order
                // with keys id and pos gives the literal "Order.[id,pos]".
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
            
            // Each property gets a constant named MESSAGE_KEY_ plus the constantized property
            // name, whose value is "<workClass>.<property>"; the panel generator refers to these
            // constants for field message keys.
            for (PropertyDescription workPD : workPDs) {
                String name = workPD.getPropertyName();
                String NAME = StringUtilities2.constantize(name);
                
                writer.writeln(
                    "	public static final Object MESSAGE_KEY_" + NAME + " = \"" +
                    workClassName + "." + name + "\";");
            }
            
            // List properties get message keys in the same form; the generated check methods
            // report duplicate-key errors under these keys.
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
                // Child logic objects become final fields created in the constructor with the same
                // logic environment.
                for (int i = 0; i < childrenCount; i++) {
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
                // The ignore array lists the non-mandatory properties, the mandatory array below
                // the mandatory ones, so each property appears in exactly one of them when both
                // are generated.
                writer.writeln("	//----------------------------------------------------------------------");
                writer.writeln();
                writer.writeln("	private static final String[] IGNORE_ARRAY = new String[] {");
                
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
                
                // Each entry refers to the bean's PROPERTYNAME_ constant, so the work bean class
                // must declare one per property.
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
                // PRIMARY_KEY_INFO pairs the existence select with the key property names in key
                // order, the same order as the ? placeholders from createConditions.
                writer.writeln("	private static final StatementInfo PRIMARY_KEY_INFO = new StatementInfo(");
                // The ',' separator ends the statement argument of the generated StatementInfo
                // constructor call.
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
                
                // The three child hooks map index i to the i-th found child; names come from the
                // work bean's PROPERTYNAME_ constants of the list properties.
                writer.writeln("	@Override");
                writer.writeln("	protected int getChildrenCount() {");
                writer.writeln("		return " + childrenCount + ";");
                writer.writeln("	}");
                writer.writeln();
                
                writer.writeln("	@Override");
                writer.writeln("	protected List<?> getChildList(Object bean, int index) {");
                writeCast(writer, "		", workClassName, workVarName, "bean");
                
                writer.writeln("		switch (index) {");
                
                for (int i = 0; i < childrenCount; i++) {
                    String name = childPropNames[i];
                    String Name = StringUtilities.capitalize(name);
                    
                    writer.writeln("		case " + i + ": return " + workVarName + ".get" + Name + "();");
                }
                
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
            // The bean is cast after the super call, so the framework's own start logic runs
            // before any list is unchecked.
            writeCast(writer, "		", workClassName, workVarName, "bean");
            
            // Every keyed list is unchecked when editing starts and again when it resumes, and checked
            // only when editing stops. Duplicate keys are reported only at the end of an edit.
            for (int i = 0; i < workLDs.length; i++)
            {
                // Lists without key columns get no check or uncheck method, so calls to them must
                // be skipped here or the generated class would not compile.
                if (listKeyPDs[i].length == 0) continue;
                String name = workLDs[i].getPropertyName();
                String lName = StringUtilities.capitalize(name);
                
                writer.writeln("		uncheck" + lName + "(validationMap, " + workVarName + ");");
            }
            
            writer.writeln("	}");
            writer.writeln();
            
            //----------------------------------------------------------------------
            
            if (workLDs.length > 0)
            {
                // stopEditing runs the duplicate-key check for every keyed list after the
                // framework's own stop logic.
                writer.writeln("	@Override");
                writer.writeln("	protected void stopEditing(ValidationMap validationMap, Object bean,");
                writer.writeln("			int editMode) {");
                writer.writeln("		super.stopEditing(validationMap, bean, editMode);");
                writeCast(writer, "		", workClassName, workVarName, "bean");
                
                for (int i = 0; i < workLDs.length; i++) {
                    if (listKeyPDs[i].length == 0) continue;
                    String name = workLDs[i].getPropertyName();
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
                
                for (int i = 0; i < workLDs.length; i++)
                {
                    // Same rule as in startEditing: only lists with key columns have an uncheck
                    // method.
                    if (listKeyPDs[i].length == 0) continue;
                    String name = workLDs[i].getPropertyName();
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
            
            // tmp turns the sequence into one if / else-if chain: the first branch opens with
            // "if", later ones with "} else if", and the closing brace is written after the loops.
            String tmp = "";
            
            for (PropertyDescription workPD : workPDs) {
                String name = workPD.getPropertyName();
                String NAME = StringUtilities2.constantize(name);
                
                // Each branch compares the changed property name with the bean's PROPERTYNAME_
                // constant, so only the matching branch runs.
                writer.writeln("		" + tmp + "if (" + workClassName + ".PROPERTYNAME_" + NAME + ".equals(propertyName)) {");
                
                for (int i = 0; i < workLDs.length; i++) {
                    // When a changed work property is the source of a list's cross reference,
                    // every row of that list is refreshed; the arguments 0 and -1 mean the first
                    // row through the last.
                    if (ArrayUtilities.indexOf(listRefs[i], workPD) != -1) {
                        String lName = StringUtilities.capitalize(workLDs[i].getPropertyName());
                        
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
                
                // Replacing a whole list also refreshes all of its rows, so new rows receive the
                // current work values.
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
                // The cell-update branches are emitted as a dispatch chain on the list property
                // name, with no calls inside the branches.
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
                // Updated and inserted rows get the work values copied into exactly the affected
                // range firstRow..lastRow.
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
                // Deleted and sorted rows are dispatched by list name with empty branches, since
                // no cross-reference values need copying for them.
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
            
            // Each list yields an optional key validator with check and uncheck methods (keyed
            // lists only) and always an update method.
            for (int i = 0; i < workLDs.length; i++) {
                String name = workLDs[i].getPropertyName();
                String Name = StringUtilities.capitalize(name);
                
                if (listKeyPDs[i].length > 0) {
                    String NAME = StringUtilities2.constantize(name);
                
                    writer.writeln();
                    // The nested validator supplies the list bean's key labels and key values so
                    // the framework's DuplicateKeysValidator can compare rows.
                    writer.writeln("	private static class " + Name + "KeysValidator extends DuplicateKeysValidator {");
                    
                    writer.writeln("		public " + Name + "KeysValidator(ResourceProvider i18n) {");
                    writer.writeln("			super(i18n);");
                    writer.writeln("		}");
                    
                    writer.writeln("		protected String[] keyNames() {");
                    writer.writeln("			// implements abstract method");
                    writer.writeln("			return new String[] {");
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
                    writer.writeln("	private void check" + Name + "(ValidationMap validationMap, " + workClassName + " " + workVarName + ") {");
                    writer.writeln("		List " + name + " = " + workVarName + ".get" + Name + "();");
                    // A non-null message means duplicate keys were found and sets an error under
                    // the list's message key; null marks the list OK. uncheck clears the entry
                    // with setNull.
                    writer.writeln("		String message = new " + Name + "KeysValidator(i18n()).validate(" + name + ");");
                    writer.writeln("		if (message != null) {");
                    writer.writeln("			validationMap.setError(MESSAGE_KEY_" + NAME + ", message);");
                    writer.writeln("		} else {");
                    writer.writeln("			validationMap.setOK(MESSAGE_KEY_" + NAME + ");");
                    writer.writeln("		}");
                    writer.writeln("	}");
                    
                    writer.writeln();
                    writer.writeln("	private void uncheck" + Name + "(ValidationMap validationMap, " + workClassName + " " + workVarName + ") {");
                    writer.writeln("		validationMap.setNull(MESSAGE_KEY_" + NAME + ");");
                    writer.writeln("	}");
                }
                
                //------------------------
                
                writer.writeln();
                writer.writeln("	private void update" + Name + "(" + workClassName + " " + workVarName + ", int firstRow, int lastRow) {");
                writer.writeln("		List " + name + " = " + workVarName + ".get" + Name + "();");
                
                writer.writeln("		if (" + name + " != null) {");
                // -1 is a sentinel for the last row. Example: a list of 5 rows with firstRow 0 and
                // lastRow -1 processes rows 0 to 4; a null list is left alone.
                writer.writeln("			if (lastRow == -1) {");
                writer.writeln("				lastRow = " + name + ".size() - 1;");
                writer.writeln("			}");
                writer.writeln("			for (int i = firstRow; i <= lastRow; i++) {");
                // Every row is cast to the list bean class, so the list must hold only instances
                // of it.
                writer.writeln("				" + listClassNames[i] + " " + listVarNames[i] + " = (" + listClassNames[i] + ") " + name + ".get(i);");
                
                // Pairs are read two at a time: the list property at j is set from the work
                // property at j + 1. Example: pair (orderId, id) gives
                // "line.setOrderId(order.getId());".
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


	//--------------------------------------------------------------------------

	public static void generatePanelBuilder(
			Project project,
			TreeNode panelClassNode,
			File panelFile,
			OutputChannel outputChannel)
			throws IOException
	{
		// The library node is used to find the BeanLogic classes of the work bean and its list
		// beans.
		TreeNode databaseNode = project.getDatabaseNode();
		TreeNode domainNode = project.getDomainNode();
		TreeNode libraryNode = project.getLibraryNode();
		
		// panel class
		UserObject panelUO = TreeUtilities.getUserObject(panelClassNode);
		Map<?, ?> panelSettings = panelUO.getSettings();
		
		// JFormDesigner mode
		Object value = project.getJfdMode();
		// A numeric project value wins; otherwise Integer.getInteger reads the generator.jfdMode
		// system property and falls back to 0 when it is missing or not a number.
		if (value instanceof Number)
			jfdMode = ((Number)value).intValue();
		else
			jfdMode = Integer.getInteger("generator.jfdMode", 0);

		// resourceBundle
		String resourceBundlePackageName = null;
		String resourceBundleFileName = null;
		// A resource bundle is configured only for form-designer output; without project values it
		// uses the project package and the bundle name "resource".
		if (jfdMode > 0)
		{
			value = project.getValue("resourceBundlePackageName");
			resourceBundlePackageName = (value instanceof String) ? (String)value : project.getPackageName();
			
			value = project.getValue("resourceBundleFileName");
			resourceBundleFileName = (value instanceof String) ? (String)value : "resource";
		}
		
		// panel class settings
		boolean isFormPanelBuilder = MapUtilities.booleanValue(panelSettings, "isFormPanelBuilder", false);
		boolean isSeloPanelBuilder = MapUtilities.booleanValue(panelSettings, "isSeloPanelBuilder", false);
		boolean isDetailPanelBuilder = MapUtilities.booleanValue(panelSettings, "isDetailPanelBuilder", false);
		boolean wantMainMethod = MapUtilities.booleanValue(panelSettings, "wantMainMethod", true);
		// maxPanelHeight is in dialog units and is converted to pixels by the generated code; the
		// table heights are written as dlu row specs.
		int maxPanelHeight = MapUtilities.intValue(panelSettings, "maxPanelHeight", 250);
		int hitTableHeight = MapUtilities.intValue(panelSettings, "hitTableHeight", 120);
		int workTableHeight = MapUtilities.intValue(panelSettings, "workTableHeight", 120);
		// A non-null list makes lhs collect declarations instead of returning them, so the
		// components become private fields written at the end of the class; null keeps them as
		// local variables.
		List<String> globalVars = MapUtilities.booleanValue(panelSettings, "wantGlobalVariables", false)
				? new ArrayList<String>() : null;
		
		String packageName = getPackageName(panelClassNode);
		String className = panelUO.getText();
		List<String> importList = new ArrayList<String>();
		
		ObjectGenerator.PropertyDescription[] searchPDs = null;
		ObjectGenerator.PropertyDescription[] hitPDs = null;
		String searchClassName = null;
		String hitClassName = null;
		// Search and hit beans are needed only for the select tab; all of their properties are
		// used, not just column properties.
		if (isFormPanelBuilder || isSeloPanelBuilder)
		{
			// search bean
			ObjectGenerator.BeanDescription searchBD = ObjectGenerator.createBeanDescription(
					databaseNode,
					domainNode,
					UserObjects.getSearchPackageRef(panelUO),
					UserObjects.getSearchBeanRef(panelUO));
			// An empty property list only warns; the search panel is then generated without
			// fields.
			searchPDs = searchBD.getPropertyDescriptions();
			if (searchPDs.length == 0)
				outputChannel.println("WARNING: The search bean has no columns.");
			searchClassName = searchBD.getClassName();
			addImport(importList, packageName, searchBD.getPackageName(), searchClassName);
			
			// hit bean
			ObjectGenerator.BeanDescription hitBD = ObjectGenerator.createBeanDescription(
					databaseNode,
					domainNode,
					UserObjects.getHitPackageRef(panelUO),
					UserObjects.getHitBeanRef(panelUO));
			hitPDs = hitBD.getPropertyDescriptions();
			if (hitPDs.length == 0)
				outputChannel.println("WARNING: The hit bean has no columns.");
			hitClassName = hitBD.getClassName();
			addImport(importList, packageName, hitBD.getPackageName(), hitClassName);
		}

		ObjectGenerator.PropertyDescription[] workPDs = null;
		ObjectGenerator.ListDescription[] workLDs = null;
		String workClassName = null;
		String workLogicClassName = null;
		boolean workLogicChecksPK = false;
		String[] listClassNames = null;
		String[] listSuperClassNames = null;
		String[] listLogicClassNames = null;
		ObjectGenerator.PropertyDescription[][] listPDs = null;
		ObjectGenerator.PropertyDescription[][] listRefs = null;
		// Work and list beans are needed only for the edit tab; workLDs stays null otherwise, and
		// later checks on it are guarded by the form or detail flag.
		if (isFormPanelBuilder || isDetailPanelBuilder)
		{
			// work bean
			ObjectGenerator.BeanDescription workBD = ObjectGenerator.createBeanDescription(
					databaseNode,
					domainNode,
					UserObjects.getWorkPackageRef(panelUO),
					UserObjects.getWorkBeanRef(panelUO));
			workPDs = workBD.getPropertyDescriptions();
			workLDs = workBD.getListDescriptions();
			if (workPDs.length == 0)
				outputChannel.println("WARNING: The work bean has no columns.");
			workClassName = workBD.getClassName();
			addImport(importList, packageName, workBD.getPackageName(), workClassName);
			
			// The BeanLogic class is looked up by the work bean's package and class name; a
			// missing one leaves workLogicClassName null and the generated fields get no message
			// keys.
			TreeNode logicNode = findClassNode(
					libraryNode,
					"BeanLogic",
					workBD.getPackageName(),
					workBD.getClassName(),
					outputChannel);
			if (logicNode != null)
			{
				UserObject logicUO = TreeUtilities.getUserObject(logicNode);
				workLogicClassName = logicUO.getText();
				// The logic class emits MESSAGE_KEY_PRIMARY_KEY only when its wantPrimaryKeyCheck
				// is set, so reading the same flag here keeps the key fields' message-key
				// references in step with what the logic class declares.
				workLogicChecksPK = MapUtilities.booleanValue(logicUO.getSettings(), "wantPrimaryKeyCheck", false);
				addImport(importList, packageName, getPackageName(logicNode), workLogicClassName);
			}
			
			// list beans
			listClassNames = new String[workLDs.length];
			listSuperClassNames = new String[workLDs.length];
			listLogicClassNames = new String[workLDs.length];
			listPDs = new ObjectGenerator.PropertyDescription[workLDs.length][];
			listRefs = new ObjectGenerator.PropertyDescription[workLDs.length][];
			for (int k = 0; k < workLDs.length; k++)
			{
				ObjectGenerator.BeanDescription listBD = ObjectGenerator.createBeanDescription(
						databaseNode,
						domainNode,
						workLDs[k].getPackageRef(),
						workLDs[k].getBeanRef());
				listClassNames[k] = listBD.getClassName();
				// The superclass name decides later whether the list table gets a severity column.
				listSuperClassNames[k] = listBD.getSuperClassName();
				listPDs[k] = listBD.getPropertyDescriptions();
				addImport(importList, packageName, listBD.getPackageName(), listClassNames[k]);
				
				logicNode = findClassNode(
						libraryNode,
						"BeanLogic",
						listBD.getPackageName(),
						listBD.getClassName(),
						outputChannel);
				if (logicNode != null)
				{
					listLogicClassNames[k] = TreeUtilities.getUserObject(logicNode).getText();
					addImport(importList, packageName, getPackageName(logicNode), listLogicClassNames[k]);
				}

				// List properties named in these cross references are filled from the work bean
				// and are left out of the table columns.
				listRefs[k] = findCrossReferences(listBD, workBD, project.getCrossReferences());
				if (listRefs[k].length == 0)
					outputChannel.println(
							"WARNING: Missing cross references for list beans of type \""
							+ listBD.getPackageName() + "." + listClassNames[k] + "\".");
			}
		}
		
		addImport(importList, packageName, "java.util.Map");
		
		addImport(importList, packageName, "javax.swing.*");

		// The import set follows the mode: mode 1 loads forms at runtime, mode 2 uses
		// designer-style generated code with wildcard JGoodies imports, mode 0 builds with
		// DefaultFormBuilder.
		if (jfdMode == 1)
		{
			addImport(importList, packageName, "com.jformdesigner.runtime.FormCreator");
			addImport(importList, packageName, "com.jformdesigner.runtime.FormLoader");
			// The exception class is needed only by the table-loading code, which exists only when
			// the panel has at least one table.
			if (isFormPanelBuilder || isSeloPanelBuilder || (isDetailPanelBuilder && workLDs.length > 0))
				addImport(importList, packageName, "com.jformdesigner.runtime.NoSuchComponentException");
			addImport(importList, packageName, "com.jgoodies.forms.layout.FormLayout");
			addImport(importList, packageName, "com.jgoodies.forms.layout.Sizes");
		}
		else if (jfdMode == 2)
		{
			addImport(importList, packageName, "com.jgoodies.forms.factories.*");
			addImport(importList, packageName, "com.jgoodies.forms.layout.*");
		}
		else
		{
			addImport(importList, packageName, "com.jgoodies.forms.builder.DefaultFormBuilder");
			addImport(importList, packageName, "com.jgoodies.forms.layout.FormLayout");
			addImport(importList, packageName, "com.jgoodies.forms.layout.Sizes");
		}

		addImport(importList, packageName, "de.dortaren.sf.framework.actions.ActionManager");
		addImport(importList, packageName, "de.dortaren.sf.framework.actions.ToolBarBuilder");
		addImport(importList, packageName, "de.dortaren.sf.framework.goodies.ExtendedComponentFactory");
		addImport(importList, packageName, "de.dortaren.sf.framework.i18n.ResourceProvider");
		addImport(importList, packageName, "de.dortaren.sf.framework.view.ComponentUtilities");
		addImport(importList, packageName, "de.dortaren.sf.framework.view.PanelBuilder");
		addImport(importList, packageName, "de.dortaren.sf.framework.view.ViewUtilities");
		if (isFormPanelBuilder)
		{
			addImport(importList, packageName, "de.dortaren.sf.framework.model.FormModel");
			addImport(importList, packageName, "de.dortaren.sf.framework.view.FormPanelBuilder");
		}
		if (isSeloPanelBuilder)
		{
			addImport(importList, packageName, "de.dortaren.sf.framework.model.SeloModel");
			addImport(importList, packageName, "de.dortaren.sf.framework.view.SeloPanelBuilder");
		}
		if (isDetailPanelBuilder)
		{
			addImport(importList, packageName, "de.dortaren.sf.framework.model.FormModel");
			addImport(importList, packageName, "de.dortaren.sf.framework.view.DetailPanelBuilder");
		}
		if (isFormPanelBuilder || isSeloPanelBuilder)
		{
			addImport(importList, packageName, "com.jgoodies.binding.PresentationModel");
		}
		if (isFormPanelBuilder || isDetailPanelBuilder)
		{
			addImport(importList, packageName, "de.dortaren.sf.framework.goodies.OneToManyPresentationModel");
		}
		if (isFormPanelBuilder || isSeloPanelBuilder || (isDetailPanelBuilder && workLDs.length > 0))
		{
			addImport(importList, packageName, "java.awt.BorderLayout");
			if (jfdMode > 0)
				addImport(importList, packageName, "javax.swing.table.*");
			addImport(importList, packageName, "com.jgoodies.binding.list.SelectionInList");
			// Mode 2 already imports the whole factories and layout packages, so these single
			// imports would duplicate them.
			if (jfdMode != 2)
			{
				addImport(importList, packageName, "com.jgoodies.forms.factories.Borders");
				addImport(importList, packageName, "com.jgoodies.forms.layout.CellConstraints");
			}
			addImport(importList, packageName, "de.dortaren.sf.framework.goodies.SelectionLabel");
			addImport(importList, packageName, "de.dortaren.sf.framework.goodies.TableComponents");
			if ((isFormPanelBuilder || isDetailPanelBuilder) && workLDs.length > 0)
			{
				addImport(importList, packageName, "com.jgoodies.binding.value.ValueModel");
			}
		}

		// The form model collects one container per field panel and one scroll pane per table
		// panel, added by the helpers in generation order.
		FormModel jfdFormModel = null;
		List<String> jfdVars = null;
		File jfdFile = null;
		if (jfdMode > 0)
		{
			jfdFormModel = new FormModel();
			jfdFormModel.setContentType("form/swing");
			if (resourceBundlePackageName != null)
				jfdFormModel.setProperty("i18n.bundlePackage", resourceBundlePackageName);
			if (resourceBundleFileName != null)
				jfdFormModel.setProperty("i18n.bundleName", resourceBundleFileName);
			jfdFormModel.setRoot(new FormRoot());
			FormObject aux = jfdFormModel.getRoot().auxiliary();
			// Mode 1 marks the form as not generating code because the generated class loads it at
			// runtime; mode 2 lets the designer own the component code.
			aux.setProperty("JavaCodeGenerator.generateCode", (jfdMode == 1) ? Boolean.FALSE : Boolean.TRUE);
			// Variable declarations are collected in mode 2 for the nested classes, and in mode 1
			// only when global variables are wanted.
			if ((jfdMode == 2) || MapUtilities.booleanValue(panelSettings, "wantGlobalVariables", false))
				jfdVars = new ArrayList<String>();
			
			// The .jfd file sits beside the Java file. Example: "gen/OrderPanel.java" becomes
			// "gen/OrderPanel.jfd"; the suffix match ignores case, and a path without .java just
			// gets ".jfd" appended.
			String path = panelFile.getPath();
			if (path.matches("(?i)(?u).*\\.java"))
				path = path.substring(0, path.length() - 5);
			path += ".jfd";
			jfdFile = new File(path);
		}
		
		LineWriter writer = new LineWriter(
				new OutputStreamWriter(new FileOutputStream(panelFile), "8859_1"),
				project.getLineSeparator());
		
		try
		{
			// package
			writePackage(writer, packageName);
			
			// imports
			writeImports(writer, importList);
			
			// class signature
			writer.writeln("public class " + className + " extends PanelBuilder");
			// The first implemented interface is prefixed with "implements", later ones with ", ".
			String sep = "\timplements ";
			if (isFormPanelBuilder)
			{
				writer.write(sep + "FormPanelBuilder");
				sep = ", ";
			}
			if (isSeloPanelBuilder)
			{
				writer.write(sep + "SeloPanelBuilder");
				sep = ", ";
			}
			if (isDetailPanelBuilder)
			{
				writer.write(sep + "DetailPanelBuilder");
				sep = ", ";
			}
			// The line break ends the implements clause; the class body opens on the next line.
			writer.writeln();
			writer.writeln("{");
			
			// instance variables
			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();
			// These generated fields are set by the public build method before any panel is built,
			// because the private builders read them rather than taking parameters.
			writer.writeln("\tprivate Map<String,Object> context;");
			if (isFormPanelBuilder || isSeloPanelBuilder)
			{
				writer.writeln("\tprivate PresentationModel<" + searchClassName + "> searchModel;");
				writer.writeln("\tprivate SelectionInList<"+ hitClassName + "> hitSelection;");
			}
			if (isFormPanelBuilder || isDetailPanelBuilder)
			{
				writer.writeln("\tprivate OneToManyPresentationModel<" + workClassName + "> workModel;");
			}
			writer.writeln("\tprivate ResourceProvider i18n;");
			writer.writeln("\tprivate ActionManager actionManager;");
			writer.writeln("\tprivate Object helpPrefix;");
			if (jfdMode == 1)
			{
				writer.writeln("\tprivate FormCreator jfdCreator;");
				writer.writeln();
				// The generated loader caches the form model per instance and derives the resource
				// path from the class name, so the .jfd must be reachable under the same package
				// path as the class.
				writer.writeln("\tprivate /*static*/ com.jformdesigner.model.FormModel jfdModel = null;");
				writer.writeln();
				writer.writeln("\tprivate /*static*/ com.jformdesigner.model.FormModel getFormModel(Class<?> clazz) {");
				writer.writeln("\t\tif (jfdModel == null) {");
				writer.writeln("\t\t\tString jfdPath = clazz.getName().replaceAll(\"[.]\", \"/\") + \".jfd\";");
				writer.writeln("\t\t\ttry {");
				writer.writeln("\t\t\t\tjfdModel = FormLoader.load(jfdPath);");
				writer.writeln("\t\t\t} catch (Exception e) {");
				writer.writeln("\t\t\t\tthrow new RuntimeException(\"failed to load \" + jfdPath, e);");
				writer.writeln("\t\t\t}");
				writer.writeln("\t\t}");
				writer.writeln("\t\treturn jfdModel;");
				writer.writeln("\t}");
			}
			
			// buildFormPanel()
			writer.writeln();
			if (isFormPanelBuilder)
			{
				writer.writeln("\tpublic JComponent buildFormPanel(");
				writer.writeln("\t\t\tFormModel formModel,");
				writer.writeln("\t\t\tMap<String,Object> context,");
				writer.writeln("\t\t\tPresentationModel<?> searchModel,");
				writer.writeln("\t\t\tSelectionInList<?> hitSelection,");
				writer.writeln("\t\t\tOneToManyPresentationModel<?> workModel,");
				writer.writeln("\t\t\tResourceProvider i18n,");
				writer.writeln("\t\t\tActionManager actionManager) {");
				writer.writeln("\t\t// implements FormPanelBuilder");
				writer.writeln("\t\tthis.context = context;");
				writer.writeln("\t\tthis.searchModel = (PresentationModel<" + searchClassName + ">) searchModel;");
				writer.writeln("\t\tthis.hitSelection = (SelectionInList<"+ hitClassName + ">) hitSelection;");
				writer.writeln("\t\tthis.workModel = (OneToManyPresentationModel<" + workClassName + ">) workModel;");
				writer.writeln("\t\tthis.i18n = i18n;");
				writer.writeln("\t\tthis.actionManager = actionManager;");
				writer.writeln("\t\tthis.helpPrefix = context.get(\"helpID\");");
				// Only mode 1 needs a FormCreator, which the generated field and table panels use
				// to fetch components by name.
				if (jfdMode == 1)
					writer.writeln("\t\tthis.jfdCreator = new FormCreator(getFormModel(getClass()));");
				else if (jfdMode == 2)
					;
				writer.writeln();
				// The two flags select the tabs: form panels show both select and edit.
				writer.writeln("\t\treturn buildMainTabbedPane(true, true);");
				writer.writeln("\t}");
				writer.writeln();
			}
			
			// buildSeloPanel()
			if (isSeloPanelBuilder)
			{
				writer.writeln("\tpublic JComponent buildSeloPanel(");
				writer.writeln("\t\t\tSeloModel seloModel,");
				writer.writeln("\t\t\tMap<String,Object> context,");
				writer.writeln("\t\t\tPresentationModel<?> searchModel,");
				writer.writeln("\t\t\tSelectionInList<?> hitSelection,");
				writer.writeln("\t\t\tResourceProvider i18n,");
				writer.writeln("\t\t\tActionManager actionManager) {");
				writer.writeln("\t\t// implements SeloPanelBuilder");
				writer.writeln("\t\tthis.context = context;");
				writer.writeln("\t\tthis.searchModel = (PresentationModel<" + searchClassName + ">) searchModel;");
				writer.writeln("\t\tthis.hitSelection = (SelectionInList<"+ hitClassName + ">) hitSelection;");
				writer.writeln("\t\tthis.i18n = i18n;");
				writer.writeln("\t\tthis.actionManager = actionManager;");
				writer.writeln("\t\tthis.helpPrefix = context.get(\"helpID\");");
				if (jfdMode == 1)
					writer.writeln("\t\tthis.jfdCreator = new FormCreator(getFormModel(getClass()));");
				else if (jfdMode == 2)
					;
				writer.writeln();
				writer.writeln("\t\treturn buildMainTabbedPane(true, false);");
				writer.writeln("\t}");
				writer.writeln();
			}
			
			// buildDetailPanel()
			if (isDetailPanelBuilder)
			{
				writer.writeln("\tpublic JComponent buildDetailPanel(");
				writer.writeln("\t\t\tFormModel formModel,");
				writer.writeln("\t\t\tMap<String,Object> context,");
				writer.writeln("\t\t\tOneToManyPresentationModel<?> workModel,");
				writer.writeln("\t\t\tResourceProvider i18n,");
				writer.writeln("\t\t\tActionManager actionManager) {");
				writer.writeln("\t\t// implements DetailPanelBuilder");
				writer.writeln("\t\tthis.context = context;");
				writer.writeln("\t\tthis.workModel = (OneToManyPresentationModel<" + workClassName + ">) workModel;");
				writer.writeln("\t\tthis.i18n = i18n;");
				writer.writeln("\t\tthis.actionManager = actionManager;");
				writer.writeln("\t\tthis.helpPrefix = context.get(\"helpID\");");
				if (jfdMode == 1)
					writer.writeln("\t\tthis.jfdCreator = new FormCreator(getFormModel(getClass()));");
				else if (jfdMode == 2)
					;
				writer.writeln();
				writer.writeln("\t\treturn buildMainTabbedPane(false, true);");
				writer.writeln("\t}");
				writer.writeln();
			}
			
			// buildMainTabbedPane()
			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();
			writer.writeln("\tprivate JComponent buildMainTabbedPane(boolean select, boolean edit) {");
			writer.writeln("\t\tJTabbedPane mainTabbedPane = new JTabbedPane();");
			// maxHeight is computed once in pixels for this tabbed pane and passed to both tab
			// builders.
			writer.writeln("\t\tint maxHeight = Sizes.dluY(" + maxPanelHeight + ").getPixelSize(mainTabbedPane);");
			writer.writeln("\t\tComponentUtilities.setID(mainTabbedPane, ComponentUtilities.MAIN_TABBED_PANE_ID);");
			if (isFormPanelBuilder || isSeloPanelBuilder)
			{
				writer.writeln("\t\tif (select) {");
				writer.writeln("\t\t\tmainTabbedPane.addTab(i18n.getString(\"mainTabbedPane.selectTitle\"),");
				writer.writeln("\t\t\t\tbuildSelectPanel(maxHeight));");
				writer.writeln("\t\t}");
			}
			if (isFormPanelBuilder || isDetailPanelBuilder)
			{
				writer.writeln("\t\tif (edit) {");
				writer.writeln("\t\t\tmainTabbedPane.addTab(i18n.getString(\"mainTabbedPane.editTitle\"),");
				writer.writeln("\t\t\t\tbuildEditPanel(maxHeight));");
				writer.writeln("\t\t}");
			}
			writer.writeln("\t\treturn mainTabbedPane;");
			writer.writeln("\t}");
			writer.writeln();
			
			// buildSelectPanel()
			if (isFormPanelBuilder || isSeloPanelBuilder)
			{
				writer.writeln("\tprivate JComponent buildSelectPanel(int maxHeight) {");
				writer.writeln("\t\tJPanel selectPanel = new JPanel(new BorderLayout());");
				writer.writeln("\t\tJComponent center = buildHitPanel();");
				// The hit table is built first so its preferred height can be subtracted; the
				// search panel gets the remaining height, which is passed to
				// ViewUtilities.maybeEnclose.
				writer.writeln("\t\tselectPanel.add(ViewUtilities.maybeEnclose(buildSearchPanel(),");
				writer.writeln("\t\t\tmaxHeight - center.getPreferredSize().height), BorderLayout.NORTH);");
				writer.writeln("\t\tselectPanel.add(center, BorderLayout.CENTER);");
				writer.writeln("\t\treturn selectPanel;");
				writer.writeln("\t}");
				writer.writeln();
			}
			
			// buildEditPanel()
			if (isFormPanelBuilder || isDetailPanelBuilder)
			{
				writer.writeln("\tprivate JComponent buildEditPanel(int maxHeight) {");
				// With lists, the edit tab stacks the work fields above a tabbed pane of list
				// tables; without lists it holds the work fields alone.
				if (workLDs.length > 0)
				{
					writer.writeln("\t\tJPanel editPanel = new JPanel(new BorderLayout());");
					writer.writeln("\t\tJComponent center = buildWorkTabbedPane();");
					writer.writeln("\t\teditPanel.add(ViewUtilities.maybeEnclose(buildWorkPanel(),");
					writer.writeln("\t\t\tmaxHeight - center.getPreferredSize().height), BorderLayout.NORTH);");
					writer.writeln("\t\teditPanel.add(center, BorderLayout.CENTER);");
					writer.writeln("\t\treturn editPanel;");
				}
				else
				{
					writer.writeln("\t\treturn ViewUtilities.maybeEnclose(buildWorkPanel(), maxHeight);");
				}
				writer.writeln("\t}");
				writer.writeln();

				// buildWorkTabbedPane()
				if (workLDs.length > 0)
				{
					writer.writeln("\tprivate JComponent buildWorkTabbedPane() {");
					writer.writeln("\t\tJTabbedPane workTabbedPane = new JTabbedPane();");
					writer.writeln("\t\tComponentUtilities.setID(workTabbedPane, ComponentUtilities.WORK_TABBED_PANE_ID);");
					for (ObjectGenerator.ListDescription workLD: workLDs)
					{
						String Name = StringUtilities.capitalize(workLD.getPropertyName());
						String resourceKey = workLD.getResourceKey();
						// Each list gets one tab titled from the list's resource key and filled by
						// the build<List>Panel method generated below.
						writer.writeln("\t\tworkTabbedPane.addTab(i18n.getString(\"" + resourceKey + "\"),");
						writer.writeln("\t\t\tbuild" + Name + "Panel());");
					}
					writer.writeln("\t\treturn workTabbedPane;");
					writer.writeln("\t}");
					writer.writeln();
				}
			}
			
			// Create and init code are collected only in mode 2; each helper fills these shared
			// lists, writes them into its nested class and clears them.
			List<String> jfdCreateCode = (jfdMode == 2) ? new ArrayList<String>(100) : null;
			List<String> jfdInitCode = (jfdMode == 2) ? new ArrayList<String>(100) : null;
			
			// generate <bean>FieldPanel
			if (isFormPanelBuilder || isSeloPanelBuilder)
			{
				// The emitted build methods follow this order: search fields, hit table, work
				// fields, then one table per list; the form model receives its containers in the
				// same order.
				generateFieldPanel(writer, project, panelSettings, "search", searchClassName, null, false, searchPDs,
						globalVars, jfdVars, jfdCreateCode, jfdInitCode, jfdFormModel);
			}
			
			// generate <bean>TablePanel
			if (isFormPanelBuilder || isSeloPanelBuilder)
			{
				// The hit table never has a severity column.
				boolean addSeverityColumn = false;
				generateTablePanel(writer, project, panelSettings,
						null, null, "hit", hitClassName, null, hitPDs, null, hitTableHeight,
						addSeverityColumn, globalVars, jfdVars, jfdCreateCode, jfdInitCode, jfdFormModel);
			}

			// generate <bean>FieldPanel
			if (isFormPanelBuilder || isDetailPanelBuilder)
			{
				generateFieldPanel(writer, project, panelSettings, "work", workClassName,
						workLogicClassName, workLogicChecksPK, workPDs,
						globalVars, jfdVars, jfdCreateCode, jfdInitCode, jfdFormModel);
			}

			// generate <bean>TablePanels
			if (isFormPanelBuilder || isDetailPanelBuilder)
			{
				for (int k = 0; k < workLDs.length; k++)
				{
					// Only list beans whose superclass is exactly the framework's
					// ValidateableModel get a leading severity column.
					boolean addSeverityColumn = "de.dortaren.sf.framework.goodies.ValidateableModel".equals(listSuperClassNames[k]);
					generateTablePanel(writer, project, panelSettings, 
							workClassName, workLogicClassName, workLDs[k].getPropertyName(),
							listClassNames[k], listLogicClassNames[k], listPDs[k], listRefs[k], workTableHeight,
							addSeverityColumn, globalVars, jfdVars, jfdCreateCode, jfdInitCode, jfdFormModel);
				}
			}

			if (jfdMode == 2)
			{
			}
			
			// main method
			if (wantMainMethod)
			{
				// The main method calls the first build method among form, selo and detail that
				// applies; its argument list below follows that method's signature.
				String createMethod = null;
				if (isFormPanelBuilder)
					createMethod = "buildFormPanel";
				else if (isSeloPanelBuilder)
					createMethod = "buildSeloPanel";
				else if (isDetailPanelBuilder)
					createMethod = "buildDetailPanel";
				if (createMethod != null)
				{
					writer.writeln("\t//----------------------------------------------------------------------");
					writer.writeln();
					writer.writeln("\tprivate static void createAndShowGUI() {");
					writer.writeln("\t\tJComponent c = new " + className + "()." + createMethod + "(");
					// The form or selo model argument is null in the generated demo, and the
					// action manager at the end is null as well.
					writer.writeln("\t\t\tnull,");
					writer.writeln("\t\t\tnew java.util.HashMap<String,Object>(),");
					if (isFormPanelBuilder || isSeloPanelBuilder)
					{
						writer.writeln("\t\t\tnew PresentationModel<" + searchClassName + ">(new "
								+ searchClassName + "()),");
						writer.writeln("\t\t\tnew SelectionInList<" + hitClassName + ">(),");
					}
					if (isFormPanelBuilder || isDetailPanelBuilder)
					{
						writer.writeln("\t\t\tnew OneToManyPresentationModel<" + workClassName + ">(new "
								+ workClassName + "()),");
					}
					writer.writeln("\t\t\tnew ResourceProvider(),");
					writer.writeln("\t\t\tnull");
					writer.writeln("\t\t);");
					writer.writeln("\t\tJFrame f = new JFrame(\"" + className + "\");");
					writer.writeln("\t\tf.getContentPane().add(c);");
					writer.writeln("\t\tf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);");
					writer.writeln("\t\tf.pack();");
					writer.writeln("\t\tf.setLocationRelativeTo(null);");
					writer.writeln("\t\tf.setVisible(true);");
					writer.writeln("\t}");
					writer.writeln();
					writer.writeln("\tpublic static void main(String[] args) {");
					// The generated demo builds its frame on the Swing event thread via
					// invokeLater.
					writer.writeln("\t\tSwingUtilities.invokeLater(new Runnable() {");
					writer.writeln("\t\t\tpublic void run() {");
					writer.writeln("\t\t\t\tcreateAndShowGUI();");
					writer.writeln("\t\t\t}");
					writer.writeln("\t\t});");
					writer.writeln("\t}");
					writer.writeln();
				}
			}
			
			// Mode 2 writes the designer-style variable block for whatever declarations remain;
			// mode 1 writes collected declarations as plain private fields.
			if (jfdMode > 0)
			{
				if (jfdMode == 2)
				{
					writer.writeln("\t//----------------------------------------------------------------------");
					writer.writeln();
					write_jfdVariableDeclarations(writer, "\t", "private ", jfdVars);
					writer.writeln();
				}
				else if (jfdVars != null && jfdVars.size() > 0)
				{
					writer.writeln("\t//----------------------------------------------------------------------");
					writer.writeln();
					for (String varDecl: jfdVars)
						writer.writeln("\tprivate " + varDecl + ";");
					writer.writeln();
				}
			}
			
			// In mode 0, or in mode 1 without global variables, globalVars holds the declarations
			// collected by lhs, written here as private fields.
			if (globalVars != null && globalVars.size() > 0)
			{
				writer.writeln("\t//----------------------------------------------------------------------");
				writer.writeln();
				for (Object varDecl: globalVars)
					writer.writeln("\tprivate " + varDecl + ";");
				writer.writeln();
			}
			
			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln("}");
			
			// save JFormDesigner model
			if (jfdMode > 0)
			{
				// The .jfd is saved inside the outer try, after the Java text is written but
				// before the writer is closed; a MultiException from saving is rethrown unchecked.
				try (FileOutputStream out = new FileOutputStream(jfdFile))
				{
					FormSaver.save(jfdFormModel, out);
				}
				catch (MultiException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
		finally
		{
			writer.close();
		}
	}

    
	/**
	 * Emits build<Prefix>Panel for one bean: a label and an input component per property, created
	 * with DefaultFormBuilder in mode 0, fetched from the form in mode 1, or built in a nested
	 * JPanel subclass in mode 2. In form modes it also adds a matching container to jfdFormModel,
	 * one component row per property. Work panels, any prefix other than "search", also get field
	 * types and message keys.
	 */
	private static void generateFieldPanel(LineWriter writer, Project project, Map<?, ?> classSettings, String prefix, String className, String logicClassName, boolean logicChecksPK, PropertyDescription[] pds, List<String> globalVars, List<String> jfdVars, List<String> jfdCreateCode, List<String> jfdInitCode, FormModel jfdFormModel) throws IOException {
		String Prefix = StringUtilities.capitalize(prefix);
		String panelName = prefix + "Panel";
		String modelName = prefix + "Model";
		// Only the search panel omits field types and message keys; every other prefix is treated
		// as a work panel.
		boolean workPanel = ! "search".equals(prefix);
		// With column setters the field column shrinks to its preferred width and each field's
		// column count is set; otherwise the field column is a fixed 100dlu.
		boolean wantColumnSetters = MapUtilities.booleanValue(classSettings, "wantColumnSetters", false);
		
		FormContainer jfdContainer = null;
		String jfdContainerClassName = null;
		String jfdContainerRef = null;
		StringBuilder rowSpecs = null;
		int gridY = 0;
		
		if (jfdMode > 0) {
            // The container's FormLayout mirrors the mode-0 layout: right-aligned labels in column
            // 1, a label gap, fields in column 3.
            FormLayoutManager flm = new FormLayoutManager(FormLayout.class);
            flm.setProperty("$columnSpecs", "right:pref,labelcompgap," + (wantColumnSetters ? "left:pref" : "100dlu"));
		    
		    jfdContainer = new FormContainer("javax.swing.JPanel", flm);
		    jfdContainer.setName(panelName);
		    jfdContainer.setProperty("border", Borders.DIALOG_BORDER);
		    
		    if (jfdMode == 2) {
		        FormObject aux = jfdContainer.auxiliary();
		        // The nested class name is the capitalized panel name, for example "workPanel"
		        // becomes "WorkPanel".
		        jfdContainerClassName = StringUtilities.capitalize(jfdContainer.getName());
                aux.setProperty("JavaCodeGenerator.className", jfdContainerClassName);
		        
                jfdInitCode.add("");
                jfdInitCode.add("\t\t//======== this ========");
                jfdInitCode.add("\t\t{");
                jfdInitCode.add("\t\t\tsetBorder(Borders.DIALOG_BORDER);");
                jfdInitCode.add("\t\t\tsetLayout(new FormLayout(");
                // The designer-style code uses "$lcgap" where the form model stores
                // "labelcompgap".
                jfdInitCode.add("\t\t\t\t\"" + flm.getPropertyString("$columnSpecs").replace("labelcompgap", "$lcgap") + "\",");
                // This placeholder line is located by its exact text after the loop and replaced
                // with the real row specs.
                jfdInitCode.add("\t\t\t\t$rowSpecs));");
                
                // An empty reference makes components be added with a bare add(...) call, that is,
                // to the nested panel itself.
                jfdContainerRef = "";
		    }
		    
		    jfdFormModel.getRoot().add(jfdContainer);
		    
		    rowSpecs = new StringBuilder();
		    // Rows start at 1 and advance by 2 per property, leaving a line-gap row between
		    // components.
		    gridY = 1;
		}
		
		writer.writeln("	//----------------------------------------------------------------------");
		writer.writeln();
		writer.writeln("	private JComponent build" + Prefix + "Panel() {");
		
		if (jfdMode > 0) {
            // Mode 1 fetches the panel by its form name at runtime and rethrows any failure
            // unchecked with the panel name in the message.
            if (jfdMode == 1) {
    		    writer.writeln("		JPanel panel;");
    		    writer.writeln("		try {");
    		    writer.writeln("			panel = (JPanel) jfdCreator.create(\"" + jfdContainer.getName() + "\");");
    		    writer.writeln("		} catch (Exception e) {");
    		    writer.writeln("			throw new RuntimeException(\"failed to create " + jfdContainer.getName() + "\", e);");
    		    writer.writeln("		}");
            } else {
                writer.writeln("		JPanel panel = new " + jfdContainerClassName + "();");
            }
		} else {
            // The mode-0 layout starts with no rows; DefaultFormBuilder adds them as components
            // are appended.
            writer.writeln("		FormLayout layout = new FormLayout(\"right:pref, 3dlu, " + (wantColumnSetters ? "left:pref" : "100dlu") + "\", \"\");");
		    writer.writeln("		JPanel panel = new JPanel(null);");
		    writer.writeln("		DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);");
		    writer.writeln("		builder.setDefaultDialogBorder();");
		    writer.writeln("		builder.setRowGroupingEnabled(true);");
		}
		
		// The first component that is created gets the initial-component marker; later ones never
		// do.
		boolean hadInitialComponent = false;
		for (PropertyDescription pd : pds) {
			String name = pd.getPropertyName();
			String NAME = StringUtilities2.constantize(name);
			// getLongObjectType normalizes the type name, so the comparisons below use wrapper and
			// qualified names such as "Integer" or "java.math.BigDecimal".
			String type = getLongObjectType(pd.getTypeName());
			String resourceKey = pd.getResourceKey();
			
			String createType = "JFormattedTextField";
			String createMethod = null;
			String createArgs = null; // extra arguments after the model argument of the create/setup call
			Integer createColumns = null;
			boolean createLabel = true;
			
			// Component names combine property and prefix. Example: property "name" in the work
			// panel gives "nameWork", "nameWorkLabel" and "nameWorkField".
			String compPrefix = name + Prefix;
			String labelName = compPrefix + "Label";
			String fieldName = compPrefix + "Field";
			
			// Enumerations win over the type checks and become combo boxes fed by the bean's
			// <NAME>_VALUES constant.
			if (pd.getEnumerationValues() != null) {
				createType = "JComboBox";
				createMethod = "createComboBox";
				createArgs = className +  "." + NAME + "_VALUES";
			} else if ("String".equals(type)) {
				createType = "JTextField";
				createMethod = "createTextField";
				// The project's default string width is capped by the column length below.
				// Example: default 30 and length 10 give 10 columns.
				createColumns = project.getStringColumns();
				
				Number textLength = (Number) pd.getPropertySetting("precisionOrLength");
				Number textCase = (Number) pd.getPropertySetting("scaleOrCase");
				// The length constant is passed when known. When only a case setting exists, 0
				// fills the length position so the case constant lands in the right argument slot.
				// Example: length and case give "Cls.NAME_LENGTH, Cls.NAME_CASE", case alone gives
				// "0, Cls.NAME_CASE".
				if (textLength != null) {
					createArgs = className + "." + NAME + "_LENGTH";
					if (createColumns != null)
						createColumns = new Integer(Math.min(createColumns.intValue(), textLength.intValue()));
				} else if (textCase != null) {
					createArgs = "0";
				}
				if (textCase != null)
					createArgs += ", " + className + "." + NAME + "_CASE";
			} else if ("Boolean".equals(type)) {
				// A check box carries its own text, so no separate label is created and the label
				// cell stays empty.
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
				// BigInteger and BigDecimal fields require a precision setting, since it is
				// unboxed for the column count. Example: precision 10 gives 10 + 1 + 9/3 = 14
				// columns.
				Number precision = (Number) pd.getPropertySetting("precisionOrLength");
				createMethod = "createBigIntegerField";
				createArgs =  className +  "." + NAME + "_PRECISION";
				createColumns = new Integer(getColumns(precision.intValue()));
			} else if ("java.math.BigDecimal".equals(type)) {
				Number precision = (Number) pd.getPropertySetting("precisionOrLength");
				Number scale = (Number) pd.getPropertySetting("scaleOrCase");
				createMethod = "createBigDecimalField";
				createArgs =  className +  "." + NAME + "_PRECISION";
				if (scale != null) {
					createArgs += ", " +  className +  "." + NAME + "_SCALE";
					// Example: precision 10 and scale 2 give 10 + 1 + 1 + 7/3 = 14 columns.
					// Without a scale, -1 is passed and no column count is set.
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
					// The setup method name replaces the leading "create" only. Example:
					// "createTextField" becomes "setupTextField", which configures an existing
					// component instead of creating one.
					String setupMethod = createMethod.replaceFirst("\\Acreate", "setup");
					
					if (createLabel) {
						// In mode 1 this yields a typed local declaration, or a bare name when
						// declarations are collected as fields; in mode 2 the declaration goes
						// into the nested class's variable list.
						String localVar = lhs(jfdVars, "JLabel", labelName);
						FormComponent jfdComp = new FormComponent("javax.swing.JLabel");
						jfdComp.setName(labelName);
						// The label text is stored as a bundle key, not a literal, so the form
						// shows the resource key.
						jfdComp.setProperty("text", new FormMessage(null, resourceKey));
						if (jfdMode == 2) {
						    FormObject aux = jfdComp.auxiliary();
						    aux.setProperty("JavaCodeGenerator.variableName", jfdComp.getName());
                            // Mode 2 sets the label text through i18n.getLabel after creation, and
                            // text.noCode stops the designer from emitting its own setText.
                            aux.setProperty("JavaCodeGenerator.postInitCode", "${field}.setText(i18n.getLabel(\"" + ((FormMessage) jfdComp.getProperty("text")).getKey() + "\"));");
                            aux.setProperty("text.noCode", Boolean.TRUE);
                        }
						// Labels go in column 1 of the current row, fields in column 3.
						FormLayoutConstraints cons = new FormLayoutConstraints(CellConstraints.class);
						cons.setPropertyInt("gridX", 1);
						cons.setPropertyInt("gridY", gridY);
						jfdContainer.add(jfdComp, cons);
						if (jfdMode == 1) {
    						// Mode 1 fetches the label from the form and then replaces its text
    						// with the translated label.
    						writer.writeln("		" + localVar + " = jfdCreator.getLabel(\"" + labelName + "\");");
    						writer.writeln("		" + labelName + ".setText(i18n.getLabel(\"" + resourceKey + "\"));");
    						writer.writeln();
						} else if (jfdMode == 2) {
						    // The variable name read back is the one just stored, so the create
						    // and init lines use the component's own name.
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
                    // A check box without a separate label gets the bundle key as its own text in
                    // the form.
                    if (createType.endsWith("CheckBox") && ! createLabel)
                        jfdComp.setProperty("text", new FormMessage(null, resourceKey));
                    // The columns property is stored only when column setters are wanted and a
                    // width is known.
                    if (wantColumnSetters && createColumns != null)
                        jfdComp.setProperty("columns", createColumns);
                    if (! hadInitialComponent) {
                        jfdComp.setPropertyBoolean("$client.framework.initialComponent", true);
                        hadInitialComponent = true;
                    }
                    if (jfdMode == 2) {
                        FormObject aux = jfdComp.auxiliary();
                        aux.setProperty("JavaCodeGenerator.variableName", jfdComp.getName());
                        
                        // ${field} is a placeholder replaced by the variable name when the code is
                        // copied into the create list below; the model lookup and extra arguments
                        // match the mode-1 setup call.
                        String postCreateCode = "ExtendedComponentFactory." + setupMethod + "(${field}, " + modelName + ".getModel(" + className + ".PROPERTYNAME_" + NAME + ")" + (createArgs != null ? (", " + createArgs) : "") + ");";
                        if (workPanel) {
                            // Key fields get the KEY_FIELD type; with a logic class that checks
                            // primary keys they get both the primary-key and the field message
                            // key, otherwise just the field key.
                            if (pd.getPropertyType() == PropertyDescription.KEY) {
                                postCreateCode += "\nComponentUtilities.setFieldType(${field}, ComponentUtilities.KEY_FIELD);";
                                if (logicClassName != null) {
                                    if (logicChecksPK)
                                        postCreateCode += "\nComponentUtilities.setMessageKeys(${field}, new Object[] { " + logicClassName + ".MESSAGE_KEY_PRIMARY_KEY, " + logicClassName + ".MESSAGE_KEY_" + NAME + ", });";
                                    else
                                        postCreateCode += "\nComponentUtilities.setMessageKey(${field}, " + logicClassName + ".MESSAGE_KEY_" + NAME + ");";
                                }
                            } else {
                                if (pd.getPropertyType() == PropertyDescription.VALUE)
                                    postCreateCode += "\nComponentUtilities.setFieldType(${field}, ComponentUtilities.NORMAL_FIELD);";
                                else
                                    postCreateCode += "\nComponentUtilities.setFieldType(${field}, ComponentUtilities.READ_ONLY_FIELD);";
                                if (logicClassName != null)
                                    postCreateCode += "\nComponentUtilities.setMessageKey(${field}, " + logicClassName + ".MESSAGE_KEY_" + NAME + ");";
                            }
                            // The trailing newline yields an empty last line after splitting,
                            // which is written as a blank line.
                            postCreateCode += "\n";
                        }
                        aux.setProperty("JavaCodeGenerator.postCreateCode", postCreateCode);
                        // The single "//" pre-init line reproduces the "//" written under each
                        // component heading in the init code.
                        aux.setProperty("JavaCodeGenerator.preInitCode", "//");
                        
                        if (createType.endsWith("CheckBox"))
                            aux.setProperty("text.noCode", Boolean.TRUE);
                    }
					FormLayoutConstraints cons = new FormLayoutConstraints(CellConstraints.class);
					cons.setPropertyInt("gridX", 3);
					cons.setPropertyInt("gridY", gridY);
					jfdContainer.add(jfdComp, cons);
					if (jfdMode == 1) {
    					// The form getter name drops the leading "J". Example: "JTextField" calls
    					// jfdCreator.getTextField("nameWorkField").
    					writer.writeln("		" + localVar + " = jfdCreator.get" + createType.substring(1) + "(\"" + fieldName + "\");");
    					// Mode 1 configures the fetched component with the setup variant and the
    					// same model and arguments the create variant would take.
    					writer.writeln("		ExtendedComponentFactory." + setupMethod + "(" + fieldName + ",");
    					if (createArgs != null) {
    						writer.writeln("			" + modelName + ".getModel(" + className + ".PROPERTYNAME_" + NAME + "),");
    						writer.writeln("			" + createArgs + ");");
    					} else
    						writer.writeln("			" + modelName + ".getModel(" + className + ".PROPERTYNAME_" + NAME + "));");
    					if (workPanel) {
    						if (pd.getPropertyType() == PropertyDescription.KEY) {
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
    							if (pd.getPropertyType() == PropertyDescription.VALUE)
    								writer.writeln("		ComponentUtilities.setFieldType(" + fieldName + ", ComponentUtilities.NORMAL_FIELD);");
    							else
    								writer.writeln("		ComponentUtilities.setFieldType(" + fieldName + ", ComponentUtilities.READ_ONLY_FIELD);");
    							if (logicClassName != null) 
    								writer.writeln("		ComponentUtilities.setMessageKey(" + fieldName + ", " + logicClassName + ".MESSAGE_KEY_" + NAME + ");");
    						}
    					}
					} else if (jfdMode == 2) {
					    // The post-create code is split into lines and each ${field} is replaced,
					    // so the setup and field-type calls run right after the component is
					    // constructed.
					    String varName = jfdComp.auxiliary().getPropertyString("JavaCodeGenerator.variableName");
                        String varClass = getSimpleName(jfdComp.getClassName());
                        jfdCreateCode.add("		" + varName + " = new " + varClass + "();");
                        
					    String postCreateCode = jfdComp.auxiliary().getPropertyString("JavaCodeGenerator.postCreateCode");
					    String[] lines = postCreateCode.split("\n");
					    for (String line : lines)
					        jfdCreateCode.add("		" + line.replace("${field}", varName));
                        jfdInitCode.add("");
                        jfdInitCode.add("			//---- " + varName + " ----");
                        jfdInitCode.add("			//");
                        // The init code turns the initial-component marker into a client property
                        // on the generated component.
                        if (jfdComp.getPropertyBoolean("$client.framework.initialComponent"))
                            jfdInitCode.add("			" + varName + ".putClientProperty(\"framework.initialComponent\", true);");
                        if (wantColumnSetters && createColumns != null)
                            jfdInitCode.add("			" + varName + ".setColumns(" + createColumns + ");");
                        jfdInitCode.add("			" + jfdContainerRef + "add(" + varName + ", cc.xy(" + cons.getPropertyInt("gridX") + ", " + cons.getPropertyInt("gridY") + "));");
					}
				} else {
					// An unsupported type still occupies a row in the form, as a placeholder label
					// in the field column.
					FormComponent jfdComp = new FormComponent("javax.swing.JLabel");
					jfdComp.setProperty("text", "create " + compPrefix + " component(s)");
					FormLayoutConstraints cons = new FormLayoutConstraints(CellConstraints.class);
					cons.setPropertyInt("gridX", 3);
					cons.setPropertyInt("gridY", gridY);
                    jfdContainer.add(jfdComp, cons);
					writer.writeln("		// TODO: get " + compPrefix + " component(s)");
				}
				
				// One "default" row per property, separated by line gaps. Example: three
				// properties give "default,linegap,default,linegap,default" with components in
				// rows 1, 3 and 5.
				if (rowSpecs.length() > 0)
					rowSpecs.append(",linegap,");
				rowSpecs.append("default");
				gridY += 2;
			} else {
				writer.writeln();
				if (createMethod != null) {
					if (createLabel) {
						// In mode 0 a check box row appends an empty string in place of a label,
						// keeping the field in the second builder column.
						String localVar = lhs(globalVars, "JLabel", labelName);
						writer.writeln("		" + localVar + " = new JLabel(i18n.getLabel(\"" + resourceKey + "\"));");
						writer.writeln("		builder.append(" + labelName + ");");
					} else
						writer.writeln("		builder.append(\"\");");
					
					writer.writeln();
					// The field is created by the factory's create method with the bean model's
					// property value model.
					String localVar = lhs(globalVars, createType, fieldName);
					writer.writeln("		" + localVar + " = ExtendedComponentFactory." + createMethod + "(");
					if (createArgs != null) {
						writer.writeln("			" + modelName + ".getModel(" + className + ".PROPERTYNAME_" + NAME + "),");
						writer.writeln("			" + createArgs + ");");
					} else
						writer.writeln("			" + modelName + ".getModel(" + className + ".PROPERTYNAME_" + NAME + "));");
					// Mode 0 sets the column count on the created field only when column setters
					// are wanted and a width is known.
					if (wantColumnSetters && createColumns != null)
						writer.writeln("		" + fieldName + ".setColumns(" + createColumns + ");");
					if (! hadInitialComponent) {
                        writer.writeln("		ComponentUtilities.setInitialComponent(" + fieldName + ", true);");
                        hadInitialComponent = true;
                    }

					// Field types mark keys, editable values and read-only properties; message
					// keys link the field to the logic class's validation messages.
					if (workPanel) {
						if (pd.getPropertyType() == PropertyDescription.KEY) {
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
							if (pd.getPropertyType() == PropertyDescription.VALUE)
								writer.writeln("		ComponentUtilities.setFieldType(" + fieldName + ", ComponentUtilities.NORMAL_FIELD);");
							else
								writer.writeln("		ComponentUtilities.setFieldType(" + fieldName + ", ComponentUtilities.READ_ONLY_FIELD);");
	                        if (logicClassName != null) 
	                            writer.writeln("		ComponentUtilities.setMessageKey(" + fieldName + ", " + logicClassName + ".MESSAGE_KEY_" + NAME + ");");
						}
					}
					
					writer.writeln("		builder.append(" + fieldName + ");");
					writer.writeln();
					// nextLine moves the builder to a new row, so each property occupies its own
					// row.
					writer.writeln("		builder.nextLine();");
				} else {
					writer.writeln("		// TODO: create " + compPrefix + " component(s)");
				}
			}
		}
		
		if (jfdMode > 0) {
			// The accumulated row specs complete the form container's layout; with no properties
			// the spec is empty.
			jfdContainer.getLayout().setProperty("$rowSpecs", rowSpecs.toString());
			
            if (jfdMode == 2) {
                jfdCreateCode.add("		CellConstraints cc = new CellConstraints();");
                
                // The placeholder is found by its exact text and replaced, with "linegap" written
                // as "$lgap" in the designer-style code.
                int idx = jfdInitCode.indexOf("\t\t\t\t$rowSpecs));");
                jfdInitCode.set(idx, "\t\t\t\t\"" + rowSpecs.toString().replace("linegap", "$lgap") + "\"));");
                jfdInitCode.add("		}");
            }
		}
		
		writer.writeln();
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

            // The create code comes before the init code, so every component exists before it is
            // configured and added.
            write_jfdCreateAndInitCode(writer, "	", jfdCreateCode, jfdInitCode);
            
            writer.writeln("		}");
            writer.writeln();
            write_jfdVariableDeclarations(writer, "		", "private ", jfdVars);
            writer.writeln("	}");
            writer.writeln();
            
            // The shared lists are cleared so the next nested class starts with its own code and
            // declarations only.
            jfdCreateCode.clear();
            jfdInitCode.clear();
            jfdVars.clear();
		}
	}



	/**
	 * Emits build<Name>Panel for one table: the hit table when name is "hit", otherwise a work
	 * list table bound to the work model. The table shows one column per non-reference property,
	 * plus an optional severity column. In form modes with wantJFDTables it also adds a scroll
	 * pane with the table to jfdFormModel, and in mode 2 a nested JScrollPane subclass.
	 */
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
		// Only "hit" is the select table; every other name is a work list read from the work
		// model.
		boolean workTable = !"hit".equals( name );
		boolean wantColumnSetters = MapUtilities.booleanValue( classSettings, "wantColumnSetters", false );
		// wantJFDTables defaults to true; when false, the table is a plain JTable even in form
		// modes and no scroll pane is added to the form model.
		boolean wantJFDTables = MapUtilities.booleanValue( classSettings, "wantJFDTables", true );
		String scrollPaneName = name + "ScrollPane";
		String scrollPaneClassName = null;
		String tableName = name + "Table";

		if( jfdMode > 0 && wantJFDTables ) {
			// In mode 2 the scroll pane gets its own nested class, named by capitalizing, for
			// example "linesScrollPane" becomes "LinesScrollPane".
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
			// The capacity counts every property plus the severity column; reference properties
			// skipped below leave some capacity unused.
			int maxColumnCount = (addSeverityColumn ? 1 : 0) + listPDs.length;
			Vector<String> columnNamesVector = new Vector<String>( maxColumnCount );
			Vector<Class<?>> columnTypesVector = new Vector<Class<?>>( maxColumnCount );
			Vector<Boolean> columnEditablesVector = new Vector<Boolean>( maxColumnCount );
			Vector<SwingTableColumn> columnInfosVector = new Vector<SwingTableColumn>( maxColumnCount );
			// The severity column leads, so in the generated column infos it also comes first.
			if( addSeverityColumn ) {
				columnNamesVector.add( "severityColumn.label" );
				columnTypesVector.add( null );
				columnEditablesVector.add( null );
				columnInfosVector.add( new SwingTableColumn( null, 0, 0, 0, true ) );
			}
			// Columns take the property order of the list bean, the same order used for the
			// generated TableColumnInfo array.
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
			// Automatic column creation is switched off so the columns defined by the model stay
			// fixed.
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
				// With a nested class the scroll pane is "this", so the table is placed with a
				// bare setViewportView call.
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
				// The table is created as a field of the nested class and assigned in the
				// generated create code.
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
				// Column names are resource keys; the header expansion code written later turns
				// them into translated text at runtime.
				for( Object columnName : jfdTableModel.getColumnNames() )
					jfdInitCode.add( "\t\t\t\t\t\"" + columnName + "\"," );
				jfdInitCode.add( "\t\t\t\t}" );
				jfdInitCode.add( "\t\t\t));" );
				jfdInitCode.add( "\t\t\t" + jfdTableVarName + ".setAutoCreateColumnsFromModel(false);" );
				jfdInitCode.add( "\t\t\t" + jfdScrollPaneRef + "setViewportView(" + jfdTableVarName + ");" );
				jfdInitCode.add( "\t\t}" );
			}
			// The scroll pane is added to the form model's root after the field panels added
			// earlier.
			jfdFormModel.getRoot().add( jfdScrollPane );
		}

		writer.writeln( "\t//----------------------------------------------------------------------" );
		writer.writeln();
		writer.writeln( "	private JComponent build" + Name + "Panel() {" );

		// A work table reads its list selection and its column selection from the work model by
		// the list property's constant.
		if( workTable ) {
			writer.writeln( "		SelectionInList<?> " + name + "Selection = workModel.getSelection(" + workClassName + ".PROPERTYNAME_" + NAME + ");" );
			writer.writeln( "		ValueModel " + name + "Field = workModel.getColumnSelection(" + workClassName + ".PROPERTYNAME_" + NAME + ");" );
			writer.writeln();
		}
		// For the hit table the name resolves to the hitSelection field; for a work table, to the
		// local selection created above.
		String localVar = lhs( globalVars, "SelectionLabel", name + "SelectionLabel" );
		writer.writeln( "		" + localVar + " = new SelectionLabel(" + name + "Selection," );
		writer.writeln( "			i18n.getString(\"selectionLabel.pattern\", SelectionLabel.DEFAULT_PATTERN));" );
		writer.writeln();
		writer.writeln( "		TableColumnInfo[] columnInfos = new TableColumnInfo[] {" );
		if( addSeverityColumn ) {
			writer.writeln( "			new TableColumnInfo(i18n.getString(\"severityColumn.label\", SEVERITY_COLUMN_NAME), null," );
			writer.writeln( "				SEVERITY_PROPERTY_NAME, false," );
			// write leaves the line open, so the tail appended next depends on the table kind: a
			// field type and message key for work tables, " -1, null" for the hit table.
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
			// The column class is the normalized wrapper or qualified type name, written as
			// "<type>.class".
			String ltype = getLongObjectType( listPD.getTypeName() );
			String lNAME = StringUtilities2.constantize( listPD.getPropertyName() );
			// property type 1 = key field, 2 = normal field, anything else is read-only
			int ptype = listPD.getPropertyType();
			// Only work tables can edit, and only key and value columns. Example: a read-only
			// property in a work table, or any hit table column, is written with false.
			boolean editable = workTable && (ptype == PropertyDescription.KEY || ptype == PropertyDescription.VALUE);
			writer.writeln( "			new TableColumnInfo(i18n.getString(\"" + resourceKey + "\"), " + ltype + ".class," );
			writer.writeln( "				" + listClassName + ".PROPERTYNAME_" + lNAME + ", " + editable + "," );
			// Enumerated columns render through the _VALUES constant and get a list editor only
			// when editable.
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
				Integer createColumns = null;
				if( "String".equals( ltype ) ) {
					createColumns = project.getStringColumns();
					Number textLength = (Number) listPD.getPropertySetting( "precisionOrLength" );
					// As in field panels, the project's string width is capped by the column
					// length.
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
					Number precision = (Number) listPD.getPropertySetting( "precisionOrLength" );
					createColumns = new Integer( getColumns( precision.intValue() ) );
				} else if( "java.math.BigDecimal".equals( ltype ) ) {
					Number precision = (Number) listPD.getPropertySetting( "precisionOrLength" );
					Number scale = (Number) listPD.getPropertySetting( "scaleOrCase" );
					// BigDecimal columns get a width only when a scale is set; BigInteger columns
					// always compute one from their precision.
					if( scale != null )
						createColumns = new Integer( getColumns( precision.intValue(), scale.intValue() ));
				} else if( "java.sql.Date".equals( ltype ) ) {
					createColumns = project.getDateColumns();
				} else if( "java.sql.Time".equals( ltype ) ) {
					createColumns = project.getTimeColumns();
				} else if( "java.sql.Timestamp".equals( ltype ) ) {
					createColumns = project.getTimestampColumns();
				}
				// With column setters the width is the column count times 8. Example: 20 columns
				// give 160.
				if( wantColumnSetters && createColumns != null ) {
					writer.write( "				null, null, -1, -1, " + (createColumns.intValue() * 8) + "," );
				} else
					writer.write( "				null, null, -1, -1, -1," );
			}
			if( workTable ) {
				writer.writeln();
				if( ptype == PropertyDescription.KEY )
					writer.write( "				ComponentUtilities.KEY_FIELD, " );
				else if( ptype == PropertyDescription.VALUE )
					writer.write( "				ComponentUtilities.NORMAL_FIELD, " );
				else
					writer.write( "				ComponentUtilities.READ_ONLY_FIELD, " );
				// With a list logic class each column gets that class's message key for the
				// property; otherwise null.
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
				// With collected declarations, lhs stores the scroll pane and table as fields and
				// the returned strings are not needed; otherwise local declarations are written.
				if( jfdVars != null ) {
					lhs( jfdVars, "JScrollPane", scrollPaneName );
					lhs( jfdVars, "JTable", tableName );
				} else {
					writer.writeln( "		" + lhs( globalVars, "JScrollPane", scrollPaneName ) + ";" );
					writer.writeln( "		" + lhs( globalVars, "JTable", tableName ) + ";" );
				}
				// The generated code tries the scroll pane from the form first. If it is missing,
				// it tries the table alone, then falls back to a new JTable, and wraps whichever
				// table it got in a new JScrollPane.
				writer.writeln( "		try {" );
				writer.writeln( "			" + scrollPaneName + " = (JScrollPane) jfdCreator.create(\"" + scrollPaneName + "\");" );
				writer.writeln( "			" + tableName + " = jfdCreator.getTable(\"" + tableName + "\");" );
				writer.writeln( "		} catch (NoSuchComponentException e) {" );
				writer.writeln( "			try {" );
				writer.writeln( "				" + tableName + " = (JTable) jfdCreator.create(\"" + tableName + "\");" );
				writer.writeln( "			} catch (NoSuchComponentException e2) {" );
				writer.writeln( "				" + tableName + " = new JTable();" );
				writer.writeln( "			} catch (Exception e2) {" );
				writer.writeln( "				throw new RuntimeException(\"failed to create " + tableName + "\", e2);" );
				writer.writeln( "			}" );
				writer.writeln( "			" + scrollPaneName + " = new JScrollPane(" + tableName + ");" );
				writer.writeln( "		} catch (Exception e) {" );
				writer.writeln( "			throw new RuntimeException(\"failed to create " + scrollPaneName + "\", e);" );
				writer.writeln( "		}" );
				// The header expansion runs after the table is obtained and before the validation
				// table model is set.
				writeTableColumnHeaderExpansion( writer, "		", tableName );
			} else {
				// Mode 2 instantiates the nested scroll pane class and takes the table from its
				// field.
				writer.writeln( "		" + lhs( globalVars, scrollPaneClassName, scrollPaneName ) + " = new " + scrollPaneClassName + "();" );
				writer.writeln( "		" + lhs( globalVars, "JTable", tableName ) + " = " + scrollPaneName + "." + tableName + ";" );
				writer.writeln();
			}
		} else {
			writer.writeln();
			localVar = lhs( globalVars, "JTable", tableName );
			writer.writeln( "		" + localVar + " = new JTable();" );
		}
		// The table model adapts the list selection with the model columns derived from the column
		// infos.
		writer.writeln( "		" + tableName + ".setModel(new DefaultValidationTableAdapter<" + listClassName + ">(" );
		writer.writeln( "			" + name + "Selection, getModelColumns(columnInfos)));" );
		if( wantColumnSetters )
			writer.writeln( "		" + tableName + ".setAutoResizeMode(JTable.AUTO_RESIZE_OFF);" );

		// Work tables are configured with their column selection and marked editable, hit tables
		// with no column selection and not editable.
		if( workTable ) {
			writer.writeln( "		configureTable(" + tableName + ", " + name + "Selection, " + name + "Field, columnInfos, true);" );
			writer.writeln();
			writer.writeln( "		ComponentUtilities.setFieldType(" + tableName + ", ComponentUtilities.NORMAL_FIELD);" );
			// A work logic class links the table to the list's message key and to the selection
			// label that shows validation state.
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
		// The work table's toolbar code is emitted inside a block comment.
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
		// One column grows horizontally; the header row takes its preferred height and the table
		// row starts at tableHeight dialog units and grows.
		writer.writeln( "		JPanel panel = new JPanel(new FormLayout(" );
		writer.writeln( "			\"fill:300dlu:grow\"," );
		writer.writeln( "			\"pref, fill:" + tableHeight + "dlu:grow\"));" );
		writer.writeln( "		CellConstraints cc = new CellConstraints();" );
		writer.writeln( "		panel.setBorder(Borders.TABBED_DIALOG_BORDER);" );
		writer.writeln( "		panel.add(header, cc.xy(1, 1));" );
		// With form tables the scroll pane already holds the table; otherwise the table is wrapped
		// in a new JScrollPane here.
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
			// The table declaration goes into the nested class's variable list, so the generated
			// create code can assign it.
			lhs( jfdVars, "JTable", tableName );
			writer.writeln( "		private " + scrollPaneClassName + "() {" );
			writer.writeln( "			initComponents();" );
			writer.writeln( "		}" );
			writer.writeln();
			writer.writeln( "		private void initComponents() {" );
			// The shared lists are written into the nested class's initComponents and cleared
			// below so the next panel starts empty.
			write_jfdCreateAndInitCode( writer, "\t", jfdCreateCode, jfdInitCode );
			writer.writeln();
			writeTableColumnHeaderExpansion( writer, "			", tableName );
			writer.writeln( "		}" );
			writer.writeln();
			write_jfdVariableDeclarations( writer, "\t\t", "private ", jfdVars );
			writer.writeln( "	}" );
			writer.writeln();
			jfdCreateCode.clear();
			jfdInitCode.clear();
			jfdVars.clear();
		}
	}


	/** Returns a declaration "type name", or collects it in <code>globalVars</code> and returns just the name. */
	private static String lhs (List<String> globalVars, String type, String name) {
		// Example: type "JTable" and name "hitTable" returns "JTable hitTable" for a local
		// declaration, or stores that text and returns "hitTable" when declarations are collected.
		if (globalVars != null) {
			globalVars.add(type + " " + name);
			return name;
		} else {
			return (type + " " + name);
		}
	}
	
	/** Ermittelt den Klassenname (ohne Paket). */
	private static String getSimpleName(String qualifiedClassName) {
		// Example: "javax.swing.JTable" gives "JTable"; a name without a dot is returned
		// unchanged.
		int idx = qualifiedClassName.lastIndexOf('.');
		return (idx == -1) ? qualifiedClassName : qualifiedClassName.substring(idx + 1);
	}
	
	/** Writes the body of the <code>initComponents()</code> method. */
	private static void write_jfdCreateAndInitCode(LineWriter writer, String indent, List<String> jfdCreateCode, List<String> jfdInitCode) throws IOException {
		// The begin and end marker comments bracket the generated region; indent is prefixed to
		// every non-empty line.
		writer.writeln(indent + "\t\t// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents");
		for (String line : jfdCreateCode) {
			// Empty entries become blank lines with no indent, so no trailing whitespace is
			// written.
			if (line.length() == 0) {
				writer.writeln();
			} else {
				writer.writeln(indent + line);
			}
		}
		for (String line : jfdInitCode) {
			if (line.length() == 0) {
				writer.writeln();
			} else {
				writer.writeln(indent + line);
			}
		}
		writer.writeln(indent + "\t\t// JFormDesigner - End of component initialization - DO NOT MODIFY  //GEN-END:initComponents");
	}
	
	/** Writes the list of generated Java Bean variables. */
	private static void write_jfdVariableDeclarations(LineWriter writer, String indent, String modifiers, List<String> jfdVars) throws IOException {
		// Each collected declaration gets the modifiers prefix and a semicolon, between the
		// variable marker comments.
		writer.writeln(indent + "// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables");
		for (String varDecl : jfdVars) {
			writer.writeln(indent + (modifiers) + varDecl + ";");
		}
		writer.writeln(indent + "// JFormDesigner - End of variables declaration  //GEN-END:variables");
	}
	
	/** Writes the code to internationalize a JTable's column headers. */
	private static void writeTableColumnHeaderExpansion(LineWriter writer, String indent, String tableName) throws IOException {
		// The generated code treats every String header as a resource key and replaces it with its
		// translation; it runs only when the table does not rebuild columns from its model.
		writer.writeln(indent + "if (! " + tableName + ".getAutoCreateColumnsFromModel()) {");
		writer.writeln(indent + "\tTableColumnModel cm = " + tableName + ".getColumnModel();");
		writer.writeln(indent + "\tfor (int i = 0; i < cm.getColumnCount(); i++) {");
		writer.writeln(indent + "\t\tTableColumn tc = cm.getColumn(i);");
		writer.writeln(indent + "\t\tif (tc.getHeaderValue() instanceof String) {");
		writer.writeln(indent + "\t\t\ttc.setHeaderValue(i18n.getString((String) tc.getHeaderValue()));");
		writer.writeln(indent + "\t\t}");
		writer.writeln(indent + "\t}");
		writer.writeln(indent + "}");
	}
	
	/** Gets the table name used/specified by <code>columnPDs</code>.
	 * @return the first table name found, or null when none of <code>columnPDs</code> specify a table name.
	 */
	private static String getTableName (NameProvider nameProvider, PropertyDescription[] columnPDs) {
		// The first property with a table name wins. Example: if only the second property names
		// table "T", "T" is returned; if none does, null is returned.
		for (PropertyDescription columnPD : columnPDs) {
			String tableName = nameProvider.getQualifiedTableName(columnPD);
			if (tableName != null) {
				return tableName;
			}
		}
		return null;
	}
	
	/** Erzeugt aus (ausgezeichneten) Spaltenliste die neue <code>order by</code>-Spaltenliste.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param pds Ausgezeichnete Spaltenliste.
	 * @return Liste von Spaltenname, durch Kommas getrennt.
	 */
	private static String createOrderByList (NameProvider nameProvider, PropertyDescription[] pds) {
		// Columns are joined with ", " in key order; an empty array leaves the buffer empty, so
		// null is returned and no order-by is written.
		final StringBuilder buf = new StringBuilder();
		for (int i = 0; i < pds.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			String columnExpr = nameProvider.getQualifiedColumnName(pds[i]);
			String cast = (String) pds[i].getPropertySetting("readCast");
			if (! StringUtilities.isNullOrEmpty(cast)) {
				// Spaltenpositionsnummer statt Spaltenname nehmen!
				columnExpr = Integer.toString(1 + i);
			}
			buf.append(columnExpr);
		}
		return (buf.length() == 0) ? null : buf.toString();
	}
	
	/** Liefert aus einzelnen Bedingungen eine SQL-<code>where</code>-Klausel (kann leer sein).
	 * 
	 * @param conditions Liste von Bedingungen.
	 * @param joinCondition Gefundene Join-Bedingung der SQL-<code>from</code>-Klausel.
	 * @return SQL-<code>where</code>-Klausel.
	 */
	private static List<String> createWhereCondition (List<String> conditions, String joinCondition) {
		// The join condition, if any, opens the clause and every later condition starts with " and
		// ". Example: join "A.X = B.X" and condition "C = ?" give " where A.X = B.X" and " and C =
		// ?".
		final List<String> whereCondition = new ArrayList<String>();
		String whereOrAnd = " where ";
		if (joinCondition != null) {
			whereCondition.add(whereOrAnd + joinCondition);
			whereOrAnd = " and ";
		}
		// With no join and no conditions the result is an empty list, which adds nothing to the
		// statement.
		if (conditions != null) {
			for (String condition : conditions) {
				whereCondition.add(whereOrAnd + condition);
				whereOrAnd = " and ";
			}
			return whereCondition;
		} else {
			return whereCondition;
		}
	}
	
	/** Ermittelt aus ausgezeichneter Spaltenliste die Bedingungen für den SQL-<code>where</code>-Klausel.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param conditionPDs Ausgezeichnete Spaltenliste.
	 * @return Liste von Bedingungen.
	 */
	private static List<String> createConditions (NameProvider nameProvider, PropertyDescription[] conditionPDs) {
		// Each column becomes "column = ?", with the placeholder cast when writeCast is set; a
		// null array gives an empty list rather than null.
		final List<String> conditions = new ArrayList<String>();
		if (conditionPDs != null) {
			for (PropertyDescription conditionPD : conditionPDs) {
				String columnName = nameProvider.getQualifiedColumnName(conditionPD);
				String argExpr = "?";
				String cast = (String) conditionPD.getPropertySetting("writeCast");
				if (! StringUtilities.isNullOrEmpty(cast)) {
					argExpr = "cast("+ argExpr + " as " + cast + ")";
				}
				conditions.add(columnName + " = " + argExpr);
			}
			return conditions;
		} else {
			return conditions;
		}
	}
	
	/** Erzeugt die SQL-<code>select</code>-Anweisung. Wenn <code>columnPDs</code> null ist, wird "<code>select 1</code>"
	 * als <code>select</code>-Anweisung zurückgeliefert.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param columnPDs Ausgezeichnete, durch Kommas getrennte Spaltenliste für den SQL-Ausdruck.
	 * @param moreTablesPDs Ausgezeichnete, durch Kommas getrennte Spaltenliste für weitere Tabellennamen im SQL-Ausdruck.
	 * @param conditionPDs Liste von Spalten für die Bedingungen der <code>where</code>-Klausel.
	 * @param joinCondition Join-Bedingung der SQL-<code>from</code>-Klausel (oder null).
	 * @param orderByList Spaltenliste für anzuhängenden SQL-<code>order by</code>-Klausel (oder null).
	 */
	private static List<String> createSelectStatement (NameProvider nameProvider, PropertyDescription[] columnPDs, PropertyDescription[] moreTablesPDs,
			PropertyDescription[] conditionPDs, String joinCondition, String orderByList) {
		
		// The select is built as separate fragments so writeStatement can write one Java literal
		// per fragment.
		final List<String> selectStatement = new ArrayList<String>();
		final List<String> tableNames = new ArrayList<String>();
		selectStatement.add("select");
		
		// Each column contributes its table once, in order of first use, and one select fragment;
		// all but the last end with a comma.
		if (columnPDs != null) {
			for (int i = 0; i < columnPDs.length; i++) {
				String tableName = nameProvider.getQualifiedTableName(columnPDs[i]);
				if (! tableNames.contains(tableName)) {
					tableNames.add(tableName);
				}
				String columnName = nameProvider.getQualifiedColumnName(columnPDs[i]);
				String columnExpr = columnName;
				String cast = (String) columnPDs[i].getPropertySetting("readCast");
				if (! StringUtilities.isNullOrEmpty(cast)) {
					columnExpr = "cast(" + columnName + " as " + cast + ")";
				}
				if (i < columnPDs.length - 1) {
					selectStatement.add(" " + columnExpr + ",");
				} else {
					selectStatement.add(" " + columnExpr);
				}
			}
		} else {
			// With no column list the statement selects the constant 1, which only tests whether a
			// row exists.
			String columnExpr = "1";
			selectStatement.add(" " + columnExpr);
		}
		
		// Extra tables are added after the column tables and skipped when already present.
		if (moreTablesPDs != null) {
			for (PropertyDescription moreTables : moreTablesPDs) {
				String tableName = nameProvider.getQualifiedTableName(moreTables);
				if (! tableNames.contains(tableName)) {
					tableNames.add(tableName);
				}
			}
		}
		// List.toString yields "[A, B]"; cutting the brackets gives "A, B". Example: tables T1 and
		// T2 give " from T1, T2".
		final String tmp = tableNames.toString();
		selectStatement.add(" from " + tmp.substring(1, tmp.length() - 1));
		
		// createConditions never returns null, so the where part is always added; it stays empty
		// when there are no conditions and no join.
		List<String> conditions = createConditions(nameProvider, conditionPDs);
		if ((conditions != null) || (joinCondition != null)) {
			selectStatement.addAll(createWhereCondition(conditions, joinCondition));
		}
		if (orderByList != null) {
			selectStatement.add(" order by " + orderByList);
		}
		return selectStatement;
	}
	
	/** Erzeugt die SQL-<code>insert</code>-Anweisung für die übergebene Spaltenliste.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param tableName Name der Tabelle, in welche Daten eingefügt werden.
	 * @param columnPDs Ausgezeichnete, durch Kommas getrennte Spaltenliste für den SQL-Ausdruck.
	 */
	private static List<String> createInsertStatement (NameProvider nameProvider, String tableName, PropertyDescription[] columnPDs) {
		// Column names and placeholders are written as separate fragments, one column per line.
		final List<String> insertStatement = new ArrayList<String>();
		insertStatement.add("insert into " + tableName + " (");
		
		for (int i = 0; i < columnPDs.length; i++) {
			String columnName = nameProvider.getQualifiedColumnName(columnPDs[i]);
			if (i < (columnPDs.length - 1)) {
				insertStatement.add(" " + columnName + ",");
			} else {
				insertStatement.add(" " + columnName);
			}
		}
		insertStatement.add(" ) values (");
		
		// Plain placeholders are gathered on shared lines, while cast placeholders stand on a line
		// of their own.
		final StringBuilder collector = new StringBuilder();
		
		for (int i = 0; i < columnPDs.length; i++) {
			String argExpr = "?";
			String cast = (String) columnPDs[i].getPropertySetting("writeCast");
			if (! StringUtilities.isNullOrEmpty(cast)) {
				argExpr = "cast("+ argExpr + " as " + cast + ")";
			}
			// A line is flushed once it holds at least 30 characters. Example: each " ?," adds 3
			// characters, so ten plain placeholders share a line before the eleventh starts a new
			// one.
			if (collector.length() >= 30) {
				insertStatement.add(collector.toString());
				collector.setLength(0);
			}

			if (argExpr.length() > 1) {
				// Hin und wieder wird hier nur ein Fragezeichen benötigt. Kompliziertere Ausdrücke stehen für sich allein!
				// Puffer vorher schreiben!
				if (collector.length() > 0) {
					insertStatement.add(collector.toString());
					collector.setLength(0);
				}
				if (i < (columnPDs.length - 1)) {
					insertStatement.add(" " + argExpr + ",");
				} else {
					insertStatement.add(" " + argExpr);
				}
			} else {
				if (i < (columnPDs.length - 1)) {
					collector.append(" " + argExpr + ",");
				} else {
					collector.append(" " + argExpr);
				}
			}
		}
		
		// Placeholders still gathered after the loop form the last line before the closing " )".
		if (collector.length() > 0) {
			insertStatement.add(collector.toString());
		}
		insertStatement.add(" )");
		
		return insertStatement;
	}
	
	/** Erzeugt die SQL-<code>update</code>-Anweisung für die übergebene Spaltenliste.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param tableName Name der Tabelle, deren Daten geändert werden.
	 * @param columnPDs Ausgezeichnete, durch Kommas getrennte Spaltenliste für den SQL-Ausdruck.
	 */
	private static List<String> createUpdateStatement (NameProvider nameProvider, String tableName, PropertyDescription[] columnPDs, PropertyDescription[] conditionPDs) {
		// Each column becomes "column = ?", or a cast placeholder, one per fragment, with a comma
		// on all but the last.
		final List<String> updateStatement = new ArrayList<String>();
		updateStatement.add("update " + tableName + " set");
		
		for (int i = 0; i < columnPDs.length; i++) {
			String columnName = nameProvider.getQualifiedColumnName(columnPDs[i]);
			String argExpr = "?";
			String cast = (String) columnPDs[i].getPropertySetting("writeCast");
			if (! StringUtilities.isNullOrEmpty(cast)) {
				argExpr = "cast("+ argExpr + " as " + cast + ")";
			}

			if (i < (columnPDs.length - 1)) {
				updateStatement.add(" " + columnName + " = " + argExpr + ",");
			} else {
				updateStatement.add(" " + columnName + " = " + argExpr);
			}
		}
		
		// The key conditions are always appended; with no key columns the update has no where
		// clause.
		List<String> conditions = createConditions(nameProvider, conditionPDs);
		if (conditions != null) {
			updateStatement.addAll(createWhereCondition(conditions, null));
		}
		
		return updateStatement;
	}
	
	/** Erzeugt die SQL-<code>delete</code>-Anweisung.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param tableName Name der Tabelle, deren Daten gelöscht werden.
	 * @param conditionPDs Liste von Spalten für die Bedingungen der <code>where</code>-Klausel.
	 */
	private static List<String> createDeleteStatement (NameProvider nameProvider, String tableName, PropertyDescription[] conditionPDs) {
		// Inserting at position 0 of the empty list is the same as appending; the where clause
		// follows.
		final List<String> deleteStatement = new ArrayList<String>();
		deleteStatement.add(0, "delete from " + tableName);
		
		List<String> conditions = createConditions(nameProvider, conditionPDs);
		if (conditions != null) {
			deleteStatement.addAll(createWhereCondition(conditions, null));
		}
		
		return deleteStatement;
	}
	
	/** Writes the statement as concatenated string literals.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param statement SQL statement as <code>String</code> elements in a <code>List</code>.
	 * @param separator Successor string.
	 */
	private static void writeStatement (LineWriter writer, String indent, List<String> statement, String separator) throws IOException {
		// Each fragment becomes one escaped Java literal joined by " +", and the last one is
		// followed by the separator. Example: ["select", " A", " from T"] with ";" gives three
		// literal lines, the last ending in ";".
		for (int i = 0; i < statement.size(); i++) {
			String clause = StringUtilities2.escapeString(statement.get(i));
			if (i < statement.size() - 1) {
				writer.writeln(indent + "\"" + clause + "\" +");
			} else {
				writer.writeln(indent + "\"" + clause + "\"" + separator);
			}
		}
	}
	
	/** Writes expression to cast the object.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param className Java bean (interface) name.
	 * @param varName new instance variable of type <code>className</code>.
	 * @param objName object instance variable to cast (type is <code>Object</code>).
	 */
	private static void writeCast(LineWriter writer, String indent, String className, String varName, String objName) throws IOException {
		// Example: ("Order", "order", "bean") writes "Order order = (Order) bean;".
		writer.writeln(indent + className + " " + varName + " = (" + className + ") " + objName + ";");
	}
	
	/** Writes expression to create new instance.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param className Java bean (interface) name.
	 * @param varName new instance variable of type <code>className</code>.
	 */
	private static void writeConstructor(LineWriter writer, String indent, String className, String varName) throws IOException {
		// Example: ("Order", "order") writes "Order order = new Order();".
		writer.writeln(indent + className + " " + varName + " = new " + className + "();");
	}
	
	/** Writes <code>add()</code> expressions for arguments.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param varName Java bean variable name.
	 * @param pds Property descriptions.
	 */
	private static void writeAddArgs (LineWriter writer, String indent, String varName, PropertyDescription[] pds) throws IOException {
		// Arguments follow the order of the descriptions, so callers pass the same array they used
		// for the placeholders.
		for (PropertyDescription pd : pds) {
			String Name = StringUtilities.capitalize(pd.getPropertyName());
			// String values pass through StringUtilities.trim with a null second argument; other
			// values are added as the getter returns them.
			if (isString(pd.getTypeName())) {
				writer.writeln(indent + "args.add(StringUtilities.trim(" + varName + ".get" + Name + "(), null));");
			} else {
				writer.writeln(indent + "args.add(" + varName + ".get" + Name + "());");
			}
		}
	}
	
	/** Writes expressions for <code>ResultSet</code> argument injection.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param varName Java bean variable name.
	 * @param pds Property descriptions.
	 */
	private static void writeGetResults(LineWriter writer, String indent, String varName, PropertyDescription[] pds) throws IOException {
		// Each setter reads the next column with ++index, so the generated code relies on a
		// preceding "int index = 0;" and on the select listing the same properties in the same
		// order.
		for (PropertyDescription pd : pds) {
			String Name = StringUtilities.capitalize(pd.getPropertyName());
			String arg;
			// Types are compared after normalization; primitive wrappers go through SQLUtilities
			// helpers, while the JDBC types use the matching ResultSet getter.
			String type = getLongObjectType(pd.getTypeName());
			if ("String".equals(type)) {
				arg = "StringUtilities.trimRight(rs.getString(++index))";
			} else if ("Boolean".equals(type)) {
				arg = "SQLUtilities.getBoolean(rs, ++index)";
			} else if ("Byte".equals(type)) {
				arg = "SQLUtilities.getByte(rs, ++index)";
			} else if ("Short".equals(type)) {
				arg = "SQLUtilities.getShort(rs, ++index)";
			} else if ("Integer".equals(type)) {
				arg = "SQLUtilities.getInteger(rs, ++index)";
			} else if ("Long".equals(type)) {
				arg = "SQLUtilities.getLong(rs, ++index)";
			} else if ("Float".equals(type)) {
				arg = "SQLUtilities.getFloat(rs, ++index)";
			} else if ("Double".equals(type)) {
				arg = "SQLUtilities.getDouble(rs, ++index)";
			} else if ("java.math.BigInteger".equals(type)) {
				arg = "SQLUtilities.getBigInteger(rs, ++index)";
			} else if ("java.math.BigDecimal".equals(type)) {
				arg = "rs.getBigDecimal(++index)";
			} else if ("java.sql.Date".equals(type)) {
				arg = "rs.getDate(++index)";
			} else if ("java.sql.Time".equals(type)) {
				arg = "rs.getTime(++index)";
			} else if ("java.sql.Timestamp".equals(type)) {
				arg = "rs.getTimestamp(++index)";
			} else if ("java.sql.Blob".equals(type)) {
				arg = "rs.getBlob(++index)";
			} else if ("java.sql.Clob".equals(type)) {
				arg = "rs.getClob(++index)";
			} else if ("byte[]".equals(type)) {
				arg = "rs.getBytes(++index)";
			} else {
				// Any other type falls back to getObject with a cast to the type name. Example:
				// type "java.util.UUID" gives "(java.util.UUID) rs.getObject(++index)".
				arg = "(" + type + ") rs.getObject(++index)";
			}
			// Example: property "name" of type String writes
			// "order.setName(StringUtilities.trimRight(rs.getString(++index)));".
			writer.writeln(indent + varName + ".set" + Name + "(" + arg + ");");
		}
	}
	
	/** Writes expressions for resource string injection.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param pds Property descriptions.
	 */
	private static void writeGetResources(LineWriter writer, String indent, PropertyDescription[] pds) throws IOException {
		// Each element ends with a comma, which a Java array initializer accepts even after the
		// last element.
		for (PropertyDescription pd : pds) {
			String resourceKey = pd.getResourceKey();
			writer.writeln(indent + "i18n.getString(\"" + resourceKey + "\"),");
		}
	}
	
	/** Writes expressions for <code>TableModel</code> argument injection.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param varName Java bean variable name.
	 * @param pds Property descriptions.
	 */
	private static void writeGetValues(LineWriter writer, String indent, String varName, PropertyDescription[] pds) throws IOException {
		// Getters are written in description order, which sets the element order of the generated
		// key and value arrays.
		for (PropertyDescription pd : pds) {
			String Name = StringUtilities.capitalize(pd.getPropertyName());
			writer.writeln(indent + varName + ".get" + Name + "(),");
		}
	}
	
	/** Writes expressions for value setting.
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param oldVarName variable to copy the values from.
	 * @param newVarName variable to copy the values to.
	 * @param pds Property descriptions.
	 */
	private static void writeCopyValues(LineWriter writer, String indent, String oldVarName, String newVarName, PropertyDescription[] pds) throws IOException {
		// Example: property "id" writes "newOrder.setId(oldOrder.getId());".
		for (PropertyDescription pd : pds) {
			String Name = StringUtilities.capitalize(pd.getPropertyName());
			writer.writeln(indent + newVarName + ".set" + Name + "(" + oldVarName + ".get" + Name + "());");
		}
	}
	
	/** Writes expressions for diverse methods.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param className Java bean (interface) name.
	 * @param pds Property descriptions.
	 */
	private static void writePropertyNames(LineWriter writer, String indent, String className, PropertyDescription[] pds) throws IOException {
		// The PROPERTYNAME_ constants are written in description order, matching the placeholders
		// built from the same array.
		for (PropertyDescription pd : pds) {
			String NAME = StringUtilities2.constantize(pd.getPropertyName());
			writer.writeln(indent + className + ".PROPERTYNAME_" + NAME + ",");
		}
	}
	
	/**
	 * Integers have no decimal places and use groups of three digits.
	 */
	static public int getColumns(int precision) {
		return getColumns(precision, 0, 3);
	}
	
	/**
	 * Decimals also use groups of three digits for their integer part.
	 */
	static public int getColumns(int precision, int scale) {
		return getColumns(precision, scale, 3);
	}
	
	/** Number of display columns for a number: digits, sign, decimal point and grouping separators. */
	static public int getColumns(int precision, int scale, int grouping) {
		// Precision must be at least 1 and scale must lie between 0 and precision; anything else
		// throws IllegalArgumentException.
		if (precision < 1) {
			throw new IllegalArgumentException("precision must be positive");
		}
		if ((scale < 0) || (scale > precision)) {
			throw new IllegalArgumentException("scale must be in [0, precision]"); 
		}
		// The width counts every digit, one sign, a decimal point when scale is positive, and one
		// separator per full group among the integer digits. Example: precision 7, scale 2,
		// grouping 3 gives 7 + 1 + 1 + (7 - 2 - 1) / 3 = 10.
		return precision + 1 + ((scale > 0) ? 1 : 0) + ((grouping > 0) ? Math.max(precision - scale - 1, 0) / grouping : 0);
	}

}
