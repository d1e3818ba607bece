/*
 * Drives the add-tables dialog against the in-memory demo tables. A search by the prefix "KUN"
 * lists one table whose list entry shows its name and remarks, and selecting it makes the dialog
 * return it. The table node built from it then carries columns, settings and key meta data. A
 * second test checks that the catalog must match in full while schema and table match as prefixes.
 * A third logs in through a connection factory configured from config/db.properties.
 */
package de.dortaren.sf.generator;

import static de.dortaren.sf.generator.GeneratorTestSupport.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.dortaren.sf.framework.data.SQLConnectionFactory;
import de.dortaren.sf.framework.i18n.ResourceProvider;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/** Add tables finds the demo's tables by name prefix and adds them with their columns and meta data. */
public class DatabaseTreeTest {

    @Test
    public void addTablesFindsTablesByPrefix() throws Exception {
        try (Connection connection = connect("db")) {
            ResourceProvider i18n = new ResourceProvider(ResourceBundle.getBundle("de.dortaren.sf.generator.resource"));
            DatabaseTreeManager.AddTablesDialog dialog = new DatabaseTreeManager.AddTablesDialog(null, i18n, connection, "demo", false);
            // With empty catalog and schema fields, only kunde among the four demo tables starts
            // with "KUN".
            assertEquals(1, search(dialog, "", "", "KUN"));
            UserObject kunde = (UserObject) dialog.list.getModel().getElementAt(0);
            JLabel label = (JLabel) dialog.list.getCellRenderer().getListCellRendererComponent(dialog.list, kunde, 0, false, false);
            // The renderer shows the table name followed by its remarks in parentheses;
            // "Customers" is the comment set on kunde in the DDL.
            assertEquals("kunde (Customers)", label.getText());
            dialog.list.setSelectedIndex(0);
            dialog.doSelect();
            assertEquals(kunde, dialog.getSelectedTables()[0]);

            TreeNode table = MetaDataProvider.createTableNode(connection, kunde);
            // Kunde has ten columns in the DDL, and each becomes one child node.
            assertEquals(10, table.getChildCount());
            assertEquals("Kunde", kunde.getSettings().get("className"));
            // String.valueOf lets the check pass whatever number type the meta data holds.
            assertEquals("1", String.valueOf(kunde.getMetaData().get("EK_COUNT")));
            UserObject code = TreeUtilities.getUserObject(table.getChildAt(1));
            // Child 1 is code, varchar(8) not null and outside the primary key, so it reads NO,
            // type String and length 8.
            assertEquals("code NO String 8", code.getText() + " " + code.getMetaData().get("IS_PRIMARY_KEY") + " "
                + code.getSettings().get("typeName") + " " + code.getSettings().get("precisionOrLength"));
            // Child 0 is kunr, the primary key column.
            assertEquals("YES", TreeUtilities.getUserObject(table.getChildAt(0)).getMetaData().get("IS_PRIMARY_KEY"));
        }
    }

    /** Add tables takes the catalog as an exact name; schema and table name are prefixes. */
    @Test
    public void addTablesTakesTheCatalogAsAName() throws Exception {
        try (Connection connection = connect("catalog")) {
            ResourceProvider i18n = new ResourceProvider(ResourceBundle.getBundle("de.dortaren.sf.generator.resource"));
            DatabaseTreeManager.AddTablesDialog dialog = new DatabaseTreeManager.AddTablesDialog(null, i18n, connection, "demo", false);
            // The padded " CATALOG " still matches the catalog of the database named catalog, so
            // surrounding blanks do not count. Schema PUBLIC with prefix K matches only kunde.
            assertEquals(1, search(dialog, " CATALOG ", "PUBLIC", "K"));
            // CATALO is a prefix of the catalog name, yet it finds nothing because the catalog is
            // compared whole.
            assertEquals(0, search(dialog, "CATALO", "", ""));
        }
    }

    /** Starts a search and returns the number of tables it lists. */
    private static int search(DatabaseTreeManager.AddTablesDialog dialog, String catalog, String schema, String table) throws Exception {
        ListModel before = dialog.list.getModel();
        dialog.catalogField.setText(catalog);
        dialog.schemaField.setText(schema);
        dialog.tableField.setText(table);
        dialog.doSearch();
        // Polls up to 200 times at 50 ms, about 10 seconds, until the dialog installs a new list
        // model. If none arrives, the old model's size is returned.
        for (int i = 0; i < 200 && dialog.list.getModel() == before; i++) {
            Thread.sleep(50);
        }
        return dialog.list.getModel().getSize();
    }

    /** The login of a connection node: demo in config/db.properties refuses a wrong password. */
    @Test
    public void demoLoginRefusesAWrongPassword() throws Exception {
        Properties dbProperties = new Properties();
        try (FileInputStream in = new FileInputStream("config/db.properties")) {
            dbProperties.load(in);
        }
        SQLConnectionFactory factory = new SQLConnectionFactory(dbProperties);
        try {
            // A wrong password must end in SQLException; the empty password, which the in-memory
            // database also uses, must then succeed.
            factory.createConnection("demo", "sa", "wrong", false);
            fail("logged in with a wrong password");
        } catch (SQLException expected) {
        }
        ((Connection) factory.createConnection("demo", "sa", "", false)).close();
    }
}
