/*
 * A three-frame effect drawn at a world position from one shared image holding 15-pixel frames
 * side by side. loadImage must run before any draw. Each frame lasts six draw calls, after which
 * isFinished reports true and draw does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WasteEffect{
	
	private static Image wasteImage;
	private static int frameWidth=15,frameHeight=15;
	
	private int worldX,worldY;
	private int screenX,screenY;
	private int frame=0;
	private int ticks;
	public WasteEffect(int x,int y){
		worldX=x;
		worldY=y;
	}
	
	static void loadImage(byte mode){
		wasteImage=TankGameCanvas.manageImage("/waste.png",mode);
	}
	
	public final void draw(Graphics g){
		if(frame>2)return;
		screenX=worldX-GameMap.viewX;
		screenY=worldY-GameMap.viewY;
		g.setClip(screenX,screenY,frameWidth,frameHeight);
		// The clip exposes one 15×15 cell, and shifting the image left by frame×15 pixels brings
		// frame 0, 1 or 2 into it.
		g.drawImage(wasteImage,screenX-(frame*frameWidth),screenY,0);
		TankGameCanvas.resetClip(g);
		ticks++;
		// ticks reaches 6 on every sixth call and resets, so each frame lasts six draws, 18 draws
		// in total.
		if(ticks>5){
			ticks=0;
			frame++;
		}
	}
	
	public final boolean isFinished(){
		if(frame>2)return true;
		return false;
	}
	
}
