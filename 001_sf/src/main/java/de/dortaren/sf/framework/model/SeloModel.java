/*
 * Drives a search-and-select model: the user edits a search bean, a query manager fills a hit
 * list, one hit can be selected, and a search tab and a hit tab follow the query state. The
 * constructor reads everything from a context map and instantiates the query manager, state model,
 * settings, action manager and search bean reflectively from class names. Its init steps run in a
 * fixed order because later steps use the results of earlier ones. Changes from the query manager,
 * the hit selection, the tab selection and the tab indices all lead to updateActionEnablement,
 * which recomputes the six registered actions. Accept and reject end the interaction by setting
 * the hit bean and firing the exit trigger with 1 or 2.
 */
package de.dortaren.sf.framework.model;

import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.value.Trigger;
import com.jgoodies.binding.value.ValueModel;

import de.dortaren.sf.framework.actions.ActionKeys;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.actions.ControlledAction;
import de.dortaren.sf.framework.data.QueryAdapter;
import de.dortaren.sf.framework.data.QueryManager;
import de.dortaren.sf.framework.goodies.ValueModelProvider;
import de.dortaren.sf.framework.i18n.BundleManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.util.DebugUtilities;
import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.Log;
import de.dortaren.sf.framework.util.MapUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public class SeloModel extends ValueModelProvider
{
	protected final static Logger LOGGER = Logger.getLogger(SeloModel.class.getName());

	public final static String PROPERTYNAME_SEARCH_BEAN = "searchBean";
	public final static String PROPERTYNAME_HIT_BEAN = "hitBean";
	public final static String PROPERTYNAME_HIT_LIST = "hitList";
	public final static String PROPERTYNAME_HIT_SELECTION_INDEX = "hitSelectionIndex";
	public final static String PROPERTYNAME_TAB_SELECTION_INDEX = "tabSelectionIndex";
	public final static String PROPERTYNAME_TAB_INDICES = "tabIndices";

	/**
	 * These are indices into the tabIndices array, not tab positions: SEARCH_TAB picks element 0
	 * and HIT_TAB picks element 1.
	 */
	protected final static int SEARCH_TAB = 0;
	protected final static int HIT_TAB = 1;

	private Map context;

	private Preferences preferences;
	/**
	 * May be null; it is passed unchanged to the query adapter constructor.
	 */
	private Object sharedConnection;
	private ResourceProvider i18n;

	private ValueModel searchBeanChannel;
	private Trigger searchTriggerChannel;
	private ValueModel hitListHolder;
	private ValueModel hitSelectionIndexHolder;
	private ValueModel hitBeanChannel;
	private ValueModel tabSelectionIndexHolder;
	private ValueModel tabIndicesHolder;
	/**
	 * Kept in fields so that the silent setters can detach and reattach exactly these listener
	 * instances.
	 */
	private PropertyChangeListener hitSelectionChangeHandler;
	private PropertyChangeListener tabSelectionChangeHandler;

	private QueryManager queryManager;
	private ActionManager actionManager;
	private SeloStateModel stateModel;
	private SeloSettings settings;
	private ExitTrigger exitTrigger;

	private InteractionHandler interactionHandler;

	/**
	 * A null context throws at once. Preferences and the connection are read before initModels
	 * because createSettings and createQueryManager use them. Event handling comes last because
	 * its initial updates need the query manager, the state model and the action manager.
	 */
	public SeloModel(Map context)
	{
		if (context == null)
			throw new NullPointerException("context must not be null");

		this.context = context;

		// Dumps the whole context only when logging is on for the "SeloModel" key.
		if (Log.on("SeloModel"))
			DebugUtilities.dumpMap(context, "[SM] context is:", Log.out);

		initPreferences();
		initConnections();
		initModels();
		initResources();
		initExit();
		initActions();
		initEventHandling();
	}

	protected Map getContext()
	{
		return context;
	}

	protected Object contextGetNotNull(Object key)
	{
		return MapUtilities.getValueNotNull(context, key);
	};

	protected void initPreferences()
	{
		preferences = (Preferences)contextGetNotNull("preferences");
	}

	protected void initConnections()
	{
		// sharedConnection must be created by the using module
		sharedConnection = context.get("sharedConnection");
	}

	protected void initModels()
	{
		// state machine models
		searchBeanChannel = createValueModel(null, true, PROPERTYNAME_SEARCH_BEAN);
		// Exposed through getSearchTriggerChannel; nothing in this class fires it.
		searchTriggerChannel = new Trigger();
		hitBeanChannel = createValueModel(null, true, PROPERTYNAME_HIT_BEAN);
		// Starts as an empty ArrayListModel. The search methods clear and reuse this same list
		// object instead of replacing it.
		hitListHolder = createValueModel(new ArrayListModel(), true, PROPERTYNAME_HIT_LIST);
		// A value of -1 means no hit is selected.
		hitSelectionIndexHolder = createValueModel(new Integer(-1), false, PROPERTYNAME_HIT_SELECTION_INDEX);
		tabSelectionIndexHolder = createValueModel(new Integer(-1), false, PROPERTYNAME_TAB_SELECTION_INDEX);
		// Both indices start at 0 while the tab selection starts at -1, so isTabVisible reports
		// neither tab as visible until a tab is selected or the indices are changed.
		tabIndicesHolder = createValueModel(new int[2], false, PROPERTYNAME_TAB_INDICES);
		// functional components
		queryManager = createQueryManager();
		stateModel = createStateModel();
		settings = createSettings();

		// init models
		setSearchBean(createSearchBean());
	}

	protected void initResources()
	{
		i18n = new ResourceProvider(BundleManager.getManager().getBundle(BundleManager.RESOURCE_BUNDLE));
	}

	protected void initExit()
	{
		exitTrigger = new ExitTrigger();
	}

	protected void initActions()
	{
		actionManager = createActionManager();
		// The action bundle is set before registerActions creates the actions.
		actionManager.setActionBundle(BundleManager.getManager().getBundle(BundleManager.ACTION_BUNDLE));
		registerActions();
	}

	// CAUTION: init listeners after model initialization
	protected void initEventHandling()
	{
		// The query manager must already exist here, which initModels guarantees.
		queryManager.addStateChangeListener(new QueryManagerObserver());
		hitSelectionChangeHandler = new HitSelectionChangeHandler();
		hitSelectionIndexHolder.addValueChangeListener(hitSelectionChangeHandler);
		tabSelectionChangeHandler = new TabSelectionChangeHandler();
		tabSelectionIndexHolder.addValueChangeListener(tabSelectionChangeHandler);
		tabIndicesHolder.addValueChangeListener(new TabIndicesChangeHandler());

		// update state model and action enablement
		updateQueryManagerState();
		// Gives the actions a correct enabled state before any event arrives.
		updateActionEnablement();
	}

	protected Object createSearchBean()
	{
		// Without a class name the search bean is null. Otherwise the class needs a no-arg
		// constructor, and any failure is wrapped in ForwardedThrowable. Resetting calls this
		// again, so each reset yields a fresh bean.
		String searchBeanClassName = (String)context.get("searchBeanClassName");
		if (searchBeanClassName == null)
			return null;

		try
		{
			return Class.forName(searchBeanClassName).newInstance();
		}
		catch (Exception e)
		{
			throw new ForwardedThrowable(e);
		}
	}

	protected void setSearchBean(Object searchBean)
	{
		searchBeanChannel.setValue(searchBean);
	}

	public Object getSearchBean()
	{
		return searchBeanChannel.getValue();
	}

	public ValueModel getSearchBeanChannel()
	{
		return searchBeanChannel;
	}

	public Trigger getSearchTriggerChannel()
	{
		return searchTriggerChannel;
	}

	protected void setHitList(List hitList)
	{
		hitListHolder.setValue(hitList);
	}

	public List getHitList()
	{
		return (List)hitListHolder.getValue();
	}

	public ValueModel getHitListHolder()
	{
		return hitListHolder;
	}

	public void setHitSelectionIndex(int hitSelectionIndex)
	{
		hitSelectionIndexHolder.setValue(new Integer(hitSelectionIndex));
	}

	public int getHitSelectionIndex()
	{
		// A null value in the holder is reported as -1, the same as "no selection".
		Integer hitSelectionIndex = (Integer)hitSelectionIndexHolder.getValue();
		return hitSelectionIndex != null ? hitSelectionIndex.intValue() : -1;
	}

	public ValueModel getHitSelectionIndexHolder()
	{
		return hitSelectionIndexHolder;
	}

	protected void setHitSelectionIndexSilently(int hitSelectionIndex)
	{
		// While the listener is detached, the change does not reach updateActionEnablement, so
		// callers must refresh the actions themselves.
		hitSelectionIndexHolder.removeValueChangeListener(hitSelectionChangeHandler);
		setHitSelectionIndex(hitSelectionIndex);
		hitSelectionIndexHolder.addValueChangeListener(hitSelectionChangeHandler);
	}

	protected Object getHitSelectionBean()
	{
		// Returns null when there is no list, when nothing is selected, or when the index is out
		// of range; for example, index 5 with three hits yields null.
		List hitList = getHitList();
		if (hitList != null)
		{
			int hitSelectionIndex = getHitSelectionIndex();
			if (hitSelectionIndex >= 0 && hitSelectionIndex < hitList.size())
				return hitList.get(hitSelectionIndex);
		}

		return null;
	}

	protected void setHitBean(Object hitBean)
	{
		hitBeanChannel.setValue(hitBean);
	}

	public Object getHitBean()
	{
		return hitBeanChannel.getValue();
	}

	public ValueModel getHitBeanChannel()
	{
		return hitBeanChannel;
	}

	public void setTabSelectionIndex(int tabSelectionIndex)
	{
		tabSelectionIndexHolder.setValue(new Integer(tabSelectionIndex));
	}

	public int getTabSelectionIndex()
	{
		Integer tabSelectionIndex = (Integer)tabSelectionIndexHolder.getValue();
		return tabSelectionIndex != null ? tabSelectionIndex.intValue() : -1;
	}

	public ValueModel getTabSelectionIndexHolder()
	{
		return tabSelectionIndexHolder;
	}

	protected void setTabSelectionIndexSilently(int tabSelectionIndex)
	{
		tabSelectionIndexHolder.removeValueChangeListener(tabSelectionChangeHandler);
		setTabSelectionIndex(tabSelectionIndex);
		tabSelectionIndexHolder.addValueChangeListener(tabSelectionChangeHandler);
	}

	public void setTabIndices(int searchTabIndex, int hitTabIndex)
	{
		// The array order {search, hit} matches SEARCH_TAB and HIT_TAB.
		tabIndicesHolder.setValue(new int[] { searchTabIndex , hitTabIndex });
	}

	public void setTabIndices(int[] tabIndices)
	{
		// Null is allowed: isTabVisible then treats every tab as visible, and
		// setTabVisibleSilently does nothing.
		if (tabIndices != null && tabIndices.length != 2)
			throw new IllegalArgumentException("length of tabIndices must be 2");

		tabIndicesHolder.setValue(tabIndices);
	}

	public int[] getTabIndices()
	{
		return (int[])tabIndicesHolder.getValue();
	}

	public ValueModel getTabIndicesHolder()
	{
		return tabIndicesHolder;
	}

	protected void setTabVisibleSilently(int which)
	{
		// Changes only the tab selection, without an action update; the callers in
		// updateQueryManagerState are followed by updateActionEnablement.
		int[] tabIndices = getTabIndices();
		if (tabIndices != null)
			setTabSelectionIndexSilently(tabIndices[which]);
	}

	protected boolean isTabVisible(int which)
	{
		// For example, with tabIndices {2, 3} and tab selection 3, the hit tab counts as visible
		// and the search tab does not.
		int[] tabIndices = getTabIndices();

		if (tabIndices != null)
			// the visibility and the selection must be the same
			return (getTabSelectionIndex() == tabIndices[which]);
		else
			return true;
	}

	protected QueryManager createQueryManager()
	{
		// The adapter class needs a public constructor taking Object and receives
		// sharedConnection, which may be null. The manager class needs a public constructor taking
		// QueryAdapter, and the new adapter is passed into it.
		String queryAdapterClassName = (String)contextGetNotNull("queryAdapterClassName");
		String queryManagerClassName = (String)contextGetNotNull("queryManagerClassName");

		try
		{
			Constructor queryAdapterConstructor = Class.forName(queryAdapterClassName).getConstructor(new Class[] { Object.class });
			QueryAdapter queryAdapter = (QueryAdapter)queryAdapterConstructor.newInstance(new Object[] { sharedConnection });
			Constructor queryManagerConstructor = Class.forName(queryManagerClassName).getConstructor(new Class[] { QueryAdapter.class });
			QueryManager queryManager = (QueryManager)queryManagerConstructor.newInstance(new Object[] { queryAdapter });
			return queryManager;
		}
		catch (Exception e)
		{
			throw new ForwardedThrowable(e);
		}
	}

	protected QueryManager getQueryManager()
	{
		return queryManager;
	}

	protected ActionManager createActionManager()
	{
		// The class must have a public no-arg constructor; failures are wrapped in
		// ForwardedThrowable.
		String actionManagerClassName = (String)contextGetNotNull("actionManagerClassName");

		try
		{
			return (ActionManager)Class.forName(actionManagerClassName).newInstance();
		}
		catch (Exception e)
		{
			throw new ForwardedThrowable(e);
		}
	}

	public ActionManager getActionManager()
	{
		return actionManager;
	}

	protected SeloStateModel createStateModel()
	{
		String stateModelClassName = (String)contextGetNotNull("stateModelClassName");

		try
		{
			return (SeloStateModel)Class.forName(stateModelClassName).newInstance();
		}
		catch (Exception e)
		{
			throw new ForwardedThrowable(e);
		}
	}

	public SeloStateModel getStateModel()
	{
		return stateModel;
	}

	protected SeloSettings createSettings()
	{
		// The class needs a public constructor taking Preferences, so initPreferences must have
		// run before this.
		String settingsClassName = (String)contextGetNotNull("settingsClassName");

		try
		{
			Constructor settingsConstructor = Class.forName(settingsClassName).getConstructor(new Class[] { Preferences.class });
			SeloSettings settings = (SeloSettings)settingsConstructor.newInstance(new Object[] { preferences });
			return settings;
		}
		catch (Exception e)
		{
			throw new ForwardedThrowable(e);
		}
	}

	public SeloSettings getSettings()
	{
		return settings;
	}

	protected Preferences getPreferences()
	{
		return preferences;
	}

	public Object getSharedConnection()
	{
		return sharedConnection;
	}

	public ResourceProvider getResourceProvider()
	{
		return i18n;
	}

	public ExitTrigger getExitTrigger()
	{
		return exitTrigger;
	}

	public void setInteractionHandler(InteractionHandler interactionHandler)
	{
		this.interactionHandler = interactionHandler;
	}

	public InteractionHandler getInteractionHandler()
	{
		return interactionHandler;
	}

	private class QueryManagerObserver implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			// The new value is expected to be the Integer state. On STATE_ERROR the last error is
			// reported before the tabs and actions are refreshed.
			int newState = ((Integer)e.getNewValue()).intValue();

			if (newState == QueryManager.STATE_ERROR)
				reportException(queryManager.getLastError());

			updateQueryManagerState();
			updateActionEnablement();
		}
	}

	protected void updateQueryManagerState()
	{
		// The state is mirrored into the state model. COMPLETED or ERROR shows the hit tab if
		// there are hits and the search tab otherwise; PENDING shows the hit tab and WAITING the
		// search tab. Any other state leaves the tab selection unchanged.
		int state = queryManager.getState();
		stateModel.setQueryManagerState(state);

		if (state == QueryManager.STATE_COMPLETED || state == QueryManager.STATE_ERROR)
			setTabVisibleSilently(getHitList().isEmpty() ? SEARCH_TAB : HIT_TAB);
		else
		if (state == QueryManager.STATE_PENDING)
			setTabVisibleSilently(HIT_TAB);
		else
		if (state == QueryManager.STATE_WAITING)
			setTabVisibleSilently(SEARCH_TAB);
	}

	private class HitSelectionChangeHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			// Only a change between "no selection" and "some selection" refreshes the actions: -1
			// to 0 does, while 2 to 4 does not.
			int oldIndex = ((Integer)e.getOldValue()).intValue();
			int newIndex = ((Integer)e.getNewValue()).intValue();

			// enable "accept" if we got a new hit selection and disable it if we lost a selection
			if ((oldIndex < 0 && newIndex >= 0) || (oldIndex >= 0 && newIndex < 0))
				updateActionEnablement();
		}
	}

	private class TabSelectionChangeHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			updateActionEnablement();
		}
	}

	private class TabIndicesChangeHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			updateActionEnablement();
		}
	}

	protected void updateActionEnablement()
	{
		// While the query manager is searching or fetching, start, reset, accept and reject are
		// disabled. Continue is enabled only in PENDING with the hit tab visible, and cancel only
		// while searching. Reject is the only action that ignores tab visibility.
		int qm_state = queryManager.getState();
		boolean searchTabVisible = isTabVisible(SEARCH_TAB);
		boolean hitTabVisible = isTabVisible(HIT_TAB);
		boolean hasSelection = (getHitSelectionIndex() >= 0);

		actionManager.setEnabled(ActionKeys.START_SEARCH_ID, searchTabVisible && qm_state != QueryManager.STATE_SEARCHING && qm_state != QueryManager.STATE_FETCHING);
		actionManager.setEnabled(ActionKeys.CONTINUE_SEARCH_ID, hitTabVisible && qm_state == QueryManager.STATE_PENDING);
		actionManager.setEnabled(ActionKeys.RESET_SEARCH_ID, (searchTabVisible || hitTabVisible) && qm_state != QueryManager.STATE_SEARCHING && qm_state != QueryManager.STATE_FETCHING);
		actionManager.setEnabled(ActionKeys.CANCEL_SEARCH_ID, (searchTabVisible || hitTabVisible) && qm_state == QueryManager.STATE_SEARCHING);
		// "accept" requires a selection
		actionManager.setEnabled(ActionKeys.ACCEPT_ID, hitTabVisible && hasSelection && qm_state != QueryManager.STATE_SEARCHING && qm_state != QueryManager.STATE_FETCHING);
		actionManager.setEnabled(ActionKeys.REJECT_ID, qm_state != QueryManager.STATE_SEARCHING && qm_state != QueryManager.STATE_FETCHING);
	}

	protected void doStartSearch()
	{
		// Clears the list in place and hands that same list to the query manager, limited by the
		// maximum hit count from the settings.
		getHitList().clear();
		queryManager.startSearch(getHitList(), settings.getMaxHitCount(), getSearchBean());
	}

	protected void doContinueSearch()
	{
		// Passes the existing list without clearing it.
		queryManager.continueSearch(getHitList(), settings.getMaxHitCount());
	}

	protected void doResetSearch()
	{
        // The new search bean is null if the context has no searchBeanClassName.
        setSearchBean(createSearchBean());
		getHitList().clear();
		queryManager.resetSearch();
	}

	protected void doCancelSearch()
	{
		queryManager.cancelSearch();
	}

	protected void doAccept()
	{
        // The hit bean is null if nothing valid is selected. Exit code 1 marks accept, and
        // doReject uses 2.
        setHitBean(getHitSelectionBean());
        exitTrigger.setExit(1);
	}

	protected void doReject()
	{
        setHitBean(null);
        exitTrigger.setExit(2);
	}

	protected void reportException(Throwable thrown)
	{
		// Always logs. A dialog is shown only when an interaction handler is set, and a blank
		// message is replaced by localized text. The text is wrapped at width 60, and the dialog
		// title is the exception's class name.
		LOGGER.log(Level.SEVERE, "execution failed", thrown);

		if (interactionHandler != null)
		{
			String message = thrown.getMessage();
			if (StringUtilities.isNullOrWhite(message))
				message = i18n.getString("exceptionHandler.noDetailsMessage");
			interactionHandler.showMessageDialog(
					StringUtilities.wrap(message, 60),
					thrown.getClass().getName(),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	protected void registerActions()
	{
		// Each action id maps to a DefaultAction that carries the same id, which doActionPerformed
		// dispatches on.
		actionManager.registerAction(ActionKeys.START_SEARCH_ID, new DefaultAction(ActionKeys.START_SEARCH_ID));
		actionManager.registerAction(ActionKeys.CONTINUE_SEARCH_ID, new DefaultAction(ActionKeys.CONTINUE_SEARCH_ID));
		actionManager.registerAction(ActionKeys.RESET_SEARCH_ID, new DefaultAction(ActionKeys.RESET_SEARCH_ID));
		actionManager.registerAction(ActionKeys.CANCEL_SEARCH_ID, new DefaultAction(ActionKeys.CANCEL_SEARCH_ID));
		actionManager.registerAction(ActionKeys.ACCEPT_ID, new DefaultAction(ActionKeys.ACCEPT_ID));
		actionManager.registerAction(ActionKeys.REJECT_ID, new DefaultAction(ActionKeys.REJECT_ID));
	}

	protected class DefaultAction extends ControlledAction
    {
        private static final long serialVersionUID = 1L;

        public DefaultAction(String id)
		{
			super(id);
		}

		@Override
		protected void doActionPerformed(ActionEvent e)
		{
	        // An id without a branch logs a warning and does nothing.
	        if (id.equals(ActionKeys.START_SEARCH_ID))
	        	doStartSearch();
	        else
	        if (id.equals(ActionKeys.CONTINUE_SEARCH_ID))
	        	doContinueSearch();
	        else
	        if (id.equals(ActionKeys.RESET_SEARCH_ID))
	        	doResetSearch();
	        else
	        if (id.equals(ActionKeys.CANCEL_SEARCH_ID))
	        	doCancelSearch();
	        else
	        if (id.equals(ActionKeys.ACCEPT_ID))
	        	doAccept();
	        else
	        if (id.equals(ActionKeys.REJECT_ID))
	        	doReject();
	        else
	        	LOGGER.warning("cannot perform action with unknown id \"" + id + "\"");
		}

		@Override
		protected boolean isExecutable()
		{
			// With an interaction handler set, this asks a yes/no question that includes the
			// action's NAME value, and only YES allows execution. Without a handler it always
			// returns true.
			if (interactionHandler != null)
			{
				int answer = interactionHandler.showConfirmDialog(
					i18n.getMessage("editController.illegalInputQuestion", getValue(NAME)),
					i18n.getString("editController.illegalInputTitle"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);

				if (answer == JOptionPane.YES_OPTION)
					return true;
				else
					return false;
			}
			else
			{
				return true;
			}
		}
	}
}
