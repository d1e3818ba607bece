package de.dortaren.sf.framework.swing;

import static org.junit.Assert.*;

import java.awt.FlowLayout;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

public class OverlayLayoutTest
{
	/** The overlay covers the whole container even under a delegate that lays out every child. */
	@Test
	public void overlayCoversContainerUnderFlowLayout()
	{
		JPanel panel = new JPanel(new OverlayLayout(new FlowLayout()));
		JPanel overlay = new JPanel();
		panel.add(overlay, OverlayLayout.OVERLAY, 0);
		panel.add(new JButton("OK"));
		panel.setSize(300, 200);
		panel.doLayout();
		assertEquals(new Rectangle(0, 0, 300, 200), overlay.getBounds());
	}
}
