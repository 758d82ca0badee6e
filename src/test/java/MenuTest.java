/*
 * Starts the MIDlet through MidletHost and drives its main menu with real key presses. It also
 * checks the menu data of freshly built Game objects directly by reflection: every menu id
 * resolves to a block whose title, item targets and lists exist, and the menu opens and draws. It
 * checks that an option value wraps, and that tables read from a stream giving at most 1000 bytes
 * per read equal the resource files. The static call helper is shared by the other test classes.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start, the main menu on keys, and the menu data every menu screen rests on. */
public class MenuTest {
    /**
     * Key codes for MidletHost.press; Menu_HandleJoystick takes bit masks instead (1 left, 2
     * right, 16 OK).
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5;
    static Fifa fifa;
    /**
     * Belong to the one running MIDlet, so the key-driven test sees whatever state it is in; the
     * other tests build their own Game.
     */
    static Object game, menu;

    @BeforeClass
    public static void start() throws Exception {
        fifa = (Fifa) MidletHost.start("Fifa");
        game = MidletHost.get(fifa, "game");
        menu = MidletHost.get(game, "menuSystem");
    }

    static int menuInt(String field) throws Exception {
        return (Integer) MidletHost.get(menu, field);
    }

    /**
     * Takes the first declared method with this name and argument count, searching from the
     * target's class up through its superclasses, so overloads with equal counts are not told
     * apart. Boxed arguments are unboxed by invoke, and an exception inside the method arrives
     * wrapped in InvocationTargetException.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Waits for the main menu, after the two splash screens, and moves through it on keys. */
    @Test
    public void splashesThenMainMenuOnKeys() throws Exception {
        // State 1 is the menu; the two splash screens come first, hence the long timeout.
        MidletHost.waitFor(() -> (Integer) MidletHost.get(game, "state") == 1, 10000);
        MidletHost.waitFrames(10, 5000);            // the menu loop is running
        assertEquals(3, menuInt("menuId"));
        assertEquals("Friendly is selected first", 0, menuInt("selectedItem"));
        MidletHost.press(DOWN);
        // Waiting for scrollSpeed 0 lets the wheel settle before the next key is sent.
        MidletHost.waitFor(() -> menuInt("selectedItem") == 1 && menuInt("scrollSpeed") == 0, 3000);
        // '8' moves down like DOWN, and '5' below confirms like OK.
        MidletHost.press('8');
        MidletHost.waitFor(() -> menuInt("selectedItem") == 2 && menuInt("scrollSpeed") == 0, 3000);
        MidletHost.press(OK);                       // Options
        MidletHost.waitFor(() -> menuInt("menuId") == 4, 3000);
        assertEquals(3, menuInt("menuReturnMenu"));
        // Options starts on Sound (item 0), so UP wraps to item 3, Back.
        MidletHost.press(UP);                       // from Sound round the wheel to Back
        MidletHost.waitFor(() -> menuInt("selectedItem") == 3 && menuInt("scrollSpeed") == 0, 3000);
        MidletHost.press('5');
        MidletHost.waitFor(() -> menuInt("menuId") == 3, 3000);
    }

    /** Every menu id opens: valid title and items, buttons lead to existing menus, it draws. */
    @Test
    public void everyMenuOpensAndDraws() throws Exception {
        Object m = MidletHost.get(fifa.new Game(), "menuSystem");
        byte[] data = (byte[]) MidletHost.get(m, "menuData");
        Image screen = Image.createImage(176, 208);
        for (int id = 0; id <= 28; id++) {
            // Kind 2 finds a menu block and kind 0 a text block. A menu block holds its item count
            // at off, its title text id at off+1, and four bytes per item from off+6: the type in
            // the low seven bits, then its parameter.
            int off = (Integer) call(m, "getBlockOffset", id, 2);
            assertTrue("menu " + id, off > 0);
            assertTrue("title of menu " + id, (Integer) call(m, "getBlockOffset", (int) data[off + 1], 0) > 0);
            for (int i = 0; i < data[off]; i++) {
                int type = data[off + 6 + 4 * i] & 0x7f, param = data[off + 7 + 4 * i];
                if (type == 1) {
                    // Type 1 items open another menu and type 4 items show a list; both ids must
                    // resolve.
                    assertTrue("target of menu " + id + " item " + i, (Integer) call(m, "getBlockOffset", param, 2) > 0);
                }
                if (type == 4) {
                    assertTrue("list of menu " + id + " item " + i, (Integer) call(m, "getListLength", param) > 0);
                }
            }
            // Only drawing is skipped for these two; their data is still checked above.
            if (id == 14 || id == 25) {
                continue;                           // drawn from the cup, checked in CupTest
            }
            // The second argument is the menu to return to.
            call(m, "openMenu", id, 3);
            // Forces a repaint; the check passes as long as Menu_Draw throws nothing.
            MidletHost.set(m, "needRedraw", true);
            call(m, "Menu_Draw", screen.getGraphics());
        }
    }

