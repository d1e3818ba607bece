package de.dortaren.sf.framework.view;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;

import de.dortaren.sf.framework.data.LockMode;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.help.HelpBroker;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.model.ModelRegistry;
import de.dortaren.sf.framework.util.StringUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * ViewUtilities provides utility methods to process and construct view
 * objects. 
 *
 */
public class ViewUtilities {

    /** Utility methods are static, no instances required. */
    private ViewUtilities() {
    }

    /** The reserved path that identifies the root presentation model. */
    public static final String ROOT_PATH = "@";
    
    /**
     * Returns the path prefix for the given model path. Used to prefix a bean 
     * property's name to form a full model path. The reserved <code>ROOT_PATH</code>
     * has the empty string as prefix, all others end with the path separator.
     * 
     * @param modelPath a valid model path.
     * @return the prefix for the given path.
     */
    public static String getPathPrefix(String modelPath) {
        // The root has an empty prefix, so root properties carry no leading separator: "@" with
        // "name" gives "name", and "parent" with "name" gives "parent.name".
        return ROOT_PATH.equals(modelPath) ? ROOT_PREFIX : modelPath + PATH_SEPARATOR;
    }
    
    /**
     * Returns the model path for the give full property path.
     * Per definition, only the last item of a property path is 
     * the property itself, all predecessors are part of the model
     * path. This method strips off the last item and returns the 
     * resulting model path. If the path does not have any predecessor,
     * the reserved <code>ROOT_PATH</code> is returned.
     * 
     * @param propertyPath the path to a property.
     * @return the corresponding / accessing model path for the property path.
     * 
     * @see #ROOT_PATH
     */
    public static String getModelPath(String propertyPath) {
        // Inverse of getChildPath: "parent.address.street" gives "parent.address", and "street"
        // (no separator) gives ROOT_PATH.
        int index = propertyPath.lastIndexOf(PATH_SEPARATOR_CHAR);
        return index == -1 ? ROOT_PATH : propertyPath.substring(0, index);
    }
    
    /**
     * Returns the full path by the given parent and child model path.
     * If any of the arguments represents the reserved <code>ROOT_PATH</code>,
     * then the other path is returned. Otherwise the result is the concatenation
     * of the provided paths, the parent path at the first, the child path at the second position.
     * 
     * @param parentPath a valid model path.
     * @param modelPath a valid bean property path.
     * @return the full path obtained by concatenating the parent and bean property path.
     * 
     * @see #ROOT_PATH
     */
    public static String getChildPath(String parentPath, String modelPath) {
        // "@" + "address" gives "address", "parent" + "@" gives "parent", "parent" + "address"
        // gives "parent.address". If both are ROOT_PATH, ROOT_PATH is returned.
        if (ROOT_PATH.equals(parentPath)) {
            return modelPath;
        } else if (ROOT_PATH.equals(modelPath)) {
            return parentPath;
        } else {
            return parentPath + PATH_SEPARATOR + modelPath;
        }
    }
    
