/*
 * Defines the integer kinds of UserObject and, for each kind, its icon, optional localized label,
 * factory method and allowed child kind. Icons and labels come from a resource bundle that is
 * loaded into a shared static provider on the first call to getIcon or getText and reused after
 * that. The metadata accessors read fixed keys from the map returned by UserObject.getMetaData and
 * return null, or 0 for the argument count, when that map is null. isCompatible links the kinds
 * into three parent/child chains: database, connection, table, column; domain, domain package,
 * bean, simple or list property; and library, library package, class.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.util.MapUtilities;

import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Helper class containing all the things related to the specific
 * usage of a {@link de.dortaren.sf.generator.UserObject}.
 * <br>
 * <b>Note: </b><i>Only this class needs to be modified if you
 * want to add new <code>UserObject</code> kinds.</i>
 */
public class UserObjects
{
    /**
     * Both constants hold the same "*" value, so an equality test against one of them also matches
     * the other.
     */
    public static final String PSEUDO_CONNECTION_NAME="*";
    public static final String DEFAULT_PACKAGE_NAME  ="*";

    /**
     * IDs are grouped by tens: 0 means no project, 10 to 13 form the database chain, 20 to 24 the
     * domain chain and 30 to 32 the library chain. They serve as switch case labels below, so they
     * must stay distinct compile-time constants.
     */
    public static final int NO_PROJECT_ID= 0;
    public static final int DATABASE_ID  =10;
    public static final int CONNECTION_ID=11;
    public static final int TABLE_ID     =12;
    public static final int COLUMN_ID    =13;
    public static final int DOMAIN_ID       =20;
    public static final int DOMAIN_PACKAGE_ID=21;
    public static final int BEAN_ID    =22;
    public static final int SIMPLE_PROPERTY_ID=23;
    public static final int LIST_PROPERTY_ID  =24;
    public static final int LIBRARY_ID       =30;
    public static final int LIBRARY_PACKAGE_ID=31;
    public static final int CLASS_ID    =32;
    /**
     * The private constructor stops instantiation, because every member is static.
     */
    private UserObjects() {}
    /**
     * Stays null until maybeInitResources runs, and is then shared by every later icon and label
     * lookup.
     */
    private static ResourceProvider i18n;

    /**
     * The bundle is built only on the first call and reused after that. If
     * ResourceBundle.getBundle throws MissingResourceException, the exception reaches the caller
     * of getIcon or getText and i18n stays null, so the next call tries again.
     */
    private static void maybeInitResources() {
        if (i18n==null) {
            i18n=new ResourceProvider(
                ResourceBundle.getBundle(GeneratorConstants.RESOURCE_BUNDLE)
            );
        }
    }

    /**
     * Returns the icon for key "<kind>Info.icon". Every one of the thirteen ID constants has a
     * case here. Any other value returns null, but the resources are still loaded first.
     */
    public static Icon getIcon(int id)
    {
        maybeInitResources();

        switch(id)
        {
            case DATABASE_ID :
                  return i18n.getImageIcon("databaseInfo.icon");

            case CONNECTION_ID:
                  return i18n.getImageIcon("connectionInfo.icon");

            case TABLE_ID :
                  return i18n.getImageIcon("tableInfo.icon");

            case COLUMN_ID :
                  return i18n.getImageIcon("columnInfo.icon");

            case DOMAIN_ID :
                  return i18n.getImageIcon("domainInfo.icon");

            case DOMAIN_PACKAGE_ID:
                  return i18n.getImageIcon("domainPackageInfo.icon");

            case BEAN_ID:
                  return i18n.getImageIcon("beanInfo.icon");

            case SIMPLE_PROPERTY_ID:
                  return i18n.getImageIcon("simplePropertyInfo.icon");

            case LIST_PROPERTY_ID:
                  return i18n.getImageIcon("listPropertyInfo.icon");

            case LIBRARY_ID :
                  return i18n.getImageIcon("libraryInfo.icon");

            case LIBRARY_PACKAGE_ID:
                  return i18n.getImageIcon("libraryPackageInfo.icon");

            case CLASS_ID :
                  return i18n.getImageIcon("classInfo.icon");

            case NO_PROJECT_ID:
                  return i18n.getImageIcon("noProjectInfo.icon");

            default: return null;
        }
    }

    /**
     * Only the four kinds whose text is fixed have a label: database, domain, library and no
     * project. Every other ID returns null, so getText(TABLE_ID) gives null.
     */
    private static String getText(int id)
    {
        maybeInitResources();

        switch(id)
        {
            case DATABASE_ID :
                  return i18n.getString("databaseInfo.label");

            case DOMAIN_ID:
                  return i18n.getString("domainInfo.label");

            case LIBRARY_ID:
                  return i18n.getString("libraryInfo.label");

            case NO_PROJECT_ID:
                  return i18n.getString("noProjectInfo.label");

            default: return null;
        }
    }

