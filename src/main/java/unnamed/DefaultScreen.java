package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 0, the one the canvas starts on. It hands on to the title screen at once.
 */
public class DefaultScreen implements Screen {

    public DefaultScreen(GameCanvas gameCanvas) {
    }

    public void init() {
    }

    public void dispose() {
    }

    public int update(int dt) {
        return 1;
    }

    public void render(Graphics graphics) {
    }
}
