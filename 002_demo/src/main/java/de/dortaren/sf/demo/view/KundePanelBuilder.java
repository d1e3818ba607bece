/*
 * Builds the Swing view for Kunde records: a tabbed pane whose select tab puts a search form bound
 * to a KundeSearch presentation model above a table of KundeHit results, and whose edit tab is a
 * form bound to a Kunde work model. The framework calls buildFormPanel to get both tabs or
 * buildSeloPanel to get the select tab alone. Each of these stores the passed models and resource
 * provider in fields before building, because the private builders read them only from there. The
 * search, hit and work panels each get a help ID made from the context's "helpID" value plus a
 * suffix. Both tabs are sized against a height limit of 250 dialog units. A main method shows the
 * form view in a frame with fresh, empty models.
 */
package de.dortaren.sf.demo.view;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import de.dortaren.sf.demo.domain.Kunde;
import de.dortaren.sf.demo.domain.KundeHit;
import de.dortaren.sf.demo.domain.KundeSearch;
import de.dortaren.sf.demo.logic.KundeLogic;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.goodies.ExtendedComponentFactory;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.goodies.SelectionLabel;
import de.dortaren.sf.framework.goodies.TableComponents;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.model.FormModel;
import de.dortaren.sf.framework.model.SeloModel;
import de.dortaren.sf.framework.view.ComponentUtilities;
import de.dortaren.sf.framework.view.FormPanelBuilder;
import de.dortaren.sf.framework.view.PanelBuilder;
import de.dortaren.sf.framework.view.SeloPanelBuilder;
import de.dortaren.sf.framework.view.ViewUtilities;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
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
 * Presents a view of demo business object {@link Kunde}.
 * <p>
 * This class implements the <b>FormPanelBuilder</b> and the
 * <b>SeloPanelBuilder</b> interface.
 */
public class KundePanelBuilder extends PanelBuilder implements FormPanelBuilder, SeloPanelBuilder {

	/**
	 * Caller-supplied context map; in this class only its "helpID" entry is read, once in each
	 * build method.
	 */
	private Map<String, Object> context;
	private PresentationModel<KundeSearch> searchModel;
	private SelectionInList<KundeHit> hitSelection;
	/**
	 * Assigned only by buildFormPanel; buildSeloPanel leaves it untouched, and its pane builds no
	 * edit tab, the only place that reads it.
	 */
	private OneToManyPresentationModel<Kunde> workModel;
	private ResourceProvider i18n;
	private ActionManager actionManager;
	/**
	 * Joined to a panel suffix by string concatenation, so a context without "helpID" gives help
	 * IDs that begin with "null".
	 */
	private Object helpPrefix;
	/**
	 * Selects icon display values (keys under "kunde.typIValue.") over text values (keys under
	 * "kunde.typSValue.") for both typ combo boxes and the typ table column; starts as true.
	 */
	private boolean wantTypIcons = true;

	@Override
	public JComponent buildFormPanel(FormModel formModel, Map<String, Object> context, PresentationModel<?> searchModel, SelectionInList<?> hitSelection, OneToManyPresentationModel<?> workModel, ResourceProvider i18n, ActionManager actionManager) {
		this.context = context;
		// These casts are unchecked because of erasure and cannot fail here; the caller must
		// supply models for KundeSearch, KundeHit and Kunde.
		this.searchModel = (PresentationModel<KundeSearch>) searchModel;
		this.hitSelection = (SelectionInList<KundeHit>) hitSelection;
		this.workModel = (OneToManyPresentationModel<Kunde>) workModel;
		this.i18n = i18n;
		this.actionManager = actionManager;
		helpPrefix = context.get("helpID");
		// The first flag asks for the select tab, with search form and hit table, and the second
		// for the edit tab with the work form.
		return buildMainTabbedPane(true, true);
	}

    @Override
	public JComponent buildSeloPanel(SeloModel seloModel, Map<String, Object> context, PresentationModel<?> searchModel, SelectionInList<?> hitSelection, ResourceProvider i18n, ActionManager actionManager) {
		this.context = context;
		this.searchModel = (PresentationModel<KundeSearch>) searchModel;
		this.hitSelection = (SelectionInList<KundeHit>) hitSelection;
		this.i18n = i18n;
		this.actionManager = actionManager;
		helpPrefix = context.get("helpID");
		// Select tab only, so the work model field is never read for this view.
		return buildMainTabbedPane(true, false);
	}

