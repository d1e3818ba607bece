/*
 * Builds a small project, saves it as a serialized file and starts GeneratorModel with system
 * properties naming that file and the DB properties, then opens the frame. It checks the title and
 * the loaded DB properties and compares the menu texts in order. Finally it builds the popup for
 * every node of the three trees and rejects any entry whose text ends in .label.
 */
package de.dortaren.sf.generator;

import static de.dortaren.sf.generator.GeneratorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The generator starts with its bundles, DB properties and project, and every menu and popup entry has a text. */
public class StartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void windowOpensWithLabelledMenusAndPopups() throws Exception {
        File file = tmp.newFile("p.ser");
        try (Connection connection = connect("start")) {
            Project project = demoProject(connection);
            // The bean's list:Auftrag refers back to its own bean, and the logic class sits in
            // library package q while naming domain package p.
            bean(project, add(project.getDomainNode(), UserObjects.createDomainPackageInfo("p")), "Auftrag", "auftrag", "aufnr", "list:Auftrag");
            cls(add(project.getLibraryNode(), UserObjects.createLibraryPackageInfo("q")), "p", "AuftragLogic", "BeanLogic", "- - Auftrag");
            Project.writeTo(file, project);
        }
        // The properties are set only around the model's constructor. They are cleared in finally,
        // so later tests in the same JVM never see them, even when construction fails.
        System.setProperty("generator.project", file.getPath());
        System.setProperty("generator.db.properties", "config/db.properties");
        GeneratorModel model;
        try {
            model = new GeneratorModel();
        } finally {
            System.clearProperty("generator.project");
            System.clearProperty("generator.db.properties");
        }
        GeneratorFrame frame = new GeneratorFrame(model);
        frame.setVisible(true);
        assertTrue(frame.getTitle(), frame.getTitle().startsWith("SwingForms Generator - [") && frame.getTitle().contains("p.ser"));
        assertEquals("demo", model.getDbProperties().getProperty("defaultConnectionName"));
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            texts.add(frame.getJMenuBar().getMenu(i).getText());
            // Separators and other non-item components are skipped. Submenus are JMenuItems too,
            // so they would be listed with their text.
            for (Component item : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
                if (item instanceof JMenuItem) {
                    texts.add(((JMenuItem) item).getText());
                }
            }
        }
        // Each menu text is followed by its items, so adding or reordering an entry changes this
        // list.
        assertEquals("[File, New project..., Open project..., Close project, Save project, Save project as..., Exit,"
            + " Edit, Clear output area, Project, Generator settings..., Project settings..., Project resources...,"
            + " Load DB properties..., Show DB properties..., Help, Help, About...]", texts.toString());
        for (TreeManager manager : new TreeManager[] { model.getDatabaseTreeManager(), model.getDomainTreeManager(), model.getLibraryTreeManager() }) {
            JTree tree = new JTree(manager.getTreeModel());
            // Every node of each tree, the root included, gets its own popup built on a fresh
            // JTree.
            for (TreePath path : paths((TreeNode) manager.getTreeModel().getRoot(), new ArrayList<TreePath>())) {
                for (Component item : manager.createPopupMenu(tree, path).getComponents()) {
                    // Components that are not menu items count as an empty text and pass.
                    String text = item instanceof JMenuItem ? ((JMenuItem) item).getText() : "";
                    assertFalse(text, text.endsWith(".label"));
                }
            }
        }
        frame.dispose();
    }

    /**
     * Collects paths in preorder, each parent before its children, into the given list and returns
     * that list.
     */
    private static List<TreePath> paths(TreeNode node, List<TreePath> paths) {
        paths.add(path(node));
        for (int i = 0; i < node.getChildCount(); i++) {
            paths(node.getChildAt(i), paths);
        }
        return paths;
    }
}
