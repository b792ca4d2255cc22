package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Text entry: setMode shows a TextBox over the community canvas; OK writes the text where the mode
 * says, Cancel changes nothing, and both show the canvas again. Modes: 1 own nickname (sent to the
 * server), 2 the friends filter field, 3 the search phone field, 6 the search nickname field,
 * 9 a message to targetUser (then back to friends), 42 a comment (then back to comments).
 */
public final class MessageActionState implements CommandListener {

    /** The friend a message (mode 9) goes to. */
    public static UserInfo targetUser;

    /**
     * Every TextBox gets these two instances, and commandAction tells them apart by identity.
     */
    private static final Command OK = new Command("确定", Command.OK, 1);
    private static final Command CANCEL = new Command("取消", Command.CANCEL, 1);

    private byte mode;
    private TextBox box;
    private Displayable canvas;

    public void setMode(byte mode) {
        this.mode = mode;
        // Any other mode, comments included, gets this title and starts empty.
        String title = "我要评论";
        String text = null;
        if (mode == 1) {
            title = "修改昵称";
            text = AppContext.currentUser.name;
        } else if (mode == 2) {
            title = "查找好友";
            // Modes 2, 3 and 6 cast AppContext.screen, so they work only while that screen is
            // showing.
            text = ((FriendListScreen) AppContext.screen).searchField.text;
        } else if (mode == 3) {
            title = "手机号码";
            text = ((SearchScreen) AppContext.screen).phoneField.text;
        } else if (mode == 6) {
            title = "昵称";
            text = ((SearchScreen) AppContext.screen).nicknameField.text;
        } else if (mode == 9) {
            // targetUser must be set before mode 9, or this throws NullPointerException.
            title = "发信息给" + targetUser.name;
        }
        // A starting text longer than 200 characters makes TextBox throw IllegalArgumentException.
        box = new TextBox(title, text, 200, javax.microedition.lcdui.TextField.ANY);
        box.addCommand(OK);
        box.addCommand(CANCEL);
        box.setCommandListener(this);
        Display display = Display.getDisplay(AppContext.midlet);
        // The current displayable is taken before the box replaces it, so commandAction can show
        // it again.
        canvas = display.getCurrent();
        display.setCurrent(box);
    }

    public void commandAction(Command c, Displayable d) {
        // The canvas shows again before the text is used, for OK and Cancel alike.
        Display.getDisplay(AppContext.midlet).setCurrent(canvas);
        if (c != OK) {
            return;
        }
        String text = box.getString();
        if (mode == 1) {
            if (AppContext.rename(text)) {
                // After a successful rename this reloads friends (5) when on that screen, else
                // home (0).
                AppContext.gameLoop.pendingCommand = AppContext.screen instanceof FriendListScreen ? 5 : 0;
            }
        } else if (mode == 2) {
            ((FriendListScreen) AppContext.screen).searchField.text = text;
        } else if (mode == 3) {
            ((SearchScreen) AppContext.screen).phoneField.text = text;
        } else if (mode == 6) {
            ((SearchScreen) AppContext.screen).nicknameField.text = text;
        } else if (mode == 9) {
            if (AppContext.sendMessage(targetUser.uid, text)) {
                // Only a sent message goes back to friends; a failed one leaves the screen as it
                // is.
                AppContext.gameLoop.pendingCommand = 5;
            }
        } else if (AppContext.postComment(text)) {
            // Only a posted comment reloads the comments; a failed post leaves the screen as it
            // is.
            AppContext.gameLoop.pendingCommand = 4;
        }
    }
}
