package unnamed;

/**
 * Fixed point helpers. Angles take a full turn as 1<<16; sin and cos give 1.0 as 1<<30.
 */
public class MathUtil {

    public static int sin(int a) {
        return (int) (Math.sin(a * Math.PI / (1 << 15)) * (1 << 30));
    }

    public static int cos(int a) {
        return (int) (Math.cos(a * Math.PI / (1 << 15)) * (1 << 30));
    }

    /**
     * The step from low to high by t, a 16.16 fraction, kept between low and high.
     */
    public static int clamp(int low, int high, int t) {
        int value = low + (int) ((long) (high - low) * t >> 16);
        return Math.max(low, Math.min(high, value));
    }
}
