/*
 * Plays GameScreen and SpringBall directly, calling update with fixed 16 ms steps instead of the
 * canvas loop's real time, so each run repeats exactly. A seeded random fixes the grid. Private
 * fields are read and set through Host's reflection, and keys go in by writing game.keys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A game played through GameScreen and SpringBall, made by the canvas the host shows, in 16 ms
 * frames as the canvas runs them. Keys go in through the canvas's key bits.
 */
public class GameScreenTest {

    /**
     * (16<<16)/1000 truncates to 1048, a little under 16 ms, so the time-based asserts allow one
     * FRAME of slack.
     */
    private static final int FRAME = (16 << 16) / 1000;
    private static final int DOWN = 0x1;

    /**
     * Shared by every test; only the screen and ball are made anew for each.
     */
    private static SpringGame game;
    private GameScreen screen;
    private SpringBall ball;

    @BeforeClass
    public static void start() throws Exception {
        game = Host.start();
    }

    @Before
    public void newGame() throws Exception {
        // Reseeding before createScreen makes the grid and any new rows the same in every test.
        GameCanvas.random = new Random(7);
        game.keys = 0;
        screen = (GameScreen) game.createScreen(2);
        screen.init();
        ball = (SpringBall) Host.get(screen, "player");
        // 200 frames of 1048 is about 3.2 s, so every test starts that far into a fresh game.
        frames(200);
    }

    /** Runs frames and returns what the last update returned. */
    private int frames(int count) {
        // Stays -1, the stay value, when count is 0.
        int next = -1;
        for (int i = 0; i < count; i++) {
            next = screen.update(FRAME);
        }
        return next;
    }

    private int value(String field) throws Exception {
        return (Integer) Host.get(screen, field);
    }

    private int[][] grid() throws Exception {
        return (int[][]) Host.get(screen, "grid");
    }

    /** Holds a key for some frames, releases it and returns the ball's x at the release. */
    private int launch(int heldFrames) {
        game.keys = DOWN;
        frames(heldFrames);
        game.keys = 0;
        // The one keyless update is the one that sees the release.
        frames(1);
        return ball.position.x;
    }

    @Test
    public void holdingSqueezesTheBallAndReleasingLaunchesItAlongTheAim() {
        int restSize = ball.size;
        launch(130);
        // Holding shrinks the ball: 130 frames squeeze it to 18, below its rest size.
        assertTrue(restSize > 18);
        assertEquals(18, ball.size);
        int top = ball.position.y;
        int left = ball.position.x;
        for (int i = 0; i < 300; i++) {
            frames(1);
            top = Math.min(top, ball.position.y);
            left = Math.min(left, ball.position.x);
        }
        // Shifting right by 16 turns 16.16 into pixels; the ball climbs to y 44 or above, stops at
        // x 9 against the left wall, then moves right again.
        assertTrue("reaches the grid", top >> 16 <= 44);
        assertEquals("left wall", 9, left >> 16);
        assertTrue("turned back", ball.position.x > left);
        int x = launch(60);
        frames(5);
        assertTrue("aim right", ball.position.x > x);
    }

