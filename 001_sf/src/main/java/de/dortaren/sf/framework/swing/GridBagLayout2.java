/*
 * Works like GridBagLayout, except that the minimum size equals the preferred size and layout is
 * computed against a proxy container at least as large as the parent's preferred size. The static
 * helpers set grid position and span on a constraints object.
 */
package de.dortaren.sf.framework.swing;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class GridBagLayout2 extends GridBagLayout
{
	/**
	 * serialVersionUID.
	 */
	private static final long	serialVersionUID	= 6471069753188754476L;

	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		return this.preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent)
	{
		synchronized(parent.getTreeLock())
		{
			// The proxy is never smaller than the preferred size, so GridBagLayout keeps preferred
			// sizes instead of falling back to component minimum sizes.
			super.layoutContainer(new DelegateContainer(parent));
		}
	}

	private static class DelegateContainer extends Container
	{
		/**
		 * serialVersionUID.
		 */
		private static final long	serialVersionUID	= -3311526589338906917L;

		private Container			delegate;

		public DelegateContainer(Container delegate)
		{
			this.delegate = delegate;
			this.updateSize();
		}

		private void updateSize()
		{
			Dimension s = this.delegate.getPreferredSize();
			s.width = Math.max(s.width, this.delegate.getWidth());
			// Each dimension takes the larger value, e.g. preferred 200x50 and actual 150x80 give
			// 200x80.
			s.height = Math.max(s.height, this.delegate.getHeight());
			this.setSize(s);
		}

		@Override
		public Component[] getComponents()
		{
			return this.delegate.getComponents();
		}

		@Override
		public Insets getInsets()
		{
			return this.delegate.getInsets();
		}

		@Override
		public ComponentOrientation getComponentOrientation()
		{
			return this.delegate.getComponentOrientation();
		}
	}

	public static GridBagConstraints xy(final GridBagConstraints gbc, int x, int y)
	{
		return xywh(gbc, x, y, 1, 1);
	}

	/**
	 * Changes gbc itself and returns it, so a reused constraints object keeps these values.
	 */
	public static GridBagConstraints xywh(final GridBagConstraints gbc, int x, int y, int w, int h)
	{
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		return gbc;
	}
}
