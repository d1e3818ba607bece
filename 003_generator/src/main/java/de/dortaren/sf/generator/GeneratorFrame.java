/*
 * Builds the generator's main window around a GeneratorModel: a menu bar and tool bar from action
 * id strings, a status bar and a split main panel. The left side holds tabs with the database,
 * domain and library trees, each wired to its tree manager. The right side stacks one card of
 * metadata and settings tables per tree above a read-only output area. Selecting a tree node loads
 * its maps into the tables, editing settings flags the project changed, and output channel changes
 * refresh the text area.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.swing.DefaultFrame;
import de.dortaren.sf.extras.swing.MapTableModel;
import de.dortaren.sf.extras.swing.PropertyMap;
import de.dortaren.sf.extras.swing.PropertyMapTableModel;
import de.dortaren.sf.extras.swing.PropertyTable;
import de.dortaren.sf.framework.actions.MenuBuilder;
import de.dortaren.sf.framework.actions.ToolBarBuilder;
import de.dortaren.sf.framework.i18n.ResourceProvider;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class GeneratorFrame extends DefaultFrame
{
  private GeneratorModel model;

  /**
   * The builder receives only this string and the model's action manager, so the action ids named
   * here are resolved through that manager.
   */
  private final static String MENU_BAR_ENTRIES =
    "( fileMenu newProject openProject closeProject | saveProject saveProjectAs | exit ) " +
    "( editMenu clearOutputArea ) " +
    "( projectMenu editGeneratorSettings | editProjectSettings editProjectResources | loadDbProperties showDbProperties ) " +
    "( helpMenu help | about )";

  private final static String TOOL_BAR_ENTRIES =
    "newProject openProject closeProject saveProject saveProjectAs | clearOutputArea | " +
    "editGeneratorSettings editProjectSettings editProjectResources loadDbProperties " +
    "showDbProperties | exit | help about";

  /**
   * Rejects a null model up front, since every build step reads from it; the frame registers
   * itself as the model's parent frame only after it is fully built.
   */
  public GeneratorFrame(GeneratorModel model)
  {
    super(null);

    if (model == null)
    {
      throw new NullPointerException("model must not be null");
    }

    this.model = model;

    initFrame();

    model.setParentFrame(this);
  }

  private void initFrame()
  {
    ResourceProvider i18n = model.getResourceProvider();

    setTitle(i18n.getString("mainFrame.title"));
    setImageIcon(i18n.getImageIcon("mainFrame.icon"));

    setJMenuBar(createMenuBar());
    // Closing the window runs the model's exit action.
    setDefaultCloseAction(model.getActionManager().getAction(GeneratorModel.EXIT_ID));

    JPanel contentPane = (JPanel)getContentPane();

    contentPane.add(createToolBar(), BorderLayout.NORTH);
    contentPane.add(createMainPanel(), BorderLayout.CENTER);
    contentPane.add(createStatusBar(), BorderLayout.SOUTH);

    setSize(640, 480);
    locate();
  }

  /**
   * Each tree uses its manager's tree model and selection model, so the manager shares the same
   * selection, and it forwards mouse and key events to the manager's listeners.
   */
  private static JTree createTree(TreeManager treeManager)
  {
    JTree tree = new JTree(treeManager.getTreeModel());

    tree.setSelectionModel(treeManager.getTreeSelectionModel());
    tree.addMouseListener(treeManager.getTreeMouseListener());
    tree.addKeyListener(treeManager.getTreeKeyListener());
    tree.setCellRenderer(new UserObjectRenderer());

    return tree;
  }

  /**
   * Builds the metadata and settings tabs for one tree and keeps them in step with that tree's
   * selection; edits in the settings table reach editHandler.
   */
  private static JTabbedPane createTabbedPane(final JTree tree,
    TableModelListener editHandler, String metaDataTitle,
    String settingsTitle, String keyHeader, String valueHeader)
  {
    JTabbedPane tabbedPane = new JTabbedPane();

    final MapTableModel metaDataModel = new MapTableModel(keyHeader, valueHeader);
    JTable metaDataTable = new JTable(metaDataModel);

    tabbedPane.addTab(metaDataTitle, new JScrollPane(metaDataTable));

    final PropertyMapTableModel settingsModel = new PropertyMapTableModel(keyHeader, valueHeader);

    settingsModel.addTableModelListener(editHandler);

    final JTable settingsTable = new PropertyTable(settingsModel);

    // This JTable client property ends an edit when focus leaves the table, so a value that is
    // typed but not confirmed does not stay pending.
    settingsTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

    tabbedPane.addTab(settingsTitle, new JScrollPane(settingsTable));

    tree.addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        // Ends any running edit before switching maps, so the value lands in the previously shown
        // node's settings, or is discarded if the editor refuses to stop.
        if (settingsTable.isEditing())
        {
          if (!settingsTable.getCellEditor().stopCellEditing())
          {
            settingsTable.getCellEditor().cancelCellEditing();
          }
        }

        // The listener is detached while the map is swapped, so loading another node's settings
        // does not count as a change to the project.
        settingsModel.removeTableModelListener(editHandler);

        if (e.isAddedPath())
        {
          UserObject userObject = TreeUtilities.getUserObject(e.getPath());

          metaDataModel.setMap(userObject.getMetaData());
          settingsModel.setPropertyMap((PropertyMap)(Object)userObject.getSettings());
        }
        else
        {
          // On deselection both tables are cleared by passing null.
          metaDataModel.setMap(null);
          settingsModel.setPropertyMap(null);
        }

        settingsModel.addTableModelListener(editHandler);
      }
    });

    return tabbedPane;
  }

  private JComponent createMainPanel()
  {
    final ResourceProvider i18n = model.getResourceProvider();

    JSplitPane splitPane = new JSplitPane();

    JTabbedPane tabbedPane = new JTabbedPane();

    splitPane.setLeftComponent(tabbedPane);

    JTree databaseTree = createTree(model.getDatabaseTreeManager());

    tabbedPane.addTab(i18n.getString("mainFrame.databaseTabTitle"),
      new JScrollPane(databaseTree));

    JTree domainTree = createTree(model.getDomainTreeManager());

    tabbedPane.addTab(i18n.getString("mainFrame.domainTabTitle"),
      new JScrollPane(domainTree));

    JTree libraryTree = createTree(model.getLibraryTreeManager());

    tabbedPane.addTab(i18n.getString("mainFrame.libraryTabTitle"),
      new JScrollPane(libraryTree));

    JSplitPane splitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    // A weight of 1.0 gives all extra height on resize to the property cards, so the output area
    // keeps its height.
    splitPane2.setResizeWeight(1.0d);

    splitPane.setRightComponent(splitPane2);

    // Card names 0, 1 and 2 must follow the tab order of the database, domain and library trees,
    // because the change listener shows the card named after the selected tab index.
    final JPanel cardPane = new JPanel(new CardLayout());

    splitPane2.setTopComponent(cardPane);

    // One handler is shared by all three settings tables; any change in any of them marks the
    // project changed.
    TableModelListener editHandler = new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        model.setProjectChanged(true);
      }
    };

    String metaDataTitle = i18n.getString("mainFrame.metaDataTabTitle");
    String settingsTitle = i18n.getString("mainFrame.settingsTabTitle");
    String keyHeader = i18n.getString("mainFrame.keyColumnHeader");
    String valueHeader = i18n.getString("mainFrame.valueColumnHeader");

    cardPane.add("0", createTabbedPane(databaseTree, editHandler,
      metaDataTitle, settingsTitle, keyHeader, valueHeader));

    cardPane.add("1", createTabbedPane(domainTree, editHandler,
      metaDataTitle, settingsTitle, keyHeader, valueHeader));

    cardPane.add("2", createTabbedPane(libraryTree, editHandler,
      metaDataTitle, settingsTitle, keyHeader, valueHeader));

    tabbedPane.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        CardLayout cardLayout = (CardLayout)cardPane.getLayout();

        // Example: choosing the domain tab, at index 1, shows card 1, the domain tree's metadata
        // and settings tabs.
        cardLayout.show(cardPane, Integer.toString(tabbedPane.getSelectedIndex()));
      }
    });

    // The area starts with the channel's current text, and afterwards the channel listener
    // replaces the whole text on each change.
    final JTextArea outputArea = new JTextArea(model.getOutputChannel().getText())
    {
      // With no rows or columns set, as here, the preferred viewport is 400 by 400. A positive
      // count replaces that side with insets plus count times cell size, e.g. 10 rows of height 16
      // with insets of 2 and 2 give 164.
      public Dimension getPreferredScrollableViewportSize()
      {
        Dimension size = new Dimension(400, 400);
        Insets insets = getInsets();

        if (getColumns() > 0)
        {
          size.width = insets.left + insets.right + getColumns() * getColumnWidth();
        }

        if (getRows() > 0)
        {
          size.height = insets.top + insets.bottom + getRows() * getRowHeight();
        }

        return size;
      }

      // These empty overrides ignore outside calls that change the background or font; updateUI
      // sets both through super from the look and feel's text area background and text field font.
      public void setBackground(Color bg)
      {
      }

      public void setFont(Font f)
      {
      }

      public void updateUI()
      {
        super.updateUI();

        super.setBackground(UIManager.getColor("TextArea.background"));
        super.setFont(UIManager.getFont("TextField.font"));
      }
    };

    outputArea.setMargin(new Insets(2, 2, 2, 2));
    outputArea.setEditable(false);
    // The default caret of a non-editable text component stays hidden on focus, so these listeners
    // show it while the area has focus and hide it again afterwards.
    outputArea.addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        outputArea.getCaret().setVisible(true);
      }

      public void focusLost(FocusEvent e)
      {
        outputArea.getCaret().setVisible(false);
      }
    });

    splitPane2.setBottomComponent(new JScrollPane(outputArea));

    model.getOutputChannel().addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        outputArea.setText(model.getOutputChannel().getText());
      }
    });

    // set the divider locations once, when the frame is first shown
    addComponentListener(new ComponentAdapter()
    {
      public void componentShown(ComponentEvent e)
      {
        // Proportional locations depend on the split pane's real size, which exists only once the
        // frame is showing. 0.4 gives the trees 40 percent of the width, and 0.8 gives the cards
        // 80 percent of the height.
        splitPane.setDividerLocation(0.4d);
        splitPane2.setDividerLocation(0.8d);

        // Removing the listener keeps later show events from resetting dividers the user has
        // moved.
        removeComponentListener(this);
      }
    });

    return splitPane;
  }

  protected JMenuBar createMenuBar()
  {
    return MenuBuilder.createMenuBar(
      model.getActionManager(), MENU_BAR_ENTRIES );
  }

  protected JToolBar createToolBar()
  {
    return ToolBarBuilder.createToolBar(
      model.getActionManager(), TOOL_BAR_ENTRIES );
  }

  protected JComponent createStatusBar()
  {
    // A left-aligned flow layout with gaps of 4 pixels horizontally and 2 vertically.
    JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));

    statusBar.add(new JLabel(GeneratorConstants.COPYRIGHT_TEXT));

    return statusBar;
  }
}
