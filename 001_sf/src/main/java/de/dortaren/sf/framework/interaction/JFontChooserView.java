package de.dortaren.sf.framework.interaction;

import de.dortaren.sf.framework.swing.JFontChooser;

/**
 * <code>CustomView</code> implementation which can be used for display of a generic
 * <code>JFontChooser</code> instance.
 */
public class JFontChooserView extends AbstractChooserView
{
	private JFontChooser chooserPane;

	public JFontChooserView(JFontChooser chooserPane, String title)
	{
		super(chooserPane, title);
		this.chooserPane = chooserPane;
	}

	public JFontChooser getFontChooser()
	{
		return chooserPane;
	}
}
