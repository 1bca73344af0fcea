/*
 * Runs one round of the block game: a bouncing SpringBall driven by the canvas key bits knocks out
 * blocks in a three-row grid for score and bonus seconds before a countdown runs out. The canvas
 * calls init once, then update and render each frame; update changes the grid, score and timers
 * and sets needsRedraw, and render rebuilds the cached offscreen image only when that flag is set.
 * Times are 16.16 fixed-point seconds, so 60<<16 is one minute. Once the clock reaches zero and
 * the ball lands, update shows the result box and later returns 1 to switch to the title screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen, the game is played here.
 *
 * 
 */
public class GameScreen implements Screen {
    
    private GameCanvas game;
    private KeyState keys;
    private SpringSprite blockSheet;
    
    private NumberDisplay scoreNumbers;
    private NumberDisplay bigNumbers;
    
    private SpringBall player;
    
    private Image gameOverImage;
    private Image backgroundImage;
    private Image offscreen;
    
    /**
     * Set whenever blocks, score or the row counter change; render then rebuilds the offscreen
     * image from grid instead of redrawing it every frame.
     */
    private boolean needsRedraw;
    
    /**
     * Cell values stored in grid; drawBackground maps rare to sheet frame 3, bonus to 2 and normal
     * to 0.
     */
    private final int cellEmpty = 0;
    private final int cellNormal = 1;
    private final int cellBonus = 2;
    private final int cellRare = 3;
    
    /**
     * Eight 16-pixel columns span 128 pixels, rows are 11 pixels tall, and every
     * refreshInterval-th cleared row is spawned filled with rare cells.
     */
    private final int blocksPerRow = 8;
    private final int rows = 3;
    private final int refreshInterval = 50;
    
    /**
     * Indexed grid[row][column] with row 0 at the top; only emptying row 2, the bottom one, drops
     * the rows.
     */
    private int[][] grid;
    
    /**
     * Multiplier for points per block, raised by each hit and reset to 1 whenever the ball is on
     * the floor, so it counts blocks within one jump.
     */
    private int combo;
    
    /**
     * Pending slide in 16.16 rows: after a drop the rows are drawn this far above their slots and
     * move down at two rows per second.
     */
    private int rowShift;
    
    private int score;
    private int rowsCleared;
    /**
     * Both are 16.16 seconds; playTime counts play time, then restarts from 0 as the ending timer
     * once time is up and the ball has landed.
     */
    private int timeLeft;
    private int playTime;
    
    private int popupX;
    private int popupY;
    /**
     * popupY is 16.16 pixels so it can drift by fractions each frame; popupX is whole pixels.
     */
    private int popupTimer;
    private String popupText;
    
    public GameScreen(GameCanvas gameCanvas) {
        game = gameCanvas;
    }
    
    public void init()    {
        keys = new KeyState(game.keys);
        player = new SpringBall(game.getWidth(), game.getHeight()-9, keys);
        
        score = 0;
        rowsCleared = 0;
        timeLeft = 60<<16;
        playTime = 0;
        combo = 1;
        rowShift = 0;
        popupText = "";
        popupX = 0;
        popupY = 0;
        popupTimer = 0;
        
        try {
            needsRedraw = true;
            offscreen = Image.createImage(game.getWidth(), game.getHeight());
            blockSheet = new SpringSprite(Image.createImage("/Blocks.png"), 16);
            scoreNumbers = new NumberDisplay(Image.createImage("/WNumbers.png"), 3);
            bigNumbers = new NumberDisplay(Image.createImage("/BigWNumbers.png"),7, 0);
            backgroundImage = Image.createImage("/BG.png");
            gameOverImage  =Image.createImage("/GameOver.png");
        } catch(Exception e) {
        }
        
        // Since rowsCleared and playTime are 0 here, each initial row takes the normal path and
        // always gets one bonus or rare cell.
        grid = new int[rows][];
        
        for(int y = 0; y < rows; y++) {
            grid[y] = new int[blocksPerRow];
            
            spawnRow(y);
        }
        
    }

