package de.dortaren.sf.framework.swing;

import com.sun.java.swing.plaf.motif.MotifTextUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFormattedTextFieldUI;
import javax.swing.text.Caret;

/**
 * Formatted text field UI with Basic behaviour and the Motif caret.
 */
public class MotifFormattedTextFieldUI extends BasicFormattedTextFieldUI {

    // --- Predefined Methods -----------------------------------------------

    /**
     * Creates a UI for JComponent. 
     */  
    public static ComponentUI createUI(JComponent c) {
	// A new instance for every component.
	return new MotifFormattedTextFieldUI(); 
    }

    // --- Implementation ---------------------------------------------------
    
    /**
     * Creates the <code>Caret</code> used to display the location of the insertion 
     * point within the document.
     */
    protected Caret createCaret() {
        return MotifTextUI.createCaret();
    }

}
