/*
 * Collects a phone number and a nickname in two text fields above a search button. Selecting a
 * field sets the message state to mode 3 or 6. Selecting the button shows the loading indicator
 * and starts SearchThread, which reads both fields.
 */
package unnamed;

public final class SearchScreen extends BaseScreen {
  private SelectableList searchPanel;
  public TextField phoneField;
  public TextField nicknameField;
  private Button searchButton;

  public SearchScreen() {
    this.addLabel("搜索", 25, this.clipY, 10);
    this.searchPanel = new SelectableList();
    this.searchPanel.setBounds(this.clipX, this.clipY + 25, this.clipWidth, this.clipHeight - 25);
    this.searchPanel.fillSelection = false;
    this.searchPanel.bottomPadding = 6;
    this.searchPanel.itemSpacing = 8;
    this.font = AppFonts.normal;
    // Fields get four fifths of the panel's text width, e.g. 200 gives (200 << 2) / 5 = 160.
    int fieldWidth = (this.searchPanel.textWidth << 2) / 5;
    this.phoneField = new TextField("手机号码：", this.font, fieldWidth);
    // Input areas are sized to sample text: 11 digits for the phone and eight wide characters for
    // the nickname.
    this.phoneField.setFieldWidth(this.font.stringWidth("12332123432"));
    this.nicknameField = new TextField("昵称：", this.font, fieldWidth);
    // line the nickname input up with the phone input
    TextField nameField = this.nicknameField;
    // Both branches give the nickname field the phone field's label width and the remaining width
    // minus 5, so the two inputs start at the same x.
    int labelWidth = this.phoneField.labelWidth;
    if(nameField.icon != null) {
      nameField.fieldWidth = nameField.width - 5 - labelWidth;
      nameField.labelWidth = labelWidth;
    } else {
      nameField.fieldWidth = nameField.width - labelWidth - 5;
      nameField.labelWidth = labelWidth;
    }
    this.nicknameField.setFieldWidth(this.font.stringWidth("啊啊啊啊啊啊啊啊"));
    this.searchButton = new Button("搜索", this.font);
    this.searchPanel.addItem(this.phoneField);
    this.searchPanel.addItem(this.nicknameField);
    this.searchPanel.addItem(this.searchButton);
    this.searchPanel.centerItem(this.searchButton);
    this.searchPanel.selectIndex(0);
    this.addItem(this.searchPanel);
  }

  public final void onAction(Object source, int index) {
    super.onAction(source, index);
    if(source == this.searchPanel) {
      switch(index) {
      case 0:
        AppContext.getMessageState().setMode((byte)3);
        break;
      case 1:
        AppContext.getMessageState().setMode((byte)6);
        break;
      case 2:
        AppContext.showLoading();
        (new SearchThread(this)).start();
      }
    }

  }

  public final void update() {
    super.update();
    if(GameCanvas.pressAction == 98) {
      AppContext.gameLoop.pendingCommand = 5;
    } else if(GameCanvas.pressAction == 99) {
      AppContext.goBack();
    }

    this.searchPanel.update();
  }
}
