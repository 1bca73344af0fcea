package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game, run by GameCanvas.
 */
public interface Screen {

    public void init();

    public void dispose();

    /**
     * Moves the screen on by dt, in 16.16 fixed point seconds. Returns the number of the screen to
     * change to, or -1 to stay.
     */
    public int update(int dt);

    public void render(Graphics graphics);
}
