/*
 * Single callback that opens a detail dialog from a form model, its one-to-many parent model and
 * the parent path.
 */
package de.dortaren.sf.framework.view;

import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.model.FormModel;

public interface DetailStarter
{
  public void performDetail (InteractionHandler ih, FormModel formModel, OneToManyPresentationModel<?> parentModel, String parentPath, int modifiers);
}
