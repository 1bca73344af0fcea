package unnamed;

/**
 * Base of a moving game object: its position in 16.16 fixed point pixels, and whether it still
 * runs.
 */
public class JumpingRunner {

    public Position position = new Position();
    public boolean running;

    public static class Position {

        public int x;
        public int y;

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
