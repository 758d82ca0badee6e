import static org.junit.Assert.*;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** A friendly played on keys, then the rules play rests on: restarts, a goal, a foul, periods. */
public class MatchTest {
    static Fifa fifa;
    static Graphics g;

    @BeforeClass
    public static void start() throws Exception {
        fifa = (Fifa) MidletHost.start("Fifa");
        g = Image.createImage(176, 208).getGraphics();
    }

    static int num(Object o, String f) throws Exception {
        return (Integer) MidletHost.get(o, f);
    }

    /** From the main menu: Friendly, team, Play, both halves on keys, statistics, main menu. */
    @Test
    public void friendlyFromKickOffToFullTime() throws Exception {
        Object game = MidletHost.get(fifa, "game"), menu = MidletHost.get(game, "menuSystem");
        MidletHost.waitFor(() -> num(game, "state") == 1 && num(menu, "menuId") == 3, 10000);
        while (num(menu, "selectedItem") != 0) {        // round the wheel to Friendly
            MidletHost.press(-1);
            // Each press waits for the wheel to stop (scrollSpeed 0), so selectedItem is settled
            // before it is compared.
            MidletHost.waitFor(() -> num(menu, "scrollSpeed") == 0, 3000);
        }
        // These are the directions and OK, plus three number keys.
        int[] keys = {-1, -2, -3, -4, -5, '*', '7', '9'};
        // A fixed seed gives the same key sequence on every run.
        Random r = new Random(7);
        boolean halfTime = false, fullTime = false;
        // The loop runs at most 600 passes and stops once full time has been seen and the main
        // menu (3) is back.
        for (int i = 0; i < 600 && !(fullTime && num(menu, "menuId") == 3); i++) {
            if (num(game, "state") == 3) {
                MidletHost.set(game, "matchTimerMinute", 150);   // a game minute in 0.15 s
                MidletHost.press(keys[r.nextInt(keys.length)], 100 + r.nextInt(300));
                continue;
            }
            int id = num(menu, "menuId");
            // Menu 22 is the half-time menu.
            halfTime |= id == 22;
            if (id == 21) {
                fullTime = true;
                int[] t = ((int[][]) MidletHost.get(game, "theTeams"))[0];
                int[] stats = (int[]) MidletHost.get(menu, "gdMatchStats");
                // The goal count on the board and in the statistics must agree.
                assertEquals(t[8], stats[0]);
                // The two shares in slots 10 and 11 must add up to 100.
                assertEquals(100, stats[10] + stats[11]);
                assertTrue("shots counted", stats[2] + stats[3] > 0);
            }
            MidletHost.press(-5);
            Thread.sleep(200);
        }
        assertTrue(halfTime);
        assertTrue(fullTime);
        assertEquals(3, num(menu, "menuId"));
        // teamStats[2] counts matches played, and this is the first.
        assertEquals(1, ((int[]) MidletHost.get(menu, "teamStats"))[2]);
    }

    /** A match of a fresh game, started as the menu starts it, past the walk-out to kick-off. */
    static Object kickedOff() throws Exception {
        Object game = fifa.new Game() {
            public boolean isShown() {
                return true;
            }
        };
        Object menu = MidletHost.get(game, "menuSystem");
        MidletHost.set(menu, "playerTeam", 1024);
        MidletHost.set(menu, "teamIdFirst", 1024);
        MidletHost.set(menu, "teamIdSecond", 1025);
        MidletHost.set(menu, "pendingAction", 1);
        MenuTest.call(menu, "Menu_Update", g, 0);
        MidletHost.set(game, "inputMask", 16);            // a key skips the walk-out
        frames(game, 1);
        // This is cleared at once so the key is not seen again in later frames.
        MidletHost.set(game, "inputMask", 0);
        // matchState 7 is open play.
        until(game, "matchState", 7, 300);
        return game;
    }

