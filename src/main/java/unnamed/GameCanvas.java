package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Base canvas: runs the game loop, switches between screens, handles
 * commands and keys and draws the result box.
 *
 * Key bits: down 0x1, up 0x2, right 0x4, left 0x8, fire 0x10,
 * keys 1..9 0x20..0x2000, key 0 0x4000, star 0x8000.
 */
public abstract class GameCanvas extends Canvas implements Runnable, CommandListener {
    
    /**
     * run() loops while this same thread is alive, so the loop lasts as long as the thread itself.
     */
    private Thread gameThread; 
    private Screen screen;
    private Image backBuffer;
    /**
     * Bit set of held keys, laid out as in the class comment. The key callbacks write it and
     * screens read it through KeyState.
     */
    public int keys;
    
    private boolean repaintPending;
    private boolean paused;
    private boolean startRequested;
    /**
     * Number of frames whose update is skipped. It counts down by one for each frame that has
     * elapsed time.
     */
    private int delay;
    
    /**
     * Time on the current screen in 16.16 fixed point seconds, reset to 0 on each screen change.
     * Bit 0x4000 flips every quarter second and 0x8000 every half second, which screens use for
     * blinking. It wraps after about 32768 seconds.
     */
    public int elapsedTime;
    
    private Command newGameCommand;
    private Command helpCommand;
    private Command pauseCommand;
    private Command unpauseCommand;
    private Command exitCommand;
    public GameMidlet midlet;
    /**
     * Shared random source for the screens. Each new canvas replaces it.
     */
    public static Random random;
    
    /**
     * Fonts for the result box: index 0 for the player score, 1 for the stored score.
     */
    private NumberDisplay[] numberFonts;
    private Image resultSet;
    private int playerScore;
    /**
     * Holds the stored score as read before the new score is written, so it is the previous best.
     */
    private int bestScore;
    private int digitCount;
    private boolean resultShown;
    private int extraWidth;
    
    /** 
     * Creates a new instance of GameCanvas.
     */
    public GameCanvas() {
        // initialize fields.
        numberFonts = new NumberDisplay[2];
        keys = 0;
        newGameCommand = new Command("NewGame", Command.SCREEN, 1);
        helpCommand = new Command("Help", Command.SCREEN, 4);
        pauseCommand = new Command("Pause", Command.SCREEN, 2);
        unpauseCommand = new Command("Unpause", Command.SCREEN, 3);
        exitCommand = new Command("Exit", Command.EXIT, 7);    
        
        try {
            backBuffer = null;
            resultSet = Image.createImage("/ResultSet.png");
        } catch (Throwable t) {
        }
        random = new Random();
        
        // Makes the first frame of run() request a repaint.
        repaintPending = true;
        startRequested = false; 
        delay = 0;
        paused = false;
        
        // create the first screen and initialize it
        screen = createScreen(0);
        // The first screen must be ready before the thread starts, since run() calls update on it
        // straight away. Number 0 selects the starting screen.
        screen.init();
        
        // create the commands
        setupCommands();
        
        // create the game thread    
        gameThread = new Thread(this);
        // The thread starts before the score fields below are set. Until then they hold their
        // default values, which are the same.
        gameThread.start();
        
        //initialize scores
        bestScore = 0;
        playerScore = 0;
        resultShown = false;
    }
    
