/*
 * An action that does nothing when performed, since its handler body is empty.
 */
package de.dortaren.sf.framework.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class EmptyAction extends AbstractAction
{
	private static final long	serialVersionUID	= 4773702011731523237L;

	public void actionPerformed(ActionEvent e)
	{}
}
