package de.dortaren.sf.framework.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * ButtonBarLayout implements a special layout manager for bars with multiple button components.
 * <p>
 * This layout manager supports two orientations: horizontal or vertical. Both don't differ much in the usage of these
 * specified type BUTTON,STRUT and GLUE.
 * 
 */
public class ButtonBarLayout implements LayoutManager, Serializable
{
	private static final long		serialVersionUID	= 5754071539957899962L;

	/**
	 * Button layout component constraint. Components with this constraint get at least minWidth (horizontal) or
	 * minHeight (vertical) of space, and all share the same height (horizontal) or width (vertical).
	 */
	public static final String		BUTTON				= "button";
	/**
	 * Specification of a component providing a fixed space in the layout, sized by its preferred size.
	 */
	public static final String		STRUT				= "strut";
	/**
	 * Specification of a invisible component for providing glue/gluiness to a layout. Defines then a space ready of
	 * pasting around (grows with free space).
	 */
	public static final String		GLUE				= "glue";

	/**
	 * Maps layout components to their layout constraints.
	 */
	private Hashtable				constraints;

	/**
	 * The orientation is horizontal if this is true and vertical otherwise.
	 */
	private boolean					horizontal;
	private int						minWidth;
	private int						minHeight;

	/**
	 * Constructs a new horizontal ButtonBarLayout with minWidth and minHeight value of 0.
	 */
	public ButtonBarLayout()
	{
		this(true);
	}

	/**
	 * Constructs a new ButtonBarLayout with the given horizontal orientation and minWidth and minHeight value of 0.
	 */
	public ButtonBarLayout(boolean horizontal)
	{
		this(horizontal, 0, 0);
	}

	/**
	 * Constructs new ButtonBarLayout with the given minWidth and minHeight and horizontal orientation.
	 * 
	 */
	public ButtonBarLayout(int minWidth, int minHeight)
	{
		this(true, minWidth, minHeight);
	}

	/**
	 * Constructs a new ButtonBarLayout with the given orientation and minWidth and minHeight value.
	 * 
	 */
	public ButtonBarLayout(boolean horizontal, int minWidth, int minHeight)
	{
		this.horizontal = horizontal;
		this.constraints = new Hashtable();
		this.setMinWidth(minWidth);
		this.setMinHeight(minHeight);
	}

	/**
	 * Returns true if this is a horizontal layout.
	 * 
	 * @return true if this is a horizontal layout
	 */
	public boolean isHorizontal()
	{
		return this.horizontal;
	}

	/**
	 * minWidth = max(width, 0).
	 * 
	 * @param width
	 */
	public void setMinWidth(int width)
	{
		this.minWidth = Math.max(width, 0);
	}

	/**
	 * Returns the minimum width assigned to a BUTTON component during layout.
	 * 
	 * @return the minWidth
	 * @see #getMinHeight()
	 */
	public int getMinWidth()
	{
		return this.minWidth;
	}

	/**
	 * minHeight = max(height, 0).
	 * 
	 * @param height
	 */
	public void setMinHeight(int height)
	{
		this.minHeight = Math.max(height, 0);
	}

	/**
	 * Returns the minimum height assigned to a BUTTON component during layout.
	 * 
	 * @return the minHeight
	 * @see #getMinWidth()
	 */
	public int getMinHeight()
	{
		return this.minHeight;
	}

	/**
	 * Adds the component comp with the given constraint.
	 * 
	 * @see java.awt.LayoutManager#addLayoutComponent
	 */
	public void addLayoutComponent(String name, Component comp)
	{
		// The name of the component is the constraint itself.
		if(!BUTTON.equals(name) && !STRUT.equals(name) && !GLUE.equals(name))
		{
			throw new IllegalArgumentException("illegal name: " + name);
		}
		this.constraints.put(comp, name);
	}

	/**
	 * Removes the component from the layout.
	 * 
	 * @see java.awt.LayoutManager#removeLayoutComponent
	 */
	public void removeLayoutComponent(Component comp)
	{
		this.constraints.remove(comp);
	}

	/**
	 * Returns the minimum size of the layout, which equals the preferred size.
	 * 
	 * @see java.awt.LayoutManager#minimumLayoutSize
	 */
	public Dimension minimumLayoutSize(Container parent)
	{
		return this.preferredLayoutSize(parent);
	}

