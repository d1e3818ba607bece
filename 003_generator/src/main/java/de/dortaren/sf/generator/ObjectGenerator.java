package de.dortaren.sf.generator;

import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.extras.util.OutputChannel;
import de.dortaren.sf.framework.util.ArrayUtilities;
import de.dortaren.sf.framework.util.MapUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeNode;

/**
 * These are static helpers for source generation: package and import statements, type text
 * conversion, and bean, property and list descriptions built from tree nodes.
 */
public class ObjectGenerator {
	// CHECKSTYLE:OFF

	protected ObjectGenerator() {
		// do nothing
	}

	public static final String SEPARATOR = "\t//----------------------------------------------------------------------";

	/**
	 * Gets database connection name of table.
	 * 
	 * @param tableNode
	 *            the table node
	 * @return the database connection name
	 */
	public static String getConnectionName(TreeNode tableNode) {
		String connectionName = TreeUtilities.getUserObject(tableNode.getParent()).getText();
		// A parent named "*" means no connection, and the result is null.
		return UserObjects.PSEUDO_CONNECTION_NAME.equals(connectionName) ? null : connectionName;
	}

	/**
	 * Gets package name of domain class or work bean group.
	 * 
	 * @param classOrBeanNode
	 *            the domain class or work bean group node
	 * @return the package name
	 */
	public static String getPackageName(TreeNode classOrBeanNode) {
		String packageName = TreeUtilities.getUserObject(classOrBeanNode.getParent()).getText();
		// A parent named "*" gives null, meaning the default package, for which writePackage
		// writes nothing.
		return UserObjects.DEFAULT_PACKAGE_NAME.equals(packageName) ? null : packageName;
	}

	/**
	 * Writes package statement.
	 * 
	 * @param writer
	 *            the writer
	 * @param packageName
	 *            the package name, <code>null</code> for default package
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static void writePackage(final LineWriter writer, final String packageName)
			throws IOException {
		// package
		if (packageName != null) {
			// The statement is followed by one blank line; a null name writes nothing at all.
			writer.writeln(new StringBuilder().append("package ").append(packageName).append(";")
					.toString());
			writer.writeln();
		}
	}

	// imports are grouped via this list
	private static final String[][] IMPORT_GROUPS = new String[][] { { "java.", "javax.", "com.sun." },
			{ "com.jformdesigner.", "com.jgoodies." }, { "de.dortaren.sf.framework.", "de.dortaren.sf.extras." } };

	/**
	 * Adds qualified class name to import list if it needs an explicit import.
	 * 
	 * @param importList
	 *            the import list
	 * @param mainPackageName
	 *            the name of generated package
	 * @param qualifiedClassName
	 *            the qualified class name
	 */
	public static void addImport(final List<String> importList, final String mainPackageName, final String qualifiedClassName) {
		// find last dot
		final int dot = qualifiedClassName.lastIndexOf('.');
		// dot found?
		if (dot != -1) {
			// A name without a dot is in the default package and is never imported. For example,
			// "java.util.Map$Entry" splits into "java.util" and "Map$Entry", which the other
			// overload imports as "java.util.Map".
			addImport(importList, mainPackageName, qualifiedClassName.substring(0, dot),
					qualifiedClassName.substring(dot + 1));
		}
	}

	/**
	 * Adds qualified class name to import list if it needs an explicit import.
	 * 
	 * @param importList
	 *            the import list
	 * @param mainPackageName
	 *            the name of generated package
	 * @param packageName
	 *            the package name of the class
	 * @param className
	 *            the class name
	 */
	public static void addImport(final List<String> importList, final String mainPackageName,
			final String packageName, String className) {
		// check package name
		if (packageName == null || packageName.equals("java.lang")
				|| packageName.equals(mainPackageName)) {
			// Classes in java.lang, in the generated package itself or in the default package need
			// no import. The list must stay sorted ascending: duplicates are detected by binary
			// search and new names are inserted at their sorted position. A nested class is
			// imported through its outermost class, cut at the first '$'.
			return;
		}

		// find inner class name
		int dollar = className.indexOf('$');
		// inner class?
		if (dollar != -1) {
			// yes, strip class name
			className = className.substring(0, dollar);
		}

		// build qualified class name
		final String importClassName = new StringBuilder().append(packageName)
				.append('.').append(className).toString();

		// find class name in list
		int index = Collections.binarySearch(importList, importClassName);

		// not already in list?
		if (index < 0) {
			// add to sorted list
			importList.add(-index - 1, importClassName);
		}
	}

