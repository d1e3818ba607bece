package de.dortaren.sf.framework.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Decorator layout that stretches one overlay component over the whole
 * container.
 * <p>
 * It forwards all layout operations to a delegate layout, except for the
 * component added with the {@link #OVERLAY} constraint, which it keeps
 * for itself and sizes to the bounds of the container.
 */
public class OverlayLayout implements

LayoutManager, Serializable
{

    // === Constants ========================================================
    private static final long serialVersionUID = -431812281820311720L;

    /**
     * The constant "Overlay" used as constraint for addLayoutComponent method
     * to include the overlay component.  
     */
    public static final String OVERLAY = "Overlay";
    
	// === Member Variables =================================================
    protected LayoutManager delegate;
    /**
     * At most one overlay. Adding another with OVERLAY replaces this reference, and the earlier
     * component is then laid out by neither this layout nor the delegate.
     */
    protected Component overlay;

	// === Constructors =====================================================

    public OverlayLayout( LayoutManager delegate )
    {
    	if (delegate == null)
    	{
    		throw new NullPointerException( "delegate must not be null" );
    	}
        this.delegate = delegate;
    }
    
	// === Public Methods ===================================================
    
    public LayoutManager getDelegate()
    {
        return delegate;
    }
    
    public void addLayoutComponent( String name, Component comp )
    {
        if ( OVERLAY.equals( name ) )
        {
            overlay = comp;
        }
        else
        {
            delegate.addLayoutComponent( name, comp );
        }
    }

    public void removeLayoutComponent( Component comp )
    {
        // Identity comparison. Only the current overlay is kept out of the delegate.
        if ( comp == overlay )
        {
            overlay = null;
        }
        else
        {
            delegate.removeLayoutComponent( comp );
        }
    }

    // --- Callback Methods -------------------------------------------------

    public void layoutContainer( Container target )
    {
        delegate.layoutContainer( target );
        if ( overlay != null )
        {
            Dimension size = target.getSize();
            // Covers the full container size, insets included. The overlay is placed after the
            // delegate, which may have laid it out as one of the container's children.
            overlay.setBounds( 0, 0, size.width, size.height );
        }
    }

    // --- Accessor Methods -------------------------------------------------

    public Dimension minimumLayoutSize( Container target )
    {
        // Sizes come only from the delegate. The overlay never influences them.
        return delegate.minimumLayoutSize( target );
    }

    public Dimension preferredLayoutSize( Container target )
    {
        return delegate.preferredLayoutSize( target );
    }   
    
	// === Convenience Methods ==============================================
    
    public String toString()
    {
        return new StringBuilder( getClass().getName() )
            .append( "[delegate=" ).append( delegate ).append( ']' ).toString();
    }
}