    @Test
    public void hitsEmptyCellsAndScoreComboTimesRowValue() throws Exception {
        launch(130);
        int hits = 0;
        for (int i = 0; i < 320; i++) {
            // Copied, because the grid's rows are changed in place.
            int[][] before = copy(grid());
            int combo = value("combo");
            int score = value("score");
            frames(1);
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 8; x++) {
                    if (before[y][x] != 0 && grid()[y][x] == 0) {
                        // Each hit adds combo times the row value 3 - y, and combo rises by one
                        // per hit; for example, combo 2 on a cell in row 1 adds 4.
                        score += combo++ * (3 - y);
                        hits++;
                    }
                }
            }
            assertEquals(score, value("score"));
        }
        assertTrue(hits > 1);
        while (!ball.isOnFloor()) {
            frames(1);
        }
        assertEquals(1, value("combo"));
    }

    @Test
    public void bonusBlocksAddTimeByRowAndShowAPopup() throws Exception {
        // Builds a known block pattern around the pixel 17, 16, where the ball is then put.
        grid()[0][0] = 2;
        grid()[0][1] = 3;
        grid()[1][0] = 2;
        grid()[1][1] = 0;
        grid()[2][0] = 2;
        grid()[2][1] = 0;
        int time = value("timeLeft");
        ball.position.setPosition(17 << 16, 16 << 16);
        frames(1);
        // The expected gain is 8+10+6+4 = 28 s in 16.16, less the one FRAME that update also
        // spends, while the popup reads only +4s.
        assertEquals(time + ((8 + 10 + 6 + 4) << 16) - FRAME, value("timeLeft"));
        assertEquals("+4s", Host.get(screen, "popupText"));
        int popupY = value("popupY");
        frames(120);
        // A larger popupY puts the popup lower; it is still shown after 121 frames and gone after
        // 251.
        assertTrue(value("popupY") > popupY);
        assertTrue(value("popupTimer") > 0);
        frames(130);
        assertEquals(0, value("popupTimer"));
    }

    @Test
    public void anEmptiedBottomRowDropsTheRowsAndEvery50thRowIsRare() throws Exception {
        int[] top = grid()[0].clone();
        // Leaves one block, in the bottom row at column 0, for the ball at 17, 39 to clear.
        grid()[1] = new int[8];
        grid()[2] = new int[8];
        grid()[2][0] = 1;
        Host.set(screen, "rowsCleared", 49);
        ball.position.setPosition(17 << 16, 39 << 16);
        frames(1);
        // Both emptied rows drop, so the count goes from 49 to 51; the old top row lands at the
        // bottom, and the 50th new row, now row 1, is the rare all-3 row.
        assertEquals(51, value("rowsCleared"));
        assertArrayEquals(top, grid()[2]);
        assertArrayEquals(new int[] {3, 3, 3, 3, 3, 3, 3, 3}, grid()[1]);
        // rowShift starts at 2<<16 and is 0 again 63 frames later.
        assertEquals(2 << 16, value("rowShift"));
        frames(63);
        assertEquals(0, value("rowShift"));
    }

    @Test
    public void whenTimeIsUpTheBallLandsStopsAndTheResultBoxLeadsBackToTheTitle() throws Exception {
        // (57<<16)/FRAME is 3564; less the 200 frames already run, the game reaches about 57 s,
        // and the empty grid stops any bonus time.
        frames((57 << 16) / FRAME - 200);
        Host.set(screen, "grid", new int[3][8]);
        launch(130);
        while (value("timeLeft") > 0) {
            assertEquals(-1, frames(1));
        }
        assertTrue("in the air", ball.running);
        while (ball.running) {
            assertFalse(ball.isOnFloor());
            frames(1);
        }
        int frames = 0;
        while (!(Boolean) Host.get(game, "resultShown")) {
            assertEquals(-1, frames(1));
            frames++;
        }
        // The result box appears about 4 s after the ball stops, within one FRAME.
        assertEquals(4 << 16, frames * FRAME, FRAME);
        assertEquals("NewGame Help Exit", Host.commands());
        frames = 1;
        while (frames(1) == -1) {
            frames++;
        }
        // About 30 s later, update returns something other than -1 on its own.
        assertEquals(30 << 16, frames * FRAME, FRAME);

        newGame();
        // Holding DOWN at 64 s into a new game makes update return 1, the title screen.
        frames((64 << 16) / FRAME);
        game.keys = DOWN;
        assertEquals(1, frames(1));
    }

    @Test
    public void theResultBoxKeepsTheBestScoreAsThePreviousBest() throws Exception {
        IntStore best = new IntStore("Spring");
        // Clearing the store named Spring makes the best score start at 0.
        best.clear();
        assertEquals(0, best.getValue());
        best.close();
        playToResults(120);
        assertEquals(0, Host.get(game, "bestScore"));
        playToResults(80);
        // The box shows the best from before this game: 0 after the first game, 120 after the
        // second.
        assertEquals(120, Host.get(game, "bestScore"));
        RecordStore store = RecordStore.openRecordStore("Spring", false);
        assertEquals(1, store.getNumRecords());
        // getNextRecordID() - 1 is the last record added; the store holds one record, 120 as four
        // big-endian bytes.
        assertArrayEquals(new byte[] {0, 0, 0, 120}, store.getRecord(store.getNextRecordID() - 1));
        store.closeRecordStore();
    }

    @Test
    public void theBottomShowsScoreRowsAndTheClockThatBlinksUnderElevenSeconds() throws Exception {
        Host.set(screen, "score", 1234);
        Host.set(screen, "rowsCleared", 56);
        Host.set(screen, "timeLeft", 75 << 16);
        // Score padded to five digits, rows to three, and 75 s drawn as 1:15.
        assertEquals("01234 056 1:15", bottomLine());
        Host.set(screen, "needsRedraw", true);
        Host.set(screen, "timeLeft", 10 << 16);
        // Under eleven seconds the clock cells come out in a colour whose blue and green differ,
        // which reads as dots.
        assertEquals("01234 056 ....", bottomLine());
    }

    /** Renders the screen and reads the digit frames of the bottom line from their colours. */
    private String bottomLine() {
        Image image = Image.createImage(game.getWidth(), game.getHeight());
        screen.render(image.getGraphics());
        String line = "";
        // The x of each cell on pixel row 90; a 0 stands for a space.
        for (int x : new int[] {29, 33, 37, 41, 45, 0, 74, 78, 82, 0, 108, 111, 114, 118}) {
            int[] pixel = new int[1];
            image.getRGB(pixel, 0, 1, x, 90, 1, 1);
            // Frames differ by shade, blue 255 less 12 per frame index: blue 231 gives
            // (255-231)/12 = 2, read as '2'.
            int frame = (255 - (pixel[0] & 0xff)) / 12;
            line += x == 0 ? " " : (pixel[0] & 0xff) != (pixel[0] >> 8 & 0xff) ? "." : "0123456789:-".charAt(frame);
        }
        return line;
    }

    private void playToResults(int score) throws Exception {
        newGame();
        Host.set(screen, "score", score);
        // 65*1000/16 is 4062 frames, about 65 s, enough to reach the result box.
        frames(65 * 1000 / 16);
    }

    private static int[][] copy(int[][] grid) {
        int[][] copy = new int[grid.length][];
        for (int y = 0; y < grid.length; y++) {
            copy[y] = grid[y].clone();
        }
        return copy;
    }
}
