/*
 * Opens the resource manager dialog on a project with one bean and works its table, its
 * missing-key list and its export and import buttons with scripted answers. A label edited in the
 * table is exported and then changed in the file. The key's row is removed so the key shows up as
 * missing, and importing the file brings it back with the changed text, which OK stores in the
 * project.
 */
package de.dortaren.sf.generator;

import static de.dortaren.sf.generator.GeneratorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dortaren.sf.framework.i18n.ResourceProvider;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The resource manager fills keys from the trees, edits them, exports and imports a resource.properties;
 * a key imported again leaves the list of missing keys.
 */
public class ResourceManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 120000)
    public void keysFromTreesAreEditedExportedAndImported() throws Exception {
        try (Connection connection = connect("resources")) {
            Project project = demoProject(connection);
            bean(project, add(project.getDomainNode(), UserObjects.createDomainPackageInfo("p")), "Auftrag", "auftrag", "kuname=kunde.name");
            ResourceManagerDialog dialog = new ResourceManagerDialog(null, new ResourceProvider(
                ResourceBundle.getBundle("de.dortaren.sf.generator.resource")), project, false);
            JTable table = find(dialog, JTable.class);
            assertEquals(2, table.getValueAt(row(table, "auftrag.label"), 0)); // table and bean
            int row = row(table, "auftrag.kunameLabel");
            // Column 1 holds the key and column 2 the text, here Kuname for property kuname.
            assertEquals("Kuname", table.getValueAt(row, 2));
            table.setValueAt("Customer", row, 2);
            File file = new File(tmp.getRoot(), "resource.properties");
            // Export is answered first with OK and then with the target file.
            Answers answers = answer(ok(), file(file));
            click(dialog, "Export...");
            done(answers);
            String text = Files.readString(file.toPath());
            assertTrue(text, text.contains("\nauftrag.kunameLabel = Customer\n"));

            // The file gets a new text for the key while the table loses the key's row, so only
            // the import can bring it back.
            Files.writeString(file.toPath(), text.replace("= Customer", "= Customer name"));
            ((DefaultTableModel) table.getModel()).removeRow(row);
            JList<?> missing = find(dialog, JList.class);
            assertEquals("auftrag.kunameLabel", missing.getModel().getElementAt(0));
            // The import first asks how to treat the file's keys, answered with Import additional
            // keys and OK, and then asks for the file.
            answers = answer(d -> {
                click(d, "Import additional keys");
                click(d, OK);
            }, file(file));
            click(dialog, "Import...");
            done(answers);
            assertEquals(0, missing.getModel().getSize());
            click(dialog, "OK");
            // The resources map each key to a list of texts.
            assertEquals(List.of("Customer name"), project.getResources().get("auftrag.kunameLabel"));
        }
    }

    /**
     * Scans column 1 from the top. The key must be present; otherwise the index runs past the last
     * row and getValueAt throws.
     */
    private static int row(JTable table, String key) {
        int row = 0;
        while (!key.equals(table.getValueAt(row, 1))) {
            row++;
        }
        return row;
    }
}
