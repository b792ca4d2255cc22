/*
 * Adapts GameLoop to a full-screen view with the canvas size captured at construction. Commands
 * are forwarded to onCommand and painting to paintContent. tick and dispatchCommand are final.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen
        extends GameLoop {
    public int screenWidth = GameCanvas.width;
    public int screenHeight = GameCanvas.height;
    public static int frameCount;
    public static int margin = 10;

    public final void tick() {
        super.tick();
    }

    public abstract void onCommand(int id);

    public abstract void paintContent(Graphics g);

    public final void dispatchCommand(int id) {
        onCommand(id);
    }

    public final void paint(Graphics g) {
        if (lastCommand == -1) {
            System.out.println("  myscreen  尚未初始化  !!!!");
            return;
        }
        paintContent(g);
    }
}