    /**
     * Resets the idle command set: NewGame, Help and Exit. Everything is removed first, so a
     * second call, as at the end of a game, also drops Pause and Unpause.
     */
    public void setupCommands() {
        // remove all command
        removeCommand(newGameCommand);
        removeCommand(pauseCommand);
        removeCommand(unpauseCommand);
        removeCommand(helpCommand);
        removeCommand(exitCommand);
        
        // add the necessary commands
        addCommand(newGameCommand);
        addCommand(helpCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }
    
    /**
     * Only raises a flag. The switch to screen 2 happens on the game thread in the next frame, so
     * this can be called from inside a screen update.
     */
    public void startGame() {
        startRequested = true;
        
        removeCommand(newGameCommand);
        addCommand(pauseCommand);
    }
    
    /**
     * The help alert is shown over the canvas while the loop keeps running. delay skips just one
     * update.
     */
    private void showHelp() {
        Alert alert = new Alert(getGameTitle());
        alert.setTimeout(Alert.FOREVER);
        alert.setString(getHelpText());
        
        Display.getDisplay(midlet).setCurrent(alert);    
        delay = 1;
    }
    
    /**
     * While paused, frame time is still measured each pass, so no large step builds up for the
     * first frame after resuming.
     */
    public void pauseGame() {
        paused = true;
        removeCommand(pauseCommand);
        addCommand(unpauseCommand);
    }
    
    /**
     * delay drops the first update after resuming.
     */
    public void resumeGame() {
        delay = 1;
        paused = false;
        removeCommand(unpauseCommand);
        addCommand(pauseCommand);
    }
    
    public abstract String getGameTitle();
    
    public abstract String getHelpText();
    
    /**
     * Game loop. Each frame with a positive clock step either switches screen or updates the
     * current screen with that step. It then requests a repaint once the previous one has
     * finished.
     */
    public void run() {
        // start time of the previous frame
        long previousTimer = System.currentTimeMillis();
        
        // screen change value
        int screenNumber;
        
        while (gameThread.isAlive()) {
            try {
                // calculate the elapsed time in the last frame
                long currentTimer = System.currentTimeMillis();
                long difference = currentTimer - previousTimer;

                // Frames only run once 16 ms have passed, as SpringBall's dt >> 8 steps drop any
                // time under 4 ms. Otherwise the thread sleeps 1 ms and checks again.
                if (difference >= 16) {

                    // reset the screen variable
                    screenNumber = -1;
                    
                    // treat long pauses as a short frame
                    if (difference > 500) {
                        // A stall of 2 s therefore moves the game by 15 ms instead of 2 s.
                        difference = 15;
                    }
                    // set the previous timer to the current one
                    previousTimer = currentTimer;
                    
                    // check if game is started
                    if (startRequested){
                        // the game screen
                        screenNumber = 2;                        
                        // This is checked before paused, so a start request switches screen even
                        // while paused.
                        startRequested = false;
                    } else if (paused) {
                        screenNumber = -1;
                    } else {
                        // skip updates while a delay is pending
                        if (delay == 0) {
                            // elapsed time in 16.16 fixed point seconds
                            int dt = (int) ((difference << 16) / 1000L);
                            screenNumber = screen.update(dt);

                            // increase the elapsed time count for this canvas
                            elapsedTime+=dt;
                        } else {
                            screenNumber = -1;
                            delay--;
                        }
                    }
                    
                    // check if the update function wanted to change screen                    
                    if (screenNumber != -1) {
                        // destroy the old screen
                        screen.dispose();
                        // screen stays null while the next one is built, so a paint in between
                        // clears to black instead of drawing a disposed screen.
                        screen = null;
                        repaint();
                        
                        // perform forced garbage collection
                        System.gc();
                        
                        // create and initialize the new screen
                        Screen newScreen = createScreen(screenNumber);
                        newScreen.init();
                        
                        // The result box belongs to the screen that showed it.
                        resultShown = false;
                        
                        // reset the amount of elapsed time for this canvas
                        elapsedTime = 0;
                        
                        // change the screen
                        screen = newScreen;
                    }

                    // request the repaint if necessary
                    if (repaintPending) {
                        // reset the pending flag and 
                        // request a repaint
                        repaintPending = false;
                        // paint sets repaintPending again when it finishes, so at most one repaint
                        // request is outstanding.
                        repaint();
                    }
                } else {
                    // yield briefly to other threads
                    Thread.sleep(1L);                    
                }
            } catch (Exception e) {
                // Skip a frame if there's an error.
            }
        }
    }
    
    /**
     * Draws the current screen, then the result box over it while resultShown is set. The clip is
     * reset to full size afterwards, because the result box narrows it and screens such as the
     * title fill their clip area.
     */
    public void paint(Graphics g) {
        try {
            // get the graphics from the back buffer
            Graphics backBufferGraphics = null;
            if (backBuffer != null) {
                backBufferGraphics = backBuffer.getGraphics();
            }
            
            // if we can't get the back buffer then our only option is to draw in the graphics object passed in
            // as an argument, otherwise we want to draw on the back buffer to make the drawing faster.
            if (backBufferGraphics == null) {
                backBufferGraphics = g;
            }
            
            if (screen != null) {
                screen.render(backBufferGraphics);
                if (resultShown) {
                    // resultSet holds three rows stacked vertically. Its width is the box width
                    // and each row is a third of its height. Each drawImage below is paired with a
                    // clip one row high, and the image is offset so only the wanted row, or part
                    // of it, falls inside the clip.
                    int resultWidth = resultSet.getWidth();
                    int rectHeight = resultSet.getHeight()/3;
                    int centerY = getHeight() >> 1;
                    int centerX = getWidth() >> 1;
                    int fontHeight = numberFonts[0].getDigitHeight();
                    // The row two rows below the image top is drawn only for a score above zero.
                    if (playerScore>0) {
                        backBufferGraphics.setClip(centerX - (resultWidth>>1), centerY - ((fontHeight + (2*rectHeight) + 6)), resultWidth+extraWidth, rectHeight);
                        backBufferGraphics.drawImage(resultSet,centerX , centerY - ((fontHeight + (2*rectHeight) + 6)+(2*rectHeight)),Graphics.TOP | Graphics.HCENTER);
                    }
                    // A score at least equal to the previous best uses a different layout, part of
                    // which blinks every quarter second.
                    if (playerScore >= bestScore && playerScore > 0) {
                        if((elapsedTime & 0x4000) != 0) {
                            backBufferGraphics.setClip(centerX - ((resultWidth * 3 >> 2)>>1)+(resultWidth>>3), centerY - (fontHeight + rectHeight + 4), (resultWidth * 3) >> 2, rectHeight);
                            backBufferGraphics.drawImage(resultSet, centerX - ((resultWidth * 3 >> 2)>>1)-(resultWidth>>3), centerY - (fontHeight + rectHeight + 4), Graphics.TOP | Graphics.LEFT);
                            backBufferGraphics.setClip(centerX - (resultWidth >> 1)+2, centerY - (fontHeight + rectHeight + 4), resultWidth >> 2, rectHeight);
                            backBufferGraphics.drawImage(resultSet,centerX+2,centerY - ((fontHeight + rectHeight + 4)+rectHeight) , Graphics.TOP | Graphics.HCENTER);
                        }
                        backBufferGraphics.setClip(centerX - (resultWidth >> 1)+2, centerY + 4, (resultWidth), rectHeight);
                        backBufferGraphics.drawImage(resultSet,centerX+2, centerY + 4, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        backBufferGraphics.setClip(centerX - ((resultWidth * 3 >> 2)>>1), centerY - (fontHeight+rectHeight+4), (resultWidth * 3) >> 2, rectHeight);
                        backBufferGraphics.drawImage(resultSet, centerX- ((resultWidth * 3 >> 2)>>1)-(resultWidth>>2), centerY - (fontHeight + (2*rectHeight) + 4), Graphics.TOP | Graphics.LEFT);
                        backBufferGraphics.setClip(centerX - ((resultWidth * 3 >> 2)>>1), centerY + 4, (resultWidth * 3) >> 2, rectHeight);
                        backBufferGraphics.drawImage(resultSet,centerX -((resultWidth * 3 >> 2)>>1)-(resultWidth>>2), centerY + 4, Graphics.TOP | Graphics.LEFT);
                    }
                    int playerNumberY = (2 + fontHeight);
                    // Centres digitCount digits with a 1 px gap. Example: 5 digits 7 px wide give
                    // 5 * 8 - 1 = 39 px, so the number starts 19 px left of centre.
                    int playerNumberX = centerX-((digitCount*(numberFonts[0].getDigitWidth()+1)-1)>>1);
                    numberFonts[0].drawNumber(backBufferGraphics,playerNumberX,centerY-playerNumberY, playerScore, digitCount);
                    int bestNumberY = (6 + rectHeight);
                    int bestNumberX = centerX-((digitCount*(numberFonts[1].getDigitWidth()+1)-1)>>1);
                    numberFonts[1].drawNumber(backBufferGraphics,bestNumberX , centerY + bestNumberY, bestScore, digitCount);
                }
            } else {
                // clear the screen while no screen is set
                backBufferGraphics.setColor(0x00000000);
                backBufferGraphics.fillRect(0, 0, getWidth(), getHeight());
            }
            // reset the clip
            backBufferGraphics.setClip(0, 0, getWidth(), getHeight());

            // draw the back buffer
            if (backBuffer != null) {
                g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
        }

        finally {
            // Set even when drawing failed, so the loop keeps requesting repaints.
            repaintPending = true;
        }
    }
    
    /**
     * A key with a game action sets only the action bit. If the device maps key 5 to FIRE, bit
     * 0x10 is set and 0x200 is not.
     */
    public void keyPressed(int keyCode) {
        switch(getGameAction(keyCode)) {
            case Canvas.LEFT:
                keys |= 0x8;
                break;
            case Canvas.FIRE:
                keys |= 0x10;
                break;
            case Canvas.RIGHT:
                keys |= 0x4;
                break;
            case Canvas.UP:
                keys |= 0x2;
                break;
            case Canvas.DOWN:
                keys |= 0x1;
                break;
            default:
                // keys that are not game actions
                switch(keyCode) {
                    case Canvas.KEY_STAR:
                        keys |= 0x8000;
                        break;
                    case Canvas.KEY_NUM0:
                        keys |= 0x4000;
                        break;
                    case Canvas.KEY_NUM1:
                        keys |= 0x20;
                        break;
                    case Canvas.KEY_NUM2:
                        keys |= 0x40;
                        break;
                    case Canvas.KEY_NUM3:
                        keys |= 0x80;
                        break;
                    case Canvas.KEY_NUM4:
                        keys |= 0x100;
                        break;
                    case Canvas.KEY_NUM5:
                        keys |= 0x200;
                        break;
                    case Canvas.KEY_NUM6:
                        keys |= 0x400;
                        break;
                    case Canvas.KEY_NUM7:
                        keys |= 0x800;
                        break;
                    case Canvas.KEY_NUM8:
                        keys |= 0x1000;
                        break;
                    case Canvas.KEY_NUM9:
                        keys |= 0x2000;
                        break;
                    default:
                        break;
                }
                break;
        }
    }
    
    /**
     * Must clear the same bit keyPressed set for this key code, or the key stays held.
     */
    public void keyReleased(int keyCode) {
        switch(getGameAction(keyCode)) {
            case Canvas.LEFT:
                keys &= ~0x8;
                break;
            case Canvas.FIRE:
                keys &= ~0x10;
                break;
            case Canvas.RIGHT:
                keys &= ~0x4;
                break;
            case Canvas.UP:
                keys &= ~0x2;
                break;
            case Canvas.DOWN:
                keys &= ~0x1;
                break;
            default:
                // keys that are not game actions
                switch(keyCode) {
                    case Canvas.KEY_STAR:
                        keys &= ~0x8000; 
                        break;
                    case Canvas.KEY_NUM0: 
                        keys &= ~0x4000; 
                        break;
                    case Canvas.KEY_NUM1:
                        keys &= ~0x20; 
                        break;
                    case Canvas.KEY_NUM2:
                        keys &= ~0x40;
                        break;
                    case Canvas.KEY_NUM3:
                        keys &= ~0x80; 
                        break;
                    case Canvas.KEY_NUM4:
                        keys &= ~0x100; 
                        break;
                    case Canvas.KEY_NUM5:
                        keys &= ~0x200; 
                        break;
                    case Canvas.KEY_NUM6:
                        keys &= ~0x400; 
                        break;
                    case Canvas.KEY_NUM7:
                        keys &= ~0x800; 
                        break;
                    case Canvas.KEY_NUM8:
                        keys &= ~0x1000;
                        break;
                    case Canvas.KEY_NUM9: 
                        keys &= ~0x2000; 
                        break;
                    default:
                        break;
                }
                break;
        }
    }
    
    public void commandAction(Command c, Displayable d) {
        // A list selection pauses and skips five frames, but leaves the Pause and Unpause commands
        // as they are.
        if (c == List.SELECT_COMMAND) {
            paused = true;
            delay = 5;
            System.out.println("List.SELECT_COMMAND event generated!");
        }
        
        if (c == newGameCommand) {
            startGame();
            return;
        } 
        
        if (c == pauseCommand) {
            pauseGame();
            return;
        } 
        
        if (c == unpauseCommand) {
            resumeGame();
            return;
        } 
        
        if (c == helpCommand) {
            showHelp();
            return;
        } 
        
        if (c == exitCommand) {
            // notifyDestroyed does not call destroyApp, so it is called here first.
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        }
    }
    
    /**
     * Shows the result box and stores the score when it is not below the stored one.
     */
    public void showResults(String game, int userScore, NumberDisplay playerNumbers, NumberDisplay bestNumbers, int numberOfDigits) {
        playerScore = userScore;
        digitCount = numberOfDigits;
        numberFonts[0] = playerNumbers;
        numberFonts[1] = bestNumbers;
        resultShown = true;
        // The stored value is read into bestScore before a new value is written, so the box
        // compares against the previous best. A tie also writes.
        IntStore  intStore = new IntStore(game);
        bestScore = intStore.getValue();
        if(userScore >= bestScore) {
            intStore.setValue(userScore);
        }
        intStore.close();
    }
    
    /**
     * Builds the screen for a number returned by update, or for 0 at startup. It must not return
     * null, because run() calls init on the result immediately.
     */
    public abstract Screen createScreen(int screenNumber);
       
}
