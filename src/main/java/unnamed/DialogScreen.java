/*
 * A two-button confirmation. showMessage builds a text block with OK and Cancel buttons placed on
 * the screen, and the dialog closes itself by clearing slot 1 of AppContext.dialogs. Choosing a
 * button stores result 1 or 2 and calls the onClose hook before the slot is cleared, so a subclass
 * can act on the choice. update also clears the slot on FIRE or on action 98 or 99.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class DialogScreen extends BaseScreen {
    private ItemBlock dialogPanel;
    /**
     * Stays 0 until a button is chosen; then it is 1 for the first button and 2 for the second.
     */
    public int result;
    public String okLabel;
    public String cancelLabel;

    public DialogScreen() {
        result = 0;
        okLabel = "确定";
        cancelLabel = "取消";

        layout((byte) 1);
        this.clipX = this.x;
        this.clipY = this.y;
        this.clipWidth = this.width;
        this.clipHeight = this.height;
        try {
            // Blocks the constructing thread for 600 ms; an interruption is printed and otherwise
            // ignored.
            Thread.sleep(600L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void showMessage(String message) {
        // Text wraps at ten elevenths of the clip width, for example 160 pixels for a 176-pixel
        // clip. A message wider than that switches to layout mode 4.
        int textWidth = this.clipWidth * 10 / 11;
        if (AppFonts.defaultFont.stringWidth(message) > textWidth) {
            layout((byte) 4);
        } else {
            layout((byte) 1);
        }
        this.clipX = this.x;
        this.clipY = this.y;
        this.clipWidth = this.width;
        this.clipHeight = this.height;
        this.dialogPanel = ItemBlock.ofText(message, textWidth, AppFonts.defaultFont);
        this.dialogPanel.font2 = AppFonts.defaultFont;
        Button okButton = Button.create(this.okLabel, AppFonts.defaultFont);
        this.dialogPanel.addItem(okButton);
        // Each button is also added to itemList, which makes OK selectable index 0 and Cancel
        // index 1; onAction maps these to result 1 and 2.
        this.dialogPanel.itemList.addElement(this.dialogPanel.items.lastElement());
        ListItem cancelButton = Button.create(this.cancelLabel, AppFonts.defaultFont);
        this.dialogPanel.addSameLine(cancelButton);
        cancelButton.x += 10;
        this.dialogPanel.itemList.addElement(this.dialogPanel.items.lastElement());
        this.dialogPanel.active = true;
        this.dialogPanel.selectedIndex = 0;
        addItem(this.dialogPanel);
        // (clipX + clipWidth) >> 2 places the block a quarter of the way in. With clipX 0 and a
        // width of 176 it starts at x 44, 20 pixels below the top.
        this.dialogPanel.setBounds((this.clipX + this.clipWidth >> 2), this.clipY + 20,
                this.clipWidth, this.clipHeight);
    }

    public final void paintBackground(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(16777215);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(4158986);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        g.setColor(0);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void update() {
        super.update();
        this.dialogPanel.update();
        if ((GameCanvas.repeatAction == Canvas.FIRE)
                || (GameCanvas.repeatAction == 99)
                || (GameCanvas.repeatAction == 98)) {
            // This path closes the dialog without setting result or calling onClose.
            AppContext.dialogs[1] = null;
        }
    }

    public final void onAction(Object source, int id) {
        if (source == this.dialogPanel) {
            if (this.dialogPanel.selectedIndex == 0) {
                this.result = 1;
            } else {
                this.result = 2;
            }
            // At this point result already holds the choice.
            onClose();
            AppContext.dialogs[1] = null;
        }
    }

    public void onClose() {
    }
}
