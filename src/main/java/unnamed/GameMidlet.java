package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the SpringGame canvas.
 */
public class GameMidlet extends MIDlet {

    private SpringGame game;

    public void startApp() {
        if (game == null) {
            game = new SpringGame();
            game.midlet = this;
        }
        Display.getDisplay(this).setCurrent(game);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
