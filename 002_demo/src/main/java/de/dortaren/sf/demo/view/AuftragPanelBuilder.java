/*
 * Builds the Swing user interface for an Auftrag form from models, resources and actions that the
 * caller supplies. The two entry points, buildFormPanel and buildDetailPanel, store their
 * arguments in fields and then call buildMainTabbedPane. Every private builder reads those fields
 * rather than parameters, so the fields must be set before any builder runs. The form variant
 * shows a select tab (search fields above a hit table) and an edit tab (work fields above a tabbed
 * pane with positions and status). The detail variant shows only the edit tab. Each field is bound
 * to a ValueModel and tagged through ComponentUtilities with an ID, a field type, message keys and
 * a help ID; main opens the form in a standalone window with empty models.
 */
package de.dortaren.sf.demo.view;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dortaren.sf.demo.domain.Auftrag;
import de.dortaren.sf.demo.domain.AuftragHit;
import de.dortaren.sf.demo.domain.AuftragSearch;
import de.dortaren.sf.demo.domain.Position;
import de.dortaren.sf.demo.logic.AuftragLogic;
import de.dortaren.sf.demo.logic.PositionLogic;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.actions.DefaultActionManager;
import de.dortaren.sf.framework.actions.ToolBarBuilder;
import de.dortaren.sf.framework.goodies.ExtendedComponentFactory;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.goodies.SelectionLabel;
import de.dortaren.sf.framework.i18n.BundleManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.model.FormModel;
import de.dortaren.sf.framework.swing.EmptyAction;
import de.dortaren.sf.framework.view.ComponentUtilities;
import de.dortaren.sf.framework.view.DetailPanelBuilder;
import de.dortaren.sf.framework.view.FormPanelBuilder;
import de.dortaren.sf.framework.view.PanelBuilder;
import de.dortaren.sf.framework.view.ViewUtilities;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * This custom PanelBuilder builds the FormPanel and the DetailPanel for the form Auftrag.
 */
public class AuftragPanelBuilder extends PanelBuilder implements FormPanelBuilder, DetailPanelBuilder {

