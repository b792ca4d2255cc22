/*
 * Animated ring of nine dots drawn from frames of one image strip, circling a centre point on the
 * map. init places the dots 40 degrees apart and sets the radius to period. Each update turns the
 * ring 10 degrees, shrinks the radius by 2 and picks a frame from the radius band; when the radius
 * runs out, the cycle restarts until phase reaches 2. draw keeps the angles fixed, uses the last
 * frame and grows the radius by 10, wrapping at period. Positions come from an integer sine table,
 * and the map view offset turns them into screen coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画特效类
 *
 */
public final class Effect {

	private int centerX;
	private int centerY;
	/**
	 * Size of one frame in the image strip, and of the clip window used to draw it.
	 */
	private static int cellW = 6;
	private static int cellH = 6;
	
	/**
	 * Frame column in the image strip; drawDot shifts the image left by state * cellW.
	 */
	private int state;// 显示
	/**
	 * Map-space top-left corner of each dot, rewritten in place by computePos.
	 */
	private int[] p0 = new int[2];
	private int[] p1 = new int[2];
	private int[] p2 = new int[2];
	private int[] p3 = new int[2];
	private int[] p4 = new int[2];
	private int[] p5 = new int[2];
	private int[] p6 = new int[2];
	private int[] p7 = new int[2];
	private int[] p8 = new int[2];
	/**
	 * Angle of each dot in degrees.
	 */
	private int ang0;
	private int ang1;
	private int ang2;
	private int ang3;
	private int ang4;
	private int ang5;
	private int ang6;
	private int ang7;
	private int ang8;	
	private int period;// 舞动周期
	private int step = 10;

	private Image pentImage;
	byte phase = 1;//显示状态
	/**
	 * Used as the ring's current radius in pixels; it counts down in update and up in draw.
	 */
	int rotation;// 舞动级别
	
	public Effect() {
		// 装入图片
		pentImage = TankGameCanvas.manageImage("/pentacle.png", (byte) 1);
	}

	public final void init(int x, int y, int period) {

		this.centerX = x;
		this.centerY = y;
		this.period = period;
		this.rotation = this.period;
 
		// The angles run 0, 40, ..., 320, so the nine dots are spaced evenly round the full 360
		// degrees.
		this.ang0 = 0;// 起始位置角度
		this.ang1 = this.ang0 + 40;
		this.ang2 = this.ang1 + 40;
		this.ang3 = this.ang2 + 40;
		this.ang4 = this.ang3 + 40;
		this.ang5 = this.ang4 + 40;
		this.ang6 = this.ang5 + 40;	
		this.ang7 = this.ang6 + 40;
		this.ang8 = this.ang7 + 40;
		
		this.state = 0;// 显示
		this.phase = 0;//特效初始化
	}

	public final void draw(Graphics g) {

		if(state!=3){
			state=3;
		}
		computePos(p0, centerX, centerY, rotation, ang0);
		computePos(p1, centerX, centerY, rotation, ang1);
		computePos(p2, centerX, centerY, rotation, ang2);
		computePos(p3, centerX, centerY, rotation, ang3);
		computePos(p4, centerX, centerY, rotation, ang4);
		computePos(p5, centerX, centerY, rotation, ang5);
		computePos(p6, centerX, centerY, rotation, ang6);
		computePos(p7, centerX, centerY, rotation, ang7);
		computePos(p8, centerX, centerY, rotation, ang8);
		
		drawDot(g, p0);
		drawDot(g, p1);
		drawDot(g, p2);
		drawDot(g, p3);
		drawDot(g, p4);
		drawDot(g, p5);
		drawDot(g, p6);
		drawDot(g, p7);
		drawDot(g, p8);

		// With period 30 after init, successive draws use radii 30, 0, 10, 20, 0, 10, 20, because
		// the radius resets once it reaches period.
		rotation += 10;
		if (rotation >= period) {
			rotation = 0;
		}
	}

