package unnamed;

/**
 * A velocity in 16.16 fixed point pixels per second.
 */
public class Velocity {

    public int x;
    public int y;
}