	private JComponent buildMainTabbedPane(boolean select, boolean edit) {
		JTabbedPane mainTabbedPane = new JTabbedPane();
		// Converts 250 vertical dialog units to pixels using the new pane's font, so the limit
		// grows with the font size; both tab builders get this pixel value.
		int maxHeight = Sizes.dluY(250).getPixelSize(mainTabbedPane);
		ComponentUtilities.setID(mainTabbedPane, ComponentUtilities.MAIN_TABBED_PANE_ID);
		if (select)
			mainTabbedPane.addTab(i18n.getString("mainTabbedPane.selectTitle"), buildSelectPanel(maxHeight));
		if (edit)
			mainTabbedPane.addTab(i18n.getString("mainTabbedPane.editTitle"), buildEditPanel(maxHeight));
		return mainTabbedPane;
	}

	private JComponent buildSelectPanel(int maxHeight) {
		JPanel selectPanel = new JPanel(new BorderLayout());
		// The hit panel is built first because its preferred height decides what is left for the
		// search form: with maxHeight 400 px and a hit panel preferring 250 px, maybeEnclose gets
		// 150 px for the search panel.
		JComponent center = buildHitPanel();
		selectPanel.add(ViewUtilities.maybeEnclose(buildSearchPanel(), maxHeight - center.getPreferredSize().height), BorderLayout.NORTH);
		selectPanel.add(center, BorderLayout.CENTER);
		return selectPanel;
	}

	private JComponent buildEditPanel(int maxHeight) {
		// The work form is alone in its tab, so it is given the whole height limit.
		return ViewUtilities.maybeEnclose(buildWorkPanel(), maxHeight);
	}

	private JComponent buildSearchPanel() {
		// Right-aligned labels at preferred width, a 3 dialog-unit gap and a fixed 100 dialog-unit
		// field column; the empty row spec lets append and nextLine add rows as they go.
		FormLayout layout = new FormLayout("right:pref, 3dlu, 100dlu", "");
		JPanel panel = new JPanel(null);
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
		builder.setDefaultDialogBorder();
		// Row grouping gives every appended row the same height.
		builder.setRowGroupingEnabled(true);

		JLabel kunrSearchLabel = new JLabel(i18n.getLabel("kunde.kunrLabel"));
		builder.append(kunrSearchLabel);
		JFormattedTextField kunrSearchField = ExtendedComponentFactory.createIntegerField(searchModel
				.getModel(KundeSearch.PROPERTYNAME_KUNR));
		ComponentUtilities.setInitialComponent(kunrSearchField, true);
		builder.append(kunrSearchField);
		builder.nextLine();

		JLabel codeSearchLabel = new JLabel(i18n.getLabel("kunde.codeLabel"));
		builder.append(codeSearchLabel);
		// The code field passes a case constant besides the length, unlike the name and ort
		// fields, which pass only a length.
		JTextField codeSearchField = ExtendedComponentFactory.createTextField(searchModel.getModel(KundeSearch.PROPERTYNAME_CODE), KundeSearch.CODE_LENGTH,
				KundeSearch.CODE_CASE);
		builder.append(codeSearchField);
		builder.nextLine();

		JLabel nameSearchLabel = new JLabel(i18n.getLabel("kunde.nameLabel"));
		builder.append(nameSearchLabel);
		JTextField nameSearchField = ExtendedComponentFactory.createTextField(searchModel.getModel(KundeSearch.PROPERTYNAME_NAME), KundeSearch.NAME_LENGTH);
		builder.append(nameSearchField);
		builder.nextLine();

		JLabel ortSearchLabel = new JLabel(i18n.getLabel("kunde.ortLabel"));
		builder.append(ortSearchLabel);
		JTextField ortSearchField = ExtendedComponentFactory.createTextField(searchModel.getModel(KundeSearch.PROPERTYNAME_ORT), KundeSearch.ORT_LENGTH);
		builder.append(ortSearchField);
		builder.nextLine();

		JLabel typSearchLabel = new JLabel(i18n.getLabel("kunde.typLabel"));
		builder.append(typSearchLabel);
		// Display values come from i18n keys built from the prefix and each entry of
		// KundeSearch.TYP_VALUES; the combo box is given both these and the raw model values.
		Object[] typSearchValues = wantTypIcons ? ViewUtilities.createIconValues(i18n, "kunde.typIValue.",
				KundeSearch.TYP_VALUES) : ViewUtilities.createStringValues(i18n, "kunde.typSValue.",
				KundeSearch.TYP_VALUES);
		JComboBox typSearchField = ExtendedComponentFactory.createComboBox(searchModel.getModel(KundeSearch.PROPERTYNAME_TYP),
				KundeSearch.TYP_VALUES, typSearchValues);
		builder.append(typSearchField);
		builder.nextLine();

		// With helpID "kunde", for example, this gives "kunde.searchPanel".
		ComponentUtilities.setHelpID(panel, helpPrefix + ".searchPanel");
		return panel;
	}

