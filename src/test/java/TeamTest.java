/*
 * Drives freshly built menu systems through Menu_HandleJoystick bit masks and calls their methods
 * by reflection. Covers team choice, line-up swaps and substitutions, formation and tactic
 * reaching the match, season statistics, options, help text wrapping, quit and the save. Every new
 * Game loads the record store, so what one test saves reaches later Games. freshMenu therefore
 * resets the fields the tests rely on, and the store is written back from the copy taken before
 * the tests.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Team choice, line-up, formation, tactics, statistics, options, help, quit, and the save. */
public class TeamTest {
    /**
     * Bit masks for Menu_HandleJoystick, not the key codes MidletHost.press takes.
     */
    static final int LEFT = 1, RIGHT = 2, UP = 4, DOWN = 8, OK = 16;
    static Fifa fifa;
    /**
     * Captured before any test saves; restoreRecordStore writes it back for the other test
     * classes.
     */
    static Object saved;                            // the menu system as loaded before these tests

    @BeforeClass
    public static void start() throws Exception {
        fifa = (Fifa) MidletHost.start("Fifa");
        saved = menuOf(fifa.new Game());
    }

    @AfterClass
    public static void restoreRecordStore() throws Exception {
        call(saved, "saveState");                 // other tests' fresh games load the store
    }

    static Object menuOf(Object game) throws Exception { return MidletHost.get(game, "menuSystem"); }

    static Object freshMenu() throws Exception {
        Object m = menuOf(fifa.new Game());         // loads the store: set what the tests rely on
        MidletHost.set(m, "playerTeam", 1024); // Northport
        MidletHost.set(m, "formationId", 0);
        MidletHost.set(m, "tactic", 5);
        MidletHost.set(m, "gdMatchTime", 1);
        MidletHost.set(m, "gdSound", 1);
        // An identity order makes row numbers equal player indices in the swap checks.
        byte[] order = (byte[]) MidletHost.get(m, "playerOrder");
        for (int i = 0; i < 15; i++) order[i] = (byte) i;
        return m;
    }

    static int num(Object m, String field) throws Exception { return (Integer) MidletHost.get(m, field); }

    static void keys(Object m, int... bits) throws Exception {
        for (int b : bits) call(m, "Menu_HandleJoystick", b);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        return MenuTest.call(target, name, args);
    }

    /** Kicks off a friendly as Play match does: Menu_Update writes the team's data for the match. */
    static Object kickOff(Object m) throws Exception {
        // Return menu 3; OK takes the first item, and Menu_Update then carries out the pending
        // action, filling the game the method returns.
        call(m, "openMenu", 10, 3);
        keys(m, OK);
        call(m, "Menu_Update", Image.createImage(176, 208).getGraphics(), 0);
        return MidletHost.get(m, "game");
    }

    @Test
    public void teamChoiceStartsNewCareerWithTheChosenTeamsData() throws Exception {
        Object m = freshMenu();
        ((int[]) MidletHost.get(m, "standings"))[9] = 4;
        MidletHost.set(m, "cupStage", 2);
        MidletHost.set(m, "currentRound", 2);
        call(m, "openMenu", 0, 8);
        // Three rights from the first team reach index 3, hence 1024 | 3.
        keys(m, RIGHT, RIGHT, RIGHT, OK);           // Lakeside: formation 3, tactic 3
        assertEquals(1024 | 3, num(m, "playerTeam"));
        assertEquals("formation of the chosen team", 3, num(m, "formationId"));
        assertEquals("tactic of the chosen team", 3, num(m, "tactic"));
        assertEquals(0, ((int[]) MidletHost.get(m, "standings"))[9]);
        assertEquals(0, num(m, "cupStage") + num(m, "currentRound"));
        // A new Game loads the store, which shows the choice was saved.
        Object loaded = menuOf(fifa.new Game());
        assertEquals(1024 | 3, num(loaded, "playerTeam"));
        assertEquals(3, num(loaded, "formationId"));
        assertEquals(8, num(m, "menuId"));
    }