    static void frames(Object game, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            MenuTest.call(game, "gameUpdate", g);
        }
    }

    static void until(Object game, String field, int value, int max) throws Exception {
        for (int i = 0; i < max && num(game, field) != value; i++) {
            frames(game, 1);
        }
        assertEquals(field, value, num(game, field));
    }

    static int[] ball(Object game, int x, int y) throws Exception {
        int[] b = (int[]) MidletHost.get(game, "ballState");
        MenuTest.call(game, "releaseBall");                   // the carrier lets go
        // Positions are 16.16 fixed point, so x << 16 is pixel x.
        b[0] = x << 16;
        b[1] = y << 16;
        b[2] = 0;
        return b;
    }

    /** Over the side line: a throw-in to the other side, which the computer takes to restart. */
    @Test
    public void throwInRestartsPlay() throws Exception {
        Object game = kickedOff();
        MidletHost.set(game, "activeTeam", 0);
        // x = 1 lies beyond the side line.
        ball(game, 1, 80);
        frames(game, 1);
        // matchState 9 is the throw-in, given to the other side.
        assertEquals(9, num(game, "matchState"));
        assertEquals(1, num(game, "activeTeam"));
        // The computer gets up to 3000 frames to take it and resume play.
        until(game, "matchState", 7, 3000);
    }

    /** Over the goal line: a corner when the defending side put it out, else a goal kick. */
    @Test
    public void cornerOrGoalKick() throws Exception {
        Object game = kickedOff();
        int top = ((int[][]) MidletHost.get(game, "theTeams"))[0][6] == 0 ? 1 : 0;   // team 1 defends y=8
        MidletHost.set(game, "activeTeam", top);
        // y = 4 lies beyond the goal line at y = 8, and x = 20 is away from the posts.
        ball(game, 20, 4);
        frames(game, 1);
        assertEquals("corner", 11, num(game, "matchState"));
        assertEquals(top ^ 1, num(game, "activeTeam"));
        // statCounts[6 + team] counts that team's corners.
        assertEquals(1, ((int[]) MidletHost.get(game, "statCounts"))[6 + (top ^ 1)]);
        // The first game is now in a corner, so the goal kick needs a new game.
        Object other = kickedOff();
        MidletHost.set(other, "activeTeam", top ^ 1);
        ball(other, 20, 4);
        frames(other, 1);
        assertEquals("goal kick", 10, num(other, "matchState"));
        assertEquals(top, num(other, "activeTeam"));
    }

    /** Between the posts: the goal counts on the board, then the other side kicks off. */
    @Test
    public void goalCountsAndKickOffFollows() throws Exception {
        Object game = kickedOff();
        int[][] t = (int[][]) MidletHost.get(game, "theTeams");
        int top = t[0][6] == 0 ? 1 : 0;
        MidletHost.set(game, "activeTeam", top ^ 1);
        ball(game, 48, 4);
        frames(game, 1);
        // The goal is counted for the attacking side, both in its team row and in statCounts.
        assertEquals(1, t[top ^ 1][8]);
        assertEquals(1, ((int[]) MidletHost.get(game, "statCounts"))[top ^ 1]);
        // matchState 4 follows a goal and comes before matchState 1, the kick-off.
        assertEquals(4, num(game, "matchState"));
        until(game, "matchState", 1, 500);
        assertEquals("the side that let it in kicks off", top, num(game, "activeTeam"));
    }

    /** A foul: a free kick to the fouled side, a penalty in front of the goal. */
    @Test
    public void foulGivesFreeKickOrPenalty() throws Exception {
        Object game = kickedOff();
        int[][] t = (int[][]) MidletHost.get(game, "theTeams");
        // A foul on team 0 in midfield: the free kick goes to team 0 and statCounts[9] rises by
        // one.
        MenuTest.call(game, "commitFoul", 0, new int[] {48 << 16, 80 << 16});
        assertEquals("free kick", 12, num(game, "matchState"));
        assertEquals(0, num(game, "activeTeam"));
        assertEquals(1, ((int[]) MidletHost.get(game, "statCounts"))[9]);
        int goalY = t[0][6] == 1 ? 150 : 10;               // close to the goal team 0 attacks
        MenuTest.call(game, "commitFoul", 0, new int[] {48 << 16, goalY << 16});
        assertEquals("penalty", 13, num(game, "matchState"));
        // The ball is set on x = 48, the middle between the posts.
        assertEquals(48, ((int[]) MidletHost.get(game, "ballState"))[0] >> 16);
    }

    /** A player knocked down in open play gets up, when his count runs out, into the action that follows. */
    @Test
    public void knockedDownPlayerGetsUp() throws Exception {
        Object game = kickedOff();
        // This is player 5 of team 1. Index 9 holds its action, 10 the action that follows, and 28
        // its count.
        int[] pl = ((int[][][]) MidletHost.get(game, "playerStates"))[1][5];
        MenuTest.call(game, "setPlayerAction", pl, ((int[][]) MidletHost.get(game, "theTeams"))[1], 0, 0, 23);
        int next = pl[10], count = pl[28];
        assertTrue(count > 0);
        // This allows a few frames of slack beyond the count.
        for (int i = 0; i < count + 3 && pl[9] == 23; i++) {
            frames(game, 1);
        }
        assertEquals("up in the action that follows", next, pl[9]);
    }

    /** The clock ends the first half (half time menu) and the second (full time statistics). */
    @Test
    public void periodsEndOnTheClock() throws Exception {
        Object game = kickedOff(), menu = MidletHost.get(game, "menuSystem");
        // This is back-dated 46 game minutes so the next frame is past the 45-minute half.
        MidletHost.set(game, "matchStartTime", (int) System.currentTimeMillis() - 46 * num(game, "matchTimerMinute"));
        frames(game, 1);
        assertEquals(6, num(game, "matchState"));
        // state 4 is the menu between periods.
        until(game, "state", 4, 200);
        assertEquals(22, num(menu, "menuId"));
        assertEquals(1, num(game, "half"));
        MidletHost.set(menu, "pendingAction", 2);          // Continue
        MenuTest.call(menu, "Menu_Update", g, 0);
        assertEquals(3, num(game, "state"));
        MidletHost.set(game, "inputMask", 16);
        frames(game, 1);
        MidletHost.set(game, "inputMask", 0);
        until(game, "matchState", 7, 300);
        // The second half is back-dated the same way and must end the match.
        MidletHost.set(game, "matchStartTime", (int) System.currentTimeMillis() - 46 * num(game, "matchTimerMinute"));
        until(game, "state", 1, 200);
        assertEquals(21, num(menu, "menuId"));
    }
}