	/**
	 * Writes all imports of given list.
	 * 
	 * @param writer
	 *            the writer
	 * @param importList
	 *            list with qualified class names
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static void writeImports(final LineWriter writer, final List<String> importList)
			throws IOException {
		// check all import groups
		for (String[] group : IMPORT_GROUPS) {
			// Groups are written in IMPORT_GROUPS order, and each is followed by one blank line
			// only if it had an import. Within a group, names follow prefix order, then list
			// order. Written names are removed from the caller's list, and k steps back after each
			// removal so the next name is not skipped.
			boolean hadImport = false;
			// check all prefixes in group
			for (String elem : group) {
				// check all imports in list
				for (int k = 0; k < importList.size(); k++) {
					// does start match?
					if (importList.get(k).startsWith(elem)) {
						// yes, write import statement
						writer.writeln(new StringBuilder().append("import ")
								.append(importList.remove(k--)).append(";").toString());
						hadImport = true;
					}
				}
			}
			// write separation line if needed
			if (hadImport) {
				writer.writeln();
			}
		}
		// any remaining imports?
		if (importList.size() > 0) {
			// write all of them
			for (String elem : importList) {
				// Names outside all groups come last and, unlike grouped names, stay in the list
				// after being written.
				writer.writeln(new StringBuilder().append("import ").append(elem).append(";")
						.toString());
			}
			// write separation line
			writer.writeln();
		}
	}

	/**
	 * Returns the text that is used to declare data type as an object. Read methods and constructors must provide objects even for
	 * primitive data types to indicate null values.
	 * 
	 * @param type
	 *            the type to get text of, for example {@code int}, {@code javax.swing.Action}
	 * @return the object type text, for example {@code Integer}, {@code javax.swing.Action}
	 */
	public static String getLongObjectType(final String type) {
		final String otype = getObjectType(type);

		// primitive type?
		if (otype != null) {
			return otype;
		}
		// no, get type text
		return getLongType(type);
	}

	/**
	 * Returns the text that is used to declare data type as an object. Read methods and constructors must provide objects even for
	 * primitive data types to indicate null values.
	 * 
	 * @param type
	 *            the type to get text of, for example {@code int}, {@code javax.swing.Action}
	 * @return the object type text, for example {@code Integer}, {@code Action}
	 */
	public static String getShortObjectType(final String type) {
		final String otype = getObjectType(type);

		// primitive type?
		if (otype != null) {
			return otype;
		}
		// no, get type text
		return getShortType(type);
	}

	/**
	 * Converts type text to a valid long type text.
	 * 
	 * @param type
	 *            the type to convert, for example {@code javax.swing.Action$2}
	 * @return the long type text, for example {@code javax.swing.Action.2}
	 */
	public static String getLongType(String type) {
		int dot = type.lastIndexOf('.');
		if (dot != -1 && "java.lang".equals(type.substring(0, dot))) {
			type = type.substring(dot + 1);
		}
		// Only classes directly in java.lang lose their package: "java.lang.Thread$State" gives
		// "Thread.State", but "java.lang.reflect.Method" stays whole. Each '$' becomes '.', the
		// way nested classes are written in source.
		return type.replace('$', '.');
	}

	/**
	 * Converts type text to a valid short type text.
	 * 
	 * @param type
	 *            the type to convert, for example {@code javax.swing.Action$2}
	 * @return the short type text, for example {@code Action.2}
	 */
	public static String getShortType(String type) {
		int dot = type.lastIndexOf('.');
		if (dot != -1) {
			// Everything up to the last dot is dropped, so "java.util.Map$Entry" gives
			// "Map.Entry".
			type = type.substring(dot + 1);
		}
		return type.replace('$', '.');
	}

	/**
	 * Returns object data type for original primitive type.
	 * 
	 * @param type
	 *            primitive type
	 * @return object data type, <code>null</code> for non-primitive types
	 */
	public static String getObjectType(final String type) {
		// Only these seven names count as primitive; any other name gives null. isPrimitive,
		// getLongObjectType and getShortObjectType all rely on this list.
		if ("boolean".equals(type)) {
			return "Boolean";
		} else if ("byte".equals(type)) {
			return "Byte";
		} else if ("short".equals(type)) {
			return "Short";
		} else if ("int".equals(type)) {
			return "Integer";
		} else if ("long".equals(type)) {
			return "Long";
		} else if ("float".equals(type)) {
			return "Float";
		} else if ("double".equals(type)) {
			return "Double";
		}
		return null;
	}

	/**
	 * Gets empty value for primitive data type.
	 * 
	 * @param type
	 *            primitive type
	 * @return empty value for primitive data type
	 */
	public static String getEmptyValue(final String type) {
		// This returns source text, not a value. The minimum value or NaN stands for an empty
		// primitive, and boolean uses Boolean.FALSE. Non-primitive types give null.
		if ("boolean".equals(type)) {
			return "Boolean.FALSE";
		} else if ("byte".equals(type)) {
			return "Byte.MIN_VALUE";
		} else if ("short".equals(type)) {
			return "Short.MIN_VALUE";
		} else if ("int".equals(type)) {
			return "Integer.MIN_VALUE";
		} else if ("long".equals(type)) {
			return "Long.MIN_VALUE";
		} else if ("float".equals(type)) {
			return "Float.NaN";
		} else if ("double".equals(type)) {
			return "Double.NaN";
		}
		return null;
	}

