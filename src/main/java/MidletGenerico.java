import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the app: shows the SmsCanvas and runs its repaint loop until the MIDlet is destroyed.
 */
public class MidletGenerico extends MIDlet {
    public boolean finished = false;
    private SmsCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new SmsCanvas(this);
            GlyphFont.canvasWidth = canvas.getWidth();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        finished = true;
    }
}