    /**
     * Returns the presentation model that is at the given modelPath relative to
     * the given base presentation model.<p>
     * 
     * <ul>
     * <li>The modelPath must not be null.

     * <li>The modelPath may consist of a chain of presentation models should be 
     * taken into account.<br>
     *     A modelPath needs not be resolved through all intermediate levels.
     *     If you only have the presentation model and not any intermediate 
     *     modelPaths, you can simply resolve to a property that holds a 
     *     presentation model, e.g. "address", to get a value that represents
     *     the address presentation model (instead of an intermediate
     *     "parent.cvAndPersonFullName.address"). 

     * <li>If the modelPath is the <code>ROOT_PATH</code>, the basePModel is returned.

     * </ul>
     * 
     * @param basePModel  the presentation model from which the path is resolved.
     * @param modelPath   the path, may consist of chained presentation models.
     * 
     * @return the presentation model at the resolved path from the base model. 
     */
    public static 
    OneToManyPresentationModel<?>  
    getPresentationModel(
        OneToManyPresentationModel<?> basePModel,
        String                        modelPath) { 
        
        // Resolve a concatenated path e,g, "parent.cvAndPersonFullName.person".
        int index;
        // Every segment before the last separator is resolved as a child model, e.g.
        // "parent.address" resolves "parent" here and "address" below. "@" counts as the root only
        // as the final segment; in an earlier segment it is passed on as an ordinary name.
        while ((index = modelPath.indexOf(PATH_SEPARATOR_CHAR)) != -1) {
            basePModel = basePModel.getPresentationModel(modelPath.substring(0, index));
            modelPath  = modelPath.substring(index+1);
        }

        // Deal with the last part of the path.
        if (ROOT_PATH.equals(modelPath)) {
            return basePModel;  // ROOT_PATH refers to itself.
        } else {
            return basePModel.getPresentationModel(modelPath);
        }
    }


    /**
     * Returns the <code>SelectionInList</code> that is at the given selectionPath 
     * relative to the given base presentation model.
     * 
     * @param basePModel         the presentation model from which the path is resolved.
     * @param selectionPath      the path, must resolve to a valid SelectionInList. 
     * 
     * @return the SelectionInList at the resolved path from the base model. 
     */
    public static 
    SelectionInList<?>  
    getSelection(
        OneToManyPresentationModel<?> basePModel,
        String                        selectionPath) { 
        
        // Resolve a concatenated path e,g, "parent.cvAndPersonFullName.person".
        int index;
        // Unlike getPresentationModel, there is no ROOT_PATH case here: "@" as the last segment is
        // looked up as a selection name.
        while ((index = selectionPath.indexOf(PATH_SEPARATOR_CHAR)) != -1) {
            basePModel  = basePModel.getPresentationModel(selectionPath.substring(0, index));
            selectionPath = selectionPath.substring(index+1);
        }
        // Deal with the last part of the path.
        return basePModel.getSelection(selectionPath);
    }
    
    /**
     * Returns a <code>ValueModel<code> that holds the selection index and sets the selection 
     * or a appropriate value model that selects the column in table models -
     * for a given selectionPath relative to the given base presentation model.
     * Allows to select a column by the selection index.
     * 
     * @param basePModel    the presentation model from which the path is resolved.
     * @param selectionPath the path, must resolve to a valid SelectionInList. 
     * 
     * @return the value model that holds the base selection's index and sets the selection.
     *         or returns a column selection value model in tables.
     */
    public static ValueModel getColumnSelection(
            OneToManyPresentationModel<?> basePModel,
            String                        selectionPath) {
        
        // Resolve a concatenated path e,g, "parent.cvAndPersonFullName.person".
        int index;
        // Same walk as getSelection. The last segment is always handed to getColumnSelection,
        // including "@".
        while ((index = selectionPath.indexOf(PATH_SEPARATOR_CHAR)) != -1) {
            basePModel  = basePModel.getPresentationModel(selectionPath.substring(0, index));
            selectionPath = selectionPath.substring(index+1);
        }
        return basePModel.getColumnSelection(selectionPath);
    }
    
