package de.dortaren.sf.framework.view;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;

import javax.swing.JComponent;

/**
 * Small factory for the parts of dialogs.
 */
class UIFLite
{
    private UIFLite()
    {
    }

    /**
     * Creates the header of a dialog: a titled separator showing the text.
     */
    public static JComponent createHeaderPanel( String text )
    {
        JComponent headerPanel = DefaultComponentFactory.getInstance().createSeparator( text );
        headerPanel.setBorder( Borders.DIALOG_BORDER );
        return headerPanel;
    }
}
