package de.dortaren.sf.framework.interaction;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Die verwaltungsklasse für die zu Komponenten registrierten
 * <tt>InteractionHandler</tt>. Mittels
 * {@link #getCurrentHandler(InteractionHandler)} kann ad-hoc entschieden
 * werden, welcher Handler für die aktuelle Fokus-Komponente zu verwenden ist.
 * 
 */
public class InteractionHandlers {
	/**
	 * Weak keys, so registration alone does not keep a component alive. Created on first
	 * registration.
	 */
	private static Map interactionHandlers;

	private InteractionHandlers() {

	}

	/**
	 * speichert/setzt den InteractionHandler für diese Komponente
	 * 
	 */
	public static void registerHandler(Component comp, InteractionHandler handler) {
		if (interactionHandlers == null)
			interactionHandlers = new WeakHashMap();
		// One handler per component. Registering again replaces the earlier one.
		interactionHandlers.put(comp, handler);
	}

	/**
	 * löst den InteractionHandler für diese Komponente
	 * 
	 */
	public static void unregisterHandler(Component comp) {
		if (interactionHandlers != null)
			interactionHandlers.remove(comp);
	}

	/**
	 * liefert den InteractionHandler der Focusowner Komponente oder des
	 * nächsten Elternelements, für das einer registriert ist. Ist nichts
	 * gefunden, wird der Default übergeben.
	 * 
	 */
	public static InteractionHandler getCurrentHandler(
			InteractionHandler defaultHandler) {
		// Nothing registered yet, so the default is returned.
		if (interactionHandlers == null)
			return defaultHandler;
		Component fo = KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getFocusOwner();
		// Walks up the parents, so a focused field inside a registered dialog resolves to the
		// nearest registered ancestor. No focus owner gives the default.
		while (fo != null) {
			InteractionHandler handler = (InteractionHandler) interactionHandlers
					.get(fo);
			if (handler != null)
				return handler;
			fo = fo.getParent();
		}
		return defaultHandler;
	}
}
