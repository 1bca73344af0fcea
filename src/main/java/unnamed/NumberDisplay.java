package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class is responsible for drawing numbers on the screen
 * using a bitmap with the digits 0..9 followed by a colon and a minus.
 * 
 */
public class NumberDisplay {

    private SpringSprite sprites;
    private int digitGap;
    
    
    /**
     * Frame indices in the sheet: 0..9 are digits, 10 is the colon and 11 the minus sign.
     */
    private final int MINUS_FRAME = 11;
    private final int COLON_FRAME = 10;
    
    /**
     * Creates a new instance of NumberDisplay based of an image with all the digits
     * in an horizontal array.
     * @param sprite Sprite sheet with number 0..9
     * @param digitsWidth the width of each digit
     */
    public NumberDisplay(Image sprite, int digitsWidth) {
        sprites = new SpringSprite(sprite, digitsWidth);
        digitGap = 1;
    }
    
     public NumberDisplay(Image sprite, int digitsWidth, int gap) {
        sprites = new SpringSprite(sprite, digitsWidth);
        digitGap = gap;
    }
    
     
    /**
     * Returns the width of each digit 
     * @return the number width
     */
    public int getDigitWidth() {
        return sprites.frameWidth;
    }
    
    /**
     * Returns the height of each digit 
     * @return the height of each digit
     */
    public int getDigitHeight() {
        return sprites.getHeight();
    }
    
    /**
     * Draws an integer, positive or negative, starting at x,y with the given
     * number of digits and returns the width drawn.
     */
    public int drawNumber(Graphics g, int x, int y, int n, int digits) {
        // Always draws exactly digits digits with leading zeros, keeping only the low ones: 1234
        // with 3 digits shows 234. The returned width includes the gap after the last digit, so 3
        // digits 3 px wide with gap 1 give 12.
        int oldX = x;
        int spacedWidth = sprites.frameWidth + digitGap;
        
        int digitMod = 1;
        for(int i = 0; i < digits; i++) {
            digitMod *= 10;
        }
        
        // The minus sign takes one digit slot ahead of the digits.
        if(n < 0) {
            n = Math.abs(n);
            sprites.drawFrame(g, MINUS_FRAME, x, y);
            x += spacedWidth;
        }
        
        int value = (n % digitMod);
        while(digitMod > 1) {
            digitMod /= 10;
            int v = (value/digitMod);
            value -= v*digitMod;
            sprites.drawFrame(g, v, x, y);
            x += spacedWidth;
        }
        
        return x - oldX;
    }    
    
    /**
     * Draws a time given in seconds as minutes:seconds starting at x,y.
     */
    public void drawClock(Graphics g, int x, int y, int time, int minuteDigits) {
        int minutes = time/60;
        // The minus 1 moves the colon one pixel back onto the gap. Seconds always use two digits,
        // so 75 with minuteDigits 1 shows 1:15.
        int newX = x + (drawNumber(g, x, y, minutes, minuteDigits) - 1);
        sprites.drawFrame(g, COLON_FRAME, newX, y);
        int seconds = time%60;
        newX += sprites.frameWidth;
        drawNumber(g, newX, y, seconds, 2);
    }
    
}
