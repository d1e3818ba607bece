/*
 * Adds the LayoutManager2 interface to OverlayLayout. Constraint-object adds equal to OVERLAY keep
 * the component as the overlay; all other adds, and the alignment, invalidation and maximum-size
 * queries, are passed to the delegate. The constructor accepts only a LayoutManager2, which is
 * what the casts to that type rely on. Layout itself is still done by OverlayLayout, which
 * stretches the overlay over the container after the delegate has run.
 */
package de.dortaren.sf.framework.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

public class OverlayLayout2 extends OverlayLayout

implements LayoutManager2
{
	// === Constants ========================================================
    private static final long serialVersionUID = 622478423973225185L;

	// === Constructors =====================================================

    public OverlayLayout2( LayoutManager2 delegate )
    {
        super( delegate );
    }

    // === Public Methods ===================================================

    public void addLayoutComponent( Component comp, Object constraints )
    {
        // Only a String equal to OVERLAY matches. Null or other constraint objects go to the
        // delegate.
        if ( OVERLAY.equals( constraints ) )
        {
            // A second overlay replaces the first in this field.
            overlay = comp;
        }
        else
        {
            ( (LayoutManager2) delegate ).addLayoutComponent( comp, constraints );
        }
    }
    
	// --- Callback Methods -------------------------------------------------

    public float getLayoutAlignmentX( Container target )
    {
        return ( (LayoutManager2) delegate ).getLayoutAlignmentX( target );
    }

    public float getLayoutAlignmentY( Container target )
    {
        return ( (LayoutManager2) delegate ).getLayoutAlignmentY( target );
    }

    public void invalidateLayout( Container target )
    {
        ( (LayoutManager2) delegate ).invalidateLayout( target );
    }        

	// --- Accessor Methods -------------------------------------------------
    
    public Dimension maximumLayoutSize( Container target )
    {
        // The overlay does not contribute to this size. Only the delegate's maximum counts.
        return ( (LayoutManager2) delegate ).maximumLayoutSize( target );
    }

}