    /**
     * Returns the path to the selection relative to the given presentation model
     * as a sequential list of pairs. A pair consists of a presentation model's 
     * <em>name<em> and the <em>selection index</em> that relates to the principal
     * element - here a selection in a list. The selection pair serves to identy
     * a path as the entire path consists of a sequence of elements, each with a 
     * certaion selection.
     * @param basePModel     the presentation model from which the path is resolved.
     * @param selectionPath  the path, must resolve to a valid SelectionInList. 
     * 
     * @return the full selection path of a selection within a presentation model.
     */
    public static List getSelectionPath(
        OneToManyPresentationModel<?> basePModel,
        String                        selectionPath) {
        // The result alternates name and selection index, e.g. "parent.address" gives ["parent",
        // i0, "address", i1]. Each index is read from the current model before it descends. A bare
        // ROOT_PATH gives an empty list.
        List thePath = new java.util.ArrayList();

        // Resolve a concatenated path e,g, "parent.personAndFullName.person".
        int index;
        while ((index = selectionPath.indexOf(PATH_SEPARATOR_CHAR)) != -1) {
            String propertyName = selectionPath.substring(0, index);
            thePath.add(propertyName);
            // Every intermediate segment must name both a selection and a presentation model under
            // the same property name.
            thePath.add(basePModel.getSelection(propertyName)
                    .getSelectionIndexHolder()
                    .getValue());
            basePModel = basePModel.getPresentationModel(propertyName);
            selectionPath = selectionPath.substring(index+1);
        }

        // Finally deal with the last part of the path.
        if (ROOT_PATH.equals(selectionPath)) {
            return thePath;  // ROOT_PATH refers to itself.
        } else {
            thePath.add(selectionPath);
            thePath.add(basePModel.getSelection(selectionPath)
                    .getSelectionIndexHolder()
                    .getValue());
            return thePath;
        }
    }

    /**
     * Returns the <code>ModelInfo</code> that is at the given modelPath 
     * relative to the given rootModelInfo.
     * 
     * @param rootModelInfo   the model info from which the path is resolved
     * @param modelPath       the path, must resolve to a valid ModelInfo. 
     * 
     * @return the ModelInfo at the resolved path from the root model. 
     */
    public static 
    ModelRegistry.ModelInfo  
    getModelInfo(
        ModelRegistry.ModelInfo rootModelInfo,
        String                  modelPath) { 
        
        // Resolve a concatenated path e,g, "parent.cvAndPersonFullName.person".
        int index;
        // Same walk as getPresentationModel, but over model infos; "@" is the root only as the
        // final segment.
        while ((index = modelPath.indexOf(PATH_SEPARATOR_CHAR)) != -1) {
            rootModelInfo = rootModelInfo.getModelInfo(modelPath.substring(0, index));
            modelPath  = modelPath.substring(index+1);
        }
        // Finally deal with the last part of the path.
        if (ROOT_PATH.equals(modelPath)) {
            return rootModelInfo;  // ROOT_PATH refers to itself.
        } else {
            return rootModelInfo.getModelInfo(modelPath);
        }
    }

    /**
     * Returns the <code>SelectionInfo</code> that is at the given selectionPath 
     * relative to the given rootModelInfo.
     * 
     * @param rootModelInfo  the model info from which the path is resolved.
     * @param selectionPath  the path, must resolve to a valid SelectionInfo. 
     * 
     * @return the SelectionInfo at the resolved path from the base model. 
     */
    public static 
    ModelRegistry.SelectionInfo  
    getSelectionInfo(
        ModelRegistry.ModelInfo rootModelInfo,
        String                  selectionPath) { 
        
        // Resolve a concatenated path e,g, "parent.cvAndPersonFullName.person".
        int index;
        // Intermediate segments are model infos; only the last one is looked up as a selection
        // info, and "@" gets no special case.
        while ((index = selectionPath.indexOf(PATH_SEPARATOR_CHAR)) != -1) {
            rootModelInfo = rootModelInfo.getModelInfo(selectionPath.substring(0, index));
            selectionPath = selectionPath.substring(index+1);
        }

        // Deal with the last part of the path.
        return rootModelInfo.getSelectionInfo(selectionPath);
    }
 
