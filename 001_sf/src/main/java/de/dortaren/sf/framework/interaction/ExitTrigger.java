package de.dortaren.sf.framework.interaction;

import com.jgoodies.binding.beans.Model;

import javax.swing.JOptionPane;

/**
 * Bean whose int property "exit" ends a view. Each call of {@link #setExit(int)} fires "exit",
 * even if the value is unchanged, and then "afterExit"; the trigger is the source of both
 * events. Listeners of "exit" close the view's window, listeners of "afterExit" release its
 * resources. Until the first exit the value is {@link JOptionPane#CLOSED_OPTION}.
 */
public class ExitTrigger extends Model
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTYNAME_EXIT = "exit";

	public static final String PROPERTYNAME_AFTER_EXIT = "afterExit";

	private int exit = JOptionPane.CLOSED_OPTION;

	public int getExit()
	{
		return exit;
	}

	public void setExit(int exit)
	{
		this.exit = exit;
		// A null old value makes every call fire.
		firePropertyChange(PROPERTYNAME_EXIT, null, Integer.valueOf(exit));
		firePropertyChange(PROPERTYNAME_AFTER_EXIT, null, Integer.valueOf(exit));
	}
}
