/*
 * A short four-frame sign animation at a fixed world position. Its type picks the image set and
 * the anchor used for each frame. Each draw call shows the next frame. After the fourth draw it
 * marks itself finished and draws nothing more.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AnimationFrame {

	int type, x, y;
	int frame;
	Image[] images;
	boolean finished;

	AnimationFrame(BattleScene battle, int worldX, int worldY, int type_) {
		x = worldX;
		y = worldY;
		type = type_;
		// Types 2 and 3 use the vertical images and are anchored at the image's side; types 0 and
		// 1 use the horizontal ones and are anchored at the bottom or top.
		if (type_ > 1) {
			images = BattleScene.tankSignVImages;
		} else {
			images = BattleScene.tankSignHImages;
		}
	}

	public final void draw(Graphics g) {
		if (finished) {
			return;
		}
		TankGameCanvas.resetClip(g);
		switch (type) {
		case 0:
			g.drawImage(images[frame], x - GameMap.viewX, y - GameMap.viewY, Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 1:
			g.drawImage(images[frame], x - GameMap.viewX, y - GameMap.viewY, Graphics.HCENTER | Graphics.TOP);
			break;
		case 2:
			g.drawImage(images[frame], x - GameMap.viewX, y - GameMap.viewY, Graphics.RIGHT | Graphics.VCENTER);
			break;
		case 3:
			g.drawImage(images[frame], x - GameMap.viewX, y - GameMap.viewY, Graphics.LEFT | Graphics.VCENTER);
			break;
		}
		// The frame advances once per draw, so frames 0 to 3 each show exactly once; a type
		// outside 0 to 3 draws nothing but still finishes after four calls.
		frame++;
		if (frame == 4) {
			finished = true;
		}
	}

}
