import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs a MIDlet inside MicroEmulator's headless host in this JVM (176x208 full-screen device,
 * in-memory record store). One MIDlet per JVM: start() again returns the running one.
 * The MIDlet is loaded by the system class loader, so tests in the default package can use
 * its classes and package-private members directly.
 */
public final class MidletHost {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int WIDTH = 176, HEIGHT = 208;

    private static MIDlet midlet;
    private static final Object FRAME_LOCK = new Object();
    private static BufferedImage frame;
    private static long frames;

    private MidletHost() {
    }

    /** Starts the MIDlet (once per JVM) and waits until its first screen has been painted. */
    public static synchronized MIDlet start(String midletClass) throws Exception {
        // The method is synchronized so two tests cannot launch two emulators. Later calls ignore
        // midletClass.
        if (midlet != null) {
            return midlet;
        }
        // This must be set before AWT starts up in this JVM.
        System.setProperty("java.awt.headless", "true");
        // The system class loader lets tests see the MIDlet's classes and package-private members.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice",
                String.valueOf(WIDTH), String.valueOf(HEIGHT), midletClass});
        // The display is ready once a Displayable is current.
        waitFor(() -> display() != null && display().getCurrent() != null, 10000);
        // The emulator context sits in a private field, so it is reached by reflection.
        Field f = Class.forName("org.microemu.app.Common").getDeclaredField("emulatorContext");
        f.setAccessible(true);
        EmulatorContext ctx = (EmulatorContext) f.get(MIDletBridge.getMicroEmulator());
        ctx.getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage img) {
                java.awt.Image src = ((J2SEMutableImage) img).getImage();
                // Each repaint gets a new image, so a frame already handed out by screen() is
                // never written again.
                BufferedImage copy = new BufferedImage(src.getWidth(null), src.getHeight(null),
                        BufferedImage.TYPE_INT_RGB);
                copy.getGraphics().drawImage(src, 0, 0, null);
                // The frame and the count change together under the lock.
                synchronized (FRAME_LOCK) {
                    frame = copy;
                    frames++;
                }
            }
        });
        midlet = MIDletBridge.getCurrentMIDlet();
        // The listener was added after the first paint, so a repaint is forced to record a frame.
        display().repaint();
        waitFor(() -> frameCount() > 0, 10000);
        return midlet;
    }

    public static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** Key down, hold for holdMs, key up; events go through the emulator's event thread. */
    public static void press(int keyCode, long holdMs) throws InterruptedException {
        display().keyPressed(keyCode);
        Thread.sleep(holdMs);
        display().keyReleased(keyCode);
    }

    /** press() with a 100 ms hold, followed by a 100 ms pause. */
    public static void press(int keyCode) throws InterruptedException {
        press(keyCode, 100);
        Thread.sleep(100);
    }

    /** Number of frames painted to the screen so far. */
    public static long frameCount() {
        synchronized (FRAME_LOCK) {
            return frames;
        }
    }

    /** Waits until at least n more frames have been painted. */
    public static void waitFrames(int n, long timeoutMs) throws Exception {
        // The target counts from the frames painted at the time of the call.
        long target = frameCount() + n;
        waitFor(() -> frameCount() >= target, timeoutMs);
    }

    /** A copy of the last painted frame (WIDTH x HEIGHT, TYPE_INT_RGB). */
    public static BufferedImage screen() {
        synchronized (FRAME_LOCK) {
            // Every caller gets the same image until the next paint. The result is null only
            // before the first frame.
            return frame;
        }
    }

    public static void screenshot(File png) throws IOException {
        ImageIO.write(screen(), "png", png);
    }

    /** Polls cond every 20 ms; fails with AssertionError after timeoutMs. */
    public static void waitFor(Callable<Boolean> cond, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // A null result counts as false, and an exception from cond ends the wait at once. A
        // condition that is already true returns without sleeping.
        while (!Boolean.TRUE.equals(cond.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** Reads a field of any access, declared in target's class or a superclass; a Class target reads a static. */
    public static Object get(Object target, String name) throws Exception {
        return target instanceof Class ? field((Class<?>) target, name).get(null)
                : field(target.getClass(), name).get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        if (target instanceof Class) {
            field((Class<?>) target, name).set(null, value);
        } else {
            field(target.getClass(), name).set(target, value);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // Where a subclass hides a field, the nearest declaration wins.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
