/*
 * Builds the Swing detail view for a Position: a tabbed pane with a single edit tab holding a form
 * bound to a Position work model. buildDetailPanel stores the work model, resource provider and
 * action manager in fields and reads the context's "helpID" before building, because the form code
 * reads them only from there. Two rows carry local toolbars that ToolBarBuilder makes from action
 * IDs looked up in the action manager, so those actions have to be registered before the panel is
 * built. A main method registers placeholder actions and shows the view in a frame.
 */
package de.dortaren.sf.demo.view;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import de.dortaren.sf.demo.domain.Position;
import de.dortaren.sf.demo.logic.PositionLogic;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.actions.DefaultActionManager;
import de.dortaren.sf.framework.actions.ToolBarBuilder;
import de.dortaren.sf.framework.goodies.ExtendedComponentFactory;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.i18n.BundleManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.model.FormModel;
import de.dortaren.sf.framework.swing.EmptyAction;
import de.dortaren.sf.framework.view.ComponentUtilities;
import de.dortaren.sf.framework.view.DetailPanelBuilder;
import de.dortaren.sf.framework.view.PanelBuilder;
import de.dortaren.sf.framework.view.ViewUtilities;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Presents a view of demo business object {@link Position}.
 * <p>
 * This class implements the <b>DetailPanelBuilder</b> interface.
 */
public class PositionPanelBuilder extends PanelBuilder implements DetailPanelBuilder {

	private Map<String, Object> context;
	private OneToManyPresentationModel<Position> workModel;
	private ResourceProvider i18n;
	private ActionManager actionManager;
	private Object helpPrefix;

	@Override
	public JComponent buildDetailPanel(FormModel formModel, Map<String, Object> context, OneToManyPresentationModel<?> workModel, ResourceProvider i18n, ActionManager actionManager) {
		this.context = context;
		// Unchecked cast because of erasure; it cannot fail here, so the caller must pass a model
		// for Position.
		this.workModel = (OneToManyPresentationModel<Position>) workModel;
		this.i18n = i18n;
		this.actionManager = actionManager;
		helpPrefix = context.get("helpID");
		// Only the edit flag is true, so this view has no search or hit tab.
		return buildMainTabbedPane(false, true);
	}

	private JComponent buildMainTabbedPane(boolean select, boolean edit) {
		JTabbedPane mainTabbedPane = new JTabbedPane();
		// Converts 250 vertical dialog units to pixels using the pane's font; the edit panel gets
		// this value as its height limit.
		int maxHeight = Sizes.dluY(250).getPixelSize(mainTabbedPane);
		ComponentUtilities.setID(mainTabbedPane, ComponentUtilities.MAIN_TABBED_PANE_ID);
		if (edit)
			mainTabbedPane.addTab(i18n.getString("mainTabbedPane.editTitle"), buildEditPanel(maxHeight));
		return mainTabbedPane;
	}

	private JComponent buildEditPanel(int maxHeight) {
		return ViewUtilities.maybeEnclose(buildWorkPanel(), maxHeight);
	}

