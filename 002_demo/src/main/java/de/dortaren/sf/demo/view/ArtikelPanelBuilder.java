/*
 * Builds the Swing views for articles: a tabbed pane with a select tab (search form above a hit
 * table) and, for the form variant, an edit tab with the detail form. Both public entry points
 * store the models, resource provider and help prefix in fields, then call buildMainTabbedPane.
 * The private builders read those fields, so they must be assigned before any panel is built.
 * Search fields bind to searchModel, the table to hitSelection and the edit fields to workModel.
 * The edit fields are also tagged with field types and message keys from ArtikelLogic.
 */
package de.dortaren.sf.demo.view;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import de.dortaren.sf.demo.domain.Artikel;
import de.dortaren.sf.demo.domain.ArtikelHit;
import de.dortaren.sf.demo.domain.ArtikelSearch;
import de.dortaren.sf.demo.logic.ArtikelLogic;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.goodies.ExtendedComponentFactory;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.goodies.SelectionLabel;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.model.FormModel;
import de.dortaren.sf.framework.model.SeloModel;
import de.dortaren.sf.framework.swing.TriStateCheckBox;
import de.dortaren.sf.framework.view.ComponentUtilities;
import de.dortaren.sf.framework.view.FormPanelBuilder;
import de.dortaren.sf.framework.view.PanelBuilder;
import de.dortaren.sf.framework.view.SeloPanelBuilder;
import de.dortaren.sf.framework.view.ViewUtilities;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Show the "select" and "edit" view for the subform.
 * 
 */