	/**
	 * Returns whether data type is primitive.
	 * 
	 * @param type
	 *            type
	 * @return <code>true</code> for primitive data types
	 */
	public static boolean isPrimitive(final String type) {
		if (getObjectType(type) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether data type is "String".
	 * 
	 * @param type
	 *            type
	 * @return <code>true</code> if data type is "String"
	 */
	public static boolean isString(final String type) {
		if ("String".equals(type) || "java.lang.String".equals(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Converts text case index to text.
	 * 
	 * @param textCase
	 *            text case index, positive for upper case, negative for lower case, zero for mixed case
	 * @return text case string, a {@code TextCase} constant
	 */
	public static String getTextCase(final int textCase) {
		// Only the sign matters, so 5 and 1 both give upper case.
		if (textCase > 0) {
			return "TextCase.UPPER_CASE";
		} else if (textCase < 0) {
			return "TextCase.LOWER_CASE";
		} else {
			return "TextCase.MIXED_CASE";
		}
	}

	/**
	 * Gets all class nodes matching given class type and work bean reference.
	 * 
	 * @param libraryNode
	 *            node of beans library
	 * @param classType
	 *            class type of domain class to find
	 * @param workPackageRef
	 *            work package reference
	 * @param workBeanRef
	 *            work bean reference
	 * @return list of tree nodes or empty list
	 */
	public static List<TreeNode> findClassNodes(final TreeNode libraryNode,
			final String classType, final String workPackageRef, final String workBeanRef) {
		List<TreeNode> classNodes = new ArrayList<TreeNode>();
		// This searches exactly two levels, packages and then their classes, in tree order. Deeper
		// nodes are never visited.
		for (int i = 0; i < libraryNode.getChildCount(); i++) {
			TreeNode packageNode = libraryNode.getChildAt(i);
			for (int j = 0; j < packageNode.getChildCount(); j++) {
				TreeNode classNode = packageNode.getChildAt(j);
				UserObject classInfo = TreeUtilities.getUserObject(classNode);
				if (classType.equals(classInfo.getMetaData().get("CLASS_TYPE"))
						&& ArrayUtilities.equals(workPackageRef,
								UserObjects.getWorkPackageRef(classInfo))
						&& ArrayUtilities.equals(workBeanRef, UserObjects.getWorkBeanRef(classInfo))) {
					classNodes.add(classNode);
				}
			}
		}
		return classNodes;
	}

	/**
	 * Gets one class node matching given class type and work bean reference.
	 * 
	 * @param libraryNode
	 *            node of beans library
	 * @param classType
	 *            class type of domain class to find
	 * @param workPackageRef
	 *            work package reference
	 * @param workBeanRef
	 *            work bean reference
	 * @param outputChannel
	 *            channel for information
	 * @return tree node or <code>null</code>
	 */
	public static TreeNode findClassNode(final TreeNode libraryNode, final String classType,
			final String workPackageRef, final String workBeanRef,
			final OutputChannel outputChannel) {
		// get all matching class nodes
		List<TreeNode> classNodes = findClassNodes(libraryNode, classType, workPackageRef,
				workBeanRef);

		// no class?
		if (classNodes.size() == 0) {
			// inform user that domain class is missing
			outputChannel.println(new StringBuilder().append("WARNING: Missing ")
					.append(StringUtilities.decapitalize(classType)).append(" for beans of type \"")
					.append(workPackageRef).append(".").append(workBeanRef).append("\".")
					.toString());
			return null;
		}

		// more than one class?
		if (classNodes.size() > 1) {
			// inform user that domain class is duplicate
			outputChannel.println(new StringBuilder().append("WARNING: More than one ")
					.append(StringUtilities.decapitalize(classType)).append(" for beans of type \"")
					.append(workPackageRef).append(".").append(workBeanRef).append("\".")
					.toString());
		}

		// With several matches, a warning is printed and the first in tree order is used. With
		// none, a warning is printed and null is returned.
		return classNodes.get(0);
	}

	/**
	 * Finds cross reference properties connecting import and export bean description.
	 * 
	 * @param importBD
	 *            the import bean description
	 * @param exportBD
	 *            the export bean description
	 * @param crossReferences
	 *            set with cross references via alias table and column names or <code>null</code>
	 * @return array containing all cross import/export properties
	 */
	public static PropertyDescription[] findCrossReferences(final BeanDescription importBD,
			final BeanDescription exportBD, final Set crossReferences) {
		// get property descriptions
		PropertyDescription[] importPDs = importBD.getPropertyDescriptions();
		PropertyDescription[] exportPDs = exportBD.getPropertyDescriptions();
		List<PropertyDescription> refs = new ArrayList<PropertyDescription>();

		// any cross references defined?
		if (crossReferences != null) {
			// check all combinations of import properties and export properties
			for (PropertyDescription importPD : importPDs) {
				String importPath = importPD.getColumnPath();
				for (PropertyDescription exportPD : exportPDs) {
					// create cross reference
					String exportPath = exportPD.getColumnPath();
					// Entries of the explicit set are found by CrossReference built from the two
					// column paths, each of the form "connection.table.column". Set entries must
					// be built from paths of that same form for contains to match.
					CrossReference cr = new CrossReference(importPath, exportPath);

					// is this cross reference defined?
					if (crossReferences.contains(cr)) {
						// yes, save definition
						refs.add(importPD);
						refs.add(exportPD);
						break;
					}
				}
			}
		}

		// if no cross reference defined
		if (refs.size() == 0) {
			// check all combinations of import properties and export properties again
			String oldRefName = null;
			// This second strategy runs only when the explicit set gave no pair. The first import
			// name found fixes the name. Later import properties pair only under that same name,
			// so pairs from two differently named references are never mixed.
			for (PropertyDescription importPD : importPDs) {
				Map importData = importPD.getColumnData();
				for (PropertyDescription exportPD : exportPDs) {
					// get cross reference via cross reference key and value
					String refName = MetaDataProvider.getImportName(importData, exportPD
							.getColumnData());

					// any cross reference defined?
					if ((refName != null) && ((oldRefName == null) || (oldRefName.equals(refName)))) {
						// yes, use it for bean reference
						refs.add(importPD);
						refs.add(exportPD);
						oldRefName = refName;
						break;
					}
				}
			}
		}
		// if none found and bean descriptions are not equal
		if ((refs.size() == 0) && !importBD.equals(exportBD)) {
			// check all combinations of import properties and export properties again
			for (PropertyDescription importPD : importPDs) {
				// key property?
				if (importPD.getPropertyType() == PropertyDescription.KEY) {
					// This last strategy considers only key properties of the import bean, matched
					// by MetaDataProvider.matches. It is skipped when both descriptions share the
					// same bean info object, because that is what BeanDescription equality
					// compares.
					Map importData = importPD.getColumnData();

					// check all combinations of import properties and export properties again
					for (PropertyDescription exportPD : exportPDs) {
						Map exportData = exportPD.getColumnData();

						// does match rule apply?
						if (MetaDataProvider.matches(importData, exportData)) {
							// yes, save definition
							refs.add(importPD);
							refs.add(exportPD);
							break;
						}
					}

				}
			}
		}
		// The result is a flat list of pairs. Each even index holds an import property and the
		// next odd index holds its matching export property, so the length is always even. Each
		// import property adds at most one pair, taken from the first export property that matches
		// it.
		return (refs.toArray(new PropertyDescription[refs.size()]));
	}

	/**
	 * Gets bean description for bean feeding database columns.
	 * @param databaseNode
	 *            the database tree node
	 * @param domainNode
	 *            the domain tree node
	 * @param packageRef
	 *            bean package name
	 * @param beanRef
	 *            bean name
	 * @return bean description, not <code>null</code>
	 */
	public static BeanDescription createBeanDescription(final TreeNode databaseNode,
			final TreeNode domainNode, final String packageRef, final String beanRef) {
		// find node for bean info
		TreeNode beanNode = TreeUtilities.findNode(domainNode, packageRef, beanRef);
		// Missing bean, list bean or column nodes raise IllegalStateException, never a null
		// result. Descriptions keep the child order of the bean node, which the getters call field
		// order.
		if (beanNode == null) {
			// throw exception
			throw new IllegalStateException(new StringBuilder().append(
					"ERROR: Missing bean node \"").append(packageRef).append(".").append(beanRef)
					.append("\".").toString());
		}
		UserObject beanInfo = TreeUtilities.getUserObject(beanNode);
		String beanConnectionRef = UserObjects.getConnectionRef(beanInfo);
		String beanTableRef = UserObjects.getTableRef(beanInfo);

		// create property descriptions
		List<PropertyDescription> propertyDescs = new ArrayList<PropertyDescription>();

		// create list descriptions
		List<ListDescription> listDescs = new ArrayList<ListDescription>();

		// check all beans properties
		for (int i = 0; i < beanNode.getChildCount(); i++) {
			// get property node and structure
			TreeNode propertyNode = beanNode.getChildAt(i);
			UserObject propertyInfo = TreeUtilities.getUserObject(propertyNode);

			// list property? (24 is the id of list property nodes)
			if (propertyInfo.getID() == UserObjects.LIST_PROPERTY_ID) {
				// get package reference and bean reference
				String listPackageRef = UserObjects.getPackageRef(propertyInfo);
				String listBeanRef = UserObjects.getBeanRef(propertyInfo);
				// get list bean node
				TreeNode listBeanNode = TreeUtilities.findNode(domainNode, listPackageRef,
						listBeanRef);
				if (listBeanNode == null) {
					// throw exception
					throw new IllegalStateException(new StringBuilder().append(
							"ERROR: Missing bean node \"").append(listPackageRef).append(".")
							.append(listBeanRef).append("\" referenced by list property node \"")
							.append(packageRef).append(".").append(beanRef).append(".").append(
									propertyInfo.getText()).append("\".").toString());
				}

				// get list bean info
				UserObject listBeanInfo = TreeUtilities.getUserObject(listBeanNode);
				// A list bean whose connection is "*" makes the list CUSTOM; any other connection
				// makes it FOREIGN.
				String listConnectionRef = UserObjects.getConnectionRef(listBeanInfo);
				int propertyType;
				if (UserObjects.PSEUDO_CONNECTION_NAME.equals(listConnectionRef)) {
					propertyType = ListDescription.CUSTOM;
				} else {
					propertyType = ListDescription.FOREIGN;
				}

				// add list property description
				listDescs.add(new ListDescription(propertyType, propertyInfo));
			} else
			// primary or simple property?
			{
				String connectionRef = UserObjects.getConnectionRef(propertyInfo);
				String tableRef = UserObjects.getTableRef(propertyInfo);
				// These three references form the column path, for example "[none].products.id",
				// against which explicit cross references are matched.
				String columnRef = UserObjects.getColumnRef(propertyInfo);
				// get column and column info
				TreeNode columnNode = TreeUtilities.findNode(databaseNode, connectionRef, tableRef,
						columnRef);
				// A property with connection "*" still needs a column node under "*" in the
				// database tree, or this exception is raised.
				if (columnNode == null) {
					// throw exception
					throw new IllegalStateException(new StringBuilder().append(
							"ERROR: Missing column node \"").append(connectionRef).append(".")
							.append(tableRef).append(".").append(columnRef).append(
									"\" referenced by simple property node \"").append(packageRef)
							.append(".").append(beanRef).append(".").append(propertyInfo.getText())
							.append("\".").toString());
				}
				UserObject columnInfo = TreeUtilities.getUserObject(columnNode);
				int propertyType;
				// A "*" connection makes the property CUSTOM. A column of the bean's own
				// connection and table is KEY when its metadata has IS_PRIMARY_KEY "YES", and
				// VALUE otherwise. A column of any other table makes it FOREIGN.
				if (UserObjects.PSEUDO_CONNECTION_NAME.equals(connectionRef)) {
					propertyType = PropertyDescription.CUSTOM;
				} else
				// does column belong to table of bean
				if (beanConnectionRef.equals(connectionRef) && beanTableRef.equals(tableRef)) {
					// primary key?
					if ("YES".equals(columnInfo.getMetaData().get("IS_PRIMARY_KEY"))) {
						propertyType = PropertyDescription.KEY;
					}
					// simple property of that table is value only
					else {
						propertyType = PropertyDescription.VALUE;
					}
				}
				// property of foreign table
				else {
					propertyType = PropertyDescription.FOREIGN;
				}

				// add simple property description
				propertyDescs.add(new PropertyDescription(propertyType, propertyInfo, columnInfo,
						new StringBuilder().append(connectionRef).append(".").append(tableRef)
								.append(".").append(columnRef).toString()));
			}
		}

		// create and return bean description
		return (new BeanDescription(getPackageName(beanNode), beanInfo, propertyDescs
				.toArray(new PropertyDescription[propertyDescs.size()]), listDescs
				.toArray(new ListDescription[listDescs.size()])));
	}



	/**
	 * The bean description class contains all data for a designed bean.
	 */
	public static class BeanDescription {
		private String packageName;
		private UserObject beanInfo;
		private PropertyDescription[] propertyDescriptions;
		private ListDescription[] listDescriptions;

		/**
		 * Creates a bean description that contains all data for a designed bean.
		 * 
		 * @param packageName
		 *            the package name of the bean to use
		 * @param beanInfo
		 *            the OO bean info for bean description
		 * @param propertyDescriptions
		 *            the simple property descriptions
		 * @param listDescriptions
		 *            the list property descriptions
		 */
		public BeanDescription(final String packageName, final UserObject beanInfo,
				final PropertyDescription[] propertyDescriptions,
				final ListDescription[] listDescriptions) {
			this.packageName = packageName;
			this.beanInfo = beanInfo;
			this.propertyDescriptions = propertyDescriptions;
			this.listDescriptions = listDescriptions;
		}

		/**
		 * Gets package name of the bean.
		 * 
		 * @return package name of the bean
		 */
		public String getPackageName() {
			return (packageName);
		}

		/**
		 * Gets name of the bean class.
		 * 
		 * @return name of the bean class
		 */
		public String getClassName() {
			return (beanInfo.getText());
		}

		/**
		 * Gets one of the settings of the bean class.
		 * 
		 * @param key
		 *            one of the setting keys
		 * @return one of the settings of the bean class
		 */
		public Object getBeanSetting(final String key) {
			return (beanInfo.getSettings().get(key));
		}

		/**
		 * Gets super class name of the bean class.
		 * 
		 * @return super class name of the bean class
		 */
		public String getSuperClassName() {
			return ((String) getBeanSetting("superClassName"));
		}

		/**
		 * Gets resource key of the bean class.
		 * 
		 * @return resource key of the bean class
		 */
		public String getResourceKey() {
			return ((String) getBeanSetting("resourceKey"));
		}

		/**
		 * Gets all property descriptions of the bean in field order.
		 * 
		 * @return property descriptions in field order
		 */
		public PropertyDescription[] getPropertyDescriptions() {
			// The stored array itself is returned, so changes made by the caller alter this
			// description.
			return (propertyDescriptions);
		}

		/**
		 * Gets property descriptions of given types of the bean in field order.
		 * 
		 * @param types
		 *            the bit mask for types, the flags {@link PropertyDescription#KEY},
		 *            {@link PropertyDescription#VALUE},
		 *            {@link PropertyDescription#FOREIGN},
		 *            {@link PropertyDescription#CUSTOM}
		 * @return property descriptions in field order
		 */
		public PropertyDescription[] getPropertyDescriptions(final int types) {
			List<PropertyDescription> descriptions = new ArrayList<PropertyDescription>(
					propertyDescriptions.length);
			// Each flag is a single bit, so a mask of KEY | VALUE (3) returns key and value
			// properties in their stored order. A mask of 0 returns an empty array.
			for (PropertyDescription propertyDescription : propertyDescriptions) {
				// check type
				if ((propertyDescription.getPropertyType() & types) > 0) {
					// add property to description of proper property type class
					descriptions.add(propertyDescription);
				}
			}
			return descriptions.toArray(new PropertyDescription[descriptions.size()]);
		}

		/**
		 * Gets all list descriptions of the bean in field order.
		 * 
		 * @return list descriptions in field order
		 */
		public ListDescription[] getListDescriptions() {
			return (listDescriptions);
		}

		/**
		 * Gets list descriptions of given types of the bean in field order.
		 * 
		 * @param types
		 *            the bit mask for types, the flags {@link ListDescription#FOREIGN},
		 *            {@link ListDescription#CUSTOM}
		 * 
		 * @return list descriptions in field order
		 */
		public ListDescription[] getListDescriptions(final int types) {
			List<ListDescription> descriptions = new ArrayList<ListDescription>(
					listDescriptions.length);
			for (ListDescription listDescription : listDescriptions) {
				// check type
				if ((listDescription.getPropertyType() & types) > 0) {
					// add property to description of proper property type class
					descriptions.add(listDescription);
				}
			}
			return descriptions.toArray(new ListDescription[descriptions.size()]);
		}

		// documentation inherited
		@Override
		public boolean equals(final Object obj) {
			// Equality is by identity of the bean info object. hashCode uses that same object, so
			// equal descriptions always hash alike.
			if (obj instanceof BeanDescription) {
				// compare bean info
				if (beanInfo == ((BeanDescription) obj).beanInfo) {
					return true;
				}
				return false;
			}
			return false;
		}

		// documentation inherited
		@Override
		public int hashCode() {
			return (beanInfo.hashCode());
		}

		// documentation inherited
		@Override
		public String toString() {
			return (new StringBuilder().append("BeanDescription[").append(beanInfo.getText())
					.append("]").toString());
		}
	}

	/**
	 * The property description class contains all information for a simple property column.
	 */
	public static class PropertyDescription {
		/**
		 * The column is used for key selection. Column must not be <code>null</code> always. It references a column of the primary
		 * table.
		 */
		public static final int KEY = 1;
		/**
		 * The column is value only. Column must not be <code>null</code> always. It references a column of the primary table.
		 */
		public static final int VALUE = 2;
		/**
		 * The column is value only. Column may be <code>null</code>. It references a column of a foreign table.
		 */
		public static final int FOREIGN = 4;
		/**
		 * The column is a custom changeable object. Column may be <code>null</code>.
		 */
		public static final int CUSTOM = 8;

		private int propertyType;
		private UserObject propertyInfo;
		private UserObject columnInfo;
		private String columnPath;

		/**
		 * Creates a property description that contains all information for a simple property column.
		 * 
		 * @param propertyType
		 *            the type of property, one of {@link #KEY}, {@link #VALUE}, {@link #FOREIGN}, {@link #CUSTOM}
		 * @param propertyInfo
		 *            the OO property info
		 * @param columnInfo
		 *            the OO column info
		 * @param columnPath
		 *            the path for connection, table and column entry, for example {@code [none].products.id}
		 */
		public PropertyDescription(final int propertyType, final UserObject propertyInfo,
				final UserObject columnInfo, final String columnPath) {
			this.propertyType = propertyType;
			this.propertyInfo = propertyInfo;
			this.columnInfo = columnInfo;
			this.columnPath = columnPath;
		}

		/**
		 * Gets the type of property.
		 * 
		 * @return the property type, one of {@link #KEY}, {@link #VALUE}, {@link #FOREIGN}, {@link #CUSTOM}
		 */
		public int getPropertyType() {
			return (propertyType);
		}

		/**
		 * Gets the name of property.
		 * 
		 * @return the property name
		 */
		public String getPropertyName() {
			return (propertyInfo.getText());
		}

		/**
		 * Gets column path of the table entry and column entry.
		 * 
		 * @return the path for connection, table and column entry, for example {@code [none].products.id}
		 */
		public String getColumnPath() {
			return (columnPath);
		}

		/**
		 * Gets the meta data of the column.
		 * 
		 * @return the meta data
		 */
		public Map getColumnData() {
			return (columnInfo.getMetaData());
		}

		/**
		 * Gets one of the meta data of the column.
		 * 
		 * @param key
		 *            one of the {@link MetaDataProvider} keys
		 * @return one of the meta data of the column
		 */
		public Object getColumnData(final String key) {
			return (columnInfo.getMetaData().get(key));
		}

		/**
		 * Gets database connection name of the column.
		 * 
		 * @return database connection name of the column
		 */
		public String getConnectionName() {
			return (UserObjects.getConnectionName(columnInfo));
		}

		/**
		 * Gets catalog name of the column.
		 * 
		 * @return catalog name of the column
		 */
		public String getCatalogName() {
			return (UserObjects.getCatalogName(columnInfo));
		}

		/**
		 * Gets schema name of the column.
		 * 
		 * @return schema name of the column
		 */
		public String getSchemaName() {
			return (UserObjects.getSchemaName(columnInfo));
		}

		/**
		 * Gets table name of the column.
		 * 
		 * @return table name of the column
		 */
		public String getTableName() {
			return (UserObjects.getTableName(columnInfo));
		}

		/**
		 * Gets name of the column.
		 * 
		 * @return name of the column
		 */
		public String getColumnName() {
			return (UserObjects.getColumnName(columnInfo));
		}

		/**
		 * Gets one of the settings of the property.
		 * 
		 * @param key
		 *            one of the setting keys
		 * @return one of the settings of the property
		 */
		public Object getPropertySetting(final String key) {
			return (propertyInfo.getSettings().get(key));
		}

		/**
		 * Gets java type name of the column.
		 * 
		 * @return java type name of the column
		 */
		public String getTypeName() {
			return ((String) getPropertySetting("typeName"));
		}

		/**
		 * Gets enumeration of the column.
		 * 
		 * @return enumeration of the column
		 */
		public String getEnumerationValues() {
			return ((String) getPropertySetting("enumerationValues"));
		}

		/**
		 * Gets resource key of the column.
		 * 
		 * @return resource key of the column
		 */
		public String getResourceKey() {
			return ((String) getPropertySetting("resourceKey"));
		}

		/**
		 * Gets whether column value is mandatory.
		 * 
		 * @return <code>true</code> for mandatory column value
		 */
		public boolean isMandatory() {
			// Only KEY and VALUE properties can be mandatory, and only when the column metadata
			// has IS_NULLABLE "NO". FOREIGN and CUSTOM properties never are.
			if ((propertyType == KEY) || (propertyType == VALUE)) {
				if ("NO".equals(getColumnData("IS_NULLABLE"))) {
					return true;
				}
			}
			return false;
		}

		// documentation inherited
		@Override
		public boolean equals(final Object obj) {
			// Equality is by identity of the property info object, which hashCode also uses.
			if (obj instanceof PropertyDescription) {
				// compare property info
				if (propertyInfo == ((PropertyDescription) obj).propertyInfo) {
					return true;
				}
				return false;
			}
			return false;
		}

		// documentation inherited
		@Override
		public int hashCode() {
			return (propertyInfo.hashCode());
		}

		// documentation inherited
		@Override
		public String toString() {
			return (new StringBuilder().append("PropertyDescription[").append(propertyInfo.getText())
					.append("]").toString());
		}
	}

	/**
	 * The list description class contains all information for a list property.
	 */
	public static class ListDescription {
		/**
		 * The list is used for foreign relations. The list is not <code>null</code> always. It contains simple beans.
		 */
		public static final int FOREIGN = 7;
		/**
		 * The list is a custom changeable object. The list may be <code>null</code>. It contains simple beans.
		 */
		public static final int CUSTOM = 8;
		/**
		 * FOREIGN is 7, the KEY, VALUE and FOREIGN bits of PropertyDescription combined, and
		 * CUSTOM is 8 as there. So getListDescriptions with a mask of 1, 2 or 4 selects foreign
		 * lists, and a mask of 8 selects custom lists.
		 */
		private int propertyType;
		private UserObject propertyInfo;

		/**
		 * Creates a list description that contains all information for a list property.
		 * 
		 * @param propertyType
		 *            the type of property, one of {@link #FOREIGN}, {@link #CUSTOM}
		 * @param propertyInfo
		 *            the OO property info
		 */
		public ListDescription(final int propertyType, final UserObject propertyInfo) {
			this.propertyType = propertyType;
			this.propertyInfo = propertyInfo;
		}

		/**
		 * Gets the type of property.
		 * 
		 * @return the property type, one of {@link #FOREIGN}, {@link #CUSTOM}
		 */
		public int getPropertyType() {
			return (propertyType);
		}

		/**
		 * Gets the name of property.
		 * 
		 * @return the property name
		 */
		public String getPropertyName() {
			return (propertyInfo.getText());
		}

		/**
		 * Gets the package reference of the bean.
		 * 
		 * @return package reference of the bean
		 */
		public String getPackageRef() {
			return (UserObjects.getPackageRef(propertyInfo));
		}

		/**
		 * Gets the name of the bean.
		 * 
		 * @return name of the bean
		 */
		public String getBeanRef() {
			return (UserObjects.getBeanRef(propertyInfo));
		}

		/**
		 * Gets one of the settings of the property.
		 * 
		 * @param key
		 *            one of the setting keys
		 * @return one of the settings of the property
		 */
		public Object getPropertySetting(final String key) {
			return (propertyInfo.getSettings().get(key));
		}

		/**
		 * Gets resource key of the property.
		 * 
		 * @return resource key of the property
		 */
		public String getResourceKey() {
			return ((String) getPropertySetting("resourceKey"));
		}

		// documentation inherited
		@Override
		public boolean equals(final Object obj) {
			// Equality is by identity of the property info object, which hashCode also uses.
			if (obj instanceof ListDescription) {
				// compare property info
				if (propertyInfo == ((ListDescription) obj).propertyInfo) {
					return true;
				}
				return false;
			}
			return false;
		}

		// documentation inherited
		@Override
		public int hashCode() {
			return (propertyInfo.hashCode());
		}

		// documentation inherited
		@Override
		public String toString() {
			return (new StringBuilder().append("ListDescription[").append(propertyInfo.getText())
					.append("]").toString());
		}
	}

	/**
	 * Provides styled and qualified table and column names.
	 */
	public static class NameProvider {
		// style types
		private static final int DEFAULT = 0;
		private static final int LOWER = 1;
		private static final int UPPER = 2;
		private static final int DELIMITED = 3;
		// qualifier types
		private static final int USE_COLUMN_NAME = 0;
		private static final int USE_TABLE_NAME = 1;
		private static final int USE_SCHEMA_NAME = 2;
		private static final int USE_CATALOG_NAME = 3;

		// fields
		private final int catalogStyle;
		private final int schemaStyle;
		private final int tableStyle;
		private final int columnStyle;
		private final int tableQualifier;
		private final int columnQualifier;

		/**
		 * Creates object to rename table and column objects.
		 * 
		 * @param settings
		 *            options saved as int settings
		 */
		public NameProvider(final Map<String, Object> settings) {
			catalogStyle = MapUtilities.intValue(settings, "catalogStyle", DEFAULT);
			schemaStyle = MapUtilities.intValue(settings, "schemaStyle", DEFAULT);
			tableStyle = MapUtilities.intValue(settings, "tableStyle", DEFAULT);
			columnStyle = MapUtilities.intValue(settings, "columnStyle", DEFAULT);
			// Qualifier levels are cumulative: 0 is the column only, 1 adds the table, 2 adds the
			// schema and 3 adds the catalog. The default table level 1 leaves table names bare,
			// since getQualifiedTableName prefixes only at level 2 or more.
			tableQualifier = MapUtilities.intValue(settings, "tableQualifier", USE_TABLE_NAME);
			// Column qualification never exceeds table qualification. For example, tableQualifier
			// 2 with columnQualifier 3 gives level 2, producing schema.table.column.
			columnQualifier = Math.min(tableQualifier, MapUtilities.intValue(settings,
					"columnQualifier", USE_COLUMN_NAME));
		}

		/**
		 * Gets qualified table name depending on catalog qualifier and schema qualifier.
		 * 
		 * @param pd
		 *            property description
		 * @return qualified table name
		 */
		public String getQualifiedTableName(final PropertyDescription pd) {
			// create result
			StringBuilder buf = new StringBuilder();

			// use catalog?
			String catalogName;
			if (tableQualifier >= USE_CATALOG_NAME) {
				catalogName = pd.getCatalogName();
				// A null or empty part is left out together with its dot, so the name never starts
				// with ".".
				if (catalogName != null && catalogName.length() > 0) {
					buf.append(getStyledName(catalogName, catalogStyle)).append('.');
				}
			}

			// use schema?
			String schemaName;
			if (tableQualifier >= USE_SCHEMA_NAME) {
				schemaName = pd.getSchemaName();
				if (schemaName != null && schemaName.length() > 0) {
					buf.append(getStyledName(schemaName, schemaStyle)).append('.');
				}
			}

			// add table name
			buf.append(getStyledName(pd.getTableName(), tableStyle));

			// return qualified table name as string
			return buf.toString();
		}

		/**
		 * Gets qualified column name depending on catalog qualifier, schema qualifier and table qualifier.
		 * 
		 * @param pd
		 *            property description
		 * @return qualified column name
		 */
		public String getQualifiedColumnName(final PropertyDescription pd) {
			// create result
			StringBuilder buf = new StringBuilder();

			// use catalog?
			String catalogName;
			if (columnQualifier >= USE_CATALOG_NAME) {
				catalogName = pd.getCatalogName();
				if (catalogName != null && catalogName.length() > 0) {
					buf.append(getStyledName(catalogName, catalogStyle)).append('.');
				}
			}

			// use schema?
			String schemaName;
			if (columnQualifier >= USE_SCHEMA_NAME) {
				schemaName = pd.getSchemaName();
				if (schemaName != null && schemaName.length() > 0) {
					buf.append(getStyledName(schemaName, schemaStyle)).append('.');
				}
			}

			// use table?
			String tableName;
			if (columnQualifier >= USE_TABLE_NAME) {
				tableName = pd.getTableName();
				if (tableName != null && tableName.length() > 0) {
					buf.append(getStyledName(tableName, tableStyle)).append('.');
				}
			}

			// add column name
			buf.append(getStyledName(pd.getColumnName(), columnStyle));

			// return qualified column name as string
			return buf.toString();
		}

		private static String getStyledName(final String name, final int style) {
			switch (style) {
			case LOWER:
				return (name.toLowerCase());
			case UPPER:
				return (name.toUpperCase());
			case DELIMITED:
				// DELIMITED wraps the name in double quotes and doubles any embedded quote, so
				// my"col becomes "my""col". Any unknown style value returns the name unchanged.
				return (new StringBuilder().append("\"").append(name.replaceAll("\"", "\"\""))
						.append("\"").toString());
			case DEFAULT:
			default:
				return (name);
			}
		}
	}
	// CHECKSTYLE:ON
}
