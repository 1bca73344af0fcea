package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen shown before a game starts.
 *
 */
public class TitleScreen implements Screen {
    
    private GameCanvas game;
    private KeyState keys;
    private Image background;
    
    /**
     * Creates a new instance of TitleScreen
     */
    public TitleScreen(GameCanvas gameCanvas) {
        this.game = gameCanvas;
    }

    public void init() {
        // Seeded with the keys held now, so a key still down from the previous screen does not
        // count as a press.
        keys = new KeyState(game.keys);
        try {
            background = Image.createImage("/Title_BG.png");
        } catch(Exception e) {
        }
    }
    
    public void dispose() {
    }
    
    public int update(int dt) {
        keys.update(game.keys);
        
        // the game starts with the fire button or the 5 key.
        if(keys.isPressed(528)) {
            // 528 is 0x210: the key 5 bit 0x200 plus the fire bit 0x10.
            game.startGame();
        }
        return -1;
    }
    
    public void render(Graphics graphics) {
        graphics.setColor(0xffffffff);
        graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        
        // blink part of the title by covering it every other period
        if((game.elapsedTime & 0x8000) == 0){
            // 0x8000 in 16.16 seconds is half a second, so the cover is on for half a second and
            // off for half.
            graphics.fillRect(74, 6, 54, 28);
        }
        
        
    }
    
    
    
}