    private void spawnRow(int y) {
            
        // Every 50th cleared row (rowsCleared 50, 100, ...) comes out all rare; rowsCleared is
        // incremented before this call, so the row spawned for that clear is the rare one.
        if(rowsCleared%refreshInterval == 0 && rowsCleared > 0) {
            for(int x = 0; x < blocksPerRow; x++) {
                grid[y][x] = cellRare;
                
                // After 720 s of playTime each cell turns normal with chance (seconds past
                // 720)/300: a is uniform in 0..299, so at 870 s roughly half the cells stay rare.
                if(playTime > (720<<16)) {
                    int a = 300*(game.random.nextInt()&0xffff)>>16;
                    if(a < ((playTime - (720<<16))>>16)) {
                        grid[y][x] = cellNormal;
                    }
                }
            }
            
            return;
        }
        
        for(int x = 0; x < blocksPerRow; x++) {
            grid[y][x] = cellNormal;
        }
        
        // Otherwise the row is all normal with one random column from 0..7; (rand&0xffff) times n
        // shifted right 16 gives 0..n-1.
        int x = blocksPerRow*(game.random.nextInt()&0xffff)>>16;
        
        // r is 0..9, so one special block in ten is rare instead of bonus.
        int r = 10*(game.random.nextInt()&0xffff)>>16;
        int type = cellBonus;
        if(r == 0) {
            type = cellRare;
        }        
        
        // The special block is placed only with a chance that falls as playTime grows: always
        // before 60 s, then 65%, 35%, 25% and finally 10% from 600 s on.
        int a = 100*(game.random.nextInt()&0xffff)>>16;
        if(playTime < (60<<16)) {
            grid[y][x] = type;
        }
        else if(playTime < (120<<16)){
            if(a < 65) {
                grid[y][x] = type;
            }
        }
        else if(playTime < (180<<16)){
            if(a < 35) {
                grid[y][x] = type;
            }
        }
        else if(playTime < (600<<16)){
            if(a < 25) {
                grid[y][x] = type;
            }
        }
        else {
            if(a < 10) {
                grid[y][x] = type;
            }
        }
    }
    
    public void dispose() {
    }
    
    public int update(int dt) {
        keys.update(game.keys);
        
        // update the player position
        player.update(dt);
        
        // Time only reaches the floor through the below-zero test, so a frame that lands exactly
        // on 0 still plays one more frame.
        timeLeft -= dt;
        
        if(timeLeft < 0) {
            timeLeft = 0;
                        
            // Once time is up, the ending waits for the ball to land, then restarts playTime from
            // 0.
            if(player.isOnFloor() && player.running) {
                playTime = 0;
                player.stop();
            }
            
            if(!player.running) {
                if(playTime < (4L<<16)) {
                    playTime += dt;
                    
                    // Crossing 4 s happens in exactly one frame, so the score is stored and
                    // setupCommands, which re-adds NewGame and drops Pause, runs once.
                    if(playTime >= 4L<<16) {
                        game.showResults("Spring", score, bigNumbers, bigNumbers, 5);
                        game.setupCommands();
                    }
                }
                else {
                    // back to the title screen after a while or on any key
                    if(playTime >= (34L<<16)) {
                        // 34 s is 4 s of game-over image plus 30 s of results.
                        return 1;
                    }
                    
                    playTime += dt;
                    
                    // 0x1ffff covers every bit keyPressed sets, and isPressed sees only keys newly
                    // pressed since the previous frame.
                    if(keys.isPressed(0x1ffff)) {
                        return 1;
                    }
                }
            }
            
        }
        else {
            playTime += dt;
        }
        
        
        if(rowShift > 0) {
            // 2*dt drains one row of shift in half a second; clamping at 0 keeps the rows from
            // overshooting their slots.
            rowShift -= 2*dt;
            if(rowShift < 0) {
                rowShift = 0;
            }
            
            needsRedraw = true;
        }
            
        
        if(player.running) {
            // Blocks only occupy the top 33 pixels, so collision runs only when the ball centre is
            // at y 44 or above.
            if((player.position.y>>16) <= 11*4) {
                
                // The ball box is 18 pixels wide centred on x and size pixels tall; sx and ex are
                // the first and last columns it covers, e.g. x 40 gives px 31 and columns 1 to 3.
                int px = (player.position.x>>16) - 9;
                int py = (player.position.y>>16) - (player.size>>1);
                
                int sx = px/16;
                int ex = (px+18-1)/16;
                
                
                for(int y = 0; y < rows; y++) {
                    for(int x = sx; x <= ex; x++) {
                        int type = grid[y][x];
                        if(type != cellEmpty) {
                            int bx = x*16;
                            
                            // Same vertical offset drawBackground uses, so hits match what is on
                            // screen while rows slide.
                            int by = y*11 - ((rowShift*11)>>16);
                            
                            // Box overlap test of the ball against the 16x11 block; boxes that
                            // only touch edges do not count.
                            if(!(bx >= px + 18 || px >= bx + 16 || by >= py + player.size || py >= by + 11)) {
                                // The top row is worth 3, the middle 2 and the bottom 1, times
                                // combo: the third block of a jump on the top row gives 3*3 = 9.
                                score += combo*(3-y);
                                ++combo;
                                
                                // check if it is a bonus type of block
                                if(type >= cellBonus) {
                                    int bonusTime;
                                    if(type == cellBonus) {
                                        // Bonus cells give 8, 6 or 4 s for rows 0, 1 and 2; rare
                                        // cells always give 10 s.
                                        bonusTime = 4 + 2*(2-y);
                                    }
                                    else {
                                        bonusTime = 10;
                                    }
                                    
                                    timeLeft += bonusTime<<16;
                                    
                                    // prepare the popup
                                    popupTimer = 4<<16;
                                    // The popup lasts 4 s and starts at the centre of the hit
                                    // block, e.g. column 2, row 1 gives x 40, y 16.
                                    popupText = "+" + bonusTime + "s";
                                    popupX = x*16 + 8;
                                    popupY = (y*11 + 5)<< 16;
                                }
                                
                                grid[y][x] = cellEmpty;
                                
                                if(y == 2) {
                                    // drop the rows down while the bottom row is empty
                                    boolean clear = true;
                                    
                                    // Loops because after a drop the new bottom row, the old
                                    // middle one, may already be empty too; each drop copies rows
                                    // down, spawns a fresh row 0 and adds one row of rowShift.
                                    while(clear)
                                    {
                                        for(int i = 0; i < blocksPerRow; i++) {
                                            if(grid[2][i] != cellEmpty) {
                                                clear = false;
                                                break;
                                            }
                                        }

                                        if(clear) {
                                            for(int i = y; i > 0; i--) {
                                                for(int k = 0; k < blocksPerRow; k++) {
                                                    grid[i][k] = grid[i-1][k];
                                                }
                                            }
                                            ++rowsCleared;
                                            
                                            spawnRow(0);
                                            rowShift += 1<<16;
                                        }
                                    }
                                }
                                
                                needsRedraw = true;
                            }
                        }
                    }
                }
            }
            
        }
        
        

        if(player.isOnFloor()) {
            combo = 1;
        }
        
        if(popupTimer > 0) {
            // 33*dt moves the popup down 33 pixels per second, kept in 16.16 pixels.
            popupY += 33*dt;
            popupTimer -= dt;
            if(popupTimer < 0) {
                popupTimer = 0;
            }
        }
        
        return -1;
    }
    
