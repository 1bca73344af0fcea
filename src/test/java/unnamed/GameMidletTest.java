/*
 * Runs the MIDlet in MicroEmulator's headless host and works it as a user would. Each test waits
 * for the title screen, then presses keys or picks soft-key commands through Host, and checks the
 * shown screen, the offered labels, the game clock or the help alert. Host.waitFor polls because
 * the host acts on its own threads, and it gives up after two seconds without failing, so each
 * wait is followed by an assert that reports a timeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The MIDlet started in the host, its title screen and its commands. */
public class GameMidletTest {

    private SpringGame game;

    @Before
    public void start() throws Exception {
        game = Host.start();
        // DefaultScreen's update returns 1, so the canvas leaves screen 0 at once; the wait covers
        // that hand-over running on the host's thread.
        Host.waitFor(() -> Host.screen(game) instanceof TitleScreen);
    }

    @Test
    public void startShowsTheCanvasAndHandsOnToTheTitle() {
        assertSame(MIDletBridge.getCurrentMIDlet(), game.midlet);
        assertTrue(Host.screen(game) instanceof TitleScreen);
        assertEquals("NewGame Help Exit", Host.commands());
    }

    @Test
    public void fireOnTheTitleStartsAGame() throws Exception {
        // getKeyCode turns the FIRE action into the device's key code, so the test presses
        // whichever key the device file binds to fire.
        int fire = game.getKeyCode(Canvas.FIRE);
        Host.display().keyPressed(fire);
        Host.waitFor(() -> Host.screen(game) instanceof GameScreen);
        assertTrue(Host.screen(game) instanceof GameScreen);
        Host.display().keyReleased(fire);
        // The release must clear the canvas's key bits; the wait lets the host deliver it first.
        Host.waitFor(() -> game.keys == 0);
        assertEquals(0, game.keys);
    }

    @Test
    public void newGameStartsAGameAndGivesWayToPause() throws Exception {
        Host.command("NewGame");
        Host.waitFor(() -> Host.screen(game) instanceof GameScreen);
        assertTrue(Host.screen(game) instanceof GameScreen);
        assertEquals("Pause Help Exit", Host.commands());
        SpringBall ball = (SpringBall) Host.get(Host.screen(game), "player");
        int y = ball.position.y;
        // The canvas's own loop runs during this real-time sleep; y grows downward, so a larger y
        // means the ball fell.
        Thread.sleep(300);
        assertTrue("the ball falls", ball.position.y > y);
    }

    @Test
    public void pauseFreezesTheGameAndUnpauseResumesIt() throws Exception {
        Host.command("NewGame");
        Host.waitFor(() -> Host.screen(game) instanceof GameScreen);
        Host.command("Pause");
        assertEquals("Unpause Help Exit", Host.commands());
        // The first sleep lets a frame already under way finish before the clock is read; the next
        // 200 ms must leave it unchanged.
        Thread.sleep(50);
        int frozen = game.elapsedTime;
        Thread.sleep(200);
        assertEquals(frozen, game.elapsedTime);
        Host.command("Unpause");
        assertEquals("Pause Help Exit", Host.commands());
        Thread.sleep(200);
        assertTrue(game.elapsedTime > frozen);
    }

    @Test
    public void helpShowsTheTipsUntilDismissed() throws Exception {
        Host.command("Help");
        Host.waitFor(() -> Host.current() instanceof Alert);
        Alert alert = (Alert) Host.current();
        assertEquals("Spring", alert.getTitle());
        assertEquals(game.getHelpText(), alert.getString());
        // The whole label string works here only while the alert offers one command, whose label
        // it then is.
        Host.command(Host.commands());
        Host.waitFor(() -> Host.current() == game);
        assertSame(game, Host.current());
    }

    @Test
    public void exitDestroysTheMidlet() {
        Host.command("Exit");
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
