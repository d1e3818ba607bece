package de.dortaren.sf.generator;
import com.jformdesigner.model.FormModel;
import com.jformdesigner.model.FormObject;
import com.jformdesigner.model.FormRoot;
import com.jformdesigner.runtime.FormSaver;
import com.jformdesigner.runtime.MultiException;

import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.extras.util.OutputChannel;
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

public class ClassGenerator extends ObjectGenerator
{
	/**
	 * Static and overwritten at the start of every generatePanelBuilder call, so concurrent calls
	 * share and clobber one mode. Mode 0 emits DefaultFormBuilder code. Mode 1 makes the generated
	 * class load its .jfd at runtime. Mode 2 lets JFormDesigner generate the code.
	 */
	protected static int jfdMode;

	//--------------------------------------------------------------------------

	public static void generatePanelBuilder(
			Project project,
			TreeNode panelClassNode,
			File panelFile,
			OutputChannel outputChannel)
			throws IOException
	{
		// Generates the panel builder source for one panel class node and, in JFormDesigner modes,
		// a .jfd file beside it. The builder flags decide which beans are read, which imports are
		// added and which build methods are emitted.
		TreeNode databaseNode = project.getDatabaseNode();
		TreeNode domainNode = project.getDomainNode();
		TreeNode libraryNode = project.getLibraryNode();
		
		// panel class
		UserObject panelUO = TreeUtilities.getUserObject(panelClassNode);
		Map<?, ?> panelSettings = panelUO.getSettings();
		
		// JFormDesigner mode
		Object value = project.getJfdMode();
		// A numeric project setting wins. Anything else, including a numeric string, falls back to
		// the system property "generator.jfdMode", and then to 0.
		if (value instanceof Number)
			jfdMode = ((Number)value).intValue();
		else
			jfdMode = Integer.getInteger("generator.jfdMode", 0);

		// resourceBundle
		String resourceBundlePackageName = null;
		String resourceBundleFileName = null;
		// Resource bundle settings are used only in JFormDesigner modes. They default to the
		// project package and to the file name "resource".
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
		int maxPanelHeight = MapUtilities.intValue(panelSettings, "maxPanelHeight", 250);
		int hitTableHeight = MapUtilities.intValue(panelSettings, "hitTableHeight", 120);
		int workTableHeight = MapUtilities.intValue(panelSettings, "workTableHeight", 120);
		// A null list means global variables are off. Later code tests for null before writing
		// declarations.
		List<String> globalVars = MapUtilities.booleanValue(panelSettings, "wantGlobalVariables", false)
				? new ArrayList<String>() : null;
		
		String packageName = getPackageName(panelClassNode);
		String className = panelUO.getText();
		List<String> importList = new ArrayList<String>();
		
		ObjectGenerator.PropertyDescription[] searchPDs = null;
		ObjectGenerator.PropertyDescription[] hitPDs = null;
		String searchClassName = null;
		String hitClassName = null;
		if (isFormPanelBuilder || isSeloPanelBuilder)
		{
			// search bean
			ObjectGenerator.BeanDescription searchBD = ObjectGenerator.createBeanDescription(
					databaseNode,
					domainNode,
					UserObjects.getSearchPackageRef(panelUO),
					UserObjects.getSearchBeanRef(panelUO));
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
		// workLDs stays null unless a form or detail panel is built. Every later read of
		// workLDs.length is therefore guarded by isFormPanelBuilder or isDetailPanelBuilder.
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
			
			// The BeanLogic class is optional. When none is found, workLogicClassName stays null
			// and workLogicChecksPK stays false for the field panel.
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

				// Missing cross references only produce a warning; generation continues with an
				// empty array.
				listRefs[k] = findCrossReferences(listBD, workBD, project.getCrossReferences());
				if (listRefs[k].length == 0)
					outputChannel.println(
							"WARNING: Missing cross references for list beans of type \""
							+ listBD.getPackageName() + "." + listClassNames[k] + "\".");
			}
		}
		
		addImport(importList, packageName, "java.util.Map");
		
		addImport(importList, packageName, "javax.swing.*");

		if (jfdMode == 1)
		{
			addImport(importList, packageName, "com.jformdesigner.runtime.FormCreator");
			addImport(importList, packageName, "com.jformdesigner.runtime.FormLoader");
			// Same condition as the table-related imports below. Table panels exist only for
			// search/hit, or for a detail panel with at least one list bean.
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
			// In mode 1 the generated class builds the form at runtime through FormCreator, so
			// JFormDesigner must not generate code. In mode 2 it generates the code itself.
			aux.setProperty("JavaCodeGenerator.generateCode", (jfdMode == 1) ? Boolean.FALSE : Boolean.TRUE);
			// Variable declarations are always collected in mode 2. In mode 1 they are collected
			// only when global variables are requested.
			if ((jfdMode == 2) || MapUtilities.booleanValue(panelSettings, "wantGlobalVariables", false))
				jfdVars = new ArrayList<String>();
			
			String path = panelFile.getPath();
			// Strips a ".java" suffix in any letter case and appends ".jfd", so "Foo.java" and
			// "Foo.JAVA" both become "Foo.jfd". A path without that suffix just gets ".jfd"
			// appended, so "Foo" becomes "Foo.jfd".
			if (path.matches("(?i)(?u).*\\.java"))
				path = path.substring(0, path.length() - 5);
			path += ".jfd";
			jfdFile = new File(path);
		}
		
