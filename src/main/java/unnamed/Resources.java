package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers of the community screens: images, clip saving, visibility tests, text layout and
 * the shared list rows (the empty-list notice and the pager row).
 */
public final class Resources {

    /**
     * This is a stack: restoreClip pops the latest saveClip, so calls must pair in nesting order.
     * A restore without a save throws.
     */
    private static Vector clips = new Vector();

    private Resources() {
    }

    /** The image at path, or null when it cannot be loaded. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            log("no image " + path);
            return null;
        }
    }

    public static void log(String text) {
        System.out.println(text);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static void saveClip(Graphics g) {
        clips.addElement(new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }

    public static void restoreClip(Graphics g) {
        int[] c = (int[]) clips.lastElement();
        clips.removeElementAt(clips.size() - 1);
        g.setClip(c[0], c[1], c[2], c[3]);
    }

    /** Whether an item at itemY with height itemH shows in a view of viewH scrolled by scrollOffset. */
    public static boolean overlapsView(int scrollOffset, int viewH, int itemY, int itemH) {
        // The ranges are half-open. With offset 100 and view 200, an item at 290 of height 20
        // shows, but one starting at 300 does not.
        return itemY + itemH > scrollOffset && itemY < scrollOffset + viewH;
    }

    public static boolean inView(int relY, int viewH) {
        // Unlike overlapsView, both ends are inclusive.
        return relY >= 0 && relY <= viewH;
    }

    /** Draws text centred on (cx, cy) in the current font. */
    public static void drawText(Graphics g, String text, int cx, int cy) {
        if (text != null) {
            // Moving the top anchor up by half the font height centres the text. For example, a
            // 16-pixel font draws from cy - 8.
            g.drawString(text, cx, cy - (g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** The row an empty list shows, pad pixels in from both sides. */
    public static ListItem createEmptyNotice(int width, byte pad) {
        FilledButton notice = new FilledButton();
        notice.text = "暂无内容";
        notice.font = AppFonts.defaultFont;
        notice.x = pad;
        // For example, width 160 with pad 4 gives 152.
        notice.width = width - pad - pad;
        // This gives 4 px above and below the text.
        notice.height = AppFonts.defaultFont.getHeight() + 8;
        return notice;
    }

    /** Appends the pager row: "上一页" and "下一页" as the selectables of its block, then "page/pages". */
    public static void layoutList(SelectableList list, int width, int totalPages, int currentPage) {
        MenuCell cell = new MenuCell();
        cell.width = list.textWidth;
        ItemBlock block = new ItemBlock();
        block.clipEnabled = false;
        block.topPadding = 3;
        // This is set again after the text is in, so the cell sees the filled block.
        cell.setBlock(block);
        block.itemList.addElement(block.addColoredText("上一页", 0x3F760A));
        ListItem next = new ListItem(0x3F760A, "下一页", block.font2);
        block.addSameLine(next);
        // This puts a 10-pixel gap between the two links.
        next.x += 10;
        block.itemList.addElement(next);
        block.addRightAligned(new ListItem(0, currentPage + "/" + totalPages, block.font2));
        cell.setBlock(block);
        // The pager starts on 上一页, even on the first page.
        block.selectIndex(0);
        list.addItem(cell);
    }

    /** Adds text to the block in rows no wider than width (the rows start 5 px in). */
    public static void fillBlock(ItemBlock block, String text, int width, int color) {
        if (text == null || text.length() == 0) {
            return;
        }
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            int w = block.font2.charWidth(text.charAt(i));
            // i > start keeps at least one character per row, so a glyph wider than the limit
            // still moves on. With width 55 and 12-pixel characters, rows hold 4 characters (48
            // px).
            if (lineWidth + w > width - 5 && i > start) {
                block.addColoredText(text.substring(start, i), color);
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        // Whatever is left always becomes the last row, even a single character.
        block.addColoredText(text.substring(start), color);
    }

    /** Cuts text to one row of at most width pixels, ending in "..." when cut. */
    public static String truncate(String text, int width, Font font) {
        if (text == null) {
            return "";
        }
        int end = text.length();
        // Text that fits is returned unchanged, without the ellipsis.
        if (font.stringWidth(text) <= width) {
            return text;
        }
        // Characters are dropped from the end until the text plus "..." fits. If "..." alone is
        // too wide, the result is just "...".
        while (end > 0 && font.stringWidth(text.substring(0, end) + "...") > width) {
            end--;
        }
        return text.substring(0, end) + "...";
    }

    /** The date of an achievement as shown (empty when none). */
    public static String formatText(String note) {
        return note == null ? "" : note;
    }

    /** The time of a comment as shown (empty when none). */
    public static String remarkLabel(String remark) {
        return remark == null ? "" : remark;
    }
}