	private JComponent buildWorkPanel() {
		// Columns are right-aligned labels, a 3 dialog-unit gap, a 100 dialog-unit field, a 2
		// dialog-unit gap, a preferred-width column that takes a row's toolbar, and a 130
		// dialog-unit column; rows without a toolbar leave the last columns empty.
		FormLayout layout = new FormLayout("right:pref, 3dlu, 100dlu, 2dlu, pref, 130dlu", "");
		JPanel panel = new JPanel(null);
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
		builder.setDefaultDialogBorder();
		builder.setRowGroupingEnabled(true);

		JLabel aufnrWorkLabel = new JLabel(i18n.getLabel("position.aufnrLabel"));
		builder.append(aufnrWorkLabel);
		JFormattedTextField aufnrWorkField = ExtendedComponentFactory.createIntegerField(workModel
				.getModel(Position.PROPERTYNAME_AUFNR));
		ComponentUtilities.setInitialComponent(aufnrWorkField, true);
		// Of the six fields only artnr and anzahl are NORMAL_FIELD; aufnr, artbez, einzelpreis and
		// gesamtpreis are READ_ONLY_FIELD, yet aufnr is still flagged as the initial component.
		ComponentUtilities.setFieldType(aufnrWorkField, ComponentUtilities.READ_ONLY_FIELD);
		ComponentUtilities.setMessageKey(aufnrWorkField, PositionLogic.MESSAGE_KEY_AUFNR);
		builder.append(aufnrWorkField);
		// Toolbar for the "detail.@" action, given the whole panel as its third argument.
		JToolBar aufnrWorkToolBar = ToolBarBuilder.createLocalToolBar(actionManager, new String[]{"detail.@"}, panel);
		builder.append(aufnrWorkToolBar);
		builder.nextLine();

		JLabel artnrWorkLabel = new JLabel(i18n.getLabel("position.artnrLabel"));
		builder.append(artnrWorkLabel);
		JFormattedTextField artnrWorkField = ExtendedComponentFactory
				.createIntegerField(workModel.getModel(Position.PROPERTYNAME_ARTNR));
		ComponentUtilities.setFieldType(artnrWorkField, ComponentUtilities.NORMAL_FIELD);
		ComponentUtilities.setMessageKey(artnrWorkField, PositionLogic.MESSAGE_KEY_ARTNR);
		builder.append(artnrWorkField);
		// Toolbar for the "selo.artnr" action, given the artnr field itself instead of the panel.
		JToolBar artnrWorkToolBar = ToolBarBuilder.createLocalToolBar(actionManager,
				new String[]{"selo.artnr"}, artnrWorkField);
		builder.append(artnrWorkToolBar);
		builder.nextLine();

		JLabel artbezWorkLabel = new JLabel(i18n.getLabel("position.artbezLabel"));
		builder.append(artbezWorkLabel);
		JTextField artbezWorkField = ExtendedComponentFactory.createTextField(workModel.getModel(Position.PROPERTYNAME_ARTBEZ), Position.ARTBEZ_LENGTH);
		ComponentUtilities.setFieldType(artbezWorkField, ComponentUtilities.READ_ONLY_FIELD);
		ComponentUtilities.setMessageKey(artbezWorkField, PositionLogic.MESSAGE_KEY_ARTBEZ);
		builder.append(artbezWorkField);
		builder.nextLine();

		JLabel anzahlWorkLabel = new JLabel(i18n.getLabel("position.anzahlLabel"));
		builder.append(anzahlWorkLabel);
		// Anzahl is bound through a short-valued field, unlike the integer fields for aufnr and
		// artnr.
		JFormattedTextField anzahlWorkField = ExtendedComponentFactory.createShortField(workModel
				.getModel(Position.PROPERTYNAME_ANZAHL));
		ComponentUtilities.setFieldType(anzahlWorkField, ComponentUtilities.NORMAL_FIELD);
		ComponentUtilities.setMessageKey(anzahlWorkField, PositionLogic.MESSAGE_KEY_ANZAHL);
		builder.append(anzahlWorkField);
		builder.nextLine();

		JLabel einzelpreisWorkLabel = new JLabel(i18n.getLabel("position.einzelpreisLabel"));
		builder.append(einzelpreisWorkLabel);
		// Prices are BigDecimal fields set up with Position's precision and scale constants for
		// each price.
		JFormattedTextField einzelpreisWorkField = ExtendedComponentFactory.createBigDecimalField(workModel
				.getModel(Position.PROPERTYNAME_EINZELPREIS), Position.EINZELPREIS_PRECISION, Position.EINZELPREIS_SCALE);
		ComponentUtilities.setFieldType(einzelpreisWorkField, ComponentUtilities.READ_ONLY_FIELD);
		ComponentUtilities.setMessageKey(einzelpreisWorkField, PositionLogic.MESSAGE_KEY_EINZELPREIS);
		builder.append(einzelpreisWorkField);
		builder.nextLine();

		JLabel gesamtpreisWorkLabel = new JLabel(i18n.getLabel("position.gesamtpreisLabel"));
		builder.append(gesamtpreisWorkLabel);
		JFormattedTextField gesamtpreisWorkField = ExtendedComponentFactory.createBigDecimalField(workModel
				.getModel(Position.PROPERTYNAME_GESAMTPREIS), Position.GESAMTPREIS_PRECISION, Position.GESAMTPREIS_SCALE);
		ComponentUtilities.setFieldType(gesamtpreisWorkField, ComponentUtilities.READ_ONLY_FIELD);
		ComponentUtilities.setMessageKey(gesamtpreisWorkField, PositionLogic.MESSAGE_KEY_GESAMTPREIS);
		builder.append(gesamtpreisWorkField);
		builder.nextLine();

		// With helpID "auftrag", for example, this gives "auftrag.workPanel".
		ComponentUtilities.setHelpID(panel, helpPrefix + ".workPanel");
		return panel;
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the Swing event-dispatching thread.
	 */
	private static void createAndShowGUI() {
		// Demo launch with an empty context, so helpPrefix is null. Both local toolbars need their
		// actions, which otherwise only the views register.
		DefaultActionManager actionManager = new DefaultActionManager();
		// The action bundle is set on the manager before any action is registered.
		actionManager.setActionBundle(BundleManager.getManager().getBundle(BundleManager.ACTION_BUNDLE));
		for (String id : new String[] {"detail.@", "selo.artnr"})
			actionManager.registerAction(id, id.substring(0, id.indexOf('.')), new EmptyAction());
		// The form model is null, and the work model wraps a new, empty Position.
		JComponent c = new PositionPanelBuilder().buildDetailPanel(null, new HashMap<String, Object>(),
				new OneToManyPresentationModel<Position>(new Position()), new ResourceProvider(), actionManager);
		JFrame f = new JFrame("PositionPanelBuilder");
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
