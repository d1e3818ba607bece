package de.dortaren.sf.framework.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.UIResource;

/**
 * This class implements a translucent progress pane that displays an
 * indeterminate progress animation while it is running.
 */
public class ProgressPane extends JComponent {

	/**
	 * Each tick is drawn as a capsule: a circle of this diameter at both ends of a bar of
	 * tickHeight.
	 */
	private	int tickWidth; // [px]

	private	int tickHeight; // [px]

	/**
	 * Gap between the pane centre and the inner end of each tick.
	 */
	private	int tickOffset; // [px]

	private	int tickCount;

	private Color lightTickColor;

	private Color darkTickColor;

	private	int tickTransparency;

	private	int backgroundTransparency;

	// active control

    private int progressValue;

    /**
     * The visibility requested by callers. It is applied again when the animation stops, because
     * while running the pane is forced visible.
     */
    private boolean visible;

    private Timer timer;

	/**
	 * Creates a progress pane. Use this constructor if you're unsure about
	 * the other constructor's parameters: it'll call the other.
	 */
	public ProgressPane() {
		// With these defaults each tick spans from 87 px to 45 px above the centre, and there are
		// 16 positions 22.5 degrees apart.
		this(12, 30, 45, 16);
	}

	/**
	 * Creates a progress pane with the given tickWidth, tickHeight,
	 * tickOffset and tickCount, having visible set to true.
	 */
	public ProgressPane(int tickWidth, int tickHeight, int tickOffset, int tickCount) {
		setTickWidth(tickWidth);
        setTickHeight(tickHeight);
        setTickOffset(tickOffset);
        setTickCount(tickCount);
        setTickTransparency(192); // slightly transparent by default
        setBackgroundTransparency(64);
		updateUI();
		// Record the starting visibility so that stop() can restore it if setVisible was never
		// called.
		visible = isVisible();
		// A 100 ms delay gives 10 frames per second until setDelay changes it.
		timer = new Timer(100, new TimerListener());
	}

	public void setTickWidth(int value) {
		if (value < 1) {
			throw new IllegalArgumentException("tickWidth must be positive");
		}
		int oldValue = getTickWidth();
		this.tickWidth = value;
		firePropertyChange("tickWidth", oldValue, value);
	}

	public int getTickWidth() {
		return tickWidth;
	}