	// 星形方体动画特效
	public final void update(Graphics g){
		// Starting from init's phase 0, drawing stops after two shrink cycles.
		if(phase == 2){//显示结束,不显示
			return;
		}
		ang0 = addAngle(ang0, step);
		ang1 = addAngle(ang1, step);
		ang2 = addAngle(ang2, step);
		ang3 = addAngle(ang3, step);
		ang4 = addAngle(ang4, step);
		ang5 = addAngle(ang5, step);
		ang6 = addAngle(ang6, step);
		ang7 = addAngle(ang7, step);
		ang8 = addAngle(ang8, step);
		
		computePos(p0, centerX, centerY, rotation, ang0);
		computePos(p1, centerX, centerY, rotation, ang1);
		computePos(p2, centerX, centerY, rotation, ang2);
		computePos(p3, centerX, centerY, rotation, ang3);
		computePos(p4, centerX, centerY, rotation, ang4);
		computePos(p5, centerX, centerY, rotation, ang5);
		computePos(p6, centerX, centerY, rotation, ang6);
		computePos(p7, centerX, centerY, rotation, ang7);
		computePos(p8, centerX, centerY, rotation, ang8);
		drawDot(g, p0);
		drawDot(g, p1);
		drawDot(g, p2);
		drawDot(g, p3);
		drawDot(g, p4);
		drawDot(g, p5);
		drawDot(g, p6);
		drawDot(g, p7);
		drawDot(g, p8);
		// The frame follows the radius after the decrement: 21 to 30 gives frame 1, 11 to 20 frame
		// 2, and 1 to 10 frame 3; above 30 the previous frame is kept. For example, radius 12
		// becomes 10, and frame 3 is used from the next call.
		if(rotation >0){
			rotation-=2;
			if(rotation>20&&rotation<=30){
				state = 1;
			}else if(rotation>10&&rotation<=20){
				state = 2;
			}else if(rotation>0&&rotation<=10){
				state = 3;
			}			
		}
		else{
			// A radius at or below zero ends one cycle: the phase advances and the ring restarts
			// at full radius with frame 0.
			phase++;
			rotation = period;
			state = 0;// 显示结束,不显示
		}
	}

	// 绘制单个像素点
	private void drawDot(Graphics g, int[] p) {
		//加入viewX与viewY设置,进行偏移
		g.setClip((p[0]-GameMap.viewX), (p[1]-GameMap.viewY), cellW, cellH);
		// The clip limits drawing to one cellW by cellH window, and shifting the image left by
		// state * cellW brings frame number state into that window.
		g.drawImage(pentImage, (p[0]-state*cellW-GameMap.viewX), (p[1]-GameMap.viewY), 0);//state显示GIF图的不同部分
		// The clip is reset so later drawing is not confined to the last dot.
		TankGameCanvas.resetClip(g);
	}

	private static int addAngle(int ang, int step) {

		int a = ang + step;
		// Only values above 360 wrap, so exactly 360 is kept; sin maps 360 to the same entry as 0.
		if (a > 360) {
			a %= 360;
		}
		return a;
	}

	// 计算点的坐标值
	private static void computePos(int[] p, int cx, int cy, int radius, int ang) {

		// 转换角度为正弦与余弦
		int cosAngle = ang + 90;
		if (cosAngle > 360) {
			cosAngle %= 360;
		}
		// Cosine is taken as sin(ang + 90). y is subtracted because screen y grows downward, and
		// half a cell is removed to centre the dot. Example: centre (100, 80), radius 30 and angle
		// 0 give x = 100 + 30 - 3 = 127 and y = 80 - 0 - 3 = 77.
		p[0] = (cx + radius * sin(cosAngle) / 1000) - cellW / 2;
		p[1] = (cy - radius * sin(ang) / 1000) - cellH / 2;
	}

	private static int sin(int angle) {

		// Lookup for whole degrees 0 to 90 only; the other quadrants reuse it by mirroring below.
		int[] sins = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191,
				208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391,
				407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574,
				588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731,
				743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
				866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946,
				951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993,
				995, 996, 997, 998, 999, 999, 1000 };
		if (angle > 360) {
			angle %= 360;
		}

		// Quadrant mapping: 200 degrees gives -sins[20], 300 gives -sins[60], and 360 falls into
		// the last branch and gives -sins[0].
		if (angle >= 0 && angle <= 90) {
			return sins[angle];
		} else if (angle > 90 && angle <= 180) {
			return sins[180 - angle];
		} else if (angle > 180 && angle <= 270) {
			return -sins[angle - 180];
		} else {
			return -sins[360 - angle];
		}
	}
}
