/*
 * Gives the community screens their fonts by use. All plain medium uses share one system font
 * object and all small uses share another, with bold kept separate. border is a mutable panel
 * border width.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The system fonts of the community screens, by use, and the panel border width.
 */
public final class AppFonts {

    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font body = defaultFont;
    public static final Font normal = defaultFont;
    public static final Font listFont = defaultFont;
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font textFont = smallFont;
    public static final Font tinyFont = smallFont;

    public static int border = 1;
}