    @Test
    public void okOnTwoRowsSwapsThemAndAMatchAllowsThreeSubstitutions() throws Exception {
        Object m = freshMenu();
        byte[] order = (byte[]) MidletHost.get(m, "playerOrder");
        call(m, "openMenu", 15, 8);
        // OK on row 0 and OK again on row 2 swaps them: {2, 1, 0}.
        keys(m, OK, DOWN, DOWN, OK);                // rows 1 and 3
        assertArrayEquals(new byte[] {2, 1, 0}, Arrays.copyOf(order, 3));
        call(m, "openMenu", 16, 23);
        for (int bench = 11; bench < 15; bench++) {
            // Picks bench row then field row. Traced: 11, 12 and 13 go into rows 0, 1 and 2, and
            // the fourth try (14 into row 3) is refused, leaving order[3] = 3 and order[14] = 14.
            call(m, "onKeyEvent", 16, 32 + bench, 0, 0);
            call(m, "onKeyEvent", 16, 32 + bench - 11, 0, 0);
        }
        assertEquals(3, num(m, "swapCount"));
        assertArrayEquals(new byte[] {11, 12, 13, 3}, Arrays.copyOf(order, 4));
        assertEquals(14, order[14]);
    }

    @Test
    public void formationAndTacticsGoIntoTheNextMatch() throws Exception {
        Object m = freshMenu();
        call(m, "openMenu", 17, 8);
        // Formation goes 0 to 2 with two rights; tactic goes 5 to 2 with three lefts.
        keys(m, RIGHT, RIGHT, OK);
        call(m, "openMenu", 18, 8);
        keys(m, LEFT, LEFT, LEFT, OK);
        assertEquals(2, num(m, "formationId"));
        assertEquals(2, num(m, "tactic"));
        Object game = kickOff(m);
        // playerData holds a 339-byte record per team, with formation and tactic first;
        // Northport's record is at offset 0.
        byte[] league = (byte[]) MidletHost.get(m, "playerData");
        assertEquals(2, league[0]);
        assertEquals(2, league[1]);
        int[][] teams = (int[][]) MidletHost.get(game, "theTeams");
        // theTeams[0] is the player's side: index 1 is the formation, index 2 the tactic.
        assertEquals("formation in the match", 2, teams[0][1]);
        assertEquals("tactic in the match", 2, teams[0][2]);
    }

    @Test
    public void teamStatisticsCountTheSeasonAndShowFromTheFirstRow() throws Exception {
        Object m = freshMenu();
        int[] stats = (int[]) MidletHost.get(m, "teamStats");
        int[] match = (int[]) MidletHost.get(m, "gdMatchStats");
        Arrays.fill(stats, 0);
        match[0] = 3;
        match[1] = 1;
        call(m, "addMatchToSeason");
        match[0] = 2;
        match[1] = 2;
        call(m, "addMatchToSeason");
        // Traced: 3-1 then 2-2 gives played 2, won 1, drawn 1, lost 0, goals for 3+2=5, goals
        // against 1+2=3.
        assertArrayEquals(new int[] {2, 1, 1, 0, 5, 3}, Arrays.copyOfRange(stats, 2, 8));
        call(m, "openMenu", 19, 8);
        // A call with no bits set must not move the list away from its first row.
        keys(m, 0);
        assertEquals("Played is on screen", 0, num(m, "scrollOffset"));
    }

    @Test
    public void matchLengthAndSoundOptionsTakeEffect() throws Exception {
        Object m = freshMenu();
        call(m, "openMenu", 7, 4);
        keys(m, RIGHT, OK);                         // 5 minutes -> 7 minutes
        assertEquals(2, num(m, "gdMatchTime"));
        Object game = kickOff(m);
        // 7*60*256 = 107520, integer-divided by 90 gives 1194, times 1000 gives 1194000, and
        // shifted right by 8 (applied last) gives 4664 ms per game minute.
        assertEquals("ms per match minute", 7 * 60 * 256 / 90 * 1000 >> 8, num(game, "matchTimerMinute"));
        call(m, "openMenu", 5, 4);
        keys(m, LEFT, OK);
        assertEquals(0, num(m, "gdSound"));
        call(game, "commitFoul", 0, new int[] {48 << 16, 80 << 16});
        // The game reads gdSound from the menu at the foul, so changing it after kick-off takes
        // effect at once.
        assertEquals("no whistle with sound off", -1, num(game, "currentSound"));
        MidletHost.set(m, "gdSound", 1);
        call(game, "commitFoul", 0, new int[] {48 << 16, 80 << 16});
        assertEquals(1, num(game, "currentSound"));
    }