public class ArtikelPanelBuilder extends PanelBuilder
implements
  FormPanelBuilder,
  SeloPanelBuilder
{
  // Initialization ========================================================
  //
  private Map<String, Object>                        context;
  /**
   * These fields are filled by buildFormPanel or buildSeloPanel and read only by the private panel
   * builders, so one builder instance serves one build call at a time.
   */
  private PresentationModel<ArtikelSearch>           searchModel;
  private SelectionInList<ArtikelHit>                hitSelection;
  /**
   * Read only by buildWorkPanel; buildSeloPanel does not assign it, which holds because that path
   * passes edit=false and never builds the work panel.
   */
  private OneToManyPresentationModel<Artikel>        workModel;
  private ResourceProvider                           i18n;
  private ActionManager                              actionManager;

  // Help ID prefix gets initialized by context
  private Object                                     helpPrefix;

  // Interfaces -----------------------------------------------------------
  //
  public JComponent buildFormPanel( final FormModel formModel,
                                    final Map<String, Object> context,
                                    final PresentationModel<?> searchModel,
                                    final SelectionInList<?> hitSelection,
                                    final OneToManyPresentationModel<?> workModel,
                                    final ResourceProvider i18n,
                                    final ActionManager actionManager)
  {
    // All fields are set first because buildMainTabbedPane and the panels it builds read them
    // rather than taking parameters.
    this.context    = context;
    this.searchModel   = (PresentationModel<ArtikelSearch> )searchModel;
    this.hitSelection  = (SelectionInList<ArtikelHit> )hitSelection;
    this.workModel = (OneToManyPresentationModel<Artikel> )workModel;
    this.i18n       = i18n;
    this.actionManager = actionManager;

    // Without a "helpID" entry the prefix is null, and string concatenation then yields help IDs
    // such as "null.searchPanel".
    helpPrefix = context.get("helpID");

    // Form variant: both the select tab and the edit tab.
    return buildMainTabbedPane(true, true);
  }

  public JComponent buildSeloPanel( final SeloModel seloModel,
                                    final Map<String, Object> context,
                                    final PresentationModel<?> searchModel,
                                    final SelectionInList<?> hitSelection,
                                    final ResourceProvider i18n,
                                    final ActionManager actionManager)
  {
    this.context    = context;
    this.searchModel   = (PresentationModel<ArtikelSearch> )searchModel;
    this.hitSelection  = (SelectionInList<ArtikelHit> )hitSelection;
    this.i18n       = i18n;
    this.actionManager = actionManager;

    helpPrefix = context.get("helpID");

    // Selection variant: the select tab alone.
    return buildMainTabbedPane(true, false);
  }

  // Panel Building -------------------------------------------------------
  //
  private JComponent buildMainTabbedPane(final boolean select, final boolean edit)
  {

    // The 250 dialog-unit height limit is converted to pixels against this pane, so it follows the
    // pane's font.
    JTabbedPane mainTabbedPane = new JTabbedPane();
    // compute max height. If max height is too small, the respective panel
    // will get wrapped into a scroll pane.
    final int maxHeight = Sizes.dluY(250).getPixelSize(mainTabbedPane);

    ComponentUtilities.setID(mainTabbedPane,ComponentUtilities.MAIN_TABBED_PANE_ID);

    // The select tab is added before the edit tab, so it is the first tab.
    if( select )
      mainTabbedPane.addTab(i18n.getString("mainTabbedPane.selectTitle"), buildSelectPanel(maxHeight));

    if( edit )
      mainTabbedPane.addTab(i18n.getString("mainTabbedPane.editTitle"),   buildEditPanel(maxHeight));

    return mainTabbedPane;
  }

  private JComponent buildSelectPanel(final int maxHeight)
  {
    JPanel selectPanel = new JPanel(new BorderLayout());

    // The hit panel is built first because its preferred height is subtracted from maxHeight to
    // get the search panel's budget, for example 400 − 300 = 100 pixels, which can go negative if
    // the hit panel is taller.
    final JComponent hitPanel = buildHitPanel();

    final JComponent searchPanel = buildSearchPanel();
    final JComponent maybeEnclosedSearchPanel = ViewUtilities.maybeEnclose(searchPanel, maxHeight - hitPanel.getPreferredSize().height);

    // The search form sits at the top, while the hit panel in the centre receives any extra space.
    selectPanel.add(maybeEnclosedSearchPanel, BorderLayout.NORTH);
    selectPanel.add(hitPanel, BorderLayout.CENTER);

    return selectPanel;
  }

  private JComponent buildEditPanel(final int maxHeight)
  {
    JComponent ret;

    // The work panel has no neighbour, so it gets the whole maxHeight as its budget.
    ret = ViewUtilities.maybeEnclose(buildWorkPanel(), maxHeight);

    return ret;
  }

  private JComponent buildSearchPanel()
  {
    // Layout ----------------------------------------------------------------
    //
    FormLayout layout = new FormLayout(
      "right:pref, 3dlu, 100dlu", // columns
      ""); // rows (dynamically added by builder)

    // The builder installs the FormLayout on this panel, so no layout is given here.
    JPanel panel = new JPanel(null);

    // Panel Building --------------------------------------------------------
    //
    DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
    {
      builder.setDefaultDialogBorder();
      // Grouped rows get equal height.
      builder.setRowGroupingEnabled(true);

      // artnr
      JLabel artnrSearchLabel = new JLabel(i18n.getLabel("artikel.artnrLabel"));
      builder.append(artnrSearchLabel);

      // Search fields are bound by literal property names, which must match the properties of
      // ArtikelSearch.
      JFormattedTextField artnrSearchField = ExtendedComponentFactory.createIntegerField(searchModel.getModel("artnr"));
      ComponentUtilities.setInitialComponent(artnrSearchField, true);
      builder.append(artnrSearchField);

      builder.nextLine();

      // gruppe
      JLabel gruppeSearchLabel = new JLabel(i18n.getLabel("artikel.gruppeLabel"));
      builder.append(gruppeSearchLabel);

      JTextField gruppeSearchField = ExtendedComponentFactory.createTextField(searchModel.getModel("gruppe"), 8, (byte) 1);
      builder.append(gruppeSearchField);

      builder.nextLine();

      // bezeichnung
      JLabel bezeichnungSearchLabel = new JLabel(i18n.getLabel("artikel.bezeichnungLabel"));
      builder.append(bezeichnungSearchLabel);

      JTextField bezeichnungSearchField = ExtendedComponentFactory.createTextField(searchModel.getModel("bezeichnung"), 30);
      builder.append(bezeichnungSearchField);

      builder.nextLine();

      // autobestell
      builder.append(""); // filler
      // The empty filler fills the label cell so the check box lands in the field column. The
      // search uses a tri-state box, while the work panel uses a two-state one.
      TriStateCheckBox autobestellSearchField = ExtendedComponentFactory.createTriStateCheckBox(searchModel.getModel("autobestell"), i18n.getString("artikel.autobestellText"));
      builder.append(autobestellSearchField);

      builder.nextLine();
    }

    // Help ID ---------------------------------------------------------------
    //
    ComponentUtilities.setHelpID(panel, helpPrefix + ".searchPanel");

    return panel;
  }

  private JComponent buildHitPanel()
  {
    // hitSelection
    SelectionLabel hitSelectionLabel = new SelectionLabel(hitSelection, i18n.getString("selectionLabel.pattern", SelectionLabel.DEFAULT_PATTERN));

    // Each entry gives the header text, value class and bean property name, which must match
    // ArtikelHit; the other arguments stay at false, null or -1 here. The hit table shows five
    // columns, without sollbestand and autobestell.
    TableColumnInfo[] columnInfos = new TableColumnInfo[]
    {
      new TableColumnInfo(i18n.getString("artikel.artnrLabel"), Integer.class, "artnr", false, null, null, -1, -1, -1, -1, null),
      new TableColumnInfo(i18n.getString("artikel.gruppeLabel"), String.class, "gruppe", false, null, null, -1, -1, -1, -1, null),
      new TableColumnInfo(i18n.getString("artikel.bezeichnungLabel"), String.class, "bezeichnung", false, null, null, -1, -1, -1, -1, null),
      new TableColumnInfo(i18n.getString("artikel.preisLabel"), BigDecimal.class, "preis", false, null, null, -1, -1, -1, -1, null),
      new TableColumnInfo(i18n.getString("artikel.istbestandLabel"), Integer.class, "istbestand", false, null, null, -1, -1, -1, -1, null)
    };

    JTable hitTable = new JTable();
    // The table model adapts the hitSelection list to the columns derived from columnInfos, and
    // configureTable then applies the same infos to the table.
    hitTable.setModel(new DefaultValidationTableAdapter(hitSelection, getModelColumns(columnInfos)));
    configureTable(hitTable, hitSelection, null, columnInfos, false);
    ComponentUtilities.setID(hitTable,ComponentUtilities.HIT_TABLE_ID);

    JPanel header = new JPanel(new BorderLayout());
    header.add(hitSelectionLabel, BorderLayout.LINE_START);

    // One column of at least 300dlu that grows; a header row at preferred height above a table row
    // of at least 120dlu that takes the remaining height.
    JPanel panel = new JPanel(new FormLayout("fill:300dlu:grow", "pref, fill:120dlu:grow"));
    CellConstraints cc = new CellConstraints();
    panel.setBorder(Borders.TABBED_DIALOG_BORDER);
    panel.add(header, cc.xy(1,1));
    // The scroll pane shows the column headers and lets long hit lists scroll.
    panel.add(new JScrollPane(hitTable), cc.xy(1,2));

    // Help ID ---------------------------------------------------------------
    //
    ComponentUtilities.setHelpID(panel, helpPrefix + ".hitPanel");

    return panel;
  }

  private JComponent buildWorkPanel()
  {
  // Layout ----------------------------------------------------------------
   //
    FormLayout layout = new FormLayout(
      "right:pref, 3dlu, 100dlu", // columns
      ""); // rows (dynamically added by builder)

    JPanel panel = new JPanel(null);

    // Panel Building --------------------------------------------------------
    //
    DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);

    builder.setDefaultDialogBorder();
    builder.setRowGroupingEnabled(true);

    // artnr
    JLabel artnrWorkLabel = new JLabel(i18n.getLabel("artikel.artnrLabel"));
    builder.append(artnrWorkLabel);

    // Edit fields bind through the Artikel property constants and take lengths, case, precision
    // and scale from Artikel, so the bean defines the field limits.
    JFormattedTextField artnrWorkField = ExtendedComponentFactory.createIntegerField(workModel.getModel(Artikel.PROPERTYNAME_ARTNR));
    ComponentUtilities.setInitialComponent( artnrWorkField, true );
    // artnr is the only field marked as key field, and it carries two message keys, the primary
    // key one and its own, so both kinds of validation message point at it.
    ComponentUtilities.setFieldType(artnrWorkField, ComponentUtilities.KEY_FIELD);
    ComponentUtilities.setMessageKeys(artnrWorkField, new Object[] { ArtikelLogic.MESSAGE_KEY_PRIMARY_KEY, ArtikelLogic.MESSAGE_KEY_ARTNR });
    builder.append(artnrWorkField);

    builder.nextLine();

    // gruppe
    JLabel gruppeWorkLabel = new JLabel(i18n.getLabel("artikel.gruppeLabel"));
    builder.append(gruppeWorkLabel);

    JTextField gruppeWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Artikel.PROPERTYNAME_GRUPPE), Artikel.GRUPPE_LENGTH, Artikel.GRUPPE_CASE);
    ComponentUtilities.setFieldType(gruppeWorkField, ComponentUtilities.NORMAL_FIELD);
    ComponentUtilities.setMessageKey(gruppeWorkField, ArtikelLogic.MESSAGE_KEY_GRUPPE);
    builder.append(gruppeWorkField);

    builder.nextLine();

    // bezeichnung
    JLabel bezeichnungWorkLabel = new JLabel(i18n.getLabel("artikel.bezeichnungLabel"));
    builder.append(bezeichnungWorkLabel);

    JTextField bezeichnungWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Artikel.PROPERTYNAME_BEZEICHNUNG), Artikel.BEZEICHNUNG_LENGTH);
    ComponentUtilities.setFieldType(bezeichnungWorkField, ComponentUtilities.NORMAL_FIELD);
    ComponentUtilities.setMessageKey(bezeichnungWorkField, ArtikelLogic.MESSAGE_KEY_BEZEICHNUNG);
    builder.append(bezeichnungWorkField);

    builder.nextLine();

    // preis
    JLabel preisWorkLabel = new JLabel(i18n.getLabel("artikel.preisLabel"));
    builder.append(preisWorkLabel);

    JFormattedTextField preisWorkField = ExtendedComponentFactory.createBigDecimalField(workModel.getModel(Artikel.PROPERTYNAME_PREIS), Artikel.PREIS_PRECISION, Artikel.PREIS_SCALE);
    ComponentUtilities.setFieldType(preisWorkField, ComponentUtilities.NORMAL_FIELD);
    ComponentUtilities.setMessageKey(preisWorkField, ArtikelLogic.MESSAGE_KEY_PREIS);
    builder.append(preisWorkField);

    builder.nextLine();

    // istbestand
    JLabel istbestandWorkLabel = new JLabel(i18n.getLabel("artikel.istbestandLabel"));
    builder.append(istbestandWorkLabel);

    JFormattedTextField istbestandWorkField = ExtendedComponentFactory.createIntegerField(workModel.getModel(Artikel.PROPERTYNAME_ISTBESTAND));
    ComponentUtilities.setFieldType(istbestandWorkField, ComponentUtilities.NORMAL_FIELD);
    ComponentUtilities.setMessageKey(istbestandWorkField, ArtikelLogic.MESSAGE_KEY_ISTBESTAND);
    builder.append(istbestandWorkField);

    builder.nextLine();

    // sollbestand
    JLabel sollbestandWorkLabel = new JLabel(i18n.getLabel("artikel.sollbestandLabel"));
    builder.append(sollbestandWorkLabel);

    JFormattedTextField sollbestandWorkField = ExtendedComponentFactory.createIntegerField(workModel.getModel(Artikel.PROPERTYNAME_SOLLBESTAND));
    ComponentUtilities.setFieldType(sollbestandWorkField, ComponentUtilities.NORMAL_FIELD);
    ComponentUtilities.setMessageKey(sollbestandWorkField, ArtikelLogic.MESSAGE_KEY_SOLLBESTAND);
    builder.append(sollbestandWorkField);

    builder.nextLine();

    // autobestell
    builder.append(""); // filler
    // Bound through the component model rather than the value model; ArtikelPresentationModel
    // enables or disables that same component model when the work model is of that type.
    JCheckBox autobestellWorkField = ExtendedComponentFactory.createCheckBox(workModel.getComponentModel(Artikel.PROPERTYNAME_AUTOBESTELL), i18n.getString("artikel.autobestellText"));
    ComponentUtilities.setFieldType(autobestellWorkField, ComponentUtilities.NORMAL_FIELD);
    ComponentUtilities.setMessageKey(autobestellWorkField, ArtikelLogic.MESSAGE_KEY_AUTOBESTELL);
    builder.append(autobestellWorkField);

    builder.nextLine();

    // Help ID ---------------------------------------------------------------
    //
    ComponentUtilities.setHelpID(panel, helpPrefix + ".workPanel");

    return panel;
  }

  // Testing method
  private static void createAndShowGUI()
  {
    // Stand-alone preview with an empty context, so help IDs start with "null", and with null form
    // model and action manager.
    JComponent c = new ArtikelPanelBuilder().buildFormPanel(null, new HashMap<String, Object>(), new PresentationModel<ArtikelSearch>(new ArtikelSearch()), new SelectionInList(), new OneToManyPresentationModel<Artikel>(new Artikel()), new ResourceProvider(), null);

    JFrame f = new JFrame("ArtikelPanelBuilder");
    f.getContentPane().add( c );
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.pack();
    f.setLocationRelativeTo(null);
    f.setVisible(true);
  }

  public static void main(String[] args)
  {
    // Schedule a job for the event dispatch thread:
    // creating and showing this application's GUI
    SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
          createAndShowGUI();
        }
    });
  }
}
