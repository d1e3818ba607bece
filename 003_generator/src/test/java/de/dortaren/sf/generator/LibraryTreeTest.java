/*
 * Drives the generator end to end through its tree actions, against a database that the shared
 * test support prepares. The first test scripts the add-class dialogs for every class type and
 * generates the two beans and all their classes into a temporary folder, which must compile. It
 * then regenerates the panel builder under JFD modes 1 and 2. The other two tests call the bean
 * and class generators directly: one checks that a logic class over a keyless list bean compiles,
 * the other that a missing bean surfaces as an IllegalStateException. Dialog answers are queued
 * before the action that raises the dialogs and passed to done afterwards.
 */
package de.dortaren.sf.generator;

import static de.dortaren.sf.generator.GeneratorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dortaren.sf.extras.util.OutputChannel;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A class of each type is added with the beans it needs; Generate objects on the bean writes
 * it and all its classes, which compile; the panel builder in JFD mode 1 and 2 also writes the form.
 */
public class LibraryTreeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 120000)
    public void classesOfEachTypeGenerateCompilingSources() throws Exception {
        // The model is declared outside the try so it outlives the connection, which is closed
        // once openModel has returned.
        GeneratorModel model;
        try (Connection connection = connect("library")) {
            Project project = demoProject(connection);
            TreeNode domain = add(project.getDomainNode(), UserObjects.createDomainPackageInfo("p"));
            bean(project, domain, "Auftrag", "auftrag", "aufnr", "datum", "kunr", "kuname=kunde.name", "summe", "positionen:Position");
            bean(project, domain, "Position", "position", "aufnr", "artnr", "anzahl", "einzelpreis");
            add(project.getLibraryNode(), UserObjects.createLibraryPackageInfo("p"));
            model = openModel(project, tmp.newFile("p.xml"));
        }
        TreeManager library = model.getLibraryTreeManager();
        TreeNode pkg = model.getProject().getLibraryNode().getChildAt(0);
        // One list of dialog steps covers all class types in turn. Each type contributes its type
        // choice, one bean pick per needed bean and finally the typed class name.
        List<Consumer<JDialog>> steps = new ArrayList<Consumer<JDialog>>();
        for (String type : SettingsProvider.getClassTypes()) {
            steps.add(d -> {
                find(d, JComboBox.class).setSelectedItem(type);
                click(d, OK);
            });
            // The three flags are checked in the order search, hit, work bean, so a type that
            // needs two of them gets two p.Auftrag picks in a row.
            for (boolean needed : new boolean[] { SettingsProvider.needsSearchBean(type), SettingsProvider.needsHitBean(type),
                SettingsProvider.needsWorkBean(type) }) {
                if (needed) {
                    steps.add(select("p.Auftrag"));
                }
            }
            // Only types that need argument beans get the extra p.Position pick.
            if (SettingsProvider.needsArgBeans(type)) {
                steps.add(select("p.Position"));
            }
            // The class name is Auftrag plus the type, for example AuftragPanelBuilder, which is
            // looked up again further down.
            steps.add(input("Auftrag" + type));
        }
        // The raw Consumer array keeps the steps in the order they were built up, so the dialogs
        // are answered in that order.
        Answers answers = answer(steps.toArray(new Consumer[0]));
        for (int i = 0; i < SettingsProvider.getClassTypes().length; i++) {
            // Runs one AddClassAction per class type, each on a fresh JTree over the library
            // model, with the package's path as target.
            library.new AddClassAction(new JTree(library.getTreeModel()), path(pkg)).actionPerformed(null);
        }
        done(answers);
        // Seven children are expected, one class for each type added above.
        assertEquals(7, pkg.getChildCount());

        File dir = new File(tmp.getRoot(), "p");
        // The source path is static state of GeneratorUtilities; pointing it at the temporary root
        // makes package p land in dir.
        GeneratorUtilities.setSourcePath(tmp.getRoot().getPath());
        TreeManager domain = model.getDomainTreeManager();
        TreeNode[] beans = { model.getProject().getDomainNode().getChildAt(0).getChildAt(0),
            model.getProject().getDomainNode().getChildAt(0).getChildAt(1) };
        // The Position bean is generated by a direct call with no answers queued; the action on
        // Auftrag, answered with OK, then writes Auftrag and its classes.
        domain.generateObjects(new TreeNode[] { beans[1] }, false);
        answers = answer(ok());
        domain.new GenerateObjectsAction(new JTree(domain.getTreeModel()), path(beans[0])).actionPerformed(null);
        done(answers);
        // Nine files: the two beans plus the seven classes.
        assertEquals(9, dir.list().length);
        assertEquals("", compile(dir));

        TreeNode panelBuilder = TreeUtilities.linearSearchNode(pkg, "AuftragPanelBuilder");
        model.getProject().setJfdMode(1);
        // Mode 1 writes into a separate jfd1 root, so its output stays apart from the sources
        // compiled in dir.
        GeneratorUtilities.setSourcePath(new File(tmp.getRoot(), "jfd1").getPath());
        library.generateObjects(new TreeNode[] { panelBuilder }, false);
        String jfd1 = Files.readString(new File(tmp.getRoot(), "jfd1/p/AuftragPanelBuilder.java").toPath());
        // The mode-1 source must load its form through FormLoader.load and must contain the text
        // "\", e2);".
        assertTrue(jfd1.contains("FormLoader.load") && jfd1.contains("\", e2);"));
        model.getProject().setJfdMode(2);
        GeneratorUtilities.setSourcePath(tmp.getRoot().getPath());
        // Mode 2 targets the root that already holds AuftragPanelBuilder.java. The dialog it
        // raises is answered with the look and feel's own Yes button text, looked up rather than
        // written out.
        answers = answer(d -> click(d, UIManager.getString("OptionPane.yesButtonText")));
        library.generateObjects(new TreeNode[] { panelBuilder }, false);
        done(answers);
        // Setting the path back to null keeps later generation in the same JVM out of this test's
        // folder.
        GeneratorUtilities.setSourcePath(null);
        // Each mode leaves a .jfd form beside its panel builder, and the sources in dir still
        // compile afterwards.
        assertTrue(new File(tmp.getRoot(), "jfd1/p/AuftragPanelBuilder.jfd").isFile());
        assertTrue(new File(dir, "AuftragPanelBuilder.jfd").isFile());
        assertEquals("", compile(dir));
    }

    /** A list bean without key columns gets no duplicate-key checks in the logic, which still compiles. */
    @Test(timeout = 120000)
    public void logicOfListWithoutKeyCompiles() throws Exception {
        try (Connection connection = connect("unkeyed")) {
            Project project = demoProject(connection);
            TreeNode domain = add(project.getDomainNode(), UserObjects.createDomainPackageInfo("p"));
            // Position's only column is anzahl, which leaves the list bean positionen without key
            // columns.
            TreeNode auftrag = bean(project, domain, "Auftrag", "auftrag", "aufnr", "positionen:Position");
            TreeNode position = bean(project, domain, "Position", "position", "anzahl");
            // The logic class names Auftrag in the last of its three bean slots, with '-' marking
            // the empty ones.
            TreeNode logic = cls(add(project.getLibraryNode(), UserObjects.createLibraryPackageInfo("p")), "p", "AuftragLogic", "BeanLogic", "- - Auftrag");
            File dir = tmp.newFolder("p");
            // Each generator writes one named file, so compile sees exactly the two beans and the
            // logic class.
            BeanGenerator.generateBean(project, auftrag, new File(dir, "Auftrag.java"), new OutputChannel());
            BeanGenerator.generateBean(project, position, new File(dir, "Position.java"), new OutputChannel());
            ClassGenerator.generateClass(project, logic, new File(dir, "AuftragLogic.java"), new OutputChannel());
            assertEquals("", compile(dir));
        }
    }

    /** The generators' own errors reach the caller unwrapped, which prints them to the output area. */
    @Test
    public void missingBeanErrorReachesCaller() throws Exception {
        // A bare Project has no beans, so the class that refers to bean X cannot resolve it.
        Project project = new Project();
        TreeNode logic = cls(add(project.getLibraryNode(), UserObjects.createLibraryPackageInfo("p")), "p", "XLogic", "BeanLogic", "- - X");
        try {
            ClassGenerator.generateClass(project, logic, tmp.newFile("XLogic.java"), new OutputChannel());
            // This line is reached only if generateClass returns normally.
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Missing bean node \"p.X\""));
        }
    }
}
