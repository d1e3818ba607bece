package de.dortaren.sf.framework.util;

import java.awt.Component;
import java.awt.Container;

/**
 * Walks a component tree in pre-order. {@link #beforeDescend(Component)} is called for the root
 * and every descendant; its result decides whether the children of a container are visited.
 */
public abstract class ComponentVisitor
{
	/**
	 * Called for each component before its children are visited.
	 *
	 * @return true to visit the children, false to skip them
	 */
	public boolean beforeDescend(Component c)
	{
		return true;
	}

	/** Visits root and, as beforeDescend allows, its descendants. */
	public void visitTree(Component root)
	{
		if(beforeDescend(root) && root instanceof Container)
		{
			for(Component child : ((Container)root).getComponents())
			{
				visitTree(child);
			}
		}
	}
}
