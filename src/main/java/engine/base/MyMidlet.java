/*
 * Base MIDlet that stores itself in a static instance, gets its Display and builds a GameCanvas in
 * the constructor, so subclasses can use canvas once super() returns. startApp puts the canvas on
 * screen, show swaps in any Displayable, and showCanvas returns to the canvas in full-screen mode.
 * It also listens for commands from a log form: one command returns to the canvas and the other
 * empties the form.
 */
package engine.base;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.Resources;

public class MyMidlet  extends MIDlet implements CommandListener {

    public GameCanvas canvas; 
    public Display display;
    public static MyMidlet instance;

    public MyMidlet() {
    	instance = this;
        display  = Display.getDisplay(this); 
        canvas = new GameCanvas(this);        
    }
    
    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }    

    public void pauseApp() {   

    }
    public void destroyApp(boolean unconditional) {   

    } 
    public final void showCanvas() {
    	Display.getDisplay(this).setCurrent(canvas);
    	canvas.setFullScreenMode(true);
    }    
    
    public final void show(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    /**日志调试部分*/
    //调试命令
    private Command backCommand;
    private Command clearCommand;

    //调试用form
    private Form logForm;

    /**
     * Commands from any Displayable other than logForm are only logged. On the log form, the back
     * command returns to the canvas and the clear command removes every entry.
     */
    public void commandAction(Command command, Displayable displayable) {	
    	Resources.log(" commandAction     "+displayable);
        if(displayable == logForm){
            if(command == backCommand){
            	showCanvas();
                return;
            }else if(command == clearCommand){
            	// Builds the form on first use with clear and back commands, reusing command
            	// objects that already exist, and registers this MIDlet as its listener before the
            	// form is emptied.
            	if(logForm == null){
            		logForm=new Form("LOG", null);
                    if(clearCommand == null){
                    	clearCommand = new Command("清除",Command.OK, 0);
                    }
            		logForm.addCommand(clearCommand);
                    if(backCommand == null){
                    	backCommand = new Command("返回",Command.BACK, 0);
                    }
            		logForm.addCommand(backCommand);
            		logForm.setCommandListener(this);
            	}
                logForm.deleteAll();            	
            }        
        }
    }

}
