package nlk.code;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A glass pane that shows the window is busy: it shades the window, turns a
 * ring of bars and shows a text under them, and swallows the mouse while it
 * runs. start() fades it in, stop() fades it out and hides it.
 */
public class InfiniteProgressPanel extends JComponent implements Runnable
{
	/** The text under the ring. */
	protected String _text;
	/** How many bars make the ring. */
	protected int _barsCount;
	/** How opaque the shade is at full strength, 0 to 1. */
	protected float _shield;
	/** Frames a second. */
	protected float _fps;
	/** Milliseconds of the fade in and the fade out. */
	protected int _rampDelay;

	/** The shade's current strength, 0 to 255. */
	protected int _alpha = 0;
	/** Index of the brightest bar. */
	protected int _head = 0;
	/**
	 * Volatile because start() and stop() set it from another thread while the animation thread
	 * reads it without the lock.
	 */
	protected volatile boolean _rampUp = false;
	protected Thread _animation = null;

	/**
	 * @param text the text under the ring
	 * @param barsCount the number of bars of the ring
	 * @param shield how opaque the shade is, 0 to 1
	 * @param fps frames a second
	 * @param rampDelay milliseconds of the fade in and out
	 */
	public InfiniteProgressPanel(String text, int barsCount, float shield, float fps, int rampDelay)
	{
		_text = text;
		// A count of zero or less falls back to 14, which keeps the modulo in run and the
		// divisions in paintComponent from dividing by zero.
		_barsCount = barsCount > 0 ? barsCount : 14;
		_shield = shield;
		_fps = fps;
		_rampDelay = rampDelay;
		setOpaque(false);
		setFont(new Font("Dialog", Font.BOLD, 14));
		// the glass pane takes the mouse so the window beneath cannot be used
		addMouseListener(new MouseAdapter() {
			// A component with a mouse listener receives the mouse events, so they never reach the
			// window beneath.
			public void mousePressed(MouseEvent e) { }
		});
	}

	/**
	 * Shows the panel and starts the animation.
	 */
	public synchronized void start()
	{
		_rampUp = true;
		setVisible(true);
		// A new thread starts only when none runs. A running thread simply follows _rampUp.
		if (_animation == null || !_animation.isAlive())
		{
			_animation = new Thread(this, "InfiniteProgressPanel");
			// Daemon, so the animation never keeps the JVM alive.
			_animation.setDaemon(true);
			_animation.start();
		}
	}

	/**
	 * Fades the panel out; it hides itself when the fade ends.
	 */
	public synchronized void stop()
	{
		_rampUp = false;
	}

	/**
	 * The animation: ramps the shade up, turns the ring until stop(), then
	 * ramps the shade down and hides the panel.
	 */
	public void run()
	{
		// For example, 15 fps gives 1000 / 15 = 66 ms a frame. An fps of zero or less uses 15.
		long frame = (long) (1000 / (_fps > 0 ? _fps : 15));
		// For example, a rampDelay of 300 ms gives 300 / 66 = 4 steps; there is always at least
		// one.
		int steps = Math.max(1, (int) (_rampDelay / frame));
		// For example, a shield of 0.5 gives 127.
		int maxAlpha = (int) (255 * _shield);
		while (true)
		{
			// Steps of maxAlpha / steps, for example 127 / 4 = 31. Each step is at least 1, so the
			// fade always moves.
			if (_rampUp)
				_alpha = Math.min(maxAlpha, _alpha + Math.max(1, maxAlpha / steps));
			else
			{
				_alpha = Math.max(0, _alpha - Math.max(1, maxAlpha / steps));
				// The loop ends only when the fade-out reaches zero. At full strength it keeps
				// turning the ring.
				if (_alpha == 0)
					break;
			}
			_head = (_head + 1) % _barsCount;
			repaint();
			try
			{
				Thread.sleep(frame);
			}
			catch (InterruptedException ie)
			{
				// An interrupt ends the animation at once, whatever the alpha.
				break;
			}
		}
		synchronized (this)
		{
			// Decided under the lock that start() and stop() hold, so a start() arriving as the
			// fade-out ends is not lost.
			if (!_rampUp)
			{
				setVisible(false);
				_animation = null;
			}
			else if (_alpha == 0)
			{
				// start() came while the fade-out was ending: animate again
				_animation = new Thread(this, "InfiniteProgressPanel");
				_animation.setDaemon(true);
				_animation.start();
			}
		}
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// Nothing is drawn while fully faded out.
		if (_alpha <= 0)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth();
		int h = getHeight();
		g2.setColor(new Color(255, 255, 255, _alpha));
		g2.fillRect(0, 0, w, h);

		int cx = w / 2;
		int cy = h / 2;
		// At least 10 pixels; otherwise a twelfth of the smaller side.
		int radius = Math.max(10, Math.min(w, h) / 12);
		// The ring and text opacity relative to the shade's full strength, for example alpha 63 of
		// 127 gives 126. The max(1, ...) avoids dividing by zero when shield is 0.
		int ring = _alpha * 255 / Math.max(1, (int) (255 * _shield));
		for (int i = 0; i < _barsCount; i++)
		{
			// bars behind the head fade away
			int age = (_head - i + _barsCount) % _barsCount;
			// From 40 at the head towards 220. For example, with 14 bars, age 7 gives 40 + 90 =
			// 130.
			int grey = 40 + age * 180 / _barsCount;
			g2.setColor(new Color(grey, grey, grey, Math.min(255, ring)));
			double angle = 2 * Math.PI * i / _barsCount;
			Graphics2D bar = (Graphics2D) g2.create();
			bar.translate(cx, cy);
			bar.rotate(angle);
			// Each bar reaches from radius/2 to 5/4 of the radius from the centre, is radius/4
			// thick and is centred on its axis.
			bar.fillRoundRect(radius / 2, -radius / 8, radius / 2 + radius / 4, radius / 4, radius / 4, radius / 4);
			bar.dispose();
		}
		if (_text != null && _text.length() > 0)
		{
			FontMetrics fm = g2.getFontMetrics(getFont());
			g2.setFont(getFont());
			g2.setColor(new Color(0, 0, 0, Math.min(255, ring)));
			g2.drawString(_text, cx - fm.stringWidth(_text) / 2, cy + radius + radius / 2 + fm.getAscent());
		}
		g2.dispose();
	}
}
