/*
 * Gives data code a shared and a regular connection, a lock mode, a resource provider and an
 * interaction handler.
 */
package de.dortaren.sf.framework.data;

import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.InteractionHandler;

public interface DataEnvironment {
    Object getSharedConnection();

    Object getConnection();

    byte getLockMode();

    ResourceProvider getResourceProvider();

    InteractionHandler getInteractionHandler();
}
