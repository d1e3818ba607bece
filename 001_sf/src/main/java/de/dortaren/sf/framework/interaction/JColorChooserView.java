package de.dortaren.sf.framework.interaction;

import javax.swing.JColorChooser;

/**
 * <code>CustomView</code> implementation which can be used for display of a generic
 * <code>JColorChooser</code> instance.
 */
public class JColorChooserView extends AbstractChooserView
{
	private JColorChooser chooserPane;

	public JColorChooserView(JColorChooser chooserPane, String title)
	{
		super(chooserPane, title);
		this.chooserPane = chooserPane;
	}

	public JColorChooser getColorChooser()
	{
		return chooserPane;
	}
}