	public void setTickHeight(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("tickHeight must not be negative");
		}
		int oldValue = getTickHeight();
		this.tickHeight = value;
		firePropertyChange("tickHeight", oldValue, value);
	}

	public int getTickHeight() {
		return tickHeight;
	}

	public void setTickOffset(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("tickOffset must not be negative");
		}
		int oldValue = getTickOffset();
		this.tickOffset = value;
		firePropertyChange("tickOffset", oldValue, value);
	}

	public int getTickOffset() {
		return tickOffset;
	}

	public void setTickCount(int value) {
		if (value < 3) {
			throw new IllegalArgumentException("tickCount must be at least 3");
		}
		int oldValue = getTickCount();
		this.tickCount = value;
		firePropertyChange("tickCount", oldValue, value);
	}

	public int getTickCount() {
		return tickCount;
	}

	public void setLightTickColor(Color value) {
		if (value == null) {
			throw new NullPointerException("lightTickColor must not be null");
		}
		Color oldColor = getLightTickColor();
		lightTickColor = value;
		firePropertyChange("lightTickColor", oldColor, value);
	}

	public Color getLightTickColor() {
		return lightTickColor;
	}

	public void setDarkTickColor(Color value) {
		if (value == null) {
			throw new NullPointerException("darkTickColor must not be null");
		}
		Color oldColor = getDarkTickColor();
		darkTickColor = value;
		firePropertyChange("darkTickColor", oldColor, value);
	}

	public Color getDarkTickColor() {
		return darkTickColor;
	}

	public void setTickTransparency(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("tickTransparency must be in [0, 255]");
		}
        int oldValue = getTickTransparency();
        tickTransparency = value;
        firePropertyChange("tickTransparency", oldValue, value);
	}

	public int getTickTransparency() {
		return tickTransparency;
	}

	public void setBackgroundTransparency(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("backgroundTransparency must be in [0, 255]");
		}
        int oldValue = getBackgroundTransparency();
        backgroundTransparency = value;
        firePropertyChange("backgroundTransparency", oldValue, value);
	}

	public int getBackgroundTransparency() {
		return backgroundTransparency;
    }

    private class TimerListener implements ActionListener, Serializable {

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            // Each tick turns the pattern one step, i.e. 360/tickCount degrees.
            progressValue++;
            repaint();
        }

    }

    /**
     * Sets the speed of the animation. A value of <code>40</code>
     * milliseconds usually results in 25 frames per second which can be
     * considered smooth. Higher values result in slower, lower values in faster
     * animations.
     * @param milliseconds
     *            the speed of the animation, given in milliseconds
     */
    public void setDelay(int milliseconds){
        timer.setDelay(milliseconds);
    }

    /**
	 * Returns the delay, the time to wait between two progress ticks.
	 * @return the delay, in milliseconds per tick
	 */
	public int getDelay() {
		return timer.getDelay();
	}

    /**
     * Starts the animation.
     */
    public void start() {
    	progressValue = 0;
    	timer.start();
    	// Calls super directly, so the pane shows without changing the visibility that stop()
    	// restores.
    	super.setVisible(true);
    }

    /**
     * Stops the animation. If it was visible before, the pane stays visible
     * and is repainted.
     */
    public void stop() {
    	timer.stop();
    	// Restores the visibility requested before or during the run.
    	super.setVisible(visible);
    	if (visible) {
    		repaint();
    	}
    }

    /**
     * Returns <code>true</code> if the animation is currently running.
     * Use {@link #getDelay()} to access the animation's speed.
     * @return true if the animation is currently running, false otherwise.
     */
    public boolean isRunning() {
        return timer.isRunning();
    }

	@Override
	public void setVisible(boolean flag) {
		// While running, the pane stays shown and the request is only stored; stop() applies it.
		if (!isRunning()) {
			super.setVisible(flag);
		}
    	visible = flag;
	}

	@Override
	/**
	 * The pane is painted translucent, so it is never opaque.
	 */
	public boolean isOpaque() {
		// Returning false makes Swing paint whatever is underneath first, so the semi-transparent
		// fill below lets it show through.
		return false;
	}

	@Override
	/**
	 * The opacity of this component cannot be changed.
	 */
	public void setOpaque(boolean flag) {
		throw new UnsupportedOperationException();
	}

	private static Color avg(Color c1, Color c2) {
		// Midpoint per channel with integer division: 128 and 255 give 191.
		int r = (c1.getRed() + c2.getRed()) / 2;
		int g = (c1.getGreen() + c2.getGreen()) / 2;
		int b = (c1.getBlue() + c2.getBlue()) / 2;
		return new Color(r, g, b);
	}

	@Override
	public void updateUI() {
		Color bg = getBackground();
		// Only null or look-and-feel supplied colours are replaced, so a colour set by the caller
		// survives a look-and-feel change.
		if (bg == null || bg instanceof UIResource) {
			bg = UIManager.getColor("ProgressPane.background");
			if (bg == null) {
				bg = new ColorUIResource(Color.white);
			}
			setBackground(bg);
		}
		Color ltc = getLightTickColor();
		if (ltc == null || ltc instanceof UIResource) {
			ltc = UIManager.getColor("ProgressPane.lightTickColor");
			if (ltc == null) {
				ltc = new ColorUIResource(avg(UIManager.getColor("controlShadow"), Color.white));
			}
			setLightTickColor(ltc);
		}
		Color dtc = getDarkTickColor();
		if (dtc == null || dtc instanceof UIResource) {
			dtc = UIManager.getColor("ProgressPane.darkTickColor");
			if (dtc == null) {
				dtc = new ColorUIResource(avg(UIManager.getColor("controlShadow"), Color.black));
			}
			setDarkTickColor(dtc);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		// When stopped nothing is drawn, not even the background, so a visible stopped pane is
		// fully transparent.
		if (!isRunning()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		// The graphics object is shared with later painting, so the hints and colour are saved
		// here and restored at the end.
		RenderingHints renderingHints = g2.getRenderingHints();
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		Color color = g2.getColor();
		int width = getWidth();
		int height = getHeight();
		Color background = getBackground();
		g2.setColor(new Color(background.getRed(), background.getGreen(), background.getBlue(), backgroundTransparency));
		g2.fillRect(0, 0, width, height);
		double x = width / 2d;
		double y = height / 2d;
		double xa = x - tickWidth / 2d;
		// Top of the capsule. It reaches down to y - tickOffset, so the ring keeps a hole of
		// radius tickOffset.
		double ya = y - tickOffset - tickHeight - tickWidth;
		double angle = Math.PI * 2d / tickCount;
		int deltaRed   = darkTickColor.getRed()   - lightTickColor.getRed();
		int deltaGreen = darkTickColor.getGreen() - lightTickColor.getGreen();
		int deltaBlue  = darkTickColor.getBlue()  - lightTickColor.getBlue();
		// The bar starts half a diameter down, so both circles close it off without adding height.
		Area tickArea = new Area(new Rectangle2D.Double(xa, ya + tickWidth / 2d, tickWidth, tickHeight));
		tickArea.add(new Area(new Ellipse2D.Double(xa, ya, tickWidth, tickWidth)));
		tickArea.add(new Area(new Ellipse2D.Double(xa, ya + tickHeight, tickWidth, tickWidth)));
		// i = 1 is the leading tick and gets the full delta, i.e. the dark colour. Ticks further
		// back only gain delta/i and fade toward the light colour.
		for (int i = tickCount; i > 0; i--) {
			g2.setColor(new Color(lightTickColor.getRed() + deltaRed / i,
					lightTickColor.getGreen() + deltaGreen / i,
					lightTickColor.getBlue() + deltaBlue / i,
					tickTransparency));
			// The leading tick sits at position progressValue, and the one with i = tickCount
			// trails tickCount-1 steps behind it.
			int k = progressValue - i + 1;
			Area tick = (Area) tickArea.clone();
			tick.transform(AffineTransform.getRotateInstance(k * angle, x, y));
			g2.fill(tick);
		}
		g2.setRenderingHints(renderingHints);
		g2.setColor(color);
	}

}