    public void render(Graphics graphics) {
        if(needsRedraw) {
            needsRedraw = false;
            drawBackground(offscreen.getGraphics());
        }
        
        graphics.drawImage(offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
        
        if(popupTimer > 0) {
            // The clip limits the text to a 32x22 box centred on the popup position.
            graphics.setClip(popupX-16,(popupY>>16)-11, 32, 22);
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            graphics.setFont(font);
            graphics.setColor(0x00ffff00);
            graphics.drawString(popupText, popupX, (popupY>>16) - (font.getHeight()>>1), Graphics.TOP | Graphics.HCENTER);
            
        }
        
        player.draw(graphics);
        
        // the clock blinks when less than 11 seconds are left
        if(timeLeft >= (11<<16) || (timeLeft&0xc000) != 0 || timeLeft == 0) {
            // (timeLeft&0xc000) is zero in the first quarter of each second, which hides the clock
            // then; timeLeft 0 keeps it shown at the end.
            scoreNumbers.drawClock(graphics, 108, 89, timeLeft>>16, 1);
        }
        
        // playTime is the ending timer here.
        if(timeLeft <= 0 && playTime < (4L<<16)) {
            // Before the ball lands playTime still holds the whole play time, so the image appears
            // only after the reset to 0 at landing and stays for 4 s.
            graphics.setClip(0, 0, game.getWidth(), game.getHeight());
            graphics.drawImage(gameOverImage, game.getWidth()>>1, (game.getHeight()-9)>>1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    private void drawBackground(Graphics graphics) {
        graphics.setClip(0,0,this.game.getWidth(), this.game.getHeight());
        graphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        
        for(int y = 0; y < rows; y++) {
            for(int x = 0; x < blocksPerRow; x++) {
                int type = grid[y][x];
                if(type != cellEmpty) {
                    if(type == cellRare) {
                        blockSheet.drawFrame(graphics, 3, x*16, y*11 - ((rowShift*11)>>16));
                    } else if(type ==cellBonus) {
                        blockSheet.drawFrame(graphics, 2, x*16, y*11 - ((rowShift*11)>>16));
                    } else {
                        blockSheet.drawFrame(graphics, 0, x*16, y*11 - ((rowShift*11)>>16));
                    }
                }
            }
        }
        
        scoreNumbers.drawNumber(graphics, 29, 89, score, 5);
        
        // The row counter blinks during the last four clears before a rare row (rowsCleared%50
        // from 46 to 49); as this runs only on redraw, the test samples timeLeft just at those
        // moments.
        if((rowsCleared%refreshInterval <= (refreshInterval - 5)) || (timeLeft&0xc000) != 0 || timeLeft == 0) {
            scoreNumbers.drawNumber(graphics, 74, 89, rowsCleared, 3);
        }

    }
    
}