    private Map<String, Object> context;
    /**
     * Holds the models for the search properties "aufnr", "datum", "kunr" and "kuname". Only
     * buildFormPanel sets it, and only the select tab reads it.
     */
    private PresentationModel<AuftragSearch> searchModel;
    /**
     * Holds the AuftragHit rows shown in the hit table and counted by its SelectionLabel. Only
     * buildFormPanel sets it.
     */
    private SelectionInList<AuftragHit> hitSelection;
    /**
     * Supplies the Auftrag's property models, as well as the selection, column selection and
     * nested presentation model for the positionen list.
     */
    private OneToManyPresentationModel<Auftrag> workModel;
    private ResourceProvider i18n;
    /**
     * Holds the actions behind every local toolbar; each action id named there must already be
     * registered.
     */
    private ActionManager actionManager;
    /**
     * Holds the context's "helpID" entry, which is joined with suffixes such as ".searchPanel". If
     * the key is absent, the value is null and string concatenation yields "null.searchPanel".
     */
    private Object helpPrefix;

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public JComponent buildFormPanel(FormModel formModel, Map<String, Object> context, PresentationModel<?> searchModel, SelectionInList<?> hitSelection, OneToManyPresentationModel<?> workModel, ResourceProvider i18n, ActionManager actionManager) {
        // Fields are assigned before building because the builders read only fields. The unchecked
        // casts test only the raw types, so they cannot reject a model whose element type is
        // different.
        this.context = context;
        this.searchModel = (PresentationModel<AuftragSearch>) searchModel;
        this.hitSelection = (SelectionInList<AuftragHit>) hitSelection;
        this.workModel = (OneToManyPresentationModel<Auftrag>) workModel;
        this.i18n = i18n;
        this.actionManager = actionManager;
        // The context must not be null here, or get throws a NullPointerException.
        helpPrefix = context.get("helpID");
        // Passing true for both flags gives the select tab at index 0 and the edit tab at index 1.
        return buildMainTabbedPane(true, true);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public JComponent buildDetailPanel(FormModel formModel, Map<String, Object> context, OneToManyPresentationModel<?> workModel, ResourceProvider i18n, ActionManager actionManager) {
        // searchModel and hitSelection are left as they are, since the select tab is not built
        // here.
        this.context = context;
        this.workModel = (OneToManyPresentationModel<Auftrag>) workModel;
        this.i18n = i18n;
        this.actionManager = actionManager;
        helpPrefix = context.get("helpID");
        // Only the edit tab is built, so the pane holds a single tab at index 0.
        return buildMainTabbedPane(false, true);
    }


    /**
     * Builds and answers the main tabbed pane.
     * @param select whether to add the select panel
     * @param edit whether to add the edit panel
     */
    private JComponent buildMainTabbedPane(boolean select, boolean edit) {

        JTabbedPane mainTabbedPane = new JTabbedPane();

        // Serves as the vertical budget handed down to both tab panels. Subtracting any
        // non-negative preferred height from Integer.MAX_VALUE cannot overflow.
        int maxHeight = Integer.MAX_VALUE;
        // Tags the pane with the framework's main-tabbed-pane ID so other code can find it by ID.
        ComponentUtilities.setID(mainTabbedPane, ComponentUtilities.MAIN_TABBED_PANE_ID);

        // The select tab is added first, so when both flags are true it comes before the edit tab.
        if (select) {
            mainTabbedPane.addTab(i18n.getString("mainTabbedPane.selectTitle"), buildSelectPanel(maxHeight));
        }

        if (edit) {
            mainTabbedPane.addTab(i18n.getString("mainTabbedPane.editTitle"), buildEditPanel(maxHeight));
        }

        return mainTabbedPane;
    }

    /**
     * Builds and answers a panel with a SearchPanel on top of a HitPanel.
     * @param maxHeight the vertical constraint
     * @return a JPanel with a SearchPanel and a HitPanel
     */
    private JComponent buildSelectPanel(int maxHeight) {

        JPanel selectPanel = new JPanel(new BorderLayout());
        // The hit panel is built first because its preferred height is needed to work out the
        // space left for the search panel.
        JComponent center = buildHitPanel();
        // For example, a hit panel with a preferred height of 400 pixels leaves Integer.MAX_VALUE
        // - 400 for the search panel above it.
        selectPanel.add(ViewUtilities.maybeEnclose(buildSearchPanel(), maxHeight - center.getPreferredSize().height), BorderLayout.NORTH);
        selectPanel.add(center, BorderLayout.CENTER);

        return selectPanel;
    }

    /**
     * Builds and answers a panel with a WorkPanel on top of a WorkTabbedPane.
     * @param maxHeight the vertical constraint
     * @return a JPanel with a WorkPanel and a WorkTabbedPane
     */
    private JComponent buildEditPanel(int maxHeight) {

        JPanel editPanel = new JPanel(new BorderLayout());
        // The same order as in buildSelectPanel applies: the center is built first so its
        // preferred height can be subtracted from maxHeight.
        JComponent center = buildWorkTabbedPane();
        editPanel.add(ViewUtilities.maybeEnclose(buildWorkPanel(), maxHeight - center.getPreferredSize().height), BorderLayout.NORTH);
        editPanel.add(center, BorderLayout.CENTER);

        return editPanel;
    }

    /**
     * Builds and answers the Auftrag's WorkTabbedPane.
     * @return a JTabbedPane with PositionenPanel and StatusPanel
     */
    private JComponent buildWorkTabbedPane() {

        JTabbedPane workTabbedPane = new JTabbedPane();
        // Tags this inner pane with its own ID, separate from the main pane.
        ComponentUtilities.setID(workTabbedPane, ComponentUtilities.WORK_TABBED_PANE_ID);

        // The positions tab comes first and the status tab second.
        workTabbedPane.addTab(i18n.getString("auftrag.positionenLabel"), buildPositionenPanel());
        workTabbedPane.addTab(i18n.getString("auftrag.statusTitle"), buildStatusPanel());

        return workTabbedPane;
    }

    /**
     * Builds and answers the SearchPanel for Auftrag search.
     * @return a JPanel with a SearchPanel
     */
    private JComponent buildSearchPanel() {

        // Uses three columns: a right-aligned label, a 3dlu gap and a 100dlu field. The row spec
        // is empty, so DefaultFormBuilder adds rows as components are appended.
        FormLayout layout = new FormLayout("right:pref, 3dlu, 100dlu", "");
        // The panel is created without a layout because DefaultFormBuilder installs the FormLayout
        // on it.
        JPanel panel = new JPanel(null);
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();
        // Row grouping gives all appended rows the same height.
        builder.setRowGroupingEnabled(true);

        JLabel aufnrSearchLabel = new JLabel(i18n.getLabel("auftrag.aufnrLabel"));
        builder.append(aufnrSearchLabel);
        // Binds to the search model's property by its string name, in contrast to the work panel's
        // PROPERTYNAME constants.
        JFormattedTextField aufnrSearchField = ExtendedComponentFactory.createIntegerField(searchModel.getModel("aufnr"));
        ComponentUtilities.setInitialComponent(aufnrSearchField, true); // initial focus
        builder.append(aufnrSearchField);
        // nextLine ends the current label/field pair, so each search criterion sits on its own
        // row.
        builder.nextLine();

        JLabel datumSearchLabel = new JLabel(i18n.getLabel("auftrag.datumLabel"));
        builder.append(datumSearchLabel);
        // The date criterion uses a java.sql.Date field, which matches the Date.class column in
        // the hit table.
        JFormattedTextField datumSearchField = ExtendedComponentFactory.createSQLDateField(searchModel.getModel("datum"));
        builder.append(datumSearchField);
        builder.nextLine();

        JLabel kunrSearchLabel = new JLabel(i18n.getLabel("auftrag.kunrLabel"));
        builder.append(kunrSearchLabel);
        JFormattedTextField kunrSearchField = ExtendedComponentFactory.createIntegerField(searchModel.getModel("kunr"));
        builder.append(kunrSearchField);
        builder.nextLine();

        JLabel kunameSearchLabel = new JLabel(i18n.getLabel("auftrag.kunameLabel"));
        builder.append(kunameSearchLabel);
        // Unlike the numeric fields, the name criterion is a plain text field 25 columns wide.
        JTextField kunameSearchField = ExtendedComponentFactory.createTextField(searchModel.getModel("kuname"), 25);
        builder.append(kunameSearchField);
        builder.nextLine();

        // Registers the help ID for the panel as a whole, not for each field.
        ComponentUtilities.setHelpID(panel, helpPrefix + ".searchPanel");
        return panel;
    }

    /**
     * Builds and answers the HitPanel for Auftrag lookups.
     * @return a JPanel with a HitPanel
     */
    private JComponent buildHitPanel() {

        // Passes SelectionLabel.DEFAULT_PATTERN as the second argument next to the
        // "selectionLabel.pattern" key.
        SelectionLabel hitSelectionLabel = new SelectionLabel(hitSelection, i18n.getString("selectionLabel.pattern", SelectionLabel.DEFAULT_PATTERN));
        // The headers reuse the same resource keys as the search labels, so column titles match
        // the field labels. Each column names an AuftragHit property and its value class. All
        // columns pass false in the fourth position, where the positions table passes true for
        // artnr and anzahl.
        TableColumnInfo[] columnInfos = {
                new TableColumnInfo(i18n.getString("auftrag.aufnrLabel"), Integer.class, "aufnr", false, null, null, -1, -1, -1, -1, null),
                new TableColumnInfo(i18n.getString("auftrag.datumLabel"), Date.class, "datum", false, null, null, -1, -1, -1, -1, null),
                new TableColumnInfo(i18n.getString("auftrag.kunrLabel"), Integer.class, "kunr", false, null, null, -1, -1, -1, -1, null),
                new TableColumnInfo(i18n.getString("auftrag.kunameLabel"), String.class, "kuname", false, null, null, -1, -1, -1, -1, null),
                new TableColumnInfo(i18n.getString("auftrag.summeLabel"), BigDecimal.class, "summe", false, null, null, -1, -1, -1, -1, null)
        };

        JTable hitTable = new JTable();
        // The table model is an adapter over hitSelection, using the columns extracted from
        // columnInfos, so rows follow that list.
        hitTable.setModel(new DefaultValidationTableAdapter(hitSelection, getModelColumns(columnInfos)));
        // Passes a null column selection and false in the last position, where the positions table
        // passes a column-selection model and true.
        configureTable(hitTable, hitSelection, null, columnInfos, false);
        ComponentUtilities.setID(hitTable, ComponentUtilities.HIT_TABLE_ID);

        // The header holds only the selection label, on its leading edge; hits have no toolbar.
        JPanel header = new JPanel(new BorderLayout());
        header.add(hitSelectionLabel, BorderLayout.LINE_START);

        // Uses one column of at least 300dlu that grows. It has two rows: the header at preferred
        // height, and the table filling a row of at least 120dlu that grows.
        JPanel panel = new JPanel(new FormLayout("fill:300dlu:grow", "pref, fill:120dlu:grow"));
        CellConstraints cc = new CellConstraints();

        panel.setBorder(Borders.TABBED_DIALOG_BORDER);
        panel.add(header,             cc.xy  (1,1));
        // The table is wrapped in a JScrollPane so that its column header shows and the rows can
        // scroll.
        panel.add(new JScrollPane(hitTable),      cc.xy  (1,2));
        ComponentUtilities.setHelpID(panel, helpPrefix + ".hitPanel");
        return panel;
    }

    /**
     * Builds and answers the WorkPanel for Auftrag details.
     * @return a JPanel with a WorkPanel
     */
    private JComponent buildWorkPanel() {

        // Adds a fifth pref column after a 2dlu gap to hold the per-row toolbars beside the aufnr
        // and kunr fields.
        FormLayout layout = new FormLayout("right:pref, 3dlu, 100dlu, 2dlu, pref", "");
        JPanel panel = new JPanel(null);
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();
        builder.setRowGroupingEnabled(true);

        JLabel aufnrWorkLabel = new JLabel(i18n.getLabel("auftrag.aufnrLabel"));
        builder.append(aufnrWorkLabel);
        JFormattedTextField aufnrWorkField = ExtendedComponentFactory.createIntegerField(workModel.getModel(Auftrag.PROPERTYNAME_AUFNR));
        ComponentUtilities.setInitialComponent(aufnrWorkField, true); // initial focus
        // aufnr is the only work field tagged as KEY_FIELD. It is also the only one given two
        // message keys, the primary-key key and its own.
        ComponentUtilities.setFieldType(aufnrWorkField, ComponentUtilities.KEY_FIELD);
        ComponentUtilities.setMessageKeys(aufnrWorkField, new Object[]{AuftragLogic.MESSAGE_KEY_PRIMARY_KEY, AuftragLogic.MESSAGE_KEY_AUFNR});
        builder.append(aufnrWorkField);
        // The "detail.@" toolbar is bound to the whole panel, while the kunr toolbar is bound to
        // its field.
        JToolBar aufnrWorkToolBar = ToolBarBuilder.createLocalToolBar(actionManager, new String[]{"detail.@"}, panel);
        // DefaultFormBuilder places the toolbar in column 5 because the field occupied column 3
        // and the gap column is skipped.
        builder.append(aufnrWorkToolBar);
        builder.nextLine();

        JLabel datumWorkLabel = new JLabel(i18n.getLabel("auftrag.datumLabel"));
        builder.append(datumWorkLabel);
        JFormattedTextField datumWorkField = ExtendedComponentFactory.createSQLDateField(workModel.getModel(Auftrag.PROPERTYNAME_DATUM));
        // Ordinary editable fields are tagged NORMAL_FIELD, and each gets one AuftragLogic message
        // key.
        ComponentUtilities.setFieldType(datumWorkField, ComponentUtilities.NORMAL_FIELD);
        ComponentUtilities.setMessageKey(datumWorkField, AuftragLogic.MESSAGE_KEY_DATUM);
        builder.append(datumWorkField);
        builder.nextLine();

        JLabel kunrWorkLabel = new JLabel(i18n.getLabel("auftrag.kunrLabel"));
        builder.append(kunrWorkLabel);
        // kunr gets two extra bindings below: a tooltip carrying kuname and its label used as the
        // validation label.
        JFormattedTextField kunrWorkField = ExtendedComponentFactory.createIntegerField(workModel.getModel(Auftrag.PROPERTYNAME_KUNR));
        ComponentUtilities.setFieldType(kunrWorkField, ComponentUtilities.NORMAL_FIELD);
        ComponentUtilities.setMessageKey(kunrWorkField, AuftragLogic.MESSAGE_KEY_KUNR);
        builder.append(kunrWorkField);
        // get lazy and show the missing kuname in a toolTip
        Bindings.bind(kunrWorkField, "toolTipText", workModel.getModel(Auftrag.PROPERTYNAME_KUNAME));
        // use the field's label as its ValidationLabel
        ComponentUtilities.setValidationLabel(kunrWorkField, kunrWorkLabel);
        // this time we also add a Selo button to the kunr field
        JToolBar kunrWorkToolBar = ToolBarBuilder.createLocalToolBar(actionManager, new String[]{"selo.kunr"}, kunrWorkField);
        // Placed in column 5 of the kunr row, like the detail toolbar in the aufnr row.
        builder.append(kunrWorkToolBar);
        builder.nextLine();

        JLabel kunameWorkLabel = new JLabel(i18n.getLabel("auftrag.kunameLabel"));
        builder.append(kunameWorkLabel);
        // The field width comes from Auftrag.KUNAME_LENGTH rather than a literal, as in the search
        // panel.
        JTextField kunameWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Auftrag.PROPERTYNAME_KUNAME), Auftrag.KUNAME_LENGTH);
        // kuname is READ_ONLY_FIELD, so it only shows the value held by the work model.
        ComponentUtilities.setFieldType(kunameWorkField, ComponentUtilities.READ_ONLY_FIELD);
        ComponentUtilities.setMessageKey(kunameWorkField, AuftragLogic.MESSAGE_KEY_KUNAME);
        builder.append(kunameWorkField);
        builder.nextLine();