    /**
     * Returns the <code>FieldInfo</code> at the given path relative to the given
     * modelInfo.
     * 
     * @param modelInfo  the model info from which the path is resolved.
     * @param fieldPath  the path, must resolve to a valid FieldInfo.
     * 
     * @return the FieldInfo  at the resolved path from the base model. 
     */
    public static 
    ModelRegistry.FieldInfo  
    getFieldInfo(
        ModelRegistry.ModelInfo modelInfo,
        String                  fieldPath) { 
        
        // Resolve a concatenated path e,g, "parent.cvAndPersonFullName.person".
        int index;
        // Intermediate segments are model infos; only the last one is looked up as a field info.
        while ((index = fieldPath.indexOf(PATH_SEPARATOR_CHAR)) != -1) {
            modelInfo = modelInfo.getModelInfo(fieldPath.substring(0, index));
            fieldPath = fieldPath.substring(index+1);
        }

        // Finally deal with the last part of the path.
        return modelInfo.getFieldInfo(fieldPath);
    }

    /**
     * Creates a String array for the values binding to a domain object
     * with that domain specific data is displayed without a cumbersome
     * data format. The array is built such that for each subject value
     * the viewName is appended in front of it. The subject name is used
     * to search for the corresponding resource through the specified
     * {@link ResourceProvider}. The found resource text is used as value 
     * for the view object.
     * 
     * @param i18n         the resource provider to resolve resource keys.
     * @param subjectName  the resource key prefix of the name of the subject
     * @param subjectValues the values of the subject
     * @return the array of formated strings based on subject and subjectValues
     */
    public static String[] createStringValues(
        ResourceProvider  i18n,
        String            subjectName,
        Object[]          subjectValues) {
        
        String[] viewValues = new String[subjectValues.length];
        for (int i = 0; i < viewValues.length; i++) {
            // The key is subjectName followed by the value's string form, e.g. "color." + 3 gives
            // "color.3". A null value contributes "null". The result keeps the order of
            // subjectValues, and an empty input gives an empty array.
            viewValues[i] = i18n.getString(subjectName + subjectValues[i]);
        }
        return viewValues;
    }

   /**
     * Creates an array of icons for the values binding to a domain object
     * with that domain specific data is displayed with a cumbersome to
     * distinquish graphical object. The array is built such that for each 
     * subject value the viewName is appended in front of it. The subject 
     * name is used to search for the corresponding resource through the 
     * specified {@link ResourceProvider}. The found resource icon is used 
     * as value for the view object.
     * 
     * @param i18n         the resource provider to resolve resource keys.
     * @param subjectName  the resource key prefix of the name of the subject
     * @param subjectValues the values of the subject
     * @return the array of icons based on subject and subjectValues
     */
    public static Icon[] createIconValues(
        ResourceProvider  i18n, 
        String            subjectName, 
        Object[]          subjectValues) {
        
        Icon[] viewValues = new Icon[subjectValues.length];
        for (int i = 0; i < viewValues.length; i++) {
            // Keys are built as in createStringValues, one icon per value in the same order.
            viewValues[i] = i18n.getImageIcon(subjectName + subjectValues[i]);
        }
        return viewValues;
    }

