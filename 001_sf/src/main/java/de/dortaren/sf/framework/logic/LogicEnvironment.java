package de.dortaren.sf.framework.logic;

import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.InteractionHandler;

/**
 * This interface is the environment interface for logics.
 * The environment provides access to important services like
 * connections or internationalisation.
 */
public interface LogicEnvironment {
	/**
	 * Returns a shared connection.
	 */
	public Object getSharedConnection();

	/**
	 * Returns a non-shared connection.
	 */
	public Object getConnection();

	/**
	 * Returns the lock mode.
	 */
	public byte getLockMode();

	/**
	 * Returns an i18n resource provider for message handling.
	 */
	public ResourceProvider getResourceProvider();

	/**
	 * Returns an interaction handler for the environment.
	 */
	public InteractionHandler getInteractionHandler();
}
