/*
 * Checks the project lifecycle through GeneratorModel's do-methods with scripted dialog answers,
 * and the persistence of Project on its own. The first test creates a project from the new-project
 * dialog and saves it first as XML, then as a serialized file. After each save it closes and
 * reopens the project and reads back the name, line separator, JFD mode and string width. It then
 * loads, shows and unloads the DB properties. The second test compares recursive dumps of two
 * trees across an XML round trip, and the third reads a hand-written version 3 file to check how
 * precision settings are migrated.
 */
package de.dortaren.sf.generator;

import static de.dortaren.sf.generator.GeneratorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Project new, save and open again as .ser and as .xml, close; DB properties; output area.
 * Rules: the XML file keeps trees and value types, and migration of old projects.
 */
public class ProjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 120000)
    public void newSaveOpenAndCloseProject() throws Exception {
        GeneratorModel model = new GeneratorModel();
        // Fields and boxes are picked by their position in the dialog, so reordering its
        // components breaks this script.
        Answers answers = answer(d -> {
            List<JTextField> fields = findAll(d, JTextField.class);
            fields.get(0).setText("Demo");
            fields.get(2).setText("40"); // String field width
            List<JComboBox> boxes = findAll(d, JComboBox.class);
            boxes.get(1).setSelectedIndex(2); // Unix line separator
            boxes.get(2).setSelectedIndex(3); // JFD Design
            click(d, OK);
        });
        model.doNewProject();
        done(answers);
        // The second pass saves the project reopened from p.xml as p.ser, so the .ser round trip
        // starts from what reading the XML produced.
        for (String name : new String[] { "p.xml", "p.ser" }) {
            File file = new File(tmp.getRoot(), name);
            answers = answer(file(file));
            model.doSaveProject(true);
            done(answers);
            model.doCloseProject();
            // Closing must leave the model without a project before it is opened again.
            assertNull(model.getProject());
            answers = answer(file(file));
            model.doOpenProject();
            done(answers);
            Project project = model.getProject();
            assertEquals("Demo", project.getProjectName());
            assertEquals("\n", project.getLineSeparator());
            // The fourth entry of the third box comes back as JFD mode 2, and the width comes back
            // as the Integer 40.
            assertEquals(Integer.valueOf(2), project.getJfdMode());
            assertEquals(Integer.valueOf(40), project.getStringColumns());
        }
        // The path is relative, so the test must run in a working directory that contains
        // config/db.properties. The second answer clicks Unload in the dialog opened by
        // doShowDbProperties.
        answers = answer(file(new File("config/db.properties")), d -> click(d, "Unload"));
        model.doLoadDbProperties();
        assertEquals("org.h2.Driver", model.getDbProperties().getProperty("demo.driverClassName"));
        model.doShowDbProperties();
        done(answers);
        // After Unload the model holds no DB properties at all.
        assertNull(model.getDbProperties());
        model.doClearOutputArea();
        assertEquals("", model.getOutputChannel().getText());
    }

    @Test
    public void xmlKeepsTreesAndValueTypes() throws Exception {
        try (Connection connection = connect("project")) {
            Project project = demoProject(connection);
            bean(project, add(project.getDomainNode(), UserObjects.createDomainPackageInfo("p")), "Kunde", "kunde", "kunr", "typ");
            File file = tmp.newFile("p.xml");
            Project.writeTo(file, project);
            Project read = Project.readFrom(file);
            // Equal dumps mean both trees hold the same IDs, texts and map entries, with values of
            // the same classes.
            assertEquals(dump(project.getDatabaseNode()), dump(read.getDatabaseNode()));
            assertEquals(dump(project.getDomainNode()), dump(read.getDomainNode()));
        }
    }

    /**
     * Walks the tree depth-first and writes one line per node: ID, text, metadata map and settings
     * map.
     */
    private static String dump(TreeNode node) {
        UserObject u = TreeUtilities.getUserObject(node);
        StringBuilder s = new StringBuilder().append(u.getID()).append(' ').append(u.getText()).append(dump(u.getMetaData()))
            .append(dump(u.getSettings())).append('\n');
        for (int i = 0; i < node.getChildCount(); i++) {
            s.append(dump(node.getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Each entry prints as key=value:SimpleClassName, so an Integer 9 and a String "9" dump
     * differently. A null value prints as key=null with no type, and a null map prints as empty
     * braces.
     */
    private static String dump(Map<String, Object> map) {
        StringBuilder s = new StringBuilder(" {");
        if (map != null) {
            map.forEach((k, v) -> s.append(k).append('=').append(v).append(v == null ? "" : ":" + v.getClass().getSimpleName()).append(' '));
        }
        return s.append('}').toString();
    }

    /** Version 3 projects keep the precision of BigInteger and BigDecimal properties and both numbers of Strings. */
    @Test
    public void migrationOfVersion3KeepsBigIntegerPrecision() throws Exception {
        // Both properties get the same entries: precision 9, scale 2 and a qualifier.
        String entries = "<entry key='precisionOrLength' class='Integer' value='9'/><entry key='scaleOrCase' class='Integer' value='2'/>"
            + "<entry key='qualifier' class='String' value='q'/>";
        String xml = "<?xml version='1.0' encoding='UTF-8'?>"
            + "<!DOCTYPE project SYSTEM 'http://www.dortaren.de/dtd/SFProject-3.dtd'>"
            + "<project version='3' name='Old' package='p'><node text='Database' id='10'><children>"
            + "<node text='*' id='11'><children><node text='t' id='12'><settings mapID='beanSettings'>"
            + "<entry key='className' class='String' value='T'/><entry key='superClassName' class='String' value='S'/></settings><children>"
            + "<node text='big' id='13'><settings mapID='simplePropertySettings'>"
            + "<entry key='typeName' class='String' value='java.math.BigInteger'/>" + entries + "</settings></node>"
            + "<node text='dec' id='13'><settings mapID='simplePropertySettings'>"
            + "<entry key='typeName' class='String' value='java.math.BigDecimal'/>" + entries + "</settings></node>"
            + "</children></node></children></node></children></node></project>";
        File file = tmp.newFile("old.xml");
        Files.writeString(file.toPath(), xml);
        // Goes from the database node to the '*' node and then to table t, whose children are big
        // and dec in file order.
        TreeNode table = Project.readFrom(file).getDatabaseNode().getChildAt(0).getChildAt(0);
        Map<String, Object> big = TreeUtilities.getUserObject(table.getChildAt(0)).getSettings();
        Map<String, Object> dec = TreeUtilities.getUserObject(table.getChildAt(1)).getSettings();
        // String.valueOf is needed because scaleOrCase is expected to be null for BigInteger, and
        // List.of rejects null elements. BigInteger keeps precision 9 and loses its scale,
        // BigDecimal keeps both 9 and 2, and neither keeps the qualifier key.
        assertEquals("[9, null, false]", List.of(big.get("precisionOrLength"), String.valueOf(big.get("scaleOrCase")), big.containsKey("qualifier")).toString());
        assertEquals("[9, 2, false]", List.of(dec.get("precisionOrLength"), dec.get("scaleOrCase"), dec.containsKey("qualifier")).toString());
    }
}