    /**
     * Registers an Aktion as MouseListener for the specified component. 
     * Fires whenever a mouse bottom is pressed and released the specified number of 
     * clicks (single, double, triple), provided the action is enabled.
     *
     * @param comp component to register to
     * @param action provided to be fired when mouse key event is catched 
     * @param modifiers the combination of mouse event modification keys 
     *     (e.g. SHIFT, CTRL, ALT, ...)
     * @param clickCount the required number of mouse key clicks    
     */
    public static void registerMouseAction(
        JComponent    comp, 
        final Action  action, 
        final int     clickCount, 
        final int     modifiers) {    
        comp.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // The comparison is exact on both counts. A double click delivers a count of 1
                    // and then a count of 2, so only the matching one fires. The event's modifiers
                    // carry the mouse button mask as well as any held keys, so the given modifiers
                    // must match that whole combination, and an extra held key stops the action.
                    if ((e.getClickCount() == clickCount) 
                            && (e.getModifiers() == modifiers)) {
                        if (action.isEnabled()) {
                            // ACTION_FIRST has the same id as ACTION_PERFORMED. The event's source
                            // is the clicked component and its command is "mouseClicked".
                            action.actionPerformed(
                                new ActionEvent(
                                    e.getSource(), 
                                    ActionEvent.ACTION_FIRST, 
                                    "mouseClicked", 
                                    e.getWhen(), 
                                    e.getModifiers()));
                        }
                    }
                }
            });
    }

    /**
     * Registers an Action as ActionListener for a specific KeyStroke. 
     * 
     * @param comp the component to register to
     * @param action the action to be performed
     * @param accelerator the key stroke to map the action
     * @param command identifies the command to register the action
     */
    public static void registerKeyboardAction(
        JComponent    comp, 
        final Action  action, 
        KeyStroke     accelerator, 
        String        command) {
        // The no-argument input map is the WHEN_FOCUSED map, so the key works only while comp owns
        // the focus. The command string links the two maps; registering the same command again
        // replaces the earlier action.
        comp.getInputMap().put(accelerator, command);
        comp.getActionMap().put(
            command, 
            new AbstractAction() {
                // Enablement is checked when the key is pressed, not when it is bound. The wrapper
                // itself stays enabled, so Swing treats the key stroke as handled even while the
                // wrapped action is disabled.
                public void actionPerformed(ActionEvent e) {
                    if (action.isEnabled()) {
                        action.actionPerformed(e);
                    }
                }
            });
    }

    /**
     * Maybe encloses the given component in a scroll pane, if the given component's
     * height exceeds the given value. The given component's height is measured by its
     * preferred size. If the scroll pane is created, its height is set to the given 
     * maximum height of at least 20. The enclosing scroll pane is returned, or the 
     * component if not enclosed.
     * 
     * @param component the component to maybe enclose.
     * @param maxHeight the maximum possible height.
     * 
     * @return the scroll pane wrapping the given component, or the component when not 
     *         enclosed.
     */
    public static JComponent maybeEnclose(JComponent component, int maxHeight) {
        Dimension size = component.getPreferredSize();
        // A component exactly maxHeight high is returned unwrapped.
        if (size.height > maxHeight) {
            // The width stays the component's preferred width; only the height is capped. E.g. a
            // preferred height of 300 with maxHeight 200 gives 200, and maxHeight 10 gives 20.
            size.height = Math.max(maxHeight, 20);  // At least 20 pixels high.
            JScrollPane scrollPane = new JScrollPane(component);
            scrollPane.setPreferredSize(size);
            return scrollPane;
        } else {
            return component;
        }
    }
    
    /**
     * Returns the connection info dialog's title.
     * 
     * @param i18n the resource provider for i18n.
     * @return the dialog's title.
     */
    public static String getConnectionInfoTitle(ResourceProvider i18n) {
        return i18n.getString("connectionInfo.title");
    }
    
    /**
     * Returns the connection info dialog's message content.
     * The passed object is usually the <code>Connection</code>.
     * 
     * @param i18n       the resource provider for i18n.
     * @param connection the connection that is shown.
     * @param lockMode   the initial lock mode.
     * 
     * @return the dialog's message object.
     * @see LockMode
     */
    public static Object getConnectionInfoMessage(
        ResourceProvider i18n, 
        Object           connection, 
        byte             lockMode) {
        
        // Without a connection the message is only the single no-connection text.
        if (connection == null) {
            return i18n.getString("connectionInfo.noConnectionMessage");
        }
        List   infos = new ArrayList();
        // The separator and bullet use U+00A0, a no-break space, rather than an ordinary blank.
        String sep   = ":\u00A0";
        
        // Objects other than a JDBC Connection get only their toString and the lock mode.
        if (connection instanceof Connection) {
            // If a metadata call fails midway, the lines added before it stay and the rest are
            // skipped. The connection and lock mode lines below are added in every case.
            try {
                DatabaseMetaData dbmd = ((Connection)connection).getMetaData();
                infos.add(i18n.getString("connectionInfo.databaseProductName") + sep + dbmd.getDatabaseProductName());
                infos.add(i18n.getString("connectionInfo.databaseProductVersion") + sep + dbmd.getDatabaseProductVersion());
                infos.add(i18n.getString("connectionInfo.driverName") + sep + dbmd.getDriverName());
                infos.add(i18n.getString("connectionInfo.driverVersion") + sep + dbmd.getDriverVersion());
                // Major and minor are joined with a dot, e.g. 4 and 2 give "4.2".
                infos.add(i18n.getString("connectionInfo.jdbcVersion") + sep + dbmd.getJDBCMajorVersion() + "." + dbmd.getJDBCMinorVersion());
                infos.add(i18n.getString("connectionInfo.url") + sep + dbmd.getURL());
                infos.add(i18n.getString("connectionInfo.userName") + sep + dbmd.getUserName());
            } catch (SQLException e) {
                // Nothing to add, just display standard toString().
            }
        }
        infos.add(i18n.getString("connectionInfo.connection") + sep + connection.toString());
        infos.add(i18n.getString("connectionInfo.lockMode") + sep + LockMode.getName(lockMode));
        
        StringBuffer buf = new StringBuffer();
        String bullet = "-\u00A0"; 
        for (int i=0; i < infos.size(); i++) {
            // Each entry is wrapped to 60 columns on its own; entries are joined by newlines with
            // no trailing newline.
            if (i > 0) buf.append('\n');
            buf.append(StringUtilities.wrap(bullet + infos.get(i), 60));
        }
        return buf.toString();
    }

    /**
     * Returns the help ID of a context relative to the specified 
     * container. The search starts at the current focus of the 
     * application's current keyboard focus manager, but not higher 
     * than the specified container. If no help ID is found, null
     * is returned. 
     * 
     * @param cont   The encompassing container of the calling origin
     * @return the help ID found, or null if none is found or the focus
     *         owner is not inside the container.
     */
    public static Object getLocalHelpID(Container cont) {
        // The focus owner is null when no component of this application has the focus; the loop is
        // then skipped and null is returned.
        Component comp   = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        Object    helpID = null;
        
        while (comp != null) {
            // The innermost component with a help ID wins. The walk still continues upward only to
            // confirm that cont encloses the focus owner.
            if ((helpID == null) && (comp instanceof JComponent)) {
                helpID = ComponentUtilities.getHelpID((JComponent)comp);
            }
            // Reaching cont returns whatever was found, possibly null. If cont is never reached,
            // the focus owner lies outside it and null is returned even if an ID was found.
            if (comp == cont) {
                return helpID;
            }
            comp = comp.getParent();
        }
        return null;
    }
    
    /**
     * Shows the help topic associated with the tag. If a container is given,
     * a help ID found from the keyboard focus within it takes precedence.
     * 
     * @param helpBroker the active help broker.
     * @param helpID     the identifier of the topic to be displayed.
     * @param cont       the container to search for a local help ID.
     */
    public static void showHelp(HelpBroker helpBroker, Object helpID, Container cont) {
        // Without a help broker the call does nothing.
        if (helpBroker != null) {
            if (cont != null) {
                // A local ID from the focused component overrides the passed helpID, which serves
                // only as the fallback.
                Object localHelpID = getLocalHelpID(cont);  // Uses keyboard focus.
                if (localHelpID != null) {
                    helpID = localHelpID;
                }
            }
            helpBroker.showHelp(helpID);
        }
    }

    
    private static final String ROOT_PREFIX    = "";
    private static final String PATH_SEPARATOR = ".";
    /**
     * Paths are split on this one character but joined with PATH_SEPARATOR, so PATH_SEPARATOR must
     * stay a single character or splitting and joining disagree.
     */
    private static final char   PATH_SEPARATOR_CHAR = PATH_SEPARATOR.charAt(0); 

}
