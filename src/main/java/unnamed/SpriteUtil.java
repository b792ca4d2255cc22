package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads the sprite tables and draws one frame of a sprite sheet.
 * All files are big-endian shorts. A .mdat or .fdat file is a table of rows: the row count, then
 * each row as its length and its values. A .pdat file is one row: its length and its values.
 * In .mdat each row is an animation, a list of frame numbers (rows of .fdat).
 * In .pdat every four values are one part: x, y, width and height of a region of the image.
 * In .fdat each row is a frame, a list of parts as (part, dx, dy): the part's top-left corner is
 * drawn at the given point plus (dx, dy).
 */
public final class SpriteUtil
{
    /**
     * A read error is printed, not thrown. The result is null if the resource is missing or the
     * count can't be read. Rows after a failure stay null.
     */
    static short[][] loadFrames(String path)
    {
        short[][] rows = null;
        try
        {
            DataInputStream dis = new DataInputStream(SpriteUtil.class.getResourceAsStream(path));
            rows = new short[dis.readUnsignedShort()][];
            for(int i = 0; i < rows.length; i++)
            {
                rows[i] = readRow(dis);
            }
            dis.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Returns null if the row can't be read in full.
     */
    static short[] loadParts(String path)
    {
        short[] row = null;
        try
        {
            DataInputStream dis = new DataInputStream(SpriteUtil.class.getResourceAsStream(path));
            row = readRow(dis);
            dis.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return row;
    }

    private static short[] readRow(DataInputStream dis) throws java.io.IOException
    {
        // The length is read unsigned (0 to 65535), but the values are read as signed shorts.
        short[] row = new short[dis.readUnsignedShort()];
        for(int i = 0; i < row.length; i++)
        {
            row[i] = dis.readShort();
        }
        return row;
    }

    // The last two arguments are not used: callers always pass 0 and false.
    static void drawFrame(Graphics g, Image img, short[] frame, short[] parts, int x, int y, int unused0, boolean unused1)
    {
        // frame is read three values at a time, so its length must be a multiple of 3.
        for(int i = 0; i < frame.length; i += 3)
        {
            // Each part takes four values, so part n starts at 4n. For example, part 3 reads
            // parts[12] to parts[15].
            int p = frame[i] * 4;
            SpriteTransform.drawTransformed(g, img, parts[p], parts[p + 1], parts[p + 2], parts[p + 3],
                                            x + frame[i + 1], y + frame[i + 2], SpriteTransform.TRANS_NONE);
        }
    }
}