        JLabel bemerkungWorkLabel = new JLabel(i18n.getLabel("auftrag.bemerkungLabel"));
        builder.append(bemerkungWorkLabel);
        // The remark field width comes from Auftrag.BEMERKUNG_LENGTH.
        JTextField bemerkungWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Auftrag.PROPERTYNAME_BEMERKUNG), Auftrag.BEMERKUNG_LENGTH);
        ComponentUtilities.setFieldType(bemerkungWorkField, ComponentUtilities.NORMAL_FIELD);
        ComponentUtilities.setMessageKey(bemerkungWorkField, AuftragLogic.MESSAGE_KEY_BEMERKUNG);
        builder.append(bemerkungWorkField);
        builder.nextLine();

        // Uses the ".workPanel" suffix, which is distinct from the search, hit, status and
        // positions help IDs.
        ComponentUtilities.setHelpID(panel, helpPrefix + ".workPanel");
        return panel;
    }

    /**
     * Builds and answers the summePanel.
     * @return a JPanel with the Auftrag's summe information fields
     */
    private JComponent buildSummePanel() {

        // Two label/field pairs sit on one row. The "0:grow" column between them takes all spare
        // width and pushes the second pair to the right edge. There is no dialog border because
        // the panel sits inside the bordered positions panel.
        FormLayout layout = new FormLayout("right:pref, 3dlu, 80dlu, 0:grow, right:pref, 3dlu, 80dlu", "");
        JPanel panel = new JPanel(null);
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setRowGroupingEnabled(true);

        JLabel artnrWorkLabel = new JLabel(i18n.getLabel("position.artnrLabel"));
        builder.append(artnrWorkLabel);
        // Reads artnr through the nested presentation model that workModel supplies for the
        // positionen property, not through the Auftrag's own models.
        JFormattedTextField artnrWorkField = ExtendedComponentFactory.createIntegerField(workModel.getPresentationModel(Auftrag.PROPERTYNAME_POSITIONEN).getModel(Position.PROPERTYNAME_ARTNR));
        ComponentUtilities.setFieldType(artnrWorkField, ComponentUtilities.NORMAL_FIELD);
        ComponentUtilities.setMessageKey(artnrWorkField, PositionLogic.MESSAGE_KEY_ARTNR);
        // No nextLine follows, so the summe label and field continue on the same row, in columns 5
        // and 7.
        builder.append(artnrWorkField);

        JLabel summeWorkLabel = new JLabel(i18n.getLabel("auftrag.summeLabel"));
        builder.append(summeWorkLabel);
        // The field is formatted with Auftrag.SUMME_PRECISION and Auftrag.SUMME_SCALE.
        JFormattedTextField summeWorkField = ExtendedComponentFactory.createBigDecimalField(workModel.getModel(Auftrag.PROPERTYNAME_SUMME), Auftrag.SUMME_PRECISION, Auftrag.SUMME_SCALE);
        // summe is read-only in this form; it can only be changed through the model.
        ComponentUtilities.setFieldType(summeWorkField, ComponentUtilities.READ_ONLY_FIELD);
        ComponentUtilities.setMessageKey(summeWorkField, AuftragLogic.MESSAGE_KEY_SUMME);
        builder.append(summeWorkField);
        builder.nextLine();

        // Shares the ".positionenPanel" help ID with the panel that contains it, so both show the
        // same help.
        ComponentUtilities.setHelpID(panel, helpPrefix + ".positionenPanel");
        return panel;
    }

    /**
     * Builds and answers the StatusPanel.
     * @return a JPanel with the Auftrag's status information fields
     */
    private JComponent buildStatusPanel() {

        // Uses the same three-column label/field layout as the search panel.
        FormLayout layout = new FormLayout("right:pref, 3dlu, 100dlu", "");
        JPanel panel = new JPanel(null);
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();
        builder.setRowGroupingEnabled(true);

        JLabel addbearbWorkLabel = new JLabel(i18n.getLabel("auftrag.addbearbLabel"));
        builder.append(addbearbWorkLabel);
        // Each of the four audit fields is READ_ONLY_FIELD, so this tab is display only.
        JTextField addbearbWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Auftrag.PROPERTYNAME_ADDBEARB), Auftrag.ADDBEARB_LENGTH);
        ComponentUtilities.setFieldType(addbearbWorkField, ComponentUtilities.READ_ONLY_FIELD);
        ComponentUtilities.setMessageKey(addbearbWorkField, AuftragLogic.MESSAGE_KEY_ADDBEARB);
        builder.append(addbearbWorkField);
        builder.nextLine();

        JLabel adddatumWorkLabel = new JLabel(i18n.getLabel("auftrag.adddatumLabel"));
        builder.append(adddatumWorkLabel);
        // The two audit date fields use timestamp fields, while the order date uses a date field.
        JFormattedTextField adddatumWorkField = ExtendedComponentFactory.createSQLTimestampField(workModel.getModel(Auftrag.PROPERTYNAME_ADDDATUM));
        ComponentUtilities.setFieldType(adddatumWorkField, ComponentUtilities.READ_ONLY_FIELD);
        ComponentUtilities.setMessageKey(adddatumWorkField, AuftragLogic.MESSAGE_KEY_ADDDATUM);
        builder.append(adddatumWorkField);
        builder.nextLine();

        JLabel modbearbWorkLabel = new JLabel(i18n.getLabel("auftrag.modbearbLabel"));
        builder.append(modbearbWorkLabel);
        JTextField modbearbWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Auftrag.PROPERTYNAME_MODBEARB), Auftrag.MODBEARB_LENGTH);
        ComponentUtilities.setFieldType(modbearbWorkField, ComponentUtilities.READ_ONLY_FIELD);
        ComponentUtilities.setMessageKey(modbearbWorkField, AuftragLogic.MESSAGE_KEY_MODBEARB);
        builder.append(modbearbWorkField);
        builder.nextLine();

        JLabel moddatumWorkLabel = new JLabel(i18n.getLabel("auftrag.moddatumLabel"));
        builder.append(moddatumWorkLabel);
        JFormattedTextField moddatumWorkField = ExtendedComponentFactory.createSQLTimestampField(workModel.getModel(Auftrag.PROPERTYNAME_MODDATUM));
        ComponentUtilities.setFieldType(moddatumWorkField, ComponentUtilities.READ_ONLY_FIELD);
        ComponentUtilities.setMessageKey(moddatumWorkField, AuftragLogic.MESSAGE_KEY_MODDATUM);
        builder.append(moddatumWorkField);
        builder.nextLine();

        // Registers the help ID for the status panel.
        ComponentUtilities.setHelpID(panel, helpPrefix + ".statusPanel");
        return panel;
    }

    /**
     * Builds and answers the PositionenPanel.
     * @return a JPanel with the Auftrag's positionen list
     */
    private JComponent buildPositionenPanel() {

        // positionenSelection is the position list with its selected row, and it backs both the
        // table and the selection label.
        SelectionInList<?> positionenSelection = workModel.getSelection(Auftrag.PROPERTYNAME_POSITIONEN);
        // positionenField is the column-selection model for the positions, handed to
        // configureTable below.
        ValueModel positionenField = workModel.getColumnSelection(Auftrag.PROPERTYNAME_POSITIONEN);
        SelectionLabel positionenSelectionLabel = new SelectionLabel(positionenSelection, i18n.getString("selectionLabel.pattern", SelectionLabel.DEFAULT_PATTERN));
        // The first column is a severity column. It has a null class, SEVERITY_PROPERTY_NAME, 12
        // in its ninth position and NOT_A_FIELD as its type. The other five columns carry a field
        // type and message key, like single fields. Only artnr and anzahl pass true in the fourth
        // position, and artnr is the KEY_FIELD.
        TableColumnInfo[] columnInfos = {
                new TableColumnInfo(i18n.getString("severityColumn.label", SEVERITY_COLUMN_NAME), null, SEVERITY_PROPERTY_NAME, false, null, null, -1, -1, 12,  ComponentUtilities.NOT_A_FIELD, null),
                new TableColumnInfo(i18n.getString("position.artnrLabel"),     Integer.class,    Position.PROPERTYNAME_ARTNR, true,  null, null, -1, -1, -1,  ComponentUtilities.KEY_FIELD, PositionLogic.MESSAGE_KEY_ARTNR),
                new TableColumnInfo(i18n.getString("position.artbezLabel"),    String.class,     Position.PROPERTYNAME_ARTBEZ, false, null, null, -1, -1, -1,  ComponentUtilities.READ_ONLY_FIELD, PositionLogic.MESSAGE_KEY_ARTBEZ),
                new TableColumnInfo(i18n.getString("position.anzahlLabel"),    Short.class,      Position.PROPERTYNAME_ANZAHL, true,  null, null, -1, -1, -1,  ComponentUtilities.NORMAL_FIELD, PositionLogic.MESSAGE_KEY_ANZAHL),
                new TableColumnInfo(i18n.getString("position.einzelpreisLabel"), BigDecimal.class, Position.PROPERTYNAME_EINZELPREIS, false, null, null, -1, -1, -1,  ComponentUtilities.READ_ONLY_FIELD, PositionLogic.MESSAGE_KEY_EINZELPREIS),
                new TableColumnInfo(i18n.getString("position.gesamtpreisLabel"), BigDecimal.class, Position.PROPERTYNAME_GESAMTPREIS, false, null, null, -1, -1, -1,  ComponentUtilities.READ_ONLY_FIELD, PositionLogic.MESSAGE_KEY_GESAMTPREIS),
        };

        JTable positionenTable = new JTable();
        positionenTable.setModel(new DefaultValidationTableAdapter(positionenSelection, getModelColumns(columnInfos)));
        // Passes the column selection and true, the settings that differ from the hit table.
        configureTable(positionenTable, positionenSelection, positionenField, columnInfos, true);
        // The table itself is also tagged as a field, carrying the positionen message key for the
        // list as a whole.
        ComponentUtilities.setFieldType(positionenTable, ComponentUtilities.NORMAL_FIELD);
        ComponentUtilities.setMessageKey(positionenTable, AuftragLogic.MESSAGE_KEY_POSITIONEN);
        // give the table's validationLabel access to the selectionLabel instead of a non-existent valueLabel
        ComponentUtilities.setValidationLabel(positionenTable, positionenSelectionLabel);

        JPanel header = new JPanel(new BorderLayout());
        header.add(positionenSelectionLabel, BorderLayout.LINE_START);
        // the null entry separates the row actions from the detail and selo actions
        JToolBar positionenToolBar = ToolBarBuilder.createLocalToolBar(actionManager, new String[]{"addRowN.positionen", "insertRowN.positionen", "removeRowN.positionen", null, "detailN.positionen", "seloN.positionen"}, positionenTable);
        header.add(positionenToolBar, BorderLayout.LINE_END);

        // Has three rows: the header with its toolbar, the table in a row of at least 100dlu that
        // grows, and the summe panel at preferred height.
        JPanel panel = new JPanel(new FormLayout("fill:300dlu:grow", "pref, fill:100dlu:grow, pref"));
        CellConstraints cc = new CellConstraints();

        panel.setBorder(Borders.TABBED_DIALOG_BORDER);
        panel.add(header, cc.xy  (1,1));
        panel.add(new JScrollPane(positionenTable),    cc.xy  (1,2));
        // The summe panel sits below the table, inside the positions tab.
        panel.add(buildSummePanel(), cc.xy  (1,3));
        ComponentUtilities.setHelpID(panel, helpPrefix + ".positionenPanel");
        return panel;
    }

    /**
     * Builds a standalone window around a full form panel that starts with empty models. It must
     * run on the event-dispatch thread, which main ensures.
     */
    private static void createAndShowGUI() {

        // buildFormPanel never reads formModel, so null is accepted here. The empty map leaves
        // helpPrefix null. The raw model types yield unchecked warnings but pass the casts at run
        // time, since generics are erased.
        // The toolbars need their actions, which otherwise only the views register.
        DefaultActionManager actionManager = new DefaultActionManager();
        // Gives the action manager the shared action bundle from BundleManager.
        actionManager.setActionBundle(BundleManager.getManager().getBundle(BundleManager.ACTION_BUNDLE));
        // Registers the seven ids used by the toolbars, each with an EmptyAction. The second
        // argument is the text before the first '.' with every 'N' removed: "addRowN.positionen"
        // becomes "addRow", and "selo.kunr" becomes "selo". An id without a '.' would make
        // substring throw.
        for (String id : new String[] {"detail.@", "selo.kunr", "addRowN.positionen", "insertRowN.positionen", "removeRowN.positionen", "detailN.positionen", "seloN.positionen"})
            actionManager.registerAction(id, id.substring(0, id.indexOf('.')).replace("N", ""), new EmptyAction());
        // The new, empty SelectionInList makes the hit table start with no rows. The
        // OneToManyPresentationModel wraps a fresh Auftrag.
        JComponent content = new AuftragPanelBuilder().buildFormPanel(null, new HashMap<String, Object>(), new PresentationModel(new AuftragSearch()), new SelectionInList(), new OneToManyPresentationModel(new Auftrag()), new ResourceProvider(), actionManager);
        //Create and set up the window.
        JFrame frame = new JFrame("AuftragPanelBuilder");
        // The returned main tabbed pane becomes the frame's only content.
        frame.getContentPane().add(content);
        // Closing the window exits the JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Display the window.
        frame.pack();
        frame.setLocationRelativeTo(null); // center
        // The frame is shown only after pack, so it opens at its preferred size.
        frame.setVisible(true);
    }

    /**
     * Entry point for the standalone demo. All building is deferred to the event-dispatch thread
     * through invokeLater.
     */
    public static void main(String[] args) {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }

}
