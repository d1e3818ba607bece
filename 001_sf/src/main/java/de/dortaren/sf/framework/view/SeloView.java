/*
 * Builds a Swing view around a SeloModel, driven by a context map that names classes to create by
 * reflection (search model, panel builder, status bar, glass pane, settings view) and holds
 * strings for menu and tool bar entries and title and icon keys. The constructor runs its init
 * steps in a fixed order, and later steps read fields that earlier ones set. The main panel is
 * scanned for components by ID to wire the hit table's accept gestures, pick the initial focus
 * component and bind the tabbed pane selection to the model. A listener on the model's state keeps
 * a busy indicator in sync, while the settings, about and help actions reach an interaction
 * handler that is supplied after construction.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;

import de.dortaren.sf.framework.actions.ActionKeys;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.actions.ControlledAction;
import de.dortaren.sf.framework.actions.MenuBuilder;
import de.dortaren.sf.framework.actions.ToolBarBuilder;
import de.dortaren.sf.framework.goodies.SingleSelectionAdapter;
import de.dortaren.sf.framework.help.HelpBroker;
import de.dortaren.sf.framework.i18n.BundleManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.AbstractCustomView;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.model.SeloModel;
import de.dortaren.sf.framework.model.SeloSettings;
import de.dortaren.sf.framework.swing.EmptyAction;
import de.dortaren.sf.framework.util.ComponentVisitor;
import de.dortaren.sf.framework.util.DebugUtilities;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.Log;
import de.dortaren.sf.framework.util.MapUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Base class providing help and search support for tabular data.
 */

public class SeloView extends AbstractCustomView {

	/**
	 * In this class it is used only to warn about a DefaultAction with an unrecognised id.
	 */
	protected static final Logger LOGGER = Logger.getLogger("de.dortaren.sf.framework.view.SeloView");

	protected SeloModel seloModel;
	/**
	 * Configuration source for the whole view: most keys are optional and a null value turns the
	 * feature off, but panelBuilderClassName and settingsViewClassName are read through
	 * contextGetNotNull.
	 */
	protected Map       context;

	protected HelpBroker helpBroker;
	protected Object     helpID;

	protected ResourceProvider     i18n;
	protected PresentationModel    searchModel;
	protected SelectionInList<?>   hitSelection;
	protected ActionManager        actionManager;
	protected InteractionHandler interactionHandler;

	private JMenuBar   menuBar;
	private JComponent contentPane;
	private JComponent glassPane;
	private JComponent initialComponent;

	// INITIALIZATION

	public SeloView(SeloModel seloModel, Map context) {
		// Both arguments are checked before any init step runs, because every one of those steps
		// dereferences seloModel or context.
		if (seloModel == null) {
			throw new NullPointerException("seloModel must not be null");
		}
		if (context == null) {
			throw new NullPointerException("context must not be null");
		}
		this.seloModel = seloModel;
		this.context   = context;
		if (Log.on("SeloView")) {
			DebugUtilities.dumpMap(context, "[SV] context is:", Log.out);
		}
		// The order is required: buildMainPanel needs searchModel, hitSelection, i18n and
		// actionManager; registerActions reads helpBroker and helpID; updateBusyIndicator needs
		// contentPane and glassPane. These protected methods run from the constructor, so subclass
		// overrides run before the subclass's own field initializers.
		initHelp();
		initModels();
		initResources();
		initActions();
		initPanel();
		initEventHandling();
	}

	public SeloModel getSeloModel() {
		return seloModel;
	}

	/**
	 * Used for the class-name keys that have no null fallback here, unlike the plain context.get
	 * lookups elsewhere.
	 */
	protected Object contextGetNotNull(Object key) {
		return MapUtilities.getValueNotNull(context, key);
	}

	// HELP

	protected void initHelp() {
		// Either value may be null; the HELP action is enabled only when both are present.
		helpBroker = (HelpBroker)context.get("helpBroker");
		helpID     = context.get("helpID");
	}


	// MODELS

	protected void initModels() {
		// Stays null when the context has no searchModelClassName.
		searchModel  = createSearchModel(seloModel.getSearchBeanChannel(),
			seloModel.getSearchTriggerChannel());
		// The selection index holder is the model's own, so selecting a hit in the view changes
		// the model's index and the reverse; the ValueHolder passed with true compares values by
		// identity.
		hitSelection = new SelectionInList(seloModel.getHitListHolder(), new ValueHolder(null, true), 
		                                   seloModel.getHitSelectionIndexHolder());
	}


	// INTERNATIONALIZATION

