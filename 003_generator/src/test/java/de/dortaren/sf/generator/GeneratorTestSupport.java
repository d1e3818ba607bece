/*
 * Test helpers shared by the generator tests. connect opens a named in-memory H2 database that
 * outlives its connection and runs the demo DDL. demoProject reads its tables into a project's
 * connection node, and bean and cls add domain and library nodes with settings as the tree
 * managers would. answer starts a daemon thread that plays steps against the modal dialogs the
 * test thread then opens, and done joins it and checks the count. compile runs the system Java
 * compiler over generated sources.
 */
package de.dortaren.sf.generator;

import static org.junit.Assert.assertEquals;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Shared pieces of the generator tests: the demo's tables in an in-memory H2 database, project
 * nodes built the way the tree managers build them, answers to modal dialogs, and compiling of
 * generated sources.
 */
class GeneratorTestSupport {

    /**
     * Four tables joined by foreign keys: auftrag refers to kunde, and position refers to auftrag
     * and artikel under a composite key. The semicolon-separated statements run in a single
     * execute call in connect.
     */
    static final String DDL = "create table kunde (kunr integer not null primary key, code varchar(8) not null,"
        + " name varchar(25) not null, strasse varchar(30), land varchar(3), plz varchar(9), ort varchar(30),"
        + " telefon varchar(15), typ char(1), kredit decimal(16,2));"
        + "comment on table kunde is 'Customers';"
        + "create table artikel (artnr integer not null primary key, gruppe varchar(8) not null,"
        + " bezeichnung varchar(30) not null, preis decimal(16,2) not null, istbestand integer, sollbestand integer,"
        + " autobestell boolean);"
        + "create table auftrag (aufnr integer not null primary key, datum date not null,"
        + " kunr integer not null references kunde(kunr), bemerkung varchar(80), summe decimal(16,2),"
        + " addbearb varchar(10), adddatum timestamp, modbearb varchar(10), moddatum timestamp);"
        + "create table position (aufnr integer not null references auftrag(aufnr),"
        + " artnr integer not null references artikel(artnr), anzahl smallint, einzelpreis decimal(16,2),"
        + " gesamtpreis decimal(16,2), primary key (aufnr, artnr))";