    /** Left and right change the value of an option screen, wrapping round its list. */
    @Test
    public void optionValueWrapsWithLeftAndRight() throws Exception {
        Object m = MidletHost.get(fifa.new Game(), "menuSystem");
        call(m, "openMenu", 6, 4);             // difficulty: Easy, Normal, Hard
        int[] values = (int[]) MidletHost.get(m, "itemValues");
        assertEquals(0, values[1]);
        // Traced: 0 left wraps to 2, right wraps to 0, the next right gives 1, and OK stores 1.
        call(m, "Menu_HandleJoystick", 1);          // left from the first wraps to the last
        assertEquals(2, values[1]);
        call(m, "Menu_HandleJoystick", 2);
        assertEquals(0, values[1]);
        call(m, "Menu_HandleJoystick", 2);
        call(m, "Menu_HandleJoystick", 16);         // OK applies it
        assertEquals(1, MidletHost.get(m, "gdDifficulty"));
        // OK goes back to menu 4, the return menu given to openMenu.
        assertEquals(4, menuIntOf(m, "menuId"));
    }

    /** The start reads each table whole where the stream hands it out a piece a call, as a jar may. */
    @Test
    public void tablesAreReadWholeFromAStreamThatGivesPieces() throws Exception {
        // Defines every Fifa class itself, so their resource reads come through this loader's
        // getResourceAsStream; all other classes go to the parent.
        ClassLoader pieces = new ClassLoader(Fifa.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("Fifa")) {
                    return super.loadClass(name, resolve);
                }
                // Reuses a class already defined here, since defining the same name twice throws
                // LinkageError.
                Class<?> c = findLoadedClass(name);
                if (c == null) {
                    byte[] b = bytes(name + ".class");
                    c = defineClass(name, b, 0, b.length);
                }
                return c;
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(getParent().getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Caps each read at 1000 bytes, so any longer table has to be read in a
                        // loop to arrive whole.
                        return super.read(b, off, Math.min(len, 1000));
                    }
                };
            }
        };
        Class<?> fifaClass = pieces.loadClass("Fifa");
        Constructor<?> game = pieces.loadClass("Fifa$Game").getDeclaredConstructor(fifaClass);
        game.setAccessible(true);
        // Game is an inner class whose constructor takes the enclosing Fifa; passing null requires
        // construction not to use it.
        Object g = game.newInstance((Object) null);
        assertArrayEquals(bytes("players.bin"), (byte[]) MidletHost.get(g, "playerSprites"));
        assertArrayEquals(bytes("league4.bin"), (byte[]) MidletHost.get(MidletHost.get(g, "menuSystem"), "playerData"));
    }

    static byte[] bytes(String resource) {
        try {
            // Resolves the resource to a file path, so it works only for resources on the file
            // system; any failure, including a missing resource, becomes IllegalStateException
            // naming it.
            return Files.readAllBytes(Paths.get(Fifa.class.getClassLoader().getResource(resource).toURI()));
        } catch (Exception e) {
            throw new IllegalStateException(resource, e);
        }
    }

    /**
     * Like menuInt, but for any menu system.
     */
    static int menuIntOf(Object m, String f) throws Exception {
        return (Integer) MidletHost.get(m, f);
    }
}
