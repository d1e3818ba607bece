/*
 * Keeps a registry of named models, each holding named fields and named selections, and lets every
 * model, field and selection carry a map of named handler objects. A model must be registered
 * before its fields or selections, because registerField and registerSelection look the model up
 * first and throw if it is absent. A selection stores only the name of its child model and
 * resolves it through the enclosing registry on every call. The child model may therefore be
 * registered after the selection, but lookups through the selection fail until it is. Registering
 * a duplicate name throws IllegalStateException rather than replacing the entry.
 */
package de.dortaren.sf.framework.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A registry for models, their fields and selections.
 *
 */
public class ModelRegistry
{
	/**
	 * Both maps are Collections.EMPTY_MAP, so this instance reports no fields or selections, and
	 * putting entries into those maps would throw UnsupportedOperationException. Its handler map
	 * is separate and stays writable.
	 */
	public final static ModelInfo EMPTY_MODEL_INFO = new ModelInfo(true);

	public final static String ROW_MANAGER = "rowManager";
	public final static String DETAIL_STARTER = "detailStarter";
	public final static String SELO_STARTER = "seloStarter";

	/**
	 * Maps each model name to its ModelInfo; the raw HashMap also accepts null as a name.
	 */
	private final Map modelInfos = new HashMap();

	public ModelRegistry()
	{
		super();
	}

	public ModelInfo getModelInfo(String modelName)
	{
		// Throws instead of returning null, so callers and selections never receive a null
		// ModelInfo.
		ModelInfo mi = (ModelInfo)modelInfos.get(modelName);
		if (mi == null)
			throw new IllegalStateException("model \"" + modelName + "\" does not exist");
		return mi;
	}

	public ModelInfo registerModel(String modelName)
	{
		// The new ModelInfo is built before the duplicate check; on a duplicate it is discarded
		// and the existing entry is left unchanged.
		ModelInfo mi = new ModelInfo(false);
		if (modelInfos.containsKey(modelName))
			throw new IllegalStateException("model \"" + modelName + "\" already exists");
		modelInfos.put(modelName, mi);
		return mi;
	}

	public FieldInfo registerField(String modelName, String propertyName)
	{
		ModelInfo mi = getModelInfo(modelName);
		FieldInfo fi = new FieldInfo();
		if (mi.fieldInfos.containsKey(propertyName))
			throw new IllegalStateException("field \"" + propertyName + "\" already exists");
		mi.fieldInfos.put(propertyName, fi);
		return fi;
	}

	public SelectionInfo registerSelection(String modelName, String propertyName, String childModelName)
	{
		ModelInfo mi = getModelInfo(modelName);
		// The child model name is not checked here; it is only resolved when the selection is
		// used.
		SelectionInfo si = new SelectionInfo(childModelName);
		if (mi.selectionInfos.containsKey(propertyName))
			throw new IllegalStateException("selection \"" + propertyName + "\" already exists");
		mi.selectionInfos.put(propertyName, si);
		return si;
	}

	/**
	 * The handler map is created lazily on the first putHandler, so the read methods must treat a
	 * null map as "no handlers". putHandler silently replaces an existing handler and returns the
	 * previous one, unlike the register methods, which throw on duplicates.
	 */
	protected static class Info
	{
		private Map handlers;

		public boolean hasHandler(String handlerName)
		{
			// Uses containsKey, so a handler stored as null still counts as present, although
			// getHandler returns null for it.
			if ((handlers != null) && handlers.containsKey(handlerName))
				return true;

			return false;
		}

		public Object getHandler(String handlerName)
		{
			return (handlers != null) ? handlers.get(handlerName) : null;
		}

		public Object putHandler(String handlerName, Object handler)
		{
			if (handlers == null)
				handlers = new HashMap();

			return handlers.put(handlerName, handler);
		}
	}

	public static class ModelInfo extends Info
	{
		private final Map fieldInfos;
		private final Map selectionInfos;

		protected ModelInfo(boolean empty)
		{
			if (empty)
			{
				fieldInfos = Collections.EMPTY_MAP;
				selectionInfos = Collections.EMPTY_MAP;
			}
			else
			{
				fieldInfos = new HashMap();
				selectionInfos = new HashMap();
			}
		}

		/**
		 * True as soon as any field has the handler; with no fields, as in EMPTY_MODEL_INFO, the
		 * result is false.
		 */
		protected boolean hasFieldHandler(String handlerName)
		{
			for (Iterator iter = fieldInfos.values().iterator(); iter.hasNext();)
			{
				FieldInfo fi = (FieldInfo)iter.next();
				if (fi.hasHandler(handlerName))
					return true;
			}

			return false;
		}

		protected boolean hasFieldHandler(String propertyName, String handlerName)
		{
			// An unknown property yields false here, whereas getFieldInfo throws for it.
			FieldInfo fi = (FieldInfo)fieldInfos.get(propertyName);
			if ((fi != null) && fi.hasHandler(handlerName))
				return true;

			return false;
		}

		public Iterator fieldNames()
		{
			// The iterators run over the live maps, so removing through them removes entries from
			// the registry.
			return fieldInfos.keySet().iterator();
		}

		public Iterator fieldEntries()
		{
			return fieldInfos.entrySet().iterator();
		}

		public FieldInfo getFieldInfo(String propertyName)
		{
			FieldInfo fi = (FieldInfo)fieldInfos.get(propertyName);
			if (fi == null)
				throw new IllegalStateException("field \"" + propertyName + "\" does not exist");
			return fi;
		}

		public Iterator selectionNames()
		{
			return selectionInfos.keySet().iterator();
		}

		public Iterator selectionEntries()
		{
			return selectionInfos.entrySet().iterator();
		}

		public SelectionInfo getSelectionInfo(String propertyName)
		{
			SelectionInfo si = (SelectionInfo)selectionInfos.get(propertyName);
			if (si == null)
				throw new IllegalStateException("selection \"" + propertyName + "\" does not exist");
			return si;
		}

		/**
		 * Follows the selection to its child model and throws if either the selection or the child
		 * model is missing.
		 */
		public ModelInfo getModelInfo(String propertyName)
		{
			return getSelectionInfo(propertyName).getModelInfo();
		}
	}

	public static class FieldInfo extends Info
	{
		protected FieldInfo()
		{
		}
	}

	/**
	 * Non-static so that getModelInfo can reach the enclosing registry; instances come from
	 * registerSelection.
	 */
	public class SelectionInfo extends Info
	{
		private final String modelName;

		protected SelectionInfo(String modelName)
		{
			this.modelName = modelName;
		}

		public boolean hasFieldHandler(String handlerName)
		{
			return getModelInfo().hasFieldHandler(handlerName);
		}

		public boolean hasFieldHandler(String propertyName, String handlerName)
		{
			return getModelInfo().hasFieldHandler(propertyName, handlerName);
		}

		public Object getFieldHandler(String propertyName, String handlerName)
		{
			// Throws if the child model or the field is missing, but returns null if only the
			// handler is absent.
			return getModelInfo().getFieldInfo(propertyName).getHandler(handlerName);
		}

		protected ModelInfo getModelInfo()
		{
			return ModelRegistry.this.getModelInfo(modelName);
		}
	}
}