    @Test
    public void helpTopicOpensItsTextWrappedToTheScreen() throws Exception {
        Object m = freshMenu();
        call(m, "openMenu", 26, 3);
        // The fifth help topic opens text menu 28 with text block 65 pending.
        keys(m, DOWN, DOWN, DOWN, DOWN, OK);        // Set pieces
        assertEquals(28, num(m, "menuId"));
        assertEquals(65, num(m, "pendingMenu"));
        byte[] data = (byte[]) MidletHost.get(m, "menuData");
        int[] lines = (int[]) MidletHost.get(m, "itemValues");
        Font font = (Font) MidletHost.get(m, "mediumFont");
        int p = (Integer) call(m, "getBlockOffset", 65, 0);
        // A text block starts with a two-byte little-endian length followed by ISO-8859-1 bytes.
        String topic = new String(data, p + 2, (data[p] & 0xff) | (data[p + 1] & 0xff) << 8, "ISO-8859-1");
        p += 2;
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < num(m, "wrappedLineCount"); k++) {
            // itemValues holds each wrapped line's byte length; -1 marks a line break that takes
            // one byte.
            String line = lines[k] == -1 ? "\n" : new String(data, p, lines[k], "ISO-8859-1");
            // Each trimmed line must fit in 169 pixels of the 176-pixel screen.
            assertTrue("line fits: " + line, font.stringWidth(line.trim()) <= 169);
            text.append(line);
            p += lines[k] == -1 ? 1 : lines[k];
        }
        assertTrue(topic.startsWith("Throw-ins, corners"));
        assertEquals("all of the text, in order", topic, text.toString());
        keys(m, DOWN, DOWN);
        assertTrue("scrolls down", num(m, "scrollOffset") > 0);
    }

    @Test
    public void quitSavesAndShowsTheTitle() throws Exception {
        Object game = fifa.new Game();
        Object m = menuOf(game);
        MidletHost.set(m, "gdDifficulty", 2);
        // UP from Friendly wraps round to Quit.
        keys(m, UP, OK);                            // round the wheel to Quit
        assertEquals(6, num(game, "state"));
        assertNotNull(MidletHost.get(game, "titleImage"));
        assertEquals("title first, the MIDlet ends after it", 0, num(game, "matchState"));
        // A new Game loads difficulty 2, which shows quitting saved it.
        assertEquals(2, num(menuOf(fifa.new Game()), "gdDifficulty"));
    }

    @Test
    public void saveAndLoadRoundTrip() throws Exception {
        Object m = freshMenu();
        String[] fields = {"playerTeam", "leagueTeamCount", "currentRound", "formationId", "tactic",
                "cupStage", "gdMatchTime", "gdSound", "gdDifficulty"};
        // playerTeam gets 1024 | 7 and the other fields 10 + i, so each field gets a distinct
        // value.
        for (int i = 0; i < fields.length; i++) MidletHost.set(m, fields[i], i == 0 ? 1024 | 7 : 10 + i);
        ((int[]) MidletHost.get(m, "standings"))[175] = -300;
        ((int[]) MidletHost.get(m, "teamStats"))[7] = 70000;
        ((byte[]) MidletHost.get(m, "playerOrder"))[14] = 3;
        ((byte[]) MidletHost.get(m, "cupBracket"))[55] = 9;
        call(m, "saveState");
        Object loaded = menuOf(fifa.new Game());
        for (String f : fields) assertEquals(f, MidletHost.get(m, f), MidletHost.get(loaded, f));
        for (String f : new String[] {"standings", "teamStats"}) {
            assertArrayEquals(f, (int[]) MidletHost.get(m, f), (int[]) MidletHost.get(loaded, f));
        }
        for (String f : new String[] {"playerOrder", "cupBracket"}) {
            assertArrayEquals(f, (byte[]) MidletHost.get(m, f), (byte[]) MidletHost.get(loaded, f));
        }
    }
}
