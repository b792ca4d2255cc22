/*
 * Main menu screen: a profile bar, a divider line, and six labelled buttons in a three-column grid
 * held in one selectable list. Choosing a button marked from offeredFeatures queues its command on
 * the game loop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 该类属于菜单界面读取处理类
 */

public class MenuScreen extends BaseScreen {
	
	public ProfileIconItem tabBar;
	public SelectableList menuItem;
	private static String[] menuLabels = {"排行","成就","挑战","评论","好友","消息"}; //游戏菜单
    private static Button[] menuButtons;
    public SelectableList list;
    
    public MenuScreen() {
        build();
    }

    public void build() {
        tabBar = new ProfileIconItem(clipY, clipWidth);
        addItem(tabBar);
        list = new SelectableList();
        list.fillSelection = false;
        menuButtons = new Button[6];
        for (int i = 0; i < menuButtons.length; i++) {
            menuButtons[i] = new Button(menuLabels[i], AppFonts.body);
            menuButtons[i].height = 21;
            // offeredFeatures is read for indexes 0 to 5, so it needs at least six entries.
            menuButtons[i].pressed = AppContext.offeredFeatures[i];
            list.appendItem(menuButtons[i]);
        }
        int y = tabBar.y + tabBar.height;
        y++;
        int menuListY = y;
        // Column width leaves 9-pixel outer margins and two 12-pixel gaps: with width 240 it is
        // (240 - 42) / 3 = 66, which puts the columns at x 9, 87 and 165.
        int colWd = (width-9-9-12-12)/3;
        int rowGap = 4;    //Gap(间隙)
        // Button y values restart from rowGap rather than from menuListY.
        y = rowGap;
        for (int i = 0; i < menuButtons.length; i++) {
        	menuButtons[i].x = 9+(i%3)*(colWd+12);
        	menuButtons[i].width = colWd;
            // Index 3 starts the second row, one button height plus 4 pixels lower; with height 21
            // the rows sit at 4 and 29.
            if(i==3){
            	y+=4+menuButtons[2].height;
            }
            menuButtons[i].y = y;            
        }
        // Adds the last row's height and gap, which makes the list 29 + 25 = 54 pixels tall.
        y+=4+menuButtons[2].height;
        list.setBounds(0, menuListY, width, y );
        list.contentHeight = y;
        list.selectIndex(0);
        addItem(list);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.setFont(AppFonts.body);
        g.setColor(0xb5b5b5);
        // One-pixel divider drawn just below the profile bar.
        g.fillRect(0, tabBar.y + tabBar.height , width, 1);
    }    
    
    
    
    
    //对游戏菜单选择进行一系列的处理
    public void onAction(Object action, int code) {
        super.onAction(action, code);
        if (action == list) {
            // Only buttons marked pressed from offeredFeatures send a command. index+1 gives 1..6, so 0
            // means none.
            if (((Button) list.selectedItem).pressed) {
        		AppContext.gameLoop.pendingCommand = list.selectedIndex + 1;
            }
        }
    }
}