	private JComponent buildHitPanel() {
		// The pattern comes from the "selectionLabel.pattern" resource, with
		// SelectionLabel.DEFAULT_PATTERN passed as the second argument to getString.
		SelectionLabel hitSelectionLabel = new SelectionLabel(hitSelection, i18n.getString("selectionLabel.pattern",
				SelectionLabel.DEFAULT_PATTERN));
		Object[] typHitValues = wantTypIcons ? ViewUtilities.createIconValues(i18n, "kunde.typIValue.",
				KundeHit.TYP_VALUES) : ViewUtilities.createStringValues(i18n, "kunde.typSValue.", KundeHit.TYP_VALUES);
		// One column per displayed KundeHit property, in display order, with headers taken from
		// the same keys as the form labels; only the typ column gets a renderer, a ListRenderer
		// given the hit TYP_VALUES and the display values built above.
		TableColumnInfo[] columnInfos = {
				new TableColumnInfo(i18n.getString("kunde.kunrLabel"), Integer.class, KundeHit.PROPERTYNAME_KUNR, false, null, null,
						-1, -1, -1, -1, null),
				new TableColumnInfo(i18n.getString("kunde.codeLabel"), String.class, KundeHit.PROPERTYNAME_CODE, false, null, null,
						-1, -1, -1, -1, null),
				new TableColumnInfo(i18n.getString("kunde.nameLabel"), String.class, KundeHit.PROPERTYNAME_NAME, false, null, null,
						-1, -1, -1, -1, null),
				new TableColumnInfo(i18n.getString("kunde.ortLabel"), String.class, KundeHit.PROPERTYNAME_ORT, false, null, null,
						-1, -1, -1, -1, null),
				new TableColumnInfo(i18n.getString("kunde.telefonLabel"), String.class, KundeHit.PROPERTYNAME_TELEFON, false, null,
						null, -1, -1, -1, -1, null),
				new TableColumnInfo(i18n.getString("kunde.typLabel"), String.class, KundeHit.PROPERTYNAME_TYP, false,
						new TableComponents.ListRenderer(KundeHit.TYP_VALUES, typHitValues), null, -1, -1, -1, -1,
						null)};

		JTable hitTable = new JTable();
		// The table model reads rows from hitSelection and takes its columns from the infos, and
		// configureTable gets the same infos, so one array defines both the data columns and their
		// setup.
		hitTable.setModel(new DefaultValidationTableAdapter(hitSelection, getModelColumns(columnInfos)));
		configureTable(hitTable, hitSelection, null, columnInfos, false);
		ComponentUtilities.setID(hitTable, ComponentUtilities.HIT_TABLE_ID);

		JPanel header = new JPanel(new BorderLayout());
		// BEFORE_LINE_BEGINS places the label at the line start, which is the left side in a
		// left-to-right orientation.
		header.add(hitSelectionLabel, BorderLayout.BEFORE_LINE_BEGINS);
		// One column of at least 300 dialog units that grows; row one fits the header, and row two
		// holds the scrolled table at 120 dialog units and takes any extra height.
		JPanel panel = new JPanel(new FormLayout("fill:300dlu:grow", "pref, fill:120dlu:grow"));
		CellConstraints cc = new CellConstraints();
		panel.setBorder(Borders.TABBED_DIALOG_BORDER);
		panel.add(header, cc.xy(1, 1));
		panel.add(new JScrollPane(hitTable), cc.xy(1, 2));
		ComponentUtilities.setHelpID(panel, helpPrefix + ".hitPanel");
		return panel;
	}

