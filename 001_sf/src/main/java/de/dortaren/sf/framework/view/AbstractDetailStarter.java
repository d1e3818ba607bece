/*
 * Opens a detail dialog: performDetail asks the subclass's createDetailView for a view built from
 * the form model, parent model and parent path, then hands it to the interaction handler's
 * showCustomDialog together with the stored offset and modal flag.
 */
package de.dortaren.sf.framework.view;

import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.model.FormModel;

import java.awt.Point;

public abstract class AbstractDetailStarter implements DetailStarter
{
  private Point   offset;

  private boolean modal;

  // ============================================================================
  // ============================================================================

  public AbstractDetailStarter (Point offset, boolean modal)
  {
    // Going through the setters means a subclass that overrides one sees it called during
    // construction, before the subclass's own fields are set.
    setOffset(offset);
    setModal(modal);
  }

  // ============================================================================
  // ============================================================================

  public void setOffset (Point offset)
  {
    this.offset = offset;
  }

  public Point getOffset ()
  {
    return offset;
  }

  // ============================================================================
  // ============================================================================

  public void setModal (boolean modal)
  {
    this.modal = modal;
  }

  public boolean getModal ()
  {
    return modal;
  }

  // ============================================================================
  // ============================================================================

  public void performDetail (InteractionHandler ih, FormModel formModel, OneToManyPresentationModel<?> parentModel, String parentPath, int modifiers)
  {
    DetailView detailView = createDetailView(formModel, parentModel, parentPath);
    // Offset and modal are read at call time, so setter calls made after construction affect the
    // next dialog; the Point is passed by reference, not copied.
    ih.showCustomDialog(detailView, offset, modal);
  }

  // ============================================================================
  // ============================================================================

  protected abstract DetailView createDetailView (FormModel formModel, OneToManyPresentationModel<?> parentModel, String parentPath);

}
