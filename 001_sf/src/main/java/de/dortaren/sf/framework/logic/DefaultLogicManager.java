package de.dortaren.sf.framework.logic;

import com.jgoodies.binding.beans.Observable;
import com.jgoodies.validation.ValidationResult;

import de.dortaren.sf.framework.data.DataManager;
import de.dortaren.sf.framework.goodies.DefaultValidationSupport;
import de.dortaren.sf.framework.goodies.ListDataSortedEvent;
import de.dortaren.sf.framework.goodies.Validateable;
import de.dortaren.sf.framework.util.ArrayUtilities;
import de.dortaren.sf.framework.util.ChangeSupport;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DefaultLogicManager implements LogicManager {
/**
 * The default logic manager is implemented as a tree of nodes.
 * The top node is the root bean, which can have children, and these
 * children can have children again. For each child list of a bean
 * a ListNode exists, and below each ListNode there is a BeanNode for
 * every element of the list, and so on. So, the two node types
 * alternate recursively.
 */
	/** root logic (immutable)*/
	private final BeanLogic rootLogic;
	/** root node */
	private BeanNode rootNode;
	/** stack counter for events */
	private int eventStack;
	/** change support */
	private final ChangeSupport changeSupport;

/**
 * Creates a default logic manager with a root logic.
 * The root logic must not be null.
 */
	public DefaultLogicManager(BeanLogic rootLogic) {
		if(rootLogic==null) {
			throw new NullPointerException("rootLogic must not be null");	// NOI18N
		}
		this.rootLogic = rootLogic;
		this.changeSupport = new ChangeSupport(this);
	}

/**
 * Activates a logic manager with a root bean.
 * The root bean must not be null.
 */
	public void activate(Object rootBean) {
		// Only one tree can be active at a time; deactivate must release the current tree first.
		if(rootNode!=null) {
			throw new IllegalStateException("already active");	// NOI18N
		}
		// The BeanNode constructor casts the bean to Observable, so a null or non-Observable root
		// bean fails there.
		rootNode = new BeanNode(rootBean, null, rootLogic);
		changeSupport.fireStateChanged();
	}

/**
 * Deactivates a logic manager.
 */
	public void deactivate() {
		if(rootNode==null) {
			throw new IllegalStateException("not active");	// NOI18N
		}
		// Release unregisters every listener in the tree before the root node is dropped.
		rootNode.release();
		rootNode = null;
		// Resets the counter so the next activation starts at the outermost level.
		eventStack = 0;
		changeSupport.fireStateChanged();
	}

/**
 * Returns whether a logic manager is active.
 */
	public boolean getActive() {
		if(rootNode!=null) {
			return true;
		} else {
			return false;
		}
	}

/**
 * Starts the logic manager for the given edit mode.
 * The root node and all its children gets updated.
 */
	public void start(int editMode) {
		// Requires an active manager, because rootNode is null otherwise.
		rootNode.start(editMode);
	}

/**
 * Stops the logic manager for the given edit mode.
 * The root node and all its children gets updated.
 */
	public void stop(int editMode) {
		rootNode.stop(editMode);
	}

/**
 * Resumes the logic manager for the given edit mode.
 * The root node and all its children gets updated.
 */
	public void resume(int editMode) {
		rootNode.resume(editMode);
	}

/**
 * Event stack push. The stack height is incremented.
 */
	private void pushEvent() {
		// Every push must be paired with a popEvent. Nested operations on child nodes push again,
		// so the counter tracks how deep the current chain runs.
		eventStack++;
	}

/**
 * Event stack pop. The stack height is decremented.
 * If the top level is reached, the result of the logic manager
 * gets updated and notifications are fired.
 */
	private void popEvent() {
		// Only the outermost pop recomputes and notifies, so starting a whole tree or running a
		// chain of property changes fires one state change, not one per node.
		eventStack--;
		if(eventStack==0) {
			// Called for its side effects. It refills every cached result that was set to null and
			// hands new key maps to Validateable beans before listeners read the state.
			rootNode.getResult();
			changeSupport.fireStateChanged();
		}
	}

/**
 * Returns whether the complete logic manager has changed.
 * If inactive, false will be returned.
 */
	public boolean getChanged() {
		// An empty path resolves to the root node itself.
		return getChanged(Collections.EMPTY_LIST);
	}

/**
 * Returns whether a specific node in the logic manager has changed.
 * The node is specified by a path of bean property names and list
 * indices.  Returns false if the logic manager is inactive
 * or the node does not exist.
 */
	public boolean getChanged(List path) {
		if(rootNode!=null) {
			// Path elements alternate: a String child name at each BeanNode and an Integer index
			// at each ListNode. For example, ["positions", 2] is the third bean of the root's
			// "positions" list.
			Node node = rootNode.getNode(path, 0);
			if(node!=null) {
				return node.getChanged();
			}
		}
		return false;
	}

/**
 * Returns the validation result of the complete logic manager.
 * If inactive, an empty result will be returned.
 */
	public ValidationResult getResult() {
		return getResult(Collections.EMPTY_LIST);
	}

/**
 * Returns the validation result of a specific node in the logic manager.
 * The node is specified by a path of bean property names and list
 * indices.  Returns an empty result if the logic manager is
 * inactive or the node does not exist.
 */
	public ValidationResult getResult(List path) {
		if(rootNode!=null) {
			Node node = rootNode.getNode(path, 0);
			if(node!=null) {
				return node.getResult();
			}
		}
		return ValidationResult.EMPTY;
	}

/**
 * Adds a ChangeListener to the change support.
 * A change event will be fired when the state changes.
 */
	public void addChangeListener(ChangeListener cl) {
		changeSupport.addChangeListener(cl);
	}

/**
 * Removes a ChangeListener from the change support.
 */
	public void removeChangeListener(ChangeListener cl) {
		changeSupport.removeChangeListener(cl);
	}

/**
 * Returns an array of all previously added change listeners.
 */
	public ChangeListener[] getChangeListeners() {
		return changeSupport.getChangeListeners();
	}

/**
 * Node within the logic manager tree.
 */
	interface Node {
		/**
		 * Returns whether the logic manager node has changed.
		 */
		public boolean getChanged();
		/**
		 * Returns the validation result of the logic manager node.
		 */
		public ValidationResult getResult();
		/**
		 * Returns a node from the logic manager. The node is specified by
		 * a path of bean property names and list indices.  Returns
		 * null if the node was not found.
		 */
		public Node getNode(List path, int depth);
	}

/**
 * Node representing a bean.
 */
	class BeanNode implements Node, PropertyChangeListener {
		/** bean of node */
		Object bean;
		/** parent ListNode */
		ListNode parent;
		/** array of child ListNodes */
		ListNode[] children;
		/** property name stack */
		LinkedList stack;
		/** validation map */
		ValidationMap validationMap;
		/** changed value */
		boolean changed;
		/** validation result */
		ValidationResult result;
		/** logic */
		BeanLogic logic;

/**
 * Creates a node for a bean.
 */
		public BeanNode(Object bean, ListNode parent, BeanLogic logic) {
			this.bean = bean;
			this.parent = parent;
			this.stack = new LinkedList();
			this.validationMap = new ValidationMap();
			// Starts as EMPTY rather than null, so a node that was never started reports no
			// messages instead of computing them.
			this.result = ValidationResult.EMPTY;
			this.logic = logic;
			((Observable)bean).addPropertyChangeListener(this);
			// One ListNode per child list declared by the logic, at the same index as
			// logic.getChildName(i).
			children = new ListNode[logic.getChildrenCount()];
			for(int i=0; i<children.length; i++) {
				children[i] = new ListNode(i, this, logic);
			}
		}

/**
 * Releases a node.
 */
		void release() {
			// Children are released first, in reverse order, and then this bean's listener is
			// removed. The node must not be used afterwards because children is null.
			for(int i=children.length-1; i>=0; i--) {
				children[i].release();
			}
			children = null;
			((Observable)bean).removePropertyChangeListener(this);
		}

		Object getBean() {
			return bean;
		}
		ListNode getParent() {
			return parent;
		}
		ListNode[] getChildren() {
			return children;
		}
		ValidationMap getValidationMap() {
			return validationMap;
		}

/**
 * Starts a node for the given edit mode. All children are started too.
 */
		void start(int editMode) {
			start(editMode, true);
		}

/**
 * @param editMode a constant that specifies how to edit the bean
 * @param validate true for validating instantly, false to defer validating
 */
		void start(int editMode, boolean validate) {
			pushEvent();
			if(children.length>0) {
				logic.beforeStartEditing(validationMap, bean, editMode);
				for(int i=0; i<children.length; i++) {
					// Children get validate false, so the changed flags are reset only once, by
					// the top call, whose validateChanged covers the whole subtree.
					children[i].start(editMode, false);
				}
			}
			logic.startEditing(validationMap, bean, editMode);
			// Forces getResult to recombine messages after the logic has edited the validation
			// map.
			result = null;
			if(validate) {
				validateChanged();
			}
			popEvent();
		}

/**
 * Stops a node for the given edit mode. All children are stopped too.
 */
		void stop(int editMode) {
			pushEvent();
			if(children.length>0) {
				logic.beforeStopEditing(validationMap, bean, editMode);
				for(int i=0; i<children.length; i++) {
					children[i].stop(editMode);
				}
			}
			logic.stopEditing(validationMap, bean, editMode);
			result = null;
			popEvent();
		}

/**
 * Resumes a node for the given edit mode. All children are resumed too.
 */
		void resume(int editMode) {
			pushEvent();
			if(children.length>0) {
				logic.beforeResumeEditing(validationMap, bean, editMode);
				for(int i=0; i<children.length; i++) {
					children[i].resume(editMode);
				}
			}
			logic.resumeEditing(validationMap, bean, editMode);
			result = null;
			popEvent();
		}

/**
 * Implementation of the PropertyChangeListener interface,
 * which is called when a property of the bean has changed.
 */
		public void propertyChange(PropertyChangeEvent e) {
			// An event without an old or a new value carries nothing to validate and is dropped.
			if(e.getOldValue()==null && e.getNewValue()==null) {
				return;
			}
			String propertyName = e.getPropertyName();
			String[] ignoreArray = logic.getIgnoreArray();
			if(ignoreArray!=null
			   && ArrayUtilities.indexOf(ignoreArray, propertyName)!=-1) {
				if(Log.on("LogicManager")) {
					Log.out.println("[LM] BeanNode.propertyChange: ignore array contains");
					Log.out.println("[LM]   "+EventUtilities.toString(e));
				}
				// Ignored properties only mark this node and its ancestors as changed, and results
				// stay cached. Inside a change chain on this bean, the outer invalidate already
				// covers it.
				if(stack.isEmpty()) {
					pushEvent();
					invalidateChanged();
					popEvent();
				}
				return;
			}
			// Drops a property that is already being handled on this bean, so a logic that sets
			// the same property again does not recurse endlessly.
			if(stack.contains(propertyName)) {
				if(Log.on("LogicManager")) {
					Log.out.println("[LM] BeanNode.propertyChange: recursion occurs for");
					Log.out.println("[LM]   "+EventUtilities.toString(e));
				}
				return;
			}
			// The stack holds the property names currently being processed on this bean. Only the
			// outermost change pushes an event, and it invalidates once, after all nested changes
			// are done.
			if(stack.isEmpty()) {
				pushEvent();
			}
			stack.addLast(propertyName);
			doPropertyChange(e);
			stack.removeLast();
			if(stack.isEmpty()) {
				invalidate();
				popEvent();
			}
		}

/**
 * called by method propertyChange(e)
 */
		void doPropertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();
			for(int i=0; i<children.length; i++) {
				// A changed child-list property means the bean may now hold a different list. The
				// ListNode is rebuilt over it and started with edit mode 1, which also clears its
				// changed flags.
				if(propertyName.equals(logic.getChildName(i))) {
					children[i].release();
					children[i] = new ListNode(i, this, logic);
					children[i].start(DataManager.MODE_NEW);
					break;
				}
			}
			logic.valueChanged(validationMap, bean, propertyName,
							   e.getOldValue(), e.getNewValue());
			// Lets the owning bean's logic react to a change in one of its list rows.
			if(parent!=null) {
				parent.propagateValueChanged(bean, propertyName);
			}
		}

/**
 * Resets the changed flag of node and all children.
 */
		void validateChanged() {
			// Resets downwards only; the invalidate methods propagate upwards only.
			changed = false;
			for(int i=0; i<children.length; i++) {
				children[i].validateChanged();
			}
		}

/**
 * Invalidates changed node and all parents.
 */
		void invalidateChanged() {
			changed = true;
			if(parent!=null) {
				parent.invalidateChanged();
			}
		}

/**
 * Invalidates result of node and all parents.
 */
		void invalidateResult() {
			result = null;
			if(parent!=null) {
				parent.invalidateResult();
			}
		}

/**
 * Invalidates node and all parents.
 */
		void invalidate() {
			changed = true;
			result = null;
			if(parent!=null) {
				parent.invalidate();
			}
		}

		public boolean getChanged() {
			return changed;
		}

		public ValidationResult getResult() {
			if(result==null) {
				if(Log.on("LogicManager")) {
					Log.out.println("[LM] BeanNode.getResult: "+EventUtilities.toString(getBean()));
				}
				// Combines this bean's own messages with those of each child list. A leaf uses its
				// map's result directly.
				if(children.length>0) {
					DefaultValidationSupport support = new DefaultValidationSupport();
					support.addResult(validationMap.getResult());
					for(int i=0; i<children.length; i++) {
						support.addResult(children[i].getResult());
					}
					result = support.getResult();
				} else {
					result = validationMap.getResult();
				}
				if(bean instanceof Validateable) {
					Map oldKeyMap = ((Validateable)bean).getKeyMap();
					Map keyMap = result.keyMap();
					// The key map is set only when it differs, so an unchanged result causes no
					// setter call.
					if(!keyMap.equals(oldKeyMap)) {
						if(Log.on("LogicManager")) {
							Log.out.println("[LM] BeanNode.setKeyMap: "+EventUtilities.toString(getBean()));
						}
						((Validateable)bean).setKeyMap(keyMap);
					}
				}
			}
			return result;
		}

		public Node getNode(List path, int depth) {
			if(depth==path.size()) {
				return this;
			}
			// The path element at this depth must be a String child name; an unknown name yields
			// null.
			String propertyName = (String)path.get(depth);
			for(int i=0; i<children.length; i++) {
				if(propertyName.equals(logic.getChildName(i))) {
					return children[i].getNode(path, depth+1);
				}
			}
			return null;
		}
	}

