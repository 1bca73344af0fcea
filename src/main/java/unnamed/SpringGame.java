/*
 * Supplies the canvas with this game's title, help text and screens: 1 is the title screen, 2 the
 * game screen, and any other number, including the 0 the canvas starts with, a DefaultScreen.
 */
package unnamed;

public class SpringGame extends GameCanvas {
    
    public SpringGame() {
    }

    public Screen createScreen(int screenNumber) {
        switch(screenNumber) {
            case 1:
                return new TitleScreen(this);
            case 2:
                return new GameScreen(this);
            default:
                return new DefaultScreen(this);
        }
    }
    
    public String getGameTitle() {
        return "Spring";
    }
    
    public String getHelpText() {
        return "Tips:\n- Get white blocks on higher rows for more time.\n- Press any key again while in the air to change direction.\n- The more blocks you collect in a single jump, the higher the score per block.";
    }
    
}
