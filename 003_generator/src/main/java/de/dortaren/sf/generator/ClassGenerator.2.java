package de.dortaren.sf.generator;

import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.extras.util.OutputChannel;
import de.dortaren.sf.framework.util.StringUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import javax.swing.tree.TreeNode;

public class ClassGenerator extends ObjectGenerator {

	/**
	 * Writes a Java source file for an AbstractSQLDataAdapter subclass of the work bean described
	 * by cNode. Warnings go to oc and do not stop generation.
	 */
	public static void generateDataAdapter(Project project, TreeNode cNode, File file, OutputChannel oc) throws IOException {
		TreeNode dbNode = project.getDatabaseNode();
		TreeNode pcNode = project.getDomainNode();
		TreeNode lcNode = project.getLibraryNode();
		// class info
		UserObject _cl = TreeUtilities.getUserObject(cNode);
		// work info: key (1), value (2) and foreign list (7) descriptions
		BeanDescription _work = createBeanDescription(dbNode, pcNode, UserObjects.getWorkPackageRef(_cl), UserObjects.getWorkBeanRef(_cl));
		PropertyDescription[] workKeyPDs = _work.getPropertyDescriptions(1);
		PropertyDescription[] workValPDs = _work.getPropertyDescriptions(2);
		ListDescription[] workLDs = _work.getListDescriptions(7);
		// These are warnings only. Generation continues with empty key or value arrays.
		if (workKeyPDs.length == 0) oc.println("WARNING: The work bean has no key columns.");
		if (workValPDs.length == 0) oc.println("WARNING: The work bean has no value columns.");
		// name provider
		NameProvider names = new NameProvider(_cl.getSettings());
		// select statement
		PropertyDescription[] selectPDs = new PropertyDescription[workKeyPDs.length + workValPDs.length];
		// Key columns go first and value columns second. The select column order, the insert
		// column order and the running result index in the generated createBean all depend on this
		// order.
		System.arraycopy(workKeyPDs, 0, selectPDs, 0, workKeyPDs.length);
		System.arraycopy(workValPDs, 0, selectPDs, workKeyPDs.length, workValPDs.length);
		List<String> workWhere = createConditions(names, workKeyPDs);
		List<String> selectSQL = createSelectStatement(names, selectPDs, null, null, null, null);
		// DML queries
		String tableName = getTableName(names, selectPDs);
		// The value columns are passed before the key columns, which fixes the placeholder order
		// the generated createUpdateString must follow.
		List<String> updateSQL = createUpdateStatement(names, tableName, workValPDs, workKeyPDs);
		List<String> insertSQL = createInsertStatement(names, tableName, selectPDs);
		List<String> deleteSQL = createDeleteStatement(names, tableName, workKeyPDs);
		// important values
		String packageName = getPackageName(cNode);
		String className = _cl.getText();
		String workName = _work.getClassName();
		String workVar = StringUtilities.decapitalize(workName);
		// Separate names for the source bean and the copied bean keep the two locals in
		// copyKeyAndValue from clashing.
		String oldVar = "old" + workName;
		String newVar = "new" + workName;
		// constructing import statements
		List<String> imports = new ArrayList<String>();
		addImport(imports, packageName, _work.getPackageName(), workName);
		// argument classes and beans
		int argc = UserObjects.getArgCount(_cl);
		String[] argClass = new String[argc];
		String[] argVar = new String[argc];
		// Generic array creation is not allowed, so a raw List array is used here.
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
				// refPDs holds pairs: even entries are work columns and odd entries are argument
				// properties. For example, 4 entries give 2 conditions and 2 argument properties.
				argPDs[argNo] = new PropertyDescription[refPDs.length / 2];
				argWhere[argNo] = new ArrayList<String>(argPDs[argNo].length);
				for (int r = 0, i = 0; r < refPDs.length; r += 2, ++i) {
					String column = names.getQualifiedColumnName(refPDs[r]);
					argWhere[argNo].add(column + " = ?");
					argPDs[argNo][i] = refPDs[r + 1];
				}
			} else {				
				oc.println("WARNING: Missing cross references for argument beans of type \"" + _arg.getPackageName() + "." + argClass[argNo] + "\".");
			}
		}
		// child classes
		String[] chldClass = new String[workLDs.length];
		String[] chldVar = new String[workLDs.length];
		String[] chldPN = new String[workLDs.length];
		// chldc counts only the child lists whose DataAdapter class node was found. Slots at chldc
		// and above stay null, and the indices 0..chldc-1 become the child indices of the
		// generated switches, in workLDs order.
		int chldc = 0;
		for (ListDescription workLD : workLDs) {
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
			writer.writeln("\tprivate static String beanName;");
			writer.writeln("\tprivate static String[] keyNames;");
			writer.writeln("\tprivate static String[] valueNames;");
			writer.writeln();
			// The child adapter fields and child methods are emitted only when at least one child
			// adapter was found.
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
			if (chldc > 0) {
				writer.writeln("\t@Override");
				writer.writeln("\tprotected int getChildrenCount() {");
				writer.writeln("\t\treturn " + chldc + ";");
				writer.writeln("\t}");
				writer.writeln();
				writer.writeln("\t@Override");
				writer.writeln("\tprotected void setChildList(Object bean, int index, List<?> list) {");
				writeCast(writer, "\t\t", workName, workVar, "bean");
				writer.writeln("\t\tswitch (index) {");
				for (int i = 0; i < chldc; ++i) {
					// The property name is capitalized to build accessor names. For example,
					// "items" becomes setItems and getItems.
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
			writer.writeln("\t@Override");
			writer.writeln("\tprotected String beanName() {");
			// These caches are static, so all instances of the generated class share the names
			// resolved through the first environment that calls this.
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
			writer.writeln("\tprotected String createSelectString(Object bean, int beanType, List<Object> args, boolean forUpdate) {");
			writer.writeln("\t\t// implements abstract method");
			writer.writeln("\t\tStringBuilder buf = new StringBuilder(");
			writeStatement(writer, "\t\t\t", selectSQL, "");
			writer.writeln("\t\t);");
			// Without key columns, the generated where condition is an empty string, so the
			// generated select has no key filter.
			if (workWhere.isEmpty()) {
				writer.writeln("\t\tString whereCondition =");
				writer.writeln("\t\t\t\"\"; // TODO: add primary key constraint");
			} else {
				writer.writeln("\t\tString whereCondition =");
				writeStatement(writer, "\t\t\t", createWhereCondition(workWhere, null), ";");
			}
			// A work bean passed as PARENT_BEAN skips the key condition and goes through the
			// argument branches. If no argument class matches, it ends in the ClassCastException
			// branch.
			writer.writeln("\t\tif (bean instanceof " + workName + " && beanType != PARENT_BEAN) {");
			writer.writeln("\t\t\t// includes select before update or delete");
			writer.writeln("\t\t\tbuf.append(whereCondition);");
			writer.writeln("\t\t\taddKeyArgs(bean, args, false);");
			for (int i = 0; i < argc; ++i) {
				writer.writeln("\t\t} else if (bean instanceof " + argClass[i] + ") {");
				writeCast(writer, "\t\t\t", argClass[i], argVar[i], "bean");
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
				if (argPDs[i] != null) {
					writeAddArgs(writer, "\t\t\t", argVar[i], argPDs[i]);
				}
			}
			writer.writeln("\t\t} else {");
			writer.writeln("\t\t\tthrow new ClassCastException(\"unexpected bean class\");");
			writer.writeln("\t\t}");
			writer.writeln("\t\tif (forUpdate) {");
			writer.writeln("\t\t\tbuf.append(\" for update\");");
			writer.writeln("\t\t}");
			writer.writeln("\t\treturn buf.toString();");
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\tprotected Object createBean(ResultSet rs, boolean forUpdate) throws SQLException {");
			writer.writeln("\t\t// implements abstract method");
			writeConstructor(writer, "\t\t", workName, workVar);
			writer.writeln("\t\tint index = 0;");
			// One shared index runs across both calls, so result columns are read keys first, then
			// values, matching the selectPDs order.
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
			// Keys are added before values to match the insertSQL column order, which is taken
			// from selectPDs.
			writer.writeln("\t\taddKeyArgs(bean, args, true);");
			writer.writeln("\t\taddValueArgs(bean, args, true);");
			writer.writeln("\t\treturn sql;");
			writer.writeln("\t}");
			writer.writeln();
			writer.writeln("\tprotected String createUpdateString(Object bean, List<Object> args) {");
			writer.writeln("\t\t// implements abstract method");
			writer.writeln("\t\tString sql =");
			writeStatement(writer, "\t\t\t", updateSQL, ";");
			// Value arguments go before key arguments because updateSQL was built with the value
			// columns first and the key columns after them, so the SET placeholders come before
			// the WHERE placeholders.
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
}
