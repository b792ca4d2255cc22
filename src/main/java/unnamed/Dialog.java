/*
 * Holds one modal, full-screen message dialog in static state. show and showTimed fill that state,
 * paint draws it over a 240x320 area, and handleKey passes the chosen soft-key button to the
 * callback, clearing everything once the callback accepts. A show or showTimed call while a dialog
 * is active is ignored.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class Dialog {
   public static boolean active = false;
   /**
    * Bit flags for the labels drawn: 1 the left "是", 2 the right "否", 4 a centred OK.
    */
   private static int buttonMask;
   private static String[] messageLines;
   /**
    * Stays null for timed dialogs, so handleKey ignores keys while one is shown.
    */
   private static KeyHandler listener;

   /**
    * Does nothing while a dialog is already showing, so its callback keeps the key presses for its
    * text.
    */
   public static void show(String[] lines, int buttons, KeyHandler callback) {
      if (active) {
         return;
      }
      listener = callback;
      active = true;
      messageLines = lines;
      buttonMask = 3;
   }

   public static void showTimed(String[] lines, long timeout) {
      if (active) {
         return;
      }
      active = true;
      messageLines = lines;
    Timer timer = new Timer();
    timer.schedule(new DialogTimeoutTask(timer), timeout);

   }

   public static void paint(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      int fontHeight = graphics.getFont().getHeight();
      graphics.setColor(16777215);

      for (int i = 0; i < messageLines.length; i++) {
         // Lines start at y 110 and step by the font height; with a 16-pixel font the third line
         // is drawn at y 142.
         graphics.drawString(messageLines[i], 120, 110 + i * fontHeight,
               Graphics.TOP | Graphics.HCENTER);
      }

      if ((buttonMask & 1) == 1) {
         graphics.drawString("是", 4, 316, Graphics.BOTTOM | Graphics.LEFT);
      }

      if ((buttonMask & 2) == 2) {
         graphics.drawString("否", 236, 316, Graphics.BOTTOM | Graphics.RIGHT);
      }

      if ((buttonMask & 4) == 4) {
         graphics.drawString("OK", 120, 316, Graphics.BOTTOM | Graphics.HCENTER);
      }
   }

   public static boolean handleKey(int keyCode) {
      if (listener != null) {
         // Any other key, or a mapped key whose button bit is not set, reaches the callback as 0.
         int button = 0;
         switch (keyCode) {
            case -7:
               if ((buttonMask & 2) == 2) {
                  button = 2;
               }
               break;
            case -6:
               if ((buttonMask & 1) == 1) {
                  button = 1;
               }
         }

         // Returning false from the callback keeps the dialog open and makes handleKey report the
         // key as unused.
         if (listener.handleKey(button)) {
            clear();
            return true;
         }
      }

      return false;
   }

   private static void clear() {
      listener = null;
      active = false;
      messageLines = null;
      buttonMask = 0;
   }

   static void dismiss() {
      clear();
   }
}
