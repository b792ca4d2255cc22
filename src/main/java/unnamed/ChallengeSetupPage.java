/*
 * Lets the user pick a challenge duration from four fixed hour values and send it. The selectable
 * entries are registered in optionPanel's itemList, and onAction dispatches on the selected index.
 * The arrows step optionIndex and copy the chosen value into durationField. Confirm starts a
 * SubmitCommentThread, which reads challengeType, the field text and the static opponentUid on its
 * own thread. Cancel queues pending command 1.
 */
package unnamed;

public final class ChallengeSetupPage extends BaseScreen {
    private ItemBlock optionPanel;
    public TextField durationField;
    private String arrowRight = "＞";
    private String arrowLeft = "＜";
    /**
     * These are the hour values the arrows step through. optionIndex (0 to 3) picks the one shown,
     * starting at "6".
     */
    private String[] durationOptions = new String[] {"6", "12", "24", "48"};
    private int optionIndex = 0;
    public static String opponentUid;
    int challengeType = 1;
    /**
     * Holds the time of the last accepted confirm, used to drop a second confirm within one
     * second.
     */
    private long lastSubmitTime = 0;

    public ChallengeSetupPage() {
        addLabel("发起挑战", 25, clipY, 10);
        optionPanel = new ItemBlock();
        optionPanel.setBounds(clipX, clipY + 25, clipWidth, clipHeight - 8);
        optionPanel.fillSelection = false;
        optionPanel.bottomPadding = 6;
        optionPanel.itemSpacing = 8;
        font = AppFonts.boldFont;
        // This is four fifths of the panel width, and the field gets a quarter of that: a width of
        // 240 gives 192, then 48 px.
        int width = (optionPanel.width << 2) / 5;
        ListItem label = new ListItem(0, "持续时间：", AppFonts.normal);
        optionPanel.addItem(label);
        optionPanel.addStyledText(arrowLeft, 4158986, AppFonts.smallFont);
        // The order of the itemList additions fixes the indexes onAction uses: 0 is the left
        // arrow, 1 the right arrow, 2 confirm and 3 cancel.
        optionPanel.itemList.addElement(optionPanel.items.lastElement());

        durationField = new TextField(null, font, width >> 2);
        durationField.text = durationOptions[optionIndex];
        optionPanel.addSameLine(durationField);
        optionPanel.addSameLineFont(arrowRight, AppFonts.smallFont);
        optionPanel.itemList.addElement(optionPanel.items.lastElement());
        optionPanel.addStyledText("小时", 0, AppFonts.normal);

        ListItem submitButton = new ListItem(4158986, "确定", optionPanel.font);
        optionPanel.addItem(submitButton);
        optionPanel.itemList.addElement(optionPanel.items.lastElement());
        ListItem cancelButton = new ListItem(4158986, "取消", optionPanel.font);
        optionPanel.addSameLine(cancelButton);
        cancelButton.x = cancelButton.x + 10;
        optionPanel.itemList.addElement(optionPanel.items.lastElement());
        addItem(optionPanel);
        optionPanel.selectIndex(0);
        addItem(optionPanel);
        optionPanel.active = true;
    }

    public final void onAction(Object source, int command) {
        super.onAction(source, command);
        if (source == optionPanel) {
            if (optionPanel.selectedIndex == 0) {
                // The left arrow stops at index 0 and the right arrow stops at the last index, so
                // the value never wraps around.
                if (optionIndex - 1 >= 0) {
                    --optionIndex;
                    durationField.text = durationOptions[optionIndex];
                }

            } else if (optionPanel.selectedIndex == 1) {
                if (optionIndex + 1 <= durationOptions.length - 1) {
                    ++optionIndex;
                    durationField.text = durationOptions[optionIndex];
                }

            } else if (optionPanel.selectedIndex == 2) {
                // A confirm within 1000 ms of the last accepted one returns early; for example, a
                // press at 1500 after one at 1000 is ignored. The timestamp moves only when a
                // submit goes ahead.
                if (System.currentTimeMillis() - lastSubmitTime < 1000L) {
                    return;
                }
                lastSubmitTime = System.currentTimeMillis();

                // send request
                AppContext.showLoading();
                new SubmitCommentThread(this).start();
            } else if (optionPanel.selectedIndex == 3) {
                AppContext.gameLoop.pendingCommand = 1;
            }
        }
    }

    public final void update() {
        super.update();

        if (GameCanvas.pressAction == 98) {
            AppContext.gameLoop.pendingCommand = 1;
        } else if (GameCanvas.pressAction == 99) {
            AppContext.goBack();
        } else if (optionPanel.selectedIndex <= 1 && GameCanvas.pressAction == 6) {
            optionPanel.selectedIndex = 2;
            optionPanel.refresh();
        } else if (optionPanel.selectedIndex > 1 && GameCanvas.pressAction == 1) {
            optionPanel.selectedIndex = 1;
            optionPanel.refresh();
        }

        optionPanel.update();
    }
}
