/*
 * Sets AppContext flags, installs a new AppContext as the canvas screen, then runs the canvas that
 * super() built on its own thread.
 */
package unnamed;

import engine.base.MyMidlet;

public class MainMidlet extends MyMidlet {

	private AppContext context;

	public MainMidlet() {
		AppContext.paused = false;
		AppContext.enabled = true;
		context = new AppContext();
		GameCanvas.setScreen(context);
		AppContext.midlet = this;
		
		Thread t = new Thread(super.canvas);
		t.start();
	}

}
