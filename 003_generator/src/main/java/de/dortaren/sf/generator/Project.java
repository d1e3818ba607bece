/*
 * Holds a generator project: a string-keyed property map plus three tree roots (database, domain,
 * library) whose nodes carry UserObject settings and metadata. The constructor stamps
 * CURRENT_VERSION and default column widths, and every typed accessor goes through
 * putValue/getValue. readFrom picks XML or Java serialization by file extension and then runs
 * migrateProject. migrateProject walks the trees with NodeVisitor subclasses and applies each
 * version step in ascending order. writeTo saves with the same extension rule.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.framework.util.MapUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeNode;

public class Project implements Serializable {
    /**
     * A fixed serialVersionUID keeps binary project files loadable while the class stays
     * compatible; changing it makes ObjectInputStream reject existing binary files.
     */
    private static final long serialVersionUID = 1301787881019984777L;
    
    
    /**
     * Shared placeholder node built once at class load; because it is static, it is not part of
     * any serialized Project.
     */
    public static final TreeNode NO_PROJECT_NODE = TreeUtilities.createTreeNode(UserObjects.createNoProjectInfo());
    
    private static TreeNode createDatabaseNode() {
        return TreeUtilities.createTreeNode(UserObjects.createDatabaseInfo());
    }
    
    private static TreeNode createDomainNode() {
        return TreeUtilities.createTreeNode(UserObjects.createDomainInfo());
    }
    
    private static TreeNode createLibraryNode() {
        return TreeUtilities.createTreeNode(UserObjects.createLibraryInfo());
    }
    
    
    /**
     * New projects start at this value, and the last migration step assigns it directly, so files
     * already at 8 pass through every step unchanged.
     */
    private static final Integer CURRENT_VERSION = new Integer(8);
    
    /**
     * Backing store for every typed property. Keys are the literal names used by the accessors
     * below, and a stored value must match the cast in the matching getter or that getter throws
     * ClassCastException.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();
    
    /**
     * The fields are final, so the getters return the same root instances for the project's
     * lifetime, and callers edit the trees in place.
     */
    private final TreeNode databaseNode = createDatabaseNode();
    private final TreeNode domainNode = createDomainNode();
    private final TreeNode libraryNode = createLibraryNode();
    
    
    /**
     * Defaults per value type; for example, 19 equals OracleUtils.getTimestampLiteralSize(0), the
     * length of YYYY-MM-DD hh:mm:ss, and 10 and 8 are the lengths of its date and time parts.
     */
    public Project() {
        setVersion(CURRENT_VERSION);
        setStringColumns(  30);
        setByteColumns   (  4);
        setShortColumns  (  7);
        setIntegerColumns( 14);
        setLongColumns   ( 26);
        setFloatColumns  ( 14);
        setDoubleColumns ( 24);
        setDateColumns   ( 10);
        setTimeColumns   (  8);
        setTimestampColumns(19);
    }
    
    
    /**
     * Returns the previous value. Because null removes the key, getValue cannot tell an unset
     * property from one cleared with null.
     */
    public Object putValue(String key, Object value) {
        // Note: The Map defines the contract ( value == null  <==>  key not in map )
        return value == null ? properties.remove(key) : properties.put(key, value);
    }
    
    public Object getValue(String key) {
        return properties.get(key);
    }
    
    public void setVersion(Integer version) {
        putValue("version", version);
    }
    
    public Integer getVersion() {
        return (Integer)getValue("version");
    }
    
    
    public void setProjectName(String projectName) {
        putValue("projectName", projectName);
    }
    
    public String getProjectName() {
        return (String)getValue("projectName");
    }
    
    public void setPackageName(String packageName) {
        putValue("packageName", packageName);
    }
    
    public String getPackageName() {
        return (String)getValue("packageName");
    }
    
    public void setCodeLevel(String codeLevel) {
        putValue("codeLevel", codeLevel);
    }
    
    public String getCodeLevel() {
        return (String)getValue("codeLevel");
    }
    
    public void setLineSeparator(String lineSeparator) {
        putValue("lineSeparator", lineSeparator);
    }
    
    public String getLineSeparator() {
        return (String)getValue("lineSeparator");
    }
    
    public void setJfdMode(Integer jfdMode) {
        putValue("jfdMode", jfdMode);
    }
    
    public Integer getJfdMode() {
        return (Integer)getValue("jfdMode");
    }
    
    
    public void setStringColumns(Integer stringColumns) {
        putValue("stringColumns", stringColumns);
    }
    
    public Integer getStringColumns() {
        return (Integer)getValue("stringColumns");
    }

    public void setByteColumns(Integer byteColumns) {
        putValue("byteColumns", byteColumns);
    }

    public Integer getByteColumns() {
        return (Integer)getValue("byteColumns");
    }

    public void setShortColumns(Integer shortColumns) {
        putValue("shortColumns", shortColumns);
    }
    
    public Integer getShortColumns() {
        return (Integer)getValue("shortColumns");
    }

    public void setIntegerColumns(Integer integerColumns) {
        putValue("integerColumns", integerColumns);
    }
    
    public Integer getIntegerColumns() {
        return (Integer)getValue("integerColumns");
    }

    public void setLongColumns(Integer longColumns) {
        putValue("longColumns", longColumns);
    }
    
    public Integer getLongColumns() {
        return (Integer)getValue("longColumns");
    }

    public void setFloatColumns(Integer floatColumns) {
        putValue("floatColumns", floatColumns);
    }
    
    public Integer getFloatColumns() {
        return (Integer)getValue("floatColumns");
    }

    public void setDoubleColumns(Integer doubleColumns) {
        putValue("doubleColumns", doubleColumns);
    }
    
    public Integer getDoubleColumns() {
        return (Integer)getValue("doubleColumns");
    }

    public void setDateColumns(Integer dateColumns) {
        putValue("dateColumns", dateColumns);
    }
    
    public Integer getDateColumns() {
        return (Integer)getValue("dateColumns");
    }

    public void setTimeColumns(Integer timeColumns) {
        putValue("timeColumns", timeColumns);
    }
    
    public Integer getTimeColumns() {
        return (Integer)getValue("timeColumns");
    }
    
    public void setTimestampColumns(Integer timestampColumns) {
        putValue("timestampColumns", timestampColumns);
    }
    
    public Integer getTimestampColumns() {
        return (Integer)getValue("timestampColumns");
    }
    
    
    /**
     * The given list, map or set is stored as a reference, so later changes by the caller show up
     * in the project.
     */
    public void setLocaleCodes(List localeCodes) {
        putValue("localeCodes", localeCodes);
    }
    
    public List getLocaleCodes() {
        return (List)getValue("localeCodes");
    }
    
    public void setResources(Map resources) {
        putValue("resources", resources);
    }
    
    public Map getResources() {
        return (Map)getValue("resources");
    }
    
    public void setCrossReferences(Set crossReferences) {
        putValue("crossReferences", crossReferences);
    }
    
    public Set getCrossReferences() {
        return (Set)getValue("crossReferences");
    }
    
    
    public TreeNode getDatabaseNode() {
        return databaseNode;
    }
    
    public TreeNode getDomainNode() {
        return domainNode;
    }
    
    public TreeNode getLibraryNode() {
        return libraryNode;
    }
    
    
    /**
     * Files ending in .xml, checked case-sensitively, go through ProjectXMLReader; any other name
     * is read as a serialized Project. Both paths pass the result through migrateProject before
     * returning it.
     */
    public static Project readFrom(File f) throws IOException, ClassNotFoundException {
        Project project = null;
        if (f.getName().endsWith(".xml")) {
            project = new ProjectXMLReader().read(f);
        } else {
            // The finally closes the file stream even if creating the object stream or reading
            // fails; the cast throws ClassCastException if the file holds another object type.
            FileInputStream fis = new FileInputStream(f);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                project = (Project)is.readObject();
                is.close();
            } finally {
                fis.close();
            }
        }
        migrateProject(project);
        return project;
    }
    
    /**
     * Uses the same extension rule as readFrom, so a file must be read back under a name with the
     * same ending. No migration happens on write, so the project is stored as it stands.
     */
    public static void writeTo(File f, Project project) throws IOException {
        if (f.getName().endsWith(".xml")) {
            new ProjectXMLWriter().write(project, f);
        } else {
            FileOutputStream fos = new FileOutputStream(f);
            try {
                // The flush pushes buffered object data out before close, and the finally closes
                // the file stream if writing fails midway.
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(project);
                os.flush();
                os.close();
            } finally {
                fos.close();
            }
        }
    }
    
    
    /**
     * Depth-first pre-order walk: handleNode sees a node before its children, by recursion over
     * getChildAt. Subclasses override only handleNode, and the default ignores every node.
     */
    private static class NodeVisitor {
        public void visitNode(TreeNode node) {
            handleNode(node, TreeUtilities.getUserObject(node));
            for (int i=0; i<node.getChildCount(); i++)
                visitNode(node.getChildAt(i));
        }
        
        public void handleNode(TreeNode node, UserObject userObject) {
            // default: do nothing
        }
    }
    
    /**
     * Upgrades a loaded project one version at a time. The blocks are separate ifs, not else-ifs,
     * so each step sets version to the next value and the following block picks it up; a file at
     * version 3, for example, runs the 3, 4, 5, 6 and 7 steps and ends at 8. A null version is the
     * oldest format and becomes 1 first. A value no block matches is kept unchanged.
     */
    private static void migrateProject(Project project) {
        Integer version = project.getVersion();
        if (version == null) {
            // Removes the two resource entries from every node of the database and domain trees;
            // nodes without a settings map are skipped.
            NodeVisitor nodeVisitor = new NodeVisitor() {
                public void handleNode(TreeNode node, UserObject userObject) {
                    Map<String, Object> settings = userObject.getSettings();
                    if (settings != null) {
                        settings.remove("resourceValue"        );
                        settings.remove("elementResourceValue" );
                    }
                }
            };
            nodeVisitor.visitNode(project.getDatabaseNode());
            nodeVisitor.visitNode(project.getDomainNode());
            
            // PanelBuilder classes in the library tree get wantGlobalVariables = FALSE through
            // MapUtilities.putBefore, with maxPanelHeight given as the reference key.
            new NodeVisitor() {
                public void handleNode(TreeNode node, UserObject userObject) {
                    if (   userObject.getID() == UserObjects.CLASS_ID
                        && "PanelBuilder".equals(userObject.getMetaData().get("CLASS_TYPE"))) {
                        MapUtilities.putBefore(userObject.getSettings(), "maxPanelHeight", "wantGlobalVariables", Boolean.FALSE);
                    }
                }
            }.visitNode(project.getLibraryNode());
            
            version = new Integer(1);
        }
        
        // Step 1 to 2 adds a qualifier setting to columns and simple properties. The database tree
        // must be visited first because its pass fills qualifiers, which the domain pass then
        // reads.
        if (version.intValue() == 1) {
            final Integer ZERO = new Integer(0);
            
            final Map qualifiers = new HashMap();
            new NodeVisitor() {
                public void handleNode(TreeNode node, UserObject userObject) {
                    if (userObject.getID() == UserObjects.COLUMN_ID) {
                        Map<String,Object> metaData = userObject.getMetaData();
                        // Types other than DATE, TIME and TIMESTAMP keep qualifier 0 and are not
                        // recorded. This includes a missing DATA_TYPE, which is read as
                        // Types.OTHER.
                        Object qualifier = ZERO;
                        switch (MapUtilities.intValue(metaData, "DATA_TYPE", Types.OTHER)) {
                            case Types.DATE:
                            case Types.TIME:
                            case Types.TIMESTAMP:
                                // The key joins the grandparent, parent and node texts. For
                                // example, column CREATED in table ORDERS under connection db with
                                // COLUMN_SIZE 19 stores db.ORDERS.CREATED -> 19.
                                qualifier = metaData.get("COLUMN_SIZE");
                                qualifiers.put(TreeUtilities.getUserObject(node.getParent().getParent()).getText()  // connection name
                                               +"."+
                                               TreeUtilities.getUserObject(node.getParent()).getText()             // table name
                                               +"."+
                                               userObject.getText(),                                               // column name
                                               qualifier);
                                break;
                            default:
                                break;
                        }
                        MapUtilities.putBefore(userObject.getSettings(), "emptyValue", "qualifier", qualifier);
                    }
                }
            }.visitNode(project.getDatabaseNode());
            
            new NodeVisitor() {
                public void handleNode(TreeNode node, UserObject userObject) {
                    if (userObject.getID() == UserObjects.SIMPLE_PROPERTY_ID) {
                        Map<String,Object> metaData = userObject.getMetaData();
                        // Builds the same three-part key from the CONNECTION_REF, TABLE_REF and
                        // COLUMN_REF metadata. A property referring to a column that was not
                        // recorded finds nothing and gets 0.
                        Object qualifier = qualifiers.get(metaData.get("CONNECTION_REF")+"."+metaData.get("TABLE_REF")+"."+metaData.get("COLUMN_REF"));
                        MapUtilities.putBefore(userObject.getSettings(), "emptyValue", "qualifier", qualifier != null ? qualifier : ZERO);
                    }
                }
            }.visitNode(project.getDomainNode());
            
            version = new Integer(2);
        }
        
        // Step 2 to 3: PanelBuilder classes get isFormPanelBuilder = TRUE, with isSeloPanelBuilder
        // as the reference key.
        if (version.intValue() == 2) {
            
            new NodeVisitor() {
                public void handleNode(TreeNode node, UserObject userObject) {
                    if (   userObject.getID() == UserObjects.CLASS_ID
                        && "PanelBuilder".equals(userObject.getMetaData().get("CLASS_TYPE"))) {
                        MapUtilities.putBefore(userObject.getSettings(), "isSeloPanelBuilder", "isFormPanelBuilder", Boolean.TRUE);
                    }
                }
            }.visitNode(project.getLibraryNode());
            
            version = new Integer(3);
        }
        
        // Step 3 to 4 normalises precision and scale on columns and simple properties in both data
        // trees and drops the qualifier added by the 1-to-2 step.
        if (version.intValue() == 3) {
            
            NodeVisitor nodeVisitor = new NodeVisitor() {
                public void handleNode(TreeNode node, UserObject userObject) {
                    if (userObject.getID() == UserObjects.COLUMN_ID || userObject.getID() == UserObjects.SIMPLE_PROPERTY_ID) {
                        Object type = userObject.getSettings().get("typeName");
                        Integer precisionOrLength = null;
                        Integer scaleOrCase       = null;
                        // Only String, BigDecimal and BigInteger keep values. String keeps both,
                        // but a scaleOrCase of 0 becomes null; BigDecimal keeps both; BigInteger
                        // keeps only precisionOrLength. Any other type gets null for both keys.
                        if ("String".equals(type) || "java.lang.String".equals(type)) {
                            precisionOrLength = (Integer)userObject.getSettings().get("precisionOrLength");
                            scaleOrCase       = (Integer)userObject.getSettings().get("scaleOrCase"      );
                            if (scaleOrCase == null || scaleOrCase.intValue() == 0)
                                scaleOrCase = null;
                        } else
                        if ("java.math.BigDecimal".equals(type)) {
                            precisionOrLength = (Integer)userObject.getSettings().get("precisionOrLength");
                            scaleOrCase       = (Integer)userObject.getSettings().get("scaleOrCase"      );
                        } else
                        if ("java.math.BigInteger".equals(type)) {
                            precisionOrLength = (Integer)userObject.getSettings().get("precisionOrLength");
                        }
                        // These puts store null rather than removing the key, unlike
                        // Project.putValue.
                        userObject.getSettings().put("precisionOrLength", precisionOrLength);
                        userObject.getSettings().put("scaleOrCase"      , scaleOrCase      );
                        userObject.getSettings().remove("qualifier");
                    }
                }
            };
            nodeVisitor.visitNode(project.getDatabaseNode());
            nodeVisitor.visitNode(project.getDomainNode());
            
            // PanelBuilder classes also get wantMainMethod = TRUE in this step, with
            // wantGlobalVariables as the reference key.
            new NodeVisitor() {
                public void handleNode(TreeNode node, UserObject userObject) {
                    if (   userObject.getID() == UserObjects.CLASS_ID
                        && "PanelBuilder".equals(userObject.getMetaData().get("CLASS_TYPE"))) {
                        MapUtilities.putBefore(userObject.getSettings(), "wantGlobalVariables", "wantMainMethod", Boolean.TRUE);
                    }
                }
            }.visitNode(project.getLibraryNode());
            
            version = new Integer(4);
        }
        
        // Step 4 to 5 changes no data; it only advances the number.
        if (version.intValue() == 4) {
            version = new Integer(5);
        }
        
        if (version.intValue() == 5) {
            // Step 5 to 6: all three builder class types get wantJFDTables = TRUE, with
            // maxPanelHeight as the reference key.
            new NodeVisitor() {
                public void handleNode(TreeNode node, UserObject userObject) {
                    if (   userObject.getID() == UserObjects.CLASS_ID
                        && (   "PanelBuilder"       .equals(userObject.getMetaData().get("CLASS_TYPE"))
                            || "SeloPanelBuilder"   .equals(userObject.getMetaData().get("CLASS_TYPE"))
                            || "DetailPanelBuilder" .equals(userObject.getMetaData().get("CLASS_TYPE")))) {
                        MapUtilities.putBefore(userObject.getSettings(), "maxPanelHeight", "wantJFDTables", Boolean.TRUE);
                    }
                }
            }.visitNode(project.getLibraryNode());
            
            version = new Integer(6);
        }
        
        if (version.intValue() == 6) {
            new NodeVisitor() {
                public void handleNode(TreeNode node, UserObject userObject) {
                    if (   userObject.getID() == UserObjects.CLASS_ID
                        && (   "PanelBuilder"       .equals(userObject.getMetaData().get("CLASS_TYPE"))
                            || "SeloPanelBuilder"   .equals(userObject.getMetaData().get("CLASS_TYPE"))
                            || "DetailPanelBuilder" .equals(userObject.getMetaData().get("CLASS_TYPE")))) {
                        // The 3-to-4 step added wantMainMethod only to PanelBuilder, so this check
                        // adds it where it is missing without overwriting an existing value. After
                        // that, wantColumnSetters = FALSE is added with wantJFDTables as the
                        // reference key.
                        if (!userObject.getSettings().containsKey("wantMainMethod"))
                            MapUtilities.putBefore(userObject.getSettings(), "wantGlobalVariables", "wantMainMethod", Boolean.TRUE);
                        MapUtilities.putBefore(userObject.getSettings(), "wantJFDTables", "wantColumnSetters", Boolean.FALSE);
                    }
                }
            }.visitNode(project.getLibraryNode());
            
            version = new Integer(7);
        }
        
        // Step 7 to 8 on table nodes: className is removed and passed back to putBefore with
        // superClassName as the reference key, so its value is kept. A table without className
        // receives null as the value.
        if (version.intValue() == 7) {
            new NodeVisitor() {
                public void handleNode(TreeNode node, UserObject userObject) {
                    if (userObject.getID() == UserObjects.TABLE_ID) {
                        MapUtilities.putBefore(userObject.getSettings(), "superClassName", "className", userObject.getSettings().remove("className"));
                    }
                }
            }.visitNode(project.getDatabaseNode());
            
            version = CURRENT_VERSION;
        }
        
        
        // Written back even when unchanged; because a null version is first turned into 1, the
        // stored version is never null after migration.
        project.setVersion(version);
    }
}
