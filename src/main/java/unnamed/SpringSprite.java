package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of frames of the same width side by side.
 */
public class SpringSprite {

    private Image sheet;
    public int frameWidth;

    public SpringSprite(Image sheet, int frameWidth) {
        this.sheet = sheet;
        this.frameWidth = frameWidth;
    }

    public int getHeight() {
        return sheet.getHeight();
    }

    /**
     * Draws one frame with its top left corner at x, y. The clip is set to the frame and left so.
     */
    public void drawFrame(Graphics g, int frame, int x, int y) {
        g.setClip(x, y, frameWidth, sheet.getHeight());
        g.drawImage(sheet, x - frame*frameWidth, y, Graphics.TOP | Graphics.LEFT);
    }
}