		// Opens and truncates the panel file before anything is written. If generation fails
		// later, a partial file remains. The 8859_1 encoding cannot represent characters outside
		// Latin-1, and OutputStreamWriter writes '?' for them.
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
			// The first interface is prefixed with "implements" and later ones with ", ". If no
			// builder flag is set, only an empty line follows the class line.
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
			writer.writeln();
			writer.writeln("{");
			
			// instance variables
			writer.writeln("\t//----------------------------------------------------------------------");
			writer.writeln();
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
				// The generated class caches the form model per instance, so every new builder
				// instance loads the .jfd again. The resource path comes from the class name:
				// "a.b.Foo" becomes "a/b/Foo.jfd", matching the .jfd file written next to the
				// panel source.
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
				// The generated code dereferences context unconditionally, so callers must pass a
				// non-null map. The generated main passes an empty HashMap.
				writer.writeln("\t\tthis.helpPrefix = context.get(\"helpID\");");
				if (jfdMode == 1)
					writer.writeln("\t\tthis.jfdCreator = new FormCreator(getFormModel(getClass()));");
				else if (jfdMode == 2)
					;
				writer.writeln();
				// The flags are (select, edit). The form panel shows both tabs, the selo panel
				// only the select tab, and the detail panel only the edit tab.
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
			// maxPanelHeight is given in vertical dialog units and converted to pixels at runtime
			// against the tabbed pane's font.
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
				// The hit panel is built first so its preferred height can be subtracted. With
				// maxHeight 400 px and a 150 px hit table, the search panel may use 250 px before
				// maybeEnclose applies.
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
				// Without list beans there is no work tabbed pane, and the work panel alone gets
				// the full maxHeight.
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
						// The property name is capitalized into a method name, so "items" yields a
						// call to buildItemsPanel(). One such method must be generated for each
						// list description.
						String Name = StringUtilities.capitalize(workLD.getPropertyName());
						String resourceKey = workLD.getResourceKey();
						writer.writeln("\t\tworkTabbedPane.addTab(i18n.getString(\"" + resourceKey + "\"),");
						writer.writeln("\t\t\tbuild" + Name + "Panel());");
					}
					writer.writeln("\t\treturn workTabbedPane;");
					writer.writeln("\t}");
					writer.writeln();
				}
			}
			
			// Create and init code is collected only in mode 2. The capacity of 100 is just an
			// initial size.
			List<String> jfdCreateCode = (jfdMode == 2) ? new ArrayList<String>(100) : null;
			List<String> jfdInitCode = (jfdMode == 2) ? new ArrayList<String>(100) : null;
			
			// generate <bean>FieldPanel
			if (isFormPanelBuilder || isSeloPanelBuilder)
			{
				generateFieldPanel(writer, project, panelSettings, "search", searchClassName, null, false, searchPDs,
						globalVars, jfdVars, jfdCreateCode, jfdInitCode, jfdFormModel);
			}
			
			// generate <bean>TablePanel
			if (isFormPanelBuilder || isSeloPanelBuilder)
			{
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
					// Compares the exact superclass name, so a list bean that extends a subclass
					// of ValidateableModel gets no severity column.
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
				// The main method drives only one builder, chosen in the order form, selo, detail.
				// Its argument list below must stay in step with that method's parameters: the
				// leading null fills formModel or seloModel, and the trailing null fills
				// actionManager.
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
					// The frame is built on the Swing event dispatch thread.
					writer.writeln("\t\tSwingUtilities.invokeLater(new Runnable() {");
					writer.writeln("\t\t\tpublic void run() {");
					writer.writeln("\t\t\t\tcreateAndShowGUI();");
					writer.writeln("\t\t\t}");
					writer.writeln("\t\t});");
					writer.writeln("\t}");
					writer.writeln();
				}
			}
			
			if (jfdMode > 0)
			{
				if (jfdMode == 2)
				{
					writer.writeln("\t//----------------------------------------------------------------------");
					writer.writeln();
					// Mode 2 writes its component declarations through the helper. Mode 1 writes
					// each collected declaration as a plain private field.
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
				// The .jfd is saved only after the whole Java source was written without an
				// exception. A MultiException from FormSaver is rethrown unchecked, while an
				// IOException propagates as declared. Either way the finally block still closes
				// the source writer.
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
			// Closing in finally releases the panel file even when generation or the .jfd save
			// fails.
			writer.close();
		}
	}
}