    static Connection connect(String name) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the database until the JVM ends. Each name should therefore be
        // connected once per JVM, since a second connect would run create table against existing
        // tables.
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa", "");
        connection.createStatement().execute(DDL);
        return connection;
    }

    /** A project with connection "demo" holding the four demo tables read over JDBC. */
    static Project demoProject(Connection connection) throws Exception {
        Project project = new Project();
        project.setProjectName("Demo");
        project.setPackageName("de.dortaren.sf.demo");
        MutableTreeNode connectionNode = TreeUtilities.createTreeNode(UserObjects.createConnectionInfo("demo"));
        Map<String, Object> metaData = new LinkedHashMap<String, Object>();
        metaData.put("CONNECTION_NAME", "demo");
        TreeUtilities.getUserObject(connectionNode).setMetaData(metaData);
        ((MutableTreeNode) project.getDatabaseNode()).insert(connectionNode, 0);
        // Each table info returned is expanded into a table node with its columns and appended at
        // the end, keeping the returned order.
        for (Object tableInfo : MetaDataProvider.createTableInfos(connection, "demo", null, "PUBLIC", null, null, false)) {
            connectionNode.insert(MetaDataProvider.createTableNode(connection, (UserObject) tableInfo),
                connectionNode.getChildCount());
        }
        return project;
    }

    /** A model with the demo project opened at start, as -Dgenerator.project does. */
    static GeneratorModel openModel(Project project, File file) throws Exception {
        Project.writeTo(file, project);
        // The property is read while the model is constructed. Clearing it in finally keeps later
        // models from opening this file even if construction throws.
        System.setProperty("generator.project", file.getPath());
        try {
            return new GeneratorModel();
        } finally {
            System.clearProperty("generator.project");
        }
    }

    static TreePath path(TreeNode node) {
        // The node must be a DefaultMutableTreeNode; getPath gives the nodes from the root down to
        // it.
        return new TreePath(((javax.swing.tree.DefaultMutableTreeNode) node).getPath());
    }

    /** Adds the node as the trees do: children of roots, connections and packages sorted by text, others last. */
    static MutableTreeNode add(TreeNode parent, UserObject userObject) {
        MutableTreeNode node = TreeUtilities.createTreeNode(userObject);
        int index = TreeUtilities.binarySearch(parent, userObject.getText());
        // Only parents of these kind IDs keep children sorted; under any other parent the node is
        // appended.
        boolean sorted = List.of(10, 11, 20, 21, 30, 31).contains(TreeUtilities.getUserObject(parent).getID());
        ((MutableTreeNode) parent).insert(node, sorted ? -index - 1 : parent.getChildCount());
        return node;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Arguments come in key-value pairs with String keys. An odd count runs past the array on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Adds a bean of the table as DomainTreeManager does. Each column is "column" of that table or
     * "property=table.column"; "property:Bean" adds a list property of that bean's package.
     */
    static TreeNode bean(Project project, TreeNode packageNode, String name, String table, String... columns) {
        // The first connection node, which demoProject names demo.
        TreeNode connection = project.getDatabaseNode().getChildAt(0);
        UserObject beanInfo = UserObjects.createBeanInfo(name);
        beanInfo.setMetaData(map("CONNECTION_REF", "demo", "TABLE_REF", table));
        // Bean settings are derived from the table node found by name among the connection's
        // children.
        SettingsProvider.provideBeanSettings(beanInfo, TreeUtilities.getUserObject(TreeUtilities.linearSearchNode(connection, table)));
        TreeNode beanNode = add(packageNode, beanInfo);
        for (String column : columns) {
            // Examples: "kuname=kunde.name" splits to [kuname, kunde, name],
            // "positionList:Position" to [positionList, Position], and "code" to [code].
            String[] parts = column.split("[=.:]");
            if (column.contains(":")) {
                UserObject listInfo = UserObjects.createListPropertyInfo(parts[0]);
                listInfo.setMetaData(map("PACKAGE_REF", TreeUtilities.getUserObject(packageNode).getText(), "BEAN_REF", parts[1]));
                SettingsProvider.provideListPropertySettings(listInfo, table);
                add(beanNode, listInfo);
                continue;
            }
            // Without a table part, the column comes from the bean's own table and the property
            // takes the column's name.
            String columnTable = parts.length > 1 ? parts[1] : table;
            String columnName = parts[parts.length - 1];
            UserObject propertyInfo = UserObjects.createSimplePropertyInfo(parts[0]);
            propertyInfo.setMetaData(map("CONNECTION_REF", "demo", "TABLE_REF", columnTable, "COLUMN_REF", columnName));
            TreeNode columnNode = TreeUtilities.linearSearchNode(TreeUtilities.linearSearchNode(connection, columnTable), columnName);
            SettingsProvider.provideSimplePropertySettings(propertyInfo, TreeUtilities.getUserObject(columnNode),
                parts.length > 1 ? table : null);
            add(beanNode, propertyInfo);
        }
        return beanNode;
    }

    /** Adds a class as LibraryTreeManager does; the beans are "search hit work args..." of the domain package, "-" for none. */
    static TreeNode cls(TreeNode packageNode, String domainPackage, String name, String type, String beans) {
        Map<String, Object> metaData = map("CLASS_TYPE", type);
        String[] refs = beans.split(" ");
        String[] roles = { "SEARCH", "HIT", "WORK" };
        for (int i = 0; i < refs.length; i++) {
            // For example, "Kunde - Kunde Artikel" sets SEARCH and WORK to Kunde, leaves HIT
            // unset, and makes Artikel ARG 1.
            if (i < 3 && !"-".equals(refs[i])) {
                metaData.put(roles[i] + "_PACKAGE_REF", domainPackage);
                metaData.put(roles[i] + "_BEAN_REF", refs[i]);
            } else if (i >= 3) {
                metaData.put("ARG_PACKAGE_REF_" + (i - 2), domainPackage);
                metaData.put("ARG_BEAN_REF_" + (i - 2), refs[i]);
            }
        }
        if ("DataAdapter".equals(type)) {
            // ARG_COUNT counts the references after the first three, floored at 0, so "-" alone
            // gives 0.
            metaData.put("ARG_COUNT", Integer.valueOf(Math.max(0, refs.length - 3)));
        }
        UserObject classInfo = UserObjects.createClassInfo(name);
        classInfo.setMetaData(metaData);
        SettingsProvider.provideClassSettings(classInfo);
        return add(packageNode, classInfo);
    }

    /** Compiles all .java files below the directory against the test class path and returns javac's messages ("" when clean). */
    static String compile(File dir) throws Exception {
        List<String> files;
        // Try-with-resources closes the directory stream that Files.walk holds open.
        try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
            files = paths.map(Object::toString).filter(p -> p.endsWith(".java")).collect(Collectors.toList());
        }
        // Classes go to dir/classes, so compiler output stays under the given directory. The class
        // path is built from the jars or directories that hold four library classes.
        List<String> args = new ArrayList<String>(List.of("-nowarn", "-encoding", "ISO-8859-1", "-d", new File(dir, "classes").getPath(),
            "-cp", classPath(de.dortaren.sf.framework.data.AbstractSQLDataAdapter.class, com.jgoodies.binding.beans.Model.class,
                com.jgoodies.forms.layout.FormLayout.class, com.jgoodies.validation.ValidationResult.class)));
        args.addAll(files);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        StringWriter out = new StringWriter();
        // The third stream is javac's error output; each byte it writes becomes one char in the
        // StringWriter.
        int rc = javac.run(null, null, new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
            }
        }, args.toArray(new String[0]));
        // Exit code 0 gives "" even if javac printed notes; otherwise the collected messages are
        // returned.
        return rc == 0 ? "" : out.toString();
    }

    private static String classPath(Class<?>... classes) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Class<?> c : classes) {
            // The code source location is a jar or class directory; going through the URI undoes
            // escapes such as %20.
            s.append(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI())).append(File.pathSeparator);
        }
        return s.toString();
    }

    // ---------- modal dialogs ----------

    static final String OK = javax.swing.UIManager.getString("OptionPane.okButtonText");

    /** Answers the next modal option or file dialogs in the given order from a second thread; see {@link #done(Answers)}. */
    @SafeVarargs
    static Answers answer(Consumer<JDialog>... steps) {
        return new Answers(steps);
    }

    /** Windows whose COMPONENT_SHOWN has been dispatched; JOptionPane resets its value then, so no step acts before. */
    private static final Set<Window> SHOWN = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Window, Boolean>()));

    static {
        // Registered once when the class loads, before any test opens a dialog, so every later
        // show and hide is recorded.
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            if (e.getSource() instanceof Window && e.getID() == ComponentEvent.COMPONENT_SHOWN) {
                SHOWN.add((Window) e.getSource());
            } else if (e.getSource() instanceof Window && e.getID() == ComponentEvent.COMPONENT_HIDDEN) {
                SHOWN.remove(e.getSource());
            }
        }, AWTEvent.COMPONENT_EVENT_MASK);
    }

    static final class Answers extends Thread {
        private final Consumer<JDialog>[] steps;
        /**
         * Volatile, so done on the test thread sees the count written by the answering thread.
         */
        private volatile int answered;

        Answers(Consumer<JDialog>[] steps) {
            this.steps = steps;
            // As a daemon, a thread still waiting for a dialog does not keep the JVM alive. It
            // starts at once, so the answers must be created before the action that opens the
            // first dialog.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            for (Consumer<JDialog> step : steps) {
                JDialog dialog = null;
                // Polls up to 200 times at 50 ms for a showing dialog that has had COMPONENT_SHOWN
                // and holds an option pane or file chooser. If several match, the last one in
                // getWindows order is taken.
                for (int i = 0; i < 200 && dialog == null; i++) {
                    GeneratorTestSupport.sleep();
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing() && SHOWN.contains(w)
                            && (find((JDialog) w, JOptionPane.class) != null || find((JDialog) w, JFileChooser.class) != null)) {
                            dialog = (JDialog) w;
                        }
                    }
                }
                JDialog d = dialog;
                try {
                    // The step runs on the event thread because it changes Swing components. If no
                    // dialog was found, d is null, the step throws, invokeAndWait wraps the error,
                    // and run stops with answered short, so done fails.
                    SwingUtilities.invokeAndWait(() -> step.accept(d));
                } catch (Exception e) {
                    return;
                }
                // Waiting until the dialog hides keeps the next step from acting on the same
                // dialog again. This loop has no limit of its own; done's 30-second join bounds
                // the test.
                while (d.isShowing()) {
                    GeneratorTestSupport.sleep();
                }
                answered++;
            }
        }
    }

    /** Waits for the answers and fails unless every step found its dialog. */
    static void done(Answers answers) throws InterruptedException {
        // Join waits at most 30 seconds; a thread still running then leaves answered below the
        // number of steps.
        answers.join(30000);
        assertEquals("answered dialogs", answers.steps.length, answers.answered);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static <T extends Component> T find(Container container, Class<T> type) {
        List<T> found = findAll(container, type);
        // Returns the first match in depth-first order, or null when none is found.
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends Component> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            // The children of a matching component are not searched.
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    static void click(Container container, String text) {
        // Get throws NoSuchElementException when no button carries that text.
        findAll(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
    }

    static Consumer<JDialog> ok() {
        return d -> click(d, OK);
    }

    static Consumer<JDialog> input(String text) {
        return d -> {
            // Uses the first text field found, such as the field of an input option pane.
            find(d, JTextField.class).setText(text);
            click(d, OK);
        };
    }

    /** Selects the list entries with these texts, then OK. */
    static Consumer<JDialog> select(String... texts) {
        return d -> {
            JList<?> list = find(d, JList.class);
            List<Integer> indices = new ArrayList<Integer>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Entries are matched by toString. Texts that match no entry are ignored, and the
                // old selection is replaced.
                if (List.of(texts).contains(list.getModel().getElementAt(i).toString())) {
                    indices.add(i);
                }
            }
            list.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
            click(d, OK);
        };
    }

    static Consumer<JDialog> file(File file) {
        return d -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFile(file);
            // ApproveSelection accepts the file as if approved by the user, without clicking a
            // button.
            chooser.approveSelection();
        };
    }
}
