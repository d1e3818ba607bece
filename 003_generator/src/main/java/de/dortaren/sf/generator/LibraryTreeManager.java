/*
 * Builds the library tree's context menus and creates new class nodes through a series of dialogs.
 * createPopupMenu picks actions by the ID of the clicked node's user object (library, library
 * package or class); a NO_PROJECT_ID node gets no menu, and any other ID throws. createClassNode
 * asks for a class type, then, for each kind of bean that SettingsProvider says the type needs,
 * lets the user pick beans from the project's domain tree. The choices go into a metadata map
 * before the user is asked for a name and the node is built. Cancelling a required step returns
 * null, and no node is created.
 */
package de.dortaren.sf.generator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class LibraryTreeManager extends TreeManager {

    public LibraryTreeManager(GeneratorEnvironment env) {
        super(env);
    }

    protected JPopupMenu createPopupMenu(JTree tree, TreePath tp) {
        UserObject userObject = TreeUtilities.getUserObject(tp);
        // Returns null, not an empty menu, so NO_PROJECT_ID paths get no popup at all.
        if (userObject.getID() == UserObjects.NO_PROJECT_ID) return null;
        JPopupMenu popupMenu = new JPopupMenu();
        switch (userObject.getID()) {
            case UserObjects.LIBRARY_ID:
                popupMenu.add(new AddLibraryPackageAction(tree, tp));
                popupMenu.add(new AddLibraryPackageFromFileAction(tree, tp));
                popupMenu.add(new RemoveAllLibraryPackagesAction(tree, tp));
                popupMenu.addSeparator();
                // The grandChildren flag is true at library level, where classes sit one level
                // below packages, and false for the package menu below.
                popupMenu.add(new GenerateClassesAction(tree, tp, true));
                break;

            case UserObjects.LIBRARY_PACKAGE_ID:
                popupMenu.add(new RenameLibraryPackageAction(tree, tp));
                popupMenu.add(new RemoveLibraryPackageAction(tree, tp));
                popupMenu.add(new ExportLibraryPackageAction(tree, tp));
                popupMenu.addSeparator();
                popupMenu.add(new AddClassAction(tree, tp));
                popupMenu.add(new AddClassFromFileAction(tree, tp));
                popupMenu.add(new RemoveAllClassesAction(tree, tp));
                popupMenu.addSeparator();
                popupMenu.add(new GenerateClassesAction(tree, tp, false));
                break;

            case UserObjects.CLASS_ID:
                popupMenu.add(new RenameClassAction(tree, tp));
                popupMenu.add(new RemoveClassAction(tree, tp));
                popupMenu.add(new ExportClassAction(tree, tp));
                popupMenu.addSeparator();
                // Two entries share one action class; the saveAs flag selects the
                // "generateClassAs" key over "generateClass".
                popupMenu.add(new GenerateClassAction(tree, tp, false));
                popupMenu.add(new GenerateClassAction(tree, tp, true));
                break;
                
            default:
                throw new IllegalArgumentException("illegal id: " + userObject.getID());
        }
        return popupMenu;
    }

    /**
     * Wraps a bean node from the domain tree and reads its names from the node on each call, so
     * renames show up. toString joins package and bean names, e.g. bean "Customer" under package
     * "crm" gives "crm.Customer".
     */
    private static class BeanRef {

        private TreeNode beanNode;

        public BeanRef(TreeNode beanNode) {
            this.beanNode = beanNode;
        }

        public String getBeanName() {
            return TreeUtilities.getUserObject(beanNode).getText();
        }

        public String getPackageName() {
            TreeNode packageNode = beanNode.getParent();
            return TreeUtilities.getUserObject(packageNode).getText();
        }

        public String toString() {
            return getPackageName() + "." + getBeanName();
        }
    }

    /**
     * Walks exactly two levels below the domain node, treating each child as a package and each
     * grandchild as a bean; deeper nodes are ignored and an empty domain yields an empty array.
     */
    private Object[] createBeanRefs() {
        List<BeanRef> beanRefs = new ArrayList<BeanRef>();
        TreeNode domainNode = env.getProject().getDomainNode();
        for (int i = 0; i < domainNode.getChildCount(); i++) {
            TreeNode packageNode = domainNode.getChildAt(i);
            for (int j = 0; j < packageNode.getChildCount(); j++) {
                TreeNode beanNode = packageNode.getChildAt(j);
                beanRefs.add(new BeanRef(beanNode));
            }
        }
        return beanRefs.toArray();
    }

    @Override
    protected MutableTreeNode createClassNode(MutableTreeNode packageNode) {
        String classType = (String) JOptionPane.showInputDialog(
            env.getParentFrame(),
            i18n().getString("classTypeDialog.message"),
            i18n().getString("inputDialog.title"),
            JOptionPane.QUESTION_MESSAGE,
            null,
            SettingsProvider.getClassTypes(),
            null);
        // A null result means the type dialog was cancelled.
        if (classType == null) return null;

        // Built once and reused for every bean dialog below, so all of them offer the same list.
        Object[] beanRefs = createBeanRefs();
        // LinkedHashMap keeps keys in insertion order: CLASS_TYPE first, then search, hit, work
        // and argument entries.
        Map<String, Object> metaData = new LinkedHashMap<String, Object>();
        metaData.put("CLASS_TYPE", classType);

        if (SettingsProvider.needsSearchBean(classType)) {
            Object[] searchRefs = GeneratorUtilities.showSelectionDialog(env.getParentFrame(),
                i18n(), "searchBeanRefDialog.message", beanRefs, null,
                ListSelectionModel.SINGLE_SELECTION, true);
            // A required single pick, so both a cancelled dialog and an empty selection abort
            // creation.
            if (searchRefs == null || searchRefs.length == 0) return null;
            metaData.put("SEARCH_PACKAGE_REF", ((BeanRef) searchRefs[0]).getPackageName());
            metaData.put("SEARCH_BEAN_REF", ((BeanRef) searchRefs[0]).getBeanName());
        }

        if (SettingsProvider.needsHitBean(classType)) {
            Object[] hitRefs = GeneratorUtilities.showSelectionDialog(env.getParentFrame(),
                i18n(), "hitBeanRefDialog.message", beanRefs, null,
                ListSelectionModel.SINGLE_SELECTION, true);
            if (hitRefs == null || hitRefs.length == 0) return null;
            metaData.put("HIT_PACKAGE_REF", ((BeanRef) hitRefs[0]).getPackageName());
            metaData.put("HIT_BEAN_REF", ((BeanRef) hitRefs[0]).getBeanName());
        }

        if (SettingsProvider.needsWorkBean(classType)) {
            Object[] workRefs = GeneratorUtilities.showSelectionDialog(env.getParentFrame(),
                i18n(), "workBeanRefDialog.message", beanRefs, null,
                ListSelectionModel.SINGLE_SELECTION, true);
            if (workRefs == null || workRefs.length == 0) return null;
            metaData.put("WORK_PACKAGE_REF", ((BeanRef) workRefs[0]).getPackageName());
            metaData.put("WORK_BEAN_REF", ((BeanRef) workRefs[0]).getBeanName());
        }

        if (SettingsProvider.needsArgBeans(classType)) {
            Object[] argRefs = GeneratorUtilities.showSelectionDialog(env.getParentFrame(),
                i18n(), "argBeansRefDialog.message", beanRefs, null,
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false);
            // Only cancelling aborts here; an empty selection is allowed and stores ARG_COUNT 0.
            // Keys are 1-based, e.g. two picks give ARG_COUNT 2 plus ARG_PACKAGE_REF_1,
            // ARG_BEAN_REF_1, ARG_PACKAGE_REF_2 and ARG_BEAN_REF_2.
            if (argRefs == null) return null;
            metaData.put("ARG_COUNT", new Integer(argRefs.length));
            for (int i = 0; i < argRefs.length; i++) {
                metaData.put("ARG_PACKAGE_REF_" + (i + 1), ((BeanRef) argRefs[i]).getPackageName());
                metaData.put("ARG_BEAN_REF_" + (i + 1), ((BeanRef) argRefs[i]).getBeanName());
            }
        }

        // The mapping runs after CLASS_TYPE is stored, so the metadata keeps "BeanLogic" while the
        // name prompt is given "Logic".
        if ("BeanLogic".equals(classType)) classType = "Logic";
        else if ("SeloPanelBuilder".equals(classType) || "DetailPanelBuilder".equals(classType)) {
            classType = "PanelBuilder";
        }

        String className = enterClassName(classType);
        if (className == null) return null;
        UserObject classInfo = UserObjects.createClassInfo(className);
        classInfo.setMetaData(metaData);
        // Runs after setMetaData, so the class settings can draw on the chosen type and bean
        // references.
        SettingsProvider.provideClassSettings(classInfo);
        return TreeUtilities.createTreeNode(classInfo);
    }

    //--------------------------------------------------------------------------

    protected class GenerateClassesAction extends GenerateChildrenAction {

        public GenerateClassesAction(JTree tree, TreePath tp, boolean grandChildren) {
            // Hands "generateClasses" and the grandChildren flag to GenerateChildrenAction, which
            // does the generation work.
            super("generateClasses", tree, tp, grandChildren);
        }

        protected String getMessageKey() {
            return "generateClassDialog.message";
        }
    }

    protected class GenerateClassAction extends GenerateAction {

        public GenerateClassAction(JTree tree, TreePath tp, boolean saveAs) {
            // The saveAs flag picks both the action key and the save-as behaviour passed on to
            // GenerateAction.
            super(saveAs ? "generateClassAs" : "generateClass", tree, tp, saveAs);
        }
    }
}