	protected void initResources() {
		i18n  = new ResourceProvider(BundleManager.getManager().getBundle(BundleManager.RESOURCE_BUNDLE));
	}

	// ACTIONS

	protected void initActions() {
		// The action manager comes from the model and is not created here; registerActions then
		// adds this view's actions to it.
		actionManager = seloModel.getActionManager();
		registerActions();
	}

	// VIEW

	protected PresentationModel createSearchModel(ValueModel beanChannel, ValueModel triggerChannel) {
		// The named class needs a public constructor taking two ValueModels; a missing class, a
		// missing constructor or a failed cast is caught and rethrown as ForwardedThrowable.
		String searchModelClassName = (String)context.get("searchModelClassName");
		if (searchModelClassName == null) {
			return null;
		}
		try {
			Constructor searchModelConstructor =
				Class.forName(searchModelClassName).getConstructor(ValueModel.class, ValueModel.class);
			PresentationModel searchModel =
				(PresentationModel)searchModelConstructor.newInstance(beanChannel, triggerChannel);
			return searchModel;
		} catch (Exception e) {
			throw new ForwardedThrowable(e);
		}
	}

	public PresentationModel getSearchModel() {
		return searchModel;
	}
	
	// INTERFACE CustomView

	public String getTitle() {
		// Returns null when no titleKey is configured; getImageIcon follows the same rule for
		// iconKey.
		String titleKey = (String)context.get("titleKey");
		return (titleKey != null) ?
			i18n.getString(titleKey) :
			null;
	}

	public ImageIcon getImageIcon() {
		String iconKey   = (String)context.get("iconKey");
		return (iconKey != null) ?
			i18n.getImageIcon(iconKey) :
			null;
	}

	public void selectInitialComponent() {
		// When the component is disabled it cannot take focus, so focus is passed on to the next
		// component in traversal order instead.
		if (initialComponent != null) {
			if (initialComponent.isEnabled()) {
				initialComponent.requestFocus();
			} else {
				initialComponent.transferFocus();
			}
		}
	}

	public void setInteractionHandler(InteractionHandler interactionHandler) {
		// Until this is called, doSettings and doAbout do nothing and isExecutable returns true
		// without asking.
		this.interactionHandler = interactionHandler;
		seloModel.setInteractionHandler(interactionHandler);
	}

	public void doDefaultCloseAction() {
		// Closing happens only through the REJECT action; if it is disabled the close request is
		// ignored.
		if (actionManager.isEnabled(ActionKeys.REJECT_ID)) {
			actionManager.actionPerformed(ActionKeys.REJECT_ID, new ActionEvent(this,
			                 ActionEvent.ACTION_FIRST, "viewClosing"));
		}
	}

	public ExitTrigger getExitTrigger() {
		return seloModel.getExitTrigger();
	}