    /**
     * Called only by the four parameterless factories, whose IDs are exactly the four that getText
     * resolves, so their text is never null from a missing case.
     */
    private static UserObject createUserObject(int id)
    {
        return createUserObject(id, getText(id));
    }

    /**
     * Every factory below passes through here, so it is the single place where UserObject
     * instances are constructed.
     */
    private static UserObject createUserObject(int id, String text)
    {
        return new UserObject(id, text);
    }

    /**
     * Parameterless factories take their text from the bundle. Factories with a String parameter
     * store the text given by the caller, so those kinds depend on the caller for a display text.
     */
    public static UserObject createNoProjectInfo() {
        return createUserObject(NO_PROJECT_ID);
    }

    public static UserObject createDatabaseInfo() {
        return createUserObject(DATABASE_ID);
    }

    public static UserObject createConnectionInfo(String text) {
        return createUserObject(CONNECTION_ID, text);
    }

    public static UserObject createTableInfo(String text) {
        return createUserObject(TABLE_ID, text);
    }

    public static UserObject createColumnInfo(String text) {
        return createUserObject(COLUMN_ID, text);
    }

    public static UserObject createDomainInfo() {
        return createUserObject(DOMAIN_ID);
    }

    public static UserObject createDomainPackageInfo(String text) {
        return createUserObject(DOMAIN_PACKAGE_ID, text);
    }

    public static UserObject createBeanInfo(String text) {
        return createUserObject(BEAN_ID, text);
    }

    public static UserObject createSimplePropertyInfo(String text) {
        return createUserObject(SIMPLE_PROPERTY_ID, text);
    }

    public static UserObject createListPropertyInfo(String text) {
        return createUserObject(LIST_PROPERTY_ID, text);
    }

    public static UserObject createLibraryInfo() {
        return createUserObject(LIBRARY_ID);
    }

    public static UserObject createLibraryPackageInfo(String text) {
        return createUserObject(LIBRARY_PACKAGE_ID, text);
    }

    public static UserObject createClassInfo(String text) {
        return createUserObject(CLASS_ID, text);
    }

    /**
     * Every metadata getter below casts the stored value to String. A missing key yields null, and
     * a non-String value under the key throws ClassCastException. The keys TABLE_CAT, TABLE_SCHEM,
     * TABLE_NAME and COLUMN_NAME match the column labels of JDBC DatabaseMetaData result sets.
     */
    public static String getConnectionName(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("CONNECTION_NAME")
            :
            null;
    }

    public static String getCatalogName(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("TABLE_CAT")
            :
            null;
    }

    public static String getSchemaName(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("TABLE_SCHEM")
            :
            null;
    }

    public static String getTableName(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("TABLE_NAME")
            :
            null;
    }

    public static String getColumnName(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("COLUMN_NAME")
            :
            null;
    }

