/*
 * Supplies the domain tree's context menus and builds new bean and property nodes for it from
 * references into the project trees. Each create method lists references found by walking the
 * database tree (connection, then table, then column) or the domain tree (package, then bean). It
 * lets the user pick one in a single-selection dialog, asks for a name seeded with a default, and
 * returns a fresh node that carries a metadata map and provided settings. Every create method
 * returns null when nothing is picked or no name is given; the returned node is not inserted here.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.framework.util.StringUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DomainTreeManager extends TreeManager
{

  public DomainTreeManager(GeneratorEnvironment env)
  {
    super(env);
  }

  @Override
  protected JPopupMenu createPopupMenu(JTree tree, TreePath tp)
  {
    UserObject userObject = TreeUtilities.getUserObject(tp);

    if (userObject.getID() == UserObjects.NO_PROJECT_ID)
    {
      return null;
    }

    JPopupMenu popupMenu = new JPopupMenu();

    switch (userObject.getID())
    {
      // On the domain root, bean generation gets grandChildren true because beans sit two levels
      // below it (package, then bean); the package case passes false because its beans are direct
      // children.
      case UserObjects.DOMAIN_ID:
        popupMenu.add(new AddDomainPackageAction(tree, tp));
        popupMenu.add(new AddDomainPackageFromFileAction(tree, tp));
        popupMenu.add(new RemoveAllDomainPackagesAction(tree, tp));
        popupMenu.addSeparator();
        popupMenu.add(new GenerateBeansAction(tree, tp, true));
        break;

      case UserObjects.DOMAIN_PACKAGE_ID:
        popupMenu.add(new RenameDomainPackageAction(tree, tp));
        popupMenu.add(new RemoveDomainPackageAction(tree, tp));
        popupMenu.add(new ExportDomainPackageAction(tree, tp));
        popupMenu.addSeparator();
        popupMenu.add(new AddBeanAction(tree, tp));
        popupMenu.add(new AddBeanFromFileAction(tree, tp));
        popupMenu.add(new RemoveAllBeansAction(tree, tp));
        popupMenu.addSeparator();
        popupMenu.add(new GenerateBeansAction(tree, tp, false));
        break;

      // A bean gets two generate entries, one with saveAs false and one with true, which
      // GenerateBeanAction maps to the generateBean and generateBeanAs action keys.
      case UserObjects.BEAN_ID:
        popupMenu.add(new RenameBeanAction(tree, tp));
        popupMenu.add(new RemoveBeanAction(tree, tp));
        popupMenu.add(new ExportBeanAction(tree, tp));
        popupMenu.addSeparator();
        popupMenu.add(new AddSimplePropertyAction(tree, tp));
        popupMenu.add(new AddListPropertyAction(tree, tp));
        popupMenu.add(new AddPropertyFromFileAction(tree, tp));
        popupMenu.add(new RemoveAllPropertiesAction(tree, tp));
        popupMenu.addSeparator();
        popupMenu.add(new GenerateBeanAction(tree, tp, false));
        popupMenu.add(new GenerateBeanAction(tree, tp, true));
        popupMenu.add(new GenerateObjectsAction(tree, tp));
        break;

      case UserObjects.SIMPLE_PROPERTY_ID:
      case UserObjects.LIST_PROPERTY_ID:
        popupMenu.add(new RenamePropertyAction(tree, tp));
        popupMenu.add(new RemovePropertyAction(tree, tp));
        popupMenu.add(new ExportPropertyAction(tree, tp));
        popupMenu.addSeparator();
        popupMenu.add(new InsertSimplePropertyAction(tree, tp));
        popupMenu.add(new InsertListPropertyAction(tree, tp));
        popupMenu.add(new InsertPropertyFromFileAction(tree, tp));
        popupMenu.addSeparator();
        popupMenu.add(new MovePropertyUpAction(tree, tp));
        popupMenu.add(new MovePropertyDownAction(tree, tp));
        break;

      default:
        throw new IllegalArgumentException("illegal id: " + userObject.getID());
    }

    return popupMenu;
  }

  /**
   * Wraps one table node from the database tree. The getters expect the node's parent to be its
   * connection node and its children to be column nodes; toString joins connection and table with
   * a dot, e.g. db.ORDERS.
   */
  private static class TableRef
  {
    private TreeNode tableNode;
    private UserObject tableInfo;

    public TableRef(TreeNode tableNode)
    {
      this.tableNode = tableNode;

      tableInfo = TreeUtilities.getUserObject(tableNode);
    }

    /**
     * Reads the table's className setting; a missing key gives null as the proposed name, and a
     * non-String value throws ClassCastException.
     */
    public String getDefaultBeanName()
    {
      return (String)tableInfo.getSettings().get("className");
    }

    public String getTableName()
    {
      return tableInfo.getText();
    }

    public String getConnectionName()
    {
      TreeNode connectionNode = tableNode.getParent();

      return TreeUtilities.getUserObject(connectionNode).getText();
    }

    /**
     * LinkedHashMap keeps insertion order, so CONNECTION_REF comes before TABLE_REF; e.g.
     * connection db and table ORDERS give {CONNECTION_REF=db, TABLE_REF=ORDERS}.
     */
    private Map createMetaData()
    {
      Map metaData = new LinkedHashMap();

      metaData.put("CONNECTION_REF", getConnectionName());
      metaData.put("TABLE_REF", getTableName());

      return metaData;
    }

    /**
     * Builds a bean node with one simple property per column, without prompting: each property
     * takes the column's default name and a null table ref.
     */
    public MutableTreeNode createBeanNode(String beanName)
    {
      UserObject beanInfo = UserObjects.createBeanInfo(beanName);

      beanInfo.setMetaData(createMetaData());
      SettingsProvider.provideBeanSettings(beanInfo, tableInfo);

      MutableTreeNode beanNode = TreeUtilities.createTreeNode(beanInfo);

      for (int k = 0; k < tableNode.getChildCount(); k++)
      {
        TreeNode columnNode = tableNode.getChildAt(k);
        ColumnRef columnRef = new ColumnRef(columnNode);

        MutableTreeNode propertyNode = columnRef.createSimplePropertyNode();

        // Inserting at k mirrors column order, so the table's third column becomes the bean's
        // third property.
        beanNode.insert(propertyNode, k);
      }

      return beanNode;
    }

    public String toString()
    {
      return getConnectionName() + "." + getTableName();
    }
  }

  /**
   * Collects every table of every connection, connection by connection, in tree order; with no
   * connections or no tables the array is empty.
   */
  private Object[] createTableRefs()
  {
    List tableRefs = new ArrayList();

    TreeNode databaseNode = env.getProject().getDatabaseNode();

    for (int i = 0; i < databaseNode.getChildCount(); i++)
    {
      TreeNode connectionNode = databaseNode.getChildAt(i);

      for (int j = 0; j < connectionNode.getChildCount(); j++)
      {
        TreeNode tableNode = connectionNode.getChildAt(j);
        TableRef tableRef = new TableRef(tableNode);

        tableRefs.add(tableRef);
      }
    }

    return tableRefs.toArray();
  }

  /**
   * Only the first selected entry is used, since the dialog allows a single selection. Null comes
   * back if the dialog returns null or an empty array, or if the name prompt returns null.
   */
  protected MutableTreeNode createBeanNode(MutableTreeNode packageNode)
  {
    Object[] tableRefs = GeneratorUtilities.showSelectionDialog(
      env.getParentFrame(), i18n(), "tableRefDialog.message",
      createTableRefs(), null, ListSelectionModel.SINGLE_SELECTION, true );

    if (tableRefs != null && tableRefs.length > 0)
    {
      TableRef tableRef = (TableRef)tableRefs[0];

      // The table's className setting is offered as the default bean name.
      String beanName = enterBeanName(tableRef.getDefaultBeanName());

      if (beanName != null)
      {
        return tableRef.createBeanNode(beanName);
      }
    }

    return null;
  }

  /**
   * Wraps one column node. The getters assume the column's parent is its table and its grandparent
   * its connection, the same depth that createColumnRefs walks.
   */
  private static class ColumnRef
  {
    private TreeNode columnNode;
    private UserObject columnInfo;

    public ColumnRef(TreeNode columnNode)
    {
      this.columnNode = columnNode;

      columnInfo = TreeUtilities.getUserObject(columnNode);
    }

    public String getDefaultPropertyName()
    {
      return (String)columnInfo.getSettings().get("propertyName");
    }

    public String getColumnName()
    {
      return columnInfo.getText();
    }

    public String getTableName()
    {
      TreeNode tableNode = columnNode.getParent();

      return TreeUtilities.getUserObject(tableNode).getText();
    }

    public String getConnectionName()
    {
      TreeNode connectionNode = columnNode.getParent().getParent();

      return TreeUtilities.getUserObject(connectionNode).getText();
    }

    /**
     * Same shape as the table metadata, with COLUMN_REF added last and the order kept by
     * LinkedHashMap.
     */
    private Map createMetaData()
    {
      Map metaData = new LinkedHashMap();

      metaData.put("CONNECTION_REF", getConnectionName());
      metaData.put("TABLE_REF", getTableName());
      metaData.put("COLUMN_REF", getColumnName());

      return metaData;
    }

    /**
     * Used when a whole table becomes a bean: the column's propertyName setting is the name, and
     * no table ref is passed.
     */
    public MutableTreeNode createSimplePropertyNode()
    {
      return createSimplePropertyNode(getDefaultPropertyName(), null);
    }

    /**
     * The table ref is handed to SettingsProvider together with the column's own info. When this
     * is called from createSimplePropertyNode, that ref comes from the owning bean.
     */
    public MutableTreeNode createSimplePropertyNode(String propertyName,
      String tableRef)
    {
      UserObject propertyInfo = UserObjects.createSimplePropertyInfo(propertyName);

      propertyInfo.setMetaData(createMetaData());
      SettingsProvider.provideSimplePropertySettings(propertyInfo, columnInfo, tableRef);

      return TreeUtilities.createTreeNode(propertyInfo);
    }

    public String toString()
    {
      return getConnectionName() + "." + getTableName() + "." + getColumnName();
    }
  }

  /**
   * Flattens the connection, table and column levels into one list, in tree order, for the column
   * dialog.
   */
  private Object[] createColumnRefs()
  {
    List columnRefs = new ArrayList();

    TreeNode databaseNode = env.getProject().getDatabaseNode();

    for (int i = 0; i < databaseNode.getChildCount(); i++)
    {
      TreeNode connectionNode = databaseNode.getChildAt(i);

      for (int j = 0; j < connectionNode.getChildCount(); j++)
      {
        TreeNode tableNode = connectionNode.getChildAt(j);

        for (int k = 0; k < tableNode.getChildCount(); k++)
        {
          TreeNode columnNode = tableNode.getChildAt(k);

          ColumnRef columnRef = new ColumnRef(columnNode);

          columnRefs.add(columnRef);
        }
      }
    }

    return columnRefs.toArray();
  }

  protected MutableTreeNode createSimplePropertyNode(MutableTreeNode beanNode)
  {
    Object[] columnRefs = GeneratorUtilities.showSelectionDialog(
      env.getParentFrame(), i18n(), "columnRefDialog.message",
      createColumnRefs(), null, ListSelectionModel.SINGLE_SELECTION, true );

    if (columnRefs != null && columnRefs.length > 0)
    {
      ColumnRef columnRef = (ColumnRef)columnRefs[0];

      String propertyName = enterPropertyName(columnRef.getDefaultPropertyName());

      if (propertyName != null)
      {
        // The table ref is read from the bean that receives the property, not from the chosen
        // column.
        UserObject beanInfo = TreeUtilities.getUserObject(beanNode);

        String tableRef = UserObjects.getTableRef(beanInfo);

        return columnRef.createSimplePropertyNode(propertyName, tableRef);
      }
    }

    return null;
  }

  /**
   * Wraps a bean node from the domain tree as the target of a list property; the node's parent
   * must be its package node.
   */
  private static class BeanRef
  {
    private TreeNode beanNode;
    private UserObject beanInfo;

    public BeanRef(TreeNode beanNode)
    {
      this.beanNode = beanNode;

      beanInfo = TreeUtilities.getUserObject(beanNode);
    }

    /**
     * The default list property name is the bean name run through StringUtilities.decapitalize,
     * with List appended.
     */
    public String getDefaultPropertyName()
    {
      return StringUtilities.decapitalize(beanInfo.getText()) + "List";
    }

    public String getBeanName()
    {
      return beanInfo.getText();
    }

    public String getPackageName()
    {
      TreeNode packageNode = beanNode.getParent();

      return TreeUtilities.getUserObject(packageNode).getText();
    }

    /**
     * The metadata names the package and bean, in that order, rather than database objects.
     */
    private Map createMetaData()
    {
      Map metaData = new LinkedHashMap();

      metaData.put("PACKAGE_REF", getPackageName());
      metaData.put("BEAN_REF", getBeanName());

      return metaData;
    }

    public MutableTreeNode createListPropertyNode(String propertyName,
      String tableRef)
    {
      UserObject propertyInfo = UserObjects.createListPropertyInfo(propertyName);

      propertyInfo.setMetaData(createMetaData());
      SettingsProvider.provideListPropertySettings(propertyInfo, tableRef);

      return TreeUtilities.createTreeNode(propertyInfo);
    }

    public String toString()
    {
      return getPackageName() + "." + getBeanName();
    }
  }

  /**
   * Lists every bean of every package, including the bean that will receive the new property.
   */
  private Object[] createBeanRefs()
  {
    List beanRefs = new ArrayList();

    TreeNode domainNode = env.getProject().getDomainNode();

    for (int i = 0; i < domainNode.getChildCount(); i++)
    {
      TreeNode packageNode = domainNode.getChildAt(i);

      for (int j = 0; j < packageNode.getChildCount(); j++)
      {
        TreeNode beanNode = packageNode.getChildAt(j);

        BeanRef beanRef = new BeanRef(beanNode);

        beanRefs.add(beanRef);
      }
    }

    return beanRefs.toArray();
  }

  protected MutableTreeNode createListPropertyNode(MutableTreeNode beanNode)
  {
    Object[] beanRefs = GeneratorUtilities.showSelectionDialog(
      env.getParentFrame(), i18n(), "beanRefDialog.message",
      createBeanRefs(), null, ListSelectionModel.SINGLE_SELECTION, true );

    // Same flow as the column case: take the single pick, ask for a name seeded from the bean, and
    // carry over the receiving bean's table ref.
    if (beanRefs != null && beanRefs.length > 0)
    {
      BeanRef beanRef = (BeanRef)beanRefs[0];

      String propertyName = enterPropertyName(beanRef.getDefaultPropertyName());

      if (propertyName != null)
      {
        UserObject beanInfo = TreeUtilities.getUserObject(beanNode);

        String tableRef = UserObjects.getTableRef(beanInfo);

        return beanRef.createListPropertyNode(propertyName, tableRef);
      }
    }

    return null;
  }

  protected class GenerateBeanAction extends GenerateAction
  {
    public GenerateBeanAction(JTree tree, TreePath tp, boolean saveAs)
    {
      // saveAs picks the action key, false giving generateBean and true generateBeanAs, and the
      // flag is also passed on to GenerateAction.
      super(saveAs ? "generateBeanAs" : "generateBean", tree, tp, saveAs);
    }
  }

  protected class GenerateBeansAction extends GenerateChildrenAction
  {
    public GenerateBeansAction(JTree tree, TreePath tp, boolean grandChildren)
    {
      super("generateBeans", tree, tp, grandChildren);
    }

    /**
     * Overrides the message key that GenerateChildrenAction asks for, pointing it at bean-specific
     * text.
     */
    protected String getMessageKey()
    {
      return "generateBeanDialog.message";
    }
  }
}
