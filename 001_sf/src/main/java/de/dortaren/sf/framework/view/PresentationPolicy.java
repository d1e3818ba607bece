/*
 * Holds a process-wide PresentationPolicy that decides how busy indicators, component enablement
 * and validation severity are shown, and that also customizes tables and trees. getPolicy creates
 * a DefaultPresentationPolicy on first use if setPolicy was never called or was last called with
 * null.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.validation.ValidationResult;

import de.dortaren.sf.framework.goodies.TableCustomizer;
import de.dortaren.sf.framework.goodies.TreeCustomizer;

import java.util.List;

import javax.swing.JComponent;

public abstract class PresentationPolicy
    implements TableCustomizer, TreeCustomizer {

    private static PresentationPolicy presentationPolicy;


    public static void setPolicy(PresentationPolicy policy) {
        presentationPolicy = policy;
    }

    public static PresentationPolicy getPolicy() {
        if (presentationPolicy == null) {
            presentationPolicy = new DefaultPresentationPolicy();
        }
        return presentationPolicy;
    }


    public abstract void configureBusyIndicator(JComponent busyIndicator,
            JComponent masterComponent, boolean busy);

    public abstract void configureComponentsEnablement(List components,
            int state);

    public abstract void configureComponentsSeverity(List components,
            ValidationResult result);

}
