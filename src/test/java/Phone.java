import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: runs the MIDlet on MicroEmulator 2.0.2 with no display, on the large device's
 * 240 x 266 screen, and lets a test press its keys and commands and read what paint draws.
 */
final class Phone {

    /** What paint drew: the strings and the images, in order. */
    static final class Frame extends Graphics {
        final List<String> strings = new ArrayList<>();
        final List<Image> images = new ArrayList<>();

        public void drawString(String str, int x, int y, int anchor) {
            strings.add(str);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            images.add(img);
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }
    }

    /** The frame that the emulator painted last, on its event thread, as a phone does. */
    private static volatile Frame shown;

    private Phone() {
    }

    /**
     * Starts the MIDlet as the emulator does: the record store manager is initialised first, as
     * the launcher's start does, since the game opens its store in its constructor.
     */
    static BioForceo.ImageCanvas start(RecordStoreManager records) throws Exception {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent() {
                public void repaintRequest(int x, int y, int width, int height) {
                    MIDletAccess midlet = MIDletBridge.getMIDletAccess();
                    if (midlet != null && midlet.getDisplayAccess() != null) {
                        Frame frame = new Frame();
                        midlet.getDisplayAccess().paint(frame);
                        shown = frame;
                    }
                }
            };
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
        };
        Common emulator = new Common(context);
        emulator.setRecordStoreManager(records);
        records.init(emulator);
        emulator.initParams(new ArrayList<>(Arrays.asList("--device",
                "org/microemu/device/large/device.xml", "--usesystemclassloader", "BioForceo")),
                null, J2SEDevice.class);
        emulator.initMIDlet(true);
        waitFor(() -> BioForceo.display.getCurrent() instanceof BioForceo.ImageCanvas, 5000);
        return (BioForceo.ImageCanvas) BioForceo.display.getCurrent();
    }

    /**
     * Ends the game thread so that the test drives the ticks itself: its next tick in play reads
     * a stage past the script and throws. Called on the title, with nothing in play.
     */
    static void stopGameThread(BioForceo.ImageCanvas canvas) throws InterruptedException {
        Thread runner = BioForceo.runner;
        runner.setUncaughtExceptionHandler((thread, error) -> { });
        canvas.mensu = canvas.men.length;
        canvas.gameflg = 1;
        runner.join(5000);
        if (runner.isAlive()) {
            throw new AssertionError("the game thread goes on");
        }
        canvas.mensu = 0;
        canvas.gameflg = 0;
    }

    /** A new game, just started with ｽﾀｰﾄ: the stage intro runs. */
    static BioForceo.ImageCanvas started() throws Exception {
        BioForceo.ImageCanvas game = start(new MemoryRecordStoreManager());
        command(game, "ｽﾀｰﾄ");
        return game;
    }

    /** A game just started with ｽﾀｰﾄ, in play, whose ticks the test drives. */
    static BioForceo.ImageCanvas held() throws Exception {
        BioForceo.ImageCanvas game = start(new MemoryRecordStoreManager());
        stopGameThread(game);
        command(game, "ｽﾀｰﾄ");
        game.serviceRepaints();
        game.gameflg = 1;
        return game;
    }

    /** Pauses with 休憩 and waits out a tick in progress: the game thread then stands still. */
    static void pause(BioForceo.ImageCanvas game) throws Exception {
        command(game, "休憩");
        Thread.sleep(150);
    }

    /** Waits while the emulator paints the stage intro, one frame a tick. */
    static void endIntro(BioForceo.ImageCanvas game) throws InterruptedException {
        waitFor(() -> game.gameflg != 3, 5000);
    }

    static void enemy(BioForceo.ImageCanvas game, int slot, int type, int x, int y) {
        game.tekidat[slot] = type;
        game.tekix[slot] = x;
        game.tekiy[slot] = y;
        game.tekif[slot] = true;
    }

    /**
     * A bullet of the player (status 0) or of an enemy (status 1). It goes down, so that it stays
     * on the screen for the next tick.
     */
    static void bullet(BioForceo.ImageCanvas game, int slot, int status, int x, int y) {
        game.tamasts[slot] = status;
        game.tamadat[slot] = 4;
        game.tamax[slot] = x;
        game.tamay[slot] = y;
        game.tamaf[slot] = true;
    }

    static int bullets(BioForceo.ImageCanvas game, int status) {
        int count = 0;
        for (int n = 0; n < game.maxtama; n++) {
            count += game.tamaf[n] && game.tamasts[n] == status ? 1 : 0;
        }
        return count;
    }

    /** Asks for a repaint and waits for it: what the screen shows now. */
    static Frame screen(BioForceo.ImageCanvas canvas) {
        canvas.repaint();
        canvas.serviceRepaints();
        return shown;
    }

    /** Selects the command with this label, as the soft key does. */
    static void command(BioForceo.ImageCanvas canvas, String label) throws Exception {
        for (String name : new String[] {"soft1Command", "soft2Command"}) {
            Command command = (Command) field(canvas, name);
            if (command.getLabel().equals(label)) {
                canvas.commandAction(command, canvas);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    static List<String> labels(BioForceo.ImageCanvas canvas) throws Exception {
        return Arrays.asList(((Command) field(canvas, "soft1Command")).getLabel(),
                ((Command) field(canvas, "soft2Command")).getLabel());
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Record 1 of the game's record store "rec". */
    static String record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("rec", false);
        try {
            return new String(store.getRecord(1));
        } finally {
            store.closeRecordStore();
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