    /**
     * The *_REF getters follow the same pattern and read keys that refer to other objects rather
     * than plain names.
     */
    public static String getConnectionRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("CONNECTION_REF")
            :
            null;
    }

    public static String getTableRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("TABLE_REF")
            :
            null;
    }

    public static String getColumnRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("COLUMN_REF")
            :
            null;
    }

    public static String getPackageRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("PACKAGE_REF")
            :
            null;
    }

    public static String getBeanRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("BEAN_REF")
            :
            null;
    }

    public static String getSearchPackageRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("SEARCH_PACKAGE_REF")
            :
            null;
    }

    public static String getSearchBeanRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("SEARCH_BEAN_REF")
            :
            null;
    }

    public static String getHitPackageRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("HIT_PACKAGE_REF")
            :
            null;
    }

    public static String getHitBeanRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("HIT_BEAN_REF")
            :
            null;
    }

    public static String getWorkPackageRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("WORK_PACKAGE_REF")
            :
            null;
    }

    public static String getWorkBeanRef(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("WORK_BEAN_REF")
            :
            null;
    }

    /**
     * Returns 0 both when the map is null and through the default passed to MapUtilities.intValue
     * for the ARG_COUNT key.
     */
    public static int getArgCount(UserObject userObject) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            MapUtilities.intValue(metaData, "ARG_COUNT", 0)
            :
            0;
    }

    /**
     * The key is built by appending the index, so index 2 reads "ARG_PACKAGE_REF_2". No range
     * check is made against getArgCount, and an index with no entry yields null.
     */
    public static String getArgPackageRef(UserObject userObject, int index) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("ARG_PACKAGE_REF_"+index)
            :
            null;
    }

    /**
     * Uses the same key scheme as getArgPackageRef, for example "ARG_BEAN_REF_2" for index 2.
     */
    public static String getArgBeanRef(UserObject userObject, int index) {
        Map<String, Object> metaData=userObject.getMetaData();
        return (metaData!=null)
            ?
            (String)metaData.get("ARG_BEAN_REF_"+index)
            :
            null;
    }

    /**
     * Accepts only table objects. Any other ID throws IllegalArgumentException, even when metadata
     * is present.
     */
    public static String getTableDescription(UserObject userObject)
    {
        if (userObject.getID()==TABLE_ID)
        {
        // for tables, the text content is better described by using the
        // information stored in the metadata map (if available, of course)
            Map<String, Object> metaData=userObject.getMetaData();

            // Returns null when the metadata map is null. String concatenation renders a missing
            // value as "null", so catalog "main", no schema and table "ORDERS" give "[main] [null]
            // ORDERS".
            return (metaData==null)
                ?
                null
                :
                "["+metaData.get("TABLE_CAT")+"] "
                  +
                  "["+metaData.get("TABLE_SCHEM")+"] "
                    +
                    metaData.get("TABLE_NAME");
        }
        throw new IllegalArgumentException("illegal id: "+userObject.getID());
    }

    /**
     * Accepts only column objects, and any other ID throws IllegalArgumentException.
     */
    public static String getColumnDescription(UserObject userObject)
    {
        if (userObject.getID()==COLUMN_ID)
        {
        // for columns, the text content is better described by using the
        // information stored in the metadata map (if available, of course)
            Map<String, Object> metaData=userObject.getMetaData();

            // Builds the table description plus "." and the column name, so catalog "c", schema
            // "s", table "T" and column "C" give "[c] [s] T.C". Missing values appear as "null".
            return (metaData==null)
                ?
                null
                :
                "["+metaData.get("TABLE_CAT")+"] "
                  +
                  "["+metaData.get("TABLE_SCHEM")+"] "
                    +
                    metaData.get("TABLE_NAME")+"."
                      +
                      metaData.get("COLUMN_NAME");
        }
        throw new IllegalArgumentException("illegal id: "+userObject.getID());
    }

    /**
     * Checks a single parent/child step and not a whole path. Each parent kind accepts exactly one
     * child kind, except BEAN_ID, which accepts both property kinds. NO_PROJECT_ID, the leaf kinds
     * and unknown IDs accept no children, so isCompatible(DATABASE_ID, TABLE_ID) is false because
     * a table must sit under a connection.
     */
    public static boolean isCompatible(int parentID, int childID)
    {
        switch (parentID)
        {
            case DATABASE_ID:
                  return (childID==CONNECTION_ID) ? true : false;

            case CONNECTION_ID:
                  return (childID==TABLE_ID) ? true : false;

            case TABLE_ID:
                  return (childID==COLUMN_ID) ? true : false;

            case DOMAIN_ID:
                  return (childID==DOMAIN_PACKAGE_ID) ? true : false;

            case DOMAIN_PACKAGE_ID:
                  return (childID==BEAN_ID) ? true : false;

            case BEAN_ID:
                  return (
                      childID==SIMPLE_PROPERTY_ID
                          ||
                      childID==LIST_PROPERTY_ID

                  ) ? true : false;

            case LIBRARY_ID:
                  return (childID==LIBRARY_PACKAGE_ID) ? true : false;

            case LIBRARY_PACKAGE_ID:
                  return (childID==CLASS_ID) ? true : false;

            default : return false;
        }
    }

    /**
     * Maps each ID constant to its own field name, which gives readable text for logs and
     * exception messages.
     */
    public static String getReadableID( int id )
    {
        switch (id)
        {
            case NO_PROJECT_ID  : return "NO_PROJECT_ID";
            case DATABASE_ID    : return "DATABASE_ID";
            case CONNECTION_ID  : return "CONNECTION_ID";
            case TABLE_ID       : return "TABLE_ID";
            case COLUMN_ID      : return "COLUMN_ID";

            case DOMAIN_ID         : return "DOMAIN_ID";
            case DOMAIN_PACKAGE_ID : return "DOMAIN_PACKAGE_ID";

            case BEAN_ID           : return "BEAN_ID";
            case SIMPLE_PROPERTY_ID: return "SIMPLE_PROPERTY_ID";

            case LIST_PROPERTY_ID  : return "LIST_PROPERTY_ID";
            case LIBRARY_ID        : return "LIBRARY_ID";

            case LIBRARY_PACKAGE_ID: return "LIBRARY_PACKAGE_ID";
            case CLASS_ID          : return "CLASS_ID";
        }
        // Reached only when no case matched, because every case returns. For example, 99 yields
        // "UNKNOWN_ID(99)".
        return "UNKNOWN_ID("+id+")";
    }
}