	/**
	 * Returns the preferred width and the preferred height of the layout manager.
	 * 
	 * @see java.awt.LayoutManager#preferredLayoutSize
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
		Dimension res;
		synchronized(parent.getTreeLock())
		{
			res = this.horizontal ? this.horizontalLayoutSize(parent) : this.verticalLayoutSize(parent);
		}
		return res;
	}

	private Dimension horizontalLayoutSize(Container parent)
	{
		Dimension size = new Dimension(0, this.minHeight);
		int count = parent.getComponentCount();
		for(int i = 0; i < count; i++)
		{
			Component comp = parent.getComponent(i);
			if(comp.isVisible())
			{
				Object constraint = this.constraints.get(comp);
				if(BUTTON.equals(constraint))
				{
					Dimension d = comp.getPreferredSize();
					size.width += Math.max(this.minWidth, d.width);
					size.height = Math.max(size.height, d.height);
				} else if(STRUT.equals(constraint))
				{
					size.width += comp.getPreferredSize().width;
				}
			}
		}
		Insets insets = parent.getInsets();
		size.width += insets.left + insets.right;
		size.height += insets.top + insets.bottom;
		return size;
	}

	private Dimension verticalLayoutSize(Container parent)
	{
		Dimension size = new Dimension(this.minWidth, 0);
		int count = parent.getComponentCount();
		for(int i = 0; i < count; i++)
		{
			Component comp = parent.getComponent(i);
			if(comp.isVisible())
			{
				Object constraint = this.constraints.get(comp);
				if(BUTTON.equals(constraint))
				{
					Dimension d = comp.getPreferredSize();
					size.width = Math.max(size.width, d.width);
					size.height += Math.max(this.minHeight, d.height);
				} else if(STRUT.equals(constraint))
				{
					size.height += comp.getPreferredSize().height;
				}
			}
		}
		Insets insets = parent.getInsets();
		size.height += insets.top + insets.bottom;
		size.width += insets.left + insets.right;
		return size;
	}

	/**
	 * Lays out the container in the specified panel.
	 * 
	 * @see java.awt.LayoutManager#layoutContainer
	 */
	public void layoutContainer(Container parent)
	{
		synchronized(parent.getTreeLock())
		{
			if(this.horizontal)
			{
				this.layoutContainerHorizontal(parent);
			} else
			{
				this.layoutContainerVertical(parent);
			}
		}
	}

	private void layoutContainerHorizontal(Container parent)
	{
		Dimension minSize = this.horizontalLayoutSize(parent);
		Dimension actualSize = parent.getSize();
		Insets insets = parent.getInsets();
		boolean ltr = parent.getComponentOrientation().isLeftToRight();
		int count = parent.getComponentCount();
		int glueSize = this.computeGlueSize(parent, actualSize.width - minSize.width);
		int width = 0;
		int height = minSize.height - insets.top - insets.bottom;
		int x = insets.left;
		int y = insets.top;
		for(int i = 0; i < count; i++)
		{
			Component comp = parent.getComponent(ltr ? i : count - i - 1);
			if(comp.isVisible())
			{
				Object constraint = this.constraints.get(comp);
				if(BUTTON.equals(constraint))
				{
					width = Math.max(this.minWidth, comp.getPreferredSize().width);
				} else if(STRUT.equals(constraint))
				{
					width = comp.getPreferredSize().width;
				} else if(GLUE.equals(constraint))
				{
					width = glueSize;
				} else
				{
					width = 0;
				}
				comp.setBounds(x, y, width, height);
				x += width;
			}
		}
	}

	private void layoutContainerVertical(Container parent)
	{
		Dimension minSize = this.verticalLayoutSize(parent);
		Dimension actualSize = parent.getSize();
		Insets insets = parent.getInsets();
		boolean ltr = parent.getComponentOrientation().isLeftToRight();
		int count = parent.getComponentCount();
		int glueSize = this.computeGlueSize(parent, actualSize.height - minSize.height);
		int width = minSize.width - insets.left - insets.right;
		int height = 0;
		int x = ltr ? insets.left : actualSize.width - insets.right - width;
		int y = insets.top;
		for(int i = 0; i < count; i++)
		{
			Component comp = parent.getComponent(i);
			if(comp.isVisible())
			{
				Object constraint = this.constraints.get(comp);
				if(BUTTON.equals(constraint))
				{
					height = Math.max(this.minHeight, comp.getPreferredSize().height);
				} else if(STRUT.equals(constraint))
				{
					height = comp.getPreferredSize().height;
				} else if(GLUE.equals(constraint))
				{
					height = glueSize;
				} else
				{
					height = 0;
				}
				comp.setBounds(x, y, width, height);
				y += height;
			}
		}
	}

	private int computeGlueSize(Container parent, int spaceSize)
	{
		if(spaceSize > 0)
		{
			int numberOfGlues = 0;
			int count = parent.getComponentCount();
			for(int i = 0; i < count; i++)
			{
				Component comp = parent.getComponent(i);
				if(comp.isVisible() && GLUE.equals(this.constraints.get(comp)))
				{
					numberOfGlues++;
				}
			}
			if(numberOfGlues > 0)
			{
				return spaceSize / numberOfGlues;
			}
		}
		return 0;
	}

	/**
	 * Returns a string representation of the state of the button bar layout.
	 * 
	 * @return the string representation of the state
	 */
	@Override
	public String toString()
	{
		return this.getClass().getName() + "[horizontal=" + this.horizontal + ", minWidth=" + this.minWidth
				+ ", minHeight=" + this.minHeight + "]";
	}
}
