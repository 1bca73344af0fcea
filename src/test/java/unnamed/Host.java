package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts GameMidlet in MicroEmulator's headless host, as the README's start command does in its
 * window, and drives it the way the host does: keys and commands go to the shown displayable.
 */
class Host {

    static SpringGame start() throws Exception {
        Headless.main(new String[] {"--device", "microemu/device.xml", "--appclassloader", "system",
                "unnamed.GameMidlet"});
        waitFor(() -> current() instanceof SpringGame);
        return (SpringGame) current();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
    }

    /** The labels of the commands the host offers for the shown displayable, in its order. */
    static String commands() {
        String labels = "";
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels += ((CommandUI) ui).getCommand().getLabel() + " ";
        }
        return labels.trim();
    }

    /** Chooses the command with this label, as the host does when its soft key is pressed. */
    static void command(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " in " + commands());
    }

    /** Waits up to two seconds for what the host does on its own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    static Screen screen(GameCanvas game) {
        try {
            return (Screen) get(game, "screen");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