/**
 * Node representing a list with beans.
 */
	class ListNode implements Node, ListDataListener {
		/** list to node */
		List list;
		/** index to parent */
		int index;
		/** parent of node */
		BeanNode parent;
		/** list of child BeanNodes */
		List children;
		/** changed value */
		boolean changed;
		/** validation result */
		ValidationResult result;
		/** logic */
		BeanLogic logic;

/**
 * Creates a node for a list with beans. The list index is the position
 * of the list in the parent node.
 */
		public ListNode(int index, BeanNode parent, BeanLogic logic) {
			// The list must also be a ListModel. Its listener is registered here and removed in
			// release().
			this.list = logic.getChildList(parent.getBean(), index);
			this.index = index;
			this.parent = parent;
			this.result = ValidationResult.EMPTY;
			this.logic = logic;
			((ListModel)list).addListDataListener(this);
			// Children stay index-aligned with the list, one BeanNode per element.
			this.children = new ArrayList(list.size());
			for(int i=0; i<list.size(); i++) {
				children.add(new BeanNode(list.get(i), this, logic.getChildLogic(index)));
			}
		}

/**
 * Releases a node.
 */
		void release() {
			// Removed from the end so the remaining indices stay valid.
			for(int i=children.size()-1; i>=0; i--) {
				((BeanNode)children.remove(i)).release();
			}
			children = null;
			((ListModel)list).removeListDataListener(this);
		}

		List getList() {
			return list;
		}
		BeanNode getParent() {
			return parent;
		}
		List getChildren() {
			return children;
		}

/**
 * Starts a node for the given edit mode. All children are started too.
 */
		void start(int editMode) {
			start(editMode, true);
		}

/**
 * @param editMode a constant that specifies how to edit the bean
 * @param validate true for validating instantly, false to defer validating
 */
		void start(int editMode, boolean validate) {
			pushEvent();
			for(int i=0; i<children.size(); i++) {
				((BeanNode)children.get(i)).start(editMode, false);
			}
			result = null;
			if(validate) {
				validateChanged();
			}
			popEvent();
		}

/**
 * Stops a node for the given edit mode. All children are stopped too.
 */
		void stop(int editMode) {
			pushEvent();
			for(int i=0; i<children.size(); i++) {
				((BeanNode)children.get(i)).stop(editMode);
			}
			result = null;
			popEvent();
		}

/**
 * Resumes a node for the given edit mode. All children are resumed too.
 */
		void resume(int editMode) {
			pushEvent();
			for(int i=0; i<children.size(); i++) {
				((BeanNode)children.get(i)).resume(editMode);
			}
			result = null;
			popEvent();
		}

/**
 * Propagates a changed property value up by invoking
 * the listCellUpdated method.
 *
 * @param childBean a bean of the child list that has changed
 * @param columnName the name of the property that has changed
 */
		void propagateValueChanged(Object childBean, String columnName) {
			for(int i=0; i<children.size(); i++) {
				// Beans are matched by identity. If the same bean appears twice, only the first
				// match is reported.
				if(((BeanNode)children.get(i)).getBean()==childBean) {
					logic.listCellUpdated(parent.getValidationMap(),
										  parent.getBean(),
										  logic.getChildName(index),
										  columnName,
										  i);
					break;
				}
			}
		}

/**
 * Implementation of the ListDataListener interface, eg. called when
 * the list has changed or is sorted.
 */
		public void contentsChanged(ListDataEvent e) {
			pushEvent();
			if(e instanceof ListDataSortedEvent) {
				// handle sorted event
				int[] positions = ((ListDataSortedEvent)e).getPositions();
				// The snapshot is taken first because the loop overwrites entries it still has to
				// read. positions[i] is the old index of the element now at i: with positions
				// {2,0,1}, new row 0 is old row 2.
				Object[] data = children.toArray();
				for(int i=e.getIndex0(); i<=e.getIndex1(); i++) {
					children.set(i, data[positions[i]]);
				}
				logic.listRowsSorted(parent.getValidationMap(),
									 parent.getBean(),
									 logic.getChildName(index),
									 positions);
				// Sorting changes no data, so only results are invalidated and the changed flag
				// stays as it is.
				invalidateResult();
			} else {
				// handle changed event
				ListModel listModel = (ListModel)e.getSource();
				for(int i=e.getIndex0(); i<=e.getIndex1(); i++) {
					BeanNode newChild = new BeanNode(listModel.getElementAt(i), this, logic.getChildLogic(index));
					// Each row in the inclusive range gets a fresh node. The old node is released
					// after the swap so its listener is dropped.
					BeanNode oldChild = (BeanNode)children.set(i, newChild);
					oldChild.release();
					newChild.start(DataManager.MODE_NEW);
				}
				logic.listRowsUpdated(parent.getValidationMap(),
									  parent.getBean(),
									  logic.getChildName(index),
									  e.getIndex0(),
									  e.getIndex1());
				invalidate();
			}
			popEvent();
		}

/**
 * Implementation of the ListDataListener interface, eg. called when
 * items of the list has been added.
 */
		public void intervalAdded(ListDataEvent e) {
			pushEvent();
			ListModel listModel = (ListModel)e.getSource();
			// Ascending insertion puts each new node at its final index; for example, rows 3..4
			// are inserted as 3, then 4.
			for(int i=e.getIndex0(); i<=e.getIndex1(); i++) {
				BeanNode newChild = new BeanNode(listModel.getElementAt(i), this, logic.getChildLogic(index));
				children.add(i, newChild);
				newChild.start(DataManager.MODE_NEW);
			}
			logic.listRowsInserted(parent.getValidationMap(),
								   parent.getBean(),
								   logic.getChildName(index),
								   e.getIndex0(),
								   e.getIndex1());
			invalidate();
			popEvent();
		}

/**
 * Implementation of the ListDataListener interface, eg. called when
 * items of the list has been removed.
 */
		public void intervalRemoved(ListDataEvent e) {
			pushEvent();
			// Descending, so earlier removals do not shift indices that are still to be removed.
			for(int i=e.getIndex1(); i>=e.getIndex0(); i--) {
				BeanNode oldChild = (BeanNode)children.remove(i);
				oldChild.release();
			}
			logic.listRowsDeleted(parent.getValidationMap(),
								  parent.getBean(),
								  logic.getChildName(index),
								  e.getIndex0(),
								  e.getIndex1());
			invalidate();
			popEvent();
		}

/**
 * Resets the changed flag of node and all children.
 */
		void validateChanged() {
			changed = false;
			for(int i=0; i<children.size(); i++) {
				((BeanNode)children.get(i)).validateChanged();
			}
		}

/**
 * Invalidates changed node and all parents.
 */
		void invalidateChanged() {
			changed = true;
			parent.invalidateChanged();
		}

/**
 * Invalidates result of node and all parents.
 */
		void invalidateResult() {
			result = null;
			parent.invalidateResult();
		}

/**
 * Invalidates node and all parents.
 */
		void invalidate() {
			changed = true;
			result = null;
			parent.invalidate();
		}

		public boolean getChanged() {
			return changed;
		}

		public ValidationResult getResult() {
			if(result==null) {
				if(Log.on("LogicManager")) {
					Log.out.println("[LM] ListNode.getResult: "+EventUtilities.toString(parent.getBean())+"/"+logic.getChildName(index));
				}
				DefaultValidationSupport support = new DefaultValidationSupport();
				// Messages are tagged with the parent's simple class name, the list name and the
				// zero-based row index, for the indexed formatter.
				String className = parent.getBean().getClass().getSimpleName();
				for(int i=0; i<children.size(); i++) {
					BeanNode child = (BeanNode)children.get(i);
					support.addResult(className, logic.getChildName(index), i, child.getResult());
				}
				result = support.getResult();
			}
			return result;
		}

		public Node getNode(List path, int depth) {
			if(depth==path.size()) {
				return this;
			}
			// The path element here must be an Integer; out-of-range indices yield null.
			int selectionIndex = ((Integer)path.get(depth)).intValue();
			if(selectionIndex>=0 && selectionIndex<children.size()) {
				BeanNode child = (BeanNode)children.get(selectionIndex);
				return child.getNode(path, depth+1);
			}
			return null;
		}
	}
}
