package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base UI element.
 */
public class Widget {

	public Font font;

	public boolean visible = true;

	private boolean deferEnabled = true;
	private int pendingAction = -1;
	private byte pendingTicks;

	public int
		keyNext   = 1,
		keyPrev   = 2,
		keySelect = -2,
		keyBack   = -3;

	private int keyFire = -2;

	public boolean altKeys = true;

	public ActionListener listener;

	public void paint(Graphics g) {
		if (font != null) {
			g.setFont(font);
		}
	}

	public void update() {
		tickPending();
		dispatchKeys();
	}

	/**
	 * Dispatches the given action id to the registered listener.  If deferring
	 * is requested and enabled, stores the action until {@link #tickPending()}
	 * fires it.
	 */
	public void dispatchAction(boolean deferred, int actionId) {
		// When deferring is on, a newer deferred action overwrites an unfired one; tickPending
		// fires it later. Action -1 never reaches the listener.
		if (deferEnabled && deferred) {
			pendingAction = actionId;
		} else if (listener != null && actionId != -1) {
			listener.onAction(this, actionId);
		}
	}

	/**
	 * Reads the current key action and maps it to the menu, back or select
	 * action.
	 */
	public final void dispatchKeys() {
		int key = altKeys ? GameCanvas.repeatAction : GameCanvas.pressAction;

		switch (key) {
		case Canvas.FIRE:
			dispatchAction(false, keyFire);
			break;
		case 98:
			dispatchAction(false, keyBack);
			break;
		case 99:
			dispatchAction(false, keySelect);
			break;
		}
	}

	/**
	 * Sets all keys to -1, the value dispatchAction drops, so subclasses must assign keys
	 * explicitly.
	 */
	public final void setDefaultKeys() {
		keyNext   = -1;
		keyPrev   = -1;
		keyBack   = -1;
		keySelect = -1;
	}

	/**
	 * Fires a deferred action on the second tick after it was stored.
	 */
	public final void tickPending() {
		if (!deferEnabled) {
			return;
		}
		// pendingTicks only grows while an action is pending and resets after firing, so each
		// stored action waits for two ticks.
		if (pendingAction != -1 && ++pendingTicks >= 2) {
			pendingTicks = 0;
			dispatchAction(false, pendingAction);
			pendingAction = -1;
		}
	}
}
