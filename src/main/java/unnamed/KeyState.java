package unnamed;

/**
 * Class used to know which keys are pressed, released or the state they hold.
 *
 * The keys given to the constructor count as already held, so they are not
 * reported as pressed. Each update compares the new key bits with the previous
 * ones to find the keys that were just pressed or released.
 * 
 */
public class KeyState {

    private int currentKeys;
    private int previousKeys;
    private int pressedKeys;
    private int releasedKeys;
    
    /**
     * Creates a new instance of KeyState from the default key values
     */
    public KeyState(int defaultKeys) {
        previousKeys = defaultKeys;
        currentKeys = defaultKeys;
        pressedKeys = 0;
        releasedKeys = 0;
    }
    
    /**
     * Call once per update. Pressed and released describe only the change since the last call, so
     * a key pressed and released between two calls is not seen.
     */
    public void update(int newKeys) {
        previousKeys = currentKeys;
        currentKeys = newKeys;
        
        pressedKeys = (currentKeys) & ~(previousKeys);
        releasedKeys = (previousKeys) & ~(currentKeys);
    }
    
    /**
     * True if any bit of the mask was newly pressed.
     */
    public boolean isPressed(int keyBitMask) {
        return (keyBitMask & pressedKeys) != 0;
    }
    
    public boolean isReleased(int keyBitMask) {
        return (keyBitMask & releasedKeys) != 0;
    }
    
    public boolean isHeld(int keyBitMask) {
        return (keyBitMask & currentKeys) != 0;
    }
}