	protected void initPanel() {
		// create menu bar
		menuBar     = buildMenuBar();
		// create content pane
		contentPane = new JPanel(new BorderLayout());
		// tool bar
		JToolBar toolBar = buildToolBar();
		// Tool bar and status bar are optional; the main panel is mandatory and fills the centre.
		if (toolBar != null) {
			contentPane.add(toolBar, BorderLayout.NORTH);
		}
		// status bar
		JComponent statusBar = buildStatusBar();
		if (statusBar != null) {
			contentPane.add(statusBar, BorderLayout.SOUTH);
		}
		// main panel
		JComponent mainPanel = buildMainPanel();
		if (mainPanel == null) {
			throw new NullPointerException("mainPanel must not be null");
		}
		// Runs before the panel is added, and is where initialComponent gets set for
		// selectInitialComponent.
		registerMainPanel(mainPanel);
		contentPane.add(mainPanel, BorderLayout.CENTER);
		// glass pane, if any
		glassPane = buildGlassPane();
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	public JComponent getContentPane() {
		return contentPane;
	}

	public JComponent getGlassPane() {
		return glassPane;
	}
	

	/**
	 * Register main panel for
	 * <ul>
	 * <li> hit table interaction
	 * <li> the initial component
	 * <li> main tabbed pane memory
	 * </ul>
	 * The components are found via their component IDs.
	 */

	protected void registerMainPanel(JComponent mainPanel) {
		// One-element arrays let the anonymous visitor hand results back, since it can only
		// capture final locals.
		final JTable[]       hitTable        = new JTable[1];
		final JTabbedPane[]  mainTabbedPane  = new JTabbedPane[1];
		ComponentVisitor   visitor         = new ComponentVisitor() {
			public boolean beforeDescend(Component c) { 
				if (c instanceof JComponent) {
					JComponent comp = (JComponent)c;
					// The first component marked as initial in visit order wins; later matches are
					// skipped.
					if (initialComponent == null &&
					    ComponentUtilities.isInitialComponent(comp)) {
						initialComponent = comp;
					}
					String id = ComponentUtilities.getID(comp);
					if ("hitTable".equals(id)) {
						// A component with ID hitTable that is not a JTable raises
						// ClassCastException; with duplicate IDs the last one visited wins.
						hitTable[0] = (JTable)comp;
					} else if ("mainTabbedPane".equals(id)) {
						mainTabbedPane[0] = (JTabbedPane)comp;
					}
				}
				return true;
			}
		};
		visitor.visitTree(mainPanel);
		if (hitTable[0] != null) {
			configureHitTable(hitTable[0]);
		}
		if (mainTabbedPane[0] != null) {
			// The current tab index is copied into the model first, so replacing the tab model
			// with the adapter keeps the tab that was already selected.
			seloModel.setTabSelectionIndex(mainTabbedPane[0].getSelectedIndex());
			mainTabbedPane[0].setModel(new SingleSelectionAdapter(seloModel.getTabSelectionIndexHolder()));
		}
	}

	protected JComponent buildMainPanel() {
		String panelBuilderClassName = (String)contextGetNotNull("panelBuilderClassName");
		try {
			// The builder class needs a public no-argument constructor; any failure is rethrown as
			// ForwardedThrowable.
			SeloPanelBuilder panelBuilder =
				(SeloPanelBuilder)Class.forName(panelBuilderClassName).newInstance();
			return panelBuilder.buildSeloPanel(seloModel, context, searchModel, hitSelection,
				i18n, actionManager);
		} catch (Exception e) {
			throw new ForwardedThrowable(e);
		}
	}

	protected JMenuBar buildMenuBar() {
		String menuBarEntries = (String)context.get("menuBarEntries");
		// Without menuBarEntries the view has no menu bar and getMenuBar returns null.
		if (menuBarEntries == null) {
			return null;
		}
		return MenuBuilder.createMenuBar(actionManager, menuBarEntries); 
	}


	protected JToolBar buildToolBar() {
		String toolBarEntries = (String)context.get("toolBarEntries");
		if (toolBarEntries == null) {
			return null;
		}
		return ToolBarBuilder.createToolBar(actionManager, toolBarEntries);
	}

	protected JComponent buildStatusBar() {
		String statusBarClassName = (String)context.get("statusBarClassName");
		if (statusBarClassName == null) {
			return null;
		}
		try {
			// The status bar class needs a public constructor taking (SeloModel,
			// ResourceProvider).
			Constructor statusBarConstructor =	
				Class.forName(statusBarClassName).getConstructor(SeloModel.class, ResourceProvider.class);
			JComponent statusBar =
				(JComponent)statusBarConstructor.newInstance(seloModel, i18n);
			return statusBar;
		} catch (Exception e) {
			throw new ForwardedThrowable(e);
		}
	}

	protected JComponent buildGlassPane() {
		String glassPaneClassName = (String)context.get("glassPaneClassName");
		if (glassPaneClassName == null) {
			return null;
		}
		try {
			// The glass pane class needs a public no-argument constructor.
			return (JComponent)Class.forName(glassPaneClassName).newInstance();
		} catch (Exception e) {
			throw new ForwardedThrowable(e);
		}
	}

	protected void configureHitTable(JComponent hitTable) {
		// add mouse listener
		Action acceptAction = actionManager.getAction(ActionKeys.ACCEPT_ID);
		// Without an ACCEPT action the hit table gets no mouse or keyboard gesture.
		if (acceptAction != null) {
			// A double click with the left button, 2 clicks with BUTTON1_MASK, triggers the accept
			// action.
			ViewUtilities.registerMouseAction(hitTable, acceptAction,
			2, MouseEvent.BUTTON1_MASK);
			// add accelerator, if one is configured
			KeyStroke acceptStroke = i18n.getKeyStroke("hitTable.acceptAccelerator");
			// The key binding is added only when the resources define hitTable.acceptAccelerator.
			if (acceptStroke != null) {
				ViewUtilities.registerKeyboardAction(hitTable, acceptAction,
					acceptStroke, "framework.accept");
			}
		}
	}

	// EVENT HANDLING

	protected void initEventHandling() {
		seloModel.getStateModel().addPropertyChangeListener(new StateChangeHandler());
		seloModel.getExitTrigger().addPropertyChangeListener(ExitTrigger.PROPERTYNAME_AFTER_EXIT,
			new ExitHandler());
		// Sets the indicator once at start, because the listener reacts only to later changes of
		// busy.
		updateBusyIndicator();
	}

	private class ExitHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// Runs after the exit trigger fires its after-exit property; it only asks the JVM to
			// collect garbage.
			System.gc();
		}
	}

	public void finalize() throws Throwable {
		if (Log.on("Finalize")) {
			// Logs when the instance is finalized, if the Finalize log channel is on.
			Log.out.println("[FINALIZE] " + EventUtilities.toString(this));
		}
		super.finalize();
	}

	private class StateChangeHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();
			// Other state properties are ignored; only busy changes the indicator.
			if ("busy".equals(propertyName)) {
				updateBusyIndicator();
			}
		}
	}

	protected void updateBusyIndicator() {
		boolean busy = seloModel.getStateModel().isBusy();
		// glassPane may be null here when no glassPaneClassName is configured.
		PresentationPolicy.getPolicy().configureBusyIndicator(
			glassPane, contentPane, busy);
	}

	// ACTION HANDLING

	/**
	 * Shows the settings dialog.
	 * The actual settings view will have to be created via {@link #createSettingsView}.
	 */

	protected void doSettings() {
		if (interactionHandler != null) {
			interactionHandler.showCustomDialog(
				createSettingsView(seloModel.getSettings(),
				                   helpBroker));
		}
	}

	/**
	 * The settings view class needs a public constructor taking (SeloSettings, HelpBroker).
	 */
	protected SeloSettingsView createSettingsView(SeloSettings settings, HelpBroker helpBroker) {
		String settingsViewClassName = (String)contextGetNotNull("settingsViewClassName");
		try {
			Constructor settingsViewConstructor =	
				Class.forName(settingsViewClassName).getConstructor(
					SeloSettings.class, HelpBroker.class);
			SeloSettingsView settingsView =
				(SeloSettingsView)settingsViewConstructor.newInstance(
					settings, helpBroker);
			return settingsView;
		} catch (Exception e) {
			throw new ForwardedThrowable(e);
		}
	}

	protected void doAbout() {
		if (interactionHandler != null) {
			interactionHandler.showMessageDialog(ViewUtilities.getConnectionInfoMessage(
				i18n, seloModel.getSharedConnection(), (byte) 0),
				ViewUtilities.getConnectionInfoTitle(i18n),
				JOptionPane.INFORMATION_MESSAGE);
		}
	}

	protected void doHelp() {
		ViewUtilities.showHelp(helpBroker, helpID, contentPane);
	}

	protected void registerActions() {
		// menu titles
		actionManager.registerAction(ActionKeys.FILE_MENU_ID, new EmptyAction());
		actionManager.registerAction(ActionKeys.SELECT_MENU_ID, new EmptyAction());
		actionManager.registerAction(ActionKeys.EDIT_MENU_ID, new EmptyAction());
		actionManager.registerAction(ActionKeys.HELP_MENU_ID, new EmptyAction());
		// actions which execute custom code
		actionManager.registerAction(ActionKeys.SETTINGS_ID, new DefaultAction(ActionKeys.SETTINGS_ID));
		actionManager.registerAction(ActionKeys.ABOUT_ID,    new DefaultAction(ActionKeys.ABOUT_ID));
		// registerAction returns the registered action, so help is enabled only when both a help
		// broker and a help ID were found in the context.
		actionManager.registerAction(ActionKeys.HELP_ID,     new DefaultAction(ActionKeys.HELP_ID)).setEnabled(
			helpBroker != null && helpID != null
		);
	}

	protected class DefaultAction extends ControlledAction {

		private static final long serialVersionUID = 1L;
		
		public DefaultAction(String id){
			super(id);
		}

		protected void doActionPerformed(ActionEvent e) {
			// The id given at construction picks the handler; any other id logs a warning and does
			// nothing.
			if (id.equals(ActionKeys.SETTINGS_ID)) {
				doSettings();
			} else if (id.equals(ActionKeys.ABOUT_ID)) {
				doAbout();
			} else if (id.equals(ActionKeys.HELP_ID)) {
				doHelp();
			} else {
				LOGGER.warning("cannot perform action with unknown id \"" + id + "\"");
			}
		}

		protected boolean isExecutable() {
			// With a handler, asks a yes/no question naming this action and returns true only for
			// YES, so closing the dialog counts as no; without a handler, returns true.
			if (interactionHandler != null) {
				int answer = interactionHandler.showConfirmDialog(
					i18n.getMessage("editController.illegalInputQuestion",
						getValue(Action.NAME)),
					i18n.getString("editController.illegalInputTitle"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
				if (answer == JOptionPane.YES_OPTION) {
					return true;
				}
				return false;
			}
			return true;
		}
	}

}