	private JComponent buildWorkPanel() {
		// Same columns as the search form, so labels and fields line up the same way on both tabs.
		FormLayout layout = new FormLayout("right:pref, 3dlu, 100dlu", "");
		JPanel panel = new JPanel(null);
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
		builder.setDefaultDialogBorder();
		builder.setRowGroupingEnabled(true);

		JLabel kunrWorkLabel = new JLabel(i18n.getLabel("kunde.kunrLabel"));
		builder.append(kunrWorkLabel);
		JFormattedTextField kunrWorkField = ExtendedComponentFactory.createIntegerField(workModel.getModel(Kunde.PROPERTYNAME_KUNR));
		ComponentUtilities.setInitialComponent(kunrWorkField, true);
		// Marked as the key field and given two message keys, the primary-key key and its own,
		// which links it to both.
		ComponentUtilities.setFieldType(kunrWorkField, ComponentUtilities.KEY_FIELD);
		ComponentUtilities.setMessageKeys(kunrWorkField, new Object[]{KundeLogic.MESSAGE_KEY_PRIMARY_KEY,
				KundeLogic.MESSAGE_KEY_KUNR});
		builder.append(kunrWorkField);
		builder.nextLine();

		JLabel codeWorkLabel = new JLabel(i18n.getLabel("kunde.codeLabel"));
		builder.append(codeWorkLabel);
		JTextField codeWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Kunde.PROPERTYNAME_CODE), Kunde.CODE_LENGTH,
				Kunde.CODE_CASE);
		ComponentUtilities.setFieldType(codeWorkField, ComponentUtilities.NORMAL_FIELD);
		ComponentUtilities.setMessageKey(codeWorkField, KundeLogic.MESSAGE_KEY_CODE);
		builder.append(codeWorkField);
		builder.nextLine();

		JLabel nameWorkLabel = new JLabel(i18n.getLabel("kunde.nameLabel"));
		builder.append(nameWorkLabel);
		JTextField nameWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Kunde.PROPERTYNAME_NAME), Kunde.NAME_LENGTH);
		ComponentUtilities.setFieldType(nameWorkField, ComponentUtilities.NORMAL_FIELD);
		ComponentUtilities.setMessageKey(nameWorkField, KundeLogic.MESSAGE_KEY_NAME);
		builder.append(nameWorkField);
		builder.nextLine();

		JLabel strasseWorkLabel = new JLabel(i18n.getLabel("kunde.strasseLabel"));
		builder.append(strasseWorkLabel);
		JTextField strasseWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Kunde.PROPERTYNAME_STRASSE), Kunde.STRASSE_LENGTH);
		ComponentUtilities.setFieldType(strasseWorkField, ComponentUtilities.NORMAL_FIELD);
		ComponentUtilities.setMessageKey(strasseWorkField, KundeLogic.MESSAGE_KEY_STRASSE);
		builder.append(strasseWorkField);
		builder.nextLine();

		JLabel landWorkLabel = new JLabel(i18n.getLabel("kunde.landLabel"));
		builder.append(landWorkLabel);
		JTextField landWorkField = ExtendedComponentFactory
				.createTextField(workModel.getModel(Kunde.PROPERTYNAME_LAND), Kunde.LAND_LENGTH, Kunde.LAND_CASE);
		ComponentUtilities.setFieldType(landWorkField, ComponentUtilities.NORMAL_FIELD);
		// Land and plz share MESSAGE_KEY_PLZ_LAND and plz and ort share MESSAGE_KEY_PLZ_ORT, so
		// each pair's key is set on both of its fields and the plz field carries two keys.
		ComponentUtilities.setMessageKey(landWorkField, KundeLogic.MESSAGE_KEY_PLZ_LAND);
		builder.append(landWorkField);
		builder.nextLine();

		JLabel plzWorkLabel = new JLabel(i18n.getLabel("kunde.plzLabel"));
		builder.append(plzWorkLabel);
		JTextField plzWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Kunde.PROPERTYNAME_PLZ), Kunde.PLZ_LENGTH);
		ComponentUtilities.setFieldType(plzWorkField, ComponentUtilities.NORMAL_FIELD);
		ComponentUtilities.setMessageKeys(plzWorkField, new Object[]{KundeLogic.MESSAGE_KEY_PLZ_LAND,
				KundeLogic.MESSAGE_KEY_PLZ_ORT});
		builder.append(plzWorkField);
		builder.nextLine();

		JLabel ortWorkLabel = new JLabel(i18n.getLabel("kunde.ortLabel"));
		builder.append(ortWorkLabel);
		JTextField ortWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Kunde.PROPERTYNAME_ORT), Kunde.ORT_LENGTH);
		ComponentUtilities.setFieldType(ortWorkField, ComponentUtilities.NORMAL_FIELD);
		ComponentUtilities.setMessageKey(ortWorkField, KundeLogic.MESSAGE_KEY_PLZ_ORT);
		builder.append(ortWorkField);
		builder.nextLine();

		JLabel telefonWorkLabel = new JLabel(i18n.getLabel("kunde.telefonLabel"));
		builder.append(telefonWorkLabel);
		JTextField telefonWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Kunde.PROPERTYNAME_TELEFON), Kunde.TELEFON_LENGTH);
		ComponentUtilities.setFieldType(telefonWorkField, ComponentUtilities.NORMAL_FIELD);
		ComponentUtilities.setMessageKey(telefonWorkField, KundeLogic.MESSAGE_KEY_TELEFON);
		builder.append(telefonWorkField);
		builder.nextLine();

		JLabel typWorkLabel = new JLabel(i18n.getLabel("kunde.typLabel"));
		builder.append(typWorkLabel);
		Object[] typWorkValues = wantTypIcons ? ViewUtilities.createIconValues(i18n, "kunde.typIValue.",
				Kunde.TYP_VALUES) : ViewUtilities.createStringValues(i18n, "kunde.typSValue.", Kunde.TYP_VALUES);
		JComboBox typWorkField = ExtendedComponentFactory.createComboBox(workModel.getModel(Kunde.PROPERTYNAME_TYP),
				Kunde.TYP_VALUES, typWorkValues);
		ComponentUtilities.setFieldType(typWorkField, ComponentUtilities.NORMAL_FIELD);
		ComponentUtilities.setMessageKey(typWorkField, KundeLogic.MESSAGE_KEY_TYP);
		builder.append(typWorkField);
		builder.nextLine();

		JLabel kreditWorkLabel = new JLabel(i18n.getLabel("kunde.kreditLabel"));
		builder.append(kreditWorkLabel);
		// Kredit is edited as a BigDecimal field set up with the precision and scale constants of
		// Kunde.
		JFormattedTextField kreditWorkField = ExtendedComponentFactory.createBigDecimalField(workModel
				.getModel(Kunde.PROPERTYNAME_KREDIT), Kunde.KREDIT_PRECISION, Kunde.KREDIT_SCALE);
		ComponentUtilities.setFieldType(kreditWorkField, ComponentUtilities.NORMAL_FIELD);
		ComponentUtilities.setMessageKey(kreditWorkField, KundeLogic.MESSAGE_KEY_KREDIT);
		builder.append(kreditWorkField);
		builder.nextLine();

		ComponentUtilities.setHelpID(panel, helpPrefix + ".workPanel");
		return panel;
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the Swing event-dispatching thread.
	 */
	private static void createAndShowGUI() {
		// The form model and action manager are null and the context is empty, so helpPrefix is
		// null and the help IDs come out as "null.searchPanel", "null.hitPanel" and
		// "null.workPanel".
		JComponent c = new KundePanelBuilder().buildFormPanel(null, new HashMap<String, Object>(),
				new PresentationModel<KundeSearch>(new KundeSearch()), new SelectionInList<KundeHit>(),
				new OneToManyPresentationModel<Kunde>(new Kunde()), new ResourceProvider(), null);
		JFrame f = new JFrame("KundePanelBuilder");
		f.getContentPane().add(c);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setLocationRelativeTo(null);
		f.setVisible(true);
	}

	public static void main(String[] args) {
		// Frame creation is posted to the event-dispatching thread, as the comment on
		// createAndShowGUI requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}
}
