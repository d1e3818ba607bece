package de.dortaren.sf.framework.view;

import de.dortaren.sf.framework.interaction.InteractionHandler;

/**
 * Starts a selo for the source in the given mode, using the interaction handler.
 */
public interface SeloStarter {

    void performSelo(InteractionHandler interactionHandler, Object source,
            int seloMode);

}
