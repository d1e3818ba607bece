/*
 * Builds the demo project from the in-memory tables, adds domain package p, writes it to a
 * temporary file and opens it through GeneratorModel. It then runs domain tree actions directly.
 * The answers queued before each action group play the modal dialogs in order, and done checks
 * that every one was used. Finally, two beans are generated into the temporary folder and must
 * compile.
 */
package de.dortaren.sf.generator;

import static de.dortaren.sf.generator.GeneratorTestSupport.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A bean is added from a table, gets simple and list properties, is renamed, and generates a compiling bean. */
public class DomainTreeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 120000)
    public void beanFromTableGeneratesCompilingSource() throws Exception {
        GeneratorModel model;
        try (Connection connection = connect("domain")) {
            Project project = demoProject(connection);
            add(project.getDomainNode(), UserObjects.createDomainPackageInfo("p"));
            model = openModel(project, tmp.newFile("p.ser"));
        }
        TreeManager manager = model.getDomainTreeManager();
        JTree tree = new JTree(manager.getTreeModel());
        TreeNode pkg = model.getProject().getDomainNode().getChildAt(0);
        // Two Add Bean actions each pick a table, then type the bean name, so the four answers
        // alternate table and name in that order.
        Answers answers = answer(select("demo.position"), input("Position"), select("demo.auftrag"), input("Auftrag"));
        manager.new AddBeanAction(tree, path(pkg)).actionPerformed(null);
        manager.new AddBeanAction(tree, path(pkg)).actionPerformed(null);
        done(answers);
        TreeNode auftrag = pkg.getChildAt(0);
        // Auftrag sits at index 0 because package children are sorted by text, putting Auftrag
        // before Position. It starts with nine properties, one per auftrag column.
        assertEquals("Auftrag 9", TreeUtilities.getUserObject(auftrag).getText() + " " + auftrag.getChildCount());
        // The simple property takes kunde.name and is named kuname. The list property picks bean
        // p.Position and confirms. The rename then types Order.
        answers = answer(select("demo.kunde.name"), input("kuname"), select("p.Position"), ok(), input("Order"));
        manager.new AddSimplePropertyAction(tree, path(auftrag)).actionPerformed(null);
        manager.new AddListPropertyAction(tree, path(auftrag)).actionPerformed(null);
        manager.new RenameBeanAction(tree, path(auftrag)).actionPerformed(null);
        done(answers);
        model.getSettings().setConfirmNodeRemoval(true);
        // With removal confirmation switched on, the one answer clicks the yes button of the
        // confirm dialog.
        answers = answer(d -> click(d, UIManager.getString("OptionPane.yesButtonText")));
        // In DDL column order, index 3 is bemerkung.
        manager.new RemovePropertyAction(tree, path(auftrag.getChildAt(3))).actionPerformed(null); // bemerkung
        done(answers);
        TreeNode order = pkg.getChildAt(0);
        // Nine columns plus kuname and positionList, less bemerkung, gives 10 children. The two
        // added properties come last, at indexes 8 and 9.
        assertEquals("Order 10 kuname positionList", TreeUtilities.getUserObject(order).getText() + " " + order.getChildCount() + " "
            + TreeUtilities.getUserObject(order.getChildAt(8)).getText() + " " + TreeUtilities.getUserObject(order.getChildAt(9)).getText());

        // The source path is set only around generation and reset to null afterwards, so nothing
        // later writes into this temporary folder.
        GeneratorUtilities.setSourcePath(tmp.getRoot().getPath());
        manager.generateObjects(new TreeNode[] { order, pkg.getChildAt(1) }, false);
        GeneratorUtilities.setSourcePath(null);
        assertEquals("", compile(new File(tmp.getRoot(), "p")));
        // Each generated file is reported in the output channel, so two beans should give two
        // reports.
        assertEquals(2, model.getOutputChannel().getText().split("File generated.").length - 1);
    }
}
