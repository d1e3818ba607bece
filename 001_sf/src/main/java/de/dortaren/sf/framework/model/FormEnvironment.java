/*
 * Adapts a FormModel to the data and logic environment interfaces by forwarding each query to the
 * model. Data and logic code thus reach the form's connections, lock mode, resources and
 * interaction handler without holding the model itself.
 */
package de.dortaren.sf.framework.model;

import de.dortaren.sf.framework.data.DataEnvironment;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.interaction.InteractionHandlers;
import de.dortaren.sf.framework.logic.LogicEnvironment;

/**
 * A DataEnvironment and LogicEnvironment for a given FormModel.
 */
public class FormEnvironment implements DataEnvironment, LogicEnvironment {
    
    private final FormModel formModel;
    
    /**
     * Constructs a FormEnvironment for the FormModel.
     */
    public FormEnvironment(FormModel formModel) {
        // The model is required up front, since every accessor below dereferences it.
        if (formModel == null) {
            throw new NullPointerException("formModel must not be null");
        }
        
        this.formModel = formModel;
    }
    
    /**
     * Returns the FormModel.
     */
    protected FormModel getFormModel() {
        return formModel;
    }
    
    
    @Override
    public Object getSharedConnection() {
        return formModel.getSharedConnection();
    }
    
    @Override
    public Object getConnection() {
        return formModel.getConnection();
    }
    
    @Override
    public byte getLockMode() {
        return formModel.getLockMode();
    }
    
    @Override
    public ResourceProvider getResourceProvider() {
        return formModel.getResourceProvider();
    }
    
    @Override
    public InteractionHandler getInteractionHandler() {
        // The form's own handler goes through InteractionHandlers.getCurrentHandler instead of
        // being returned directly, and that lookup is repeated on every call.
        return InteractionHandlers.getCurrentHandler(formModel.getInteractionHandler());
    }
}
