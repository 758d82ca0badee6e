import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The cup: rounds and tree, a cup match after a draw, and the cup kept in the record store. */
public class CupTest {
    /**
     * MidletHost.start returns the running MIDlet, so every test class shares one.
     */
    static Fifa fifa;
    static Graphics G;

    @BeforeClass
    public static void start() throws Exception {
        fifa = (Fifa) MidletHost.start("Fifa");
        G = Image.createImage(176, 208).getGraphics();
    }

    @After
    public void forgetSavedCup() throws Exception {
        RecordStore.deleteRecordStore("fifa03");    // every test here saves the cup, as the game does
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        return MenuTest.call(target, name, args);
    }

    static int num(Object target, String field) throws Exception {
        return (Integer) MidletHost.get(target, field);
    }

    /** A fresh menu system whose player (team 3) meets team 2 in the first round of the draw 0-1, 2-3, ... */
    static Object cupOf(Object game) throws Exception {
        Object m = MidletHost.get(game, "menuSystem");
        byte[] table = (byte[]) MidletHost.get(m, "cupBracket");
        for (int i = 0; i < 16; i++) {
            // Slots 20 to 35 hold the sixteen first-round teams. Winners go on to 36-43, 44-47 and
            // 48-49, semi-final losers to 50-51, and the placings to 52-55.
            table[20 + i] = (byte) i;
        }
        // The player's id carries the 1024 bit, in the same form teamIdSecond reports it.
        MidletHost.set(m, "playerTeam", 1024 | 3);
        MidletHost.set(m, "currentRound", 0);
        MidletHost.set(m, "cupStage", 0);
        MidletHost.set(m, "matchType", 1);
        return m;
    }

    /** Plays the player's tie of the current round with the given score, as after a match. */
    static void playRound(Object m, int round, int own, int other) throws Exception {
        // findPlayerRound returns round + 1 while the player is in that round, and it sets
        // teamIdFirst and teamIdSecond.
        assertEquals("player in round " + round, round + 1, call(m, "findPlayerRound", round));
        int[] stats = (int[]) MidletHost.get(m, "gdMatchStats");
        stats[0] = own;
        stats[1] = other;
        call(m, "Menu_FromMatch");
        // Menu_FromMatch opens menu 21 with 25 queued, and the cup moves on one stage.
        assertEquals(21, num(m, "menuId"));
        assertEquals("results next", 25, num(m, "menuReturnMenu"));
        assertEquals(round + 1, num(m, "cupStage"));
    }

    /** Every tie of the last round went to the side with more goals; returns the results. */
    static byte[] checkWinners(Object m, int ties, int winnersAt) throws Exception {
        byte[] table = (byte[]) MidletHost.get(m, "cupBracket");
        byte[] results = (byte[]) MidletHost.get(m, "fixtureResults");
        assertEquals(ties, num(m, "playedMatchCount"));
        for (int t = 0; t < ties; t++) {
            // A drawn tie would have no winner, so the two scores must differ.
            assertNotEquals("tie " + t + " decided", results[4 * t + 1], results[4 * t + 3]);
            // Each tie takes four result bytes: a team, its goals, the other team, its goals.
            int winner = results[4 * t + 1] > results[4 * t + 3] ? results[4 * t] : results[4 * t + 2];
            // Winners of a round fill consecutive slots from winnersAt. At 52 each tie takes a
            // winner slot and a loser slot, so tie 0 (the final) writes 52 and tie 1 (third place)
            // writes 54.
            int slot = winnersAt == 52 ? 52 + 2 * t : winnersAt + t;
            assertEquals("winner of tie " + t, winner, table[slot]);
        }
        return results;
    }

    @Test
    public void roundsFillTheTreeUpToThePlacing() throws Exception {
        Object m = cupOf(fifa.new Game());
        byte[] table = (byte[]) MidletHost.get(m, "cupBracket");
        call(m, "findPlayerRound", 0);
        assertEquals(1024 | 2, num(m, "teamIdFirst"));
        assertEquals(1024 | 3, num(m, "teamIdSecond"));
        assertEquals("1st round", 0, num(m, "roundNameIndex"));
        playRound(m, 0, 2, 1);                      // away side: its score goes second
        byte[] results = checkWinners(m, 8, 36);
        // Tie 1 is team 2 against team 3. The player's own goals (2) land beside team 3, though it
        // is the second side.
        assertArrayEquals(new byte[] {2, 1, 3, 2}, Arrays.copyOfRange(results, 4, 8));
        playRound(m, 1, 3, 2);                      // quarter-final drawn, won in extra time
        results = checkWinners(m, 4, 44);
        // The player won tie 1 and sits in slot 37, so it is the second side of quarter-final tie
        // 0.
        assertArrayEquals(new byte[] {table[36], 2, 3, 3}, Arrays.copyOfRange(results, 0, 4));
        playRound(m, 2, 0, 1);                      // semi-final lost
        checkWinners(m, 2, 48);
        // Losing semi-final tie 0 (slots 44, 45) puts the player in slot 50.
        assertEquals("loser to the match for third place", 3, table[50]);
        assertEquals(4, call(m, "findPlayerRound", 3));
        assertEquals("3rd place", 4, num(m, "roundNameIndex"));
        // This is -1 while the cup holds no placing for the player.
        assertEquals(-1, call(m, "findWinnerIndex"));
        playRound(m, 3, 1, 0);                      // third place won
        checkWinners(m, 2, 52);
        // Slot 53 holds whichever finalist did not win.
        assertEquals(table[52] == table[48] ? table[49] : table[48], table[53]);
        assertEquals(3, table[54]);
        assertEquals("Third", 2, call(m, "findWinnerIndex"));
        assertEquals("cup over", 4, call(m, "findPlayerRound", 4));
    }

    @Test
    public void knockedOutPlaysTheRestAtOnce() throws Exception {
        Object m = cupOf(fifa.new Game());
        byte[] table = (byte[]) MidletHost.get(m, "cupBracket");
        playRound(m, 0, 0, 3);
        call(m, "openMenu", 12, 25);           // the cup screen plays out the other rounds
        assertEquals(4, num(m, "cupStage"));
        assertEquals(-1, call(m, "findWinnerIndex"));
        for (int k = 0; k < 4; k++) {               // each winner comes from the tie below it
            assertFrom(table, 44 + k, 36 + 2 * k);
        }
        for (int k = 0; k < 2; k++) {               // semi-finals: winners to the final, losers to third place
            assertFrom(table, 48 + k, 44 + 2 * k);
            // Winner plus loser equals the two teams of the tie, so each semi-finalist goes on
            // exactly once. For example, teams 5 and 9 give 9 in the final and 5 in third place:
            // 14 = 14.
            assertEquals(table[44 + 2 * k] + table[45 + 2 * k], table[48 + k] + table[50 + k]);
            assertFrom(table, 52 + 2 * k, 48 + 2 * k);
            // The same check for the final (48, 49) and the match for third place (50, 51).
            assertEquals(table[48 + 2 * k] + table[49 + 2 * k], table[52 + 2 * k] + table[53 + 2 * k]);
        }
    }

    static void assertFrom(byte[] table, int slot, int tie) {
        assertTrue("slot " + slot, table[slot] == table[tie] || table[slot] == table[tie + 1]);
    }

    @Test
    public void drawnCupMatchGoesToExtraTimeAndGoldenGoal() throws Exception {
        Fifa.Game game = fifa.new Game() {
            public boolean isShown() {
                return true;                        // as on the phone's screen
            }
        };
        Object m = cupOf(game);
        call(m, "findPlayerRound", 0);
        MidletHost.set(m, "pendingAction", 1);      // Play match
        call(m, "Menu_Update", G, 0);
        int[][] teams = game.theTeams;
        int[] goals = (int[]) MidletHost.get(game, "statCounts");
        MidletHost.set(game, "half", 1);            // end of the second half, 1-1
        // Goals are kept both in the team row (index 8) and in statCounts. Both are set so the
        // score reads 1-1 either way.
        teams[0][8] = teams[1][8] = goals[0] = goals[1] = 1;
        endPeriod(game);
        assertEquals("extra time, not full time", 4, num(game, "state"));
        assertEquals(22, num(m, "menuId"));
        assertEquals(1, num(game, "extraTimeStage"));
        MidletHost.set(m, "pendingAction", 2);      // Continue
        call(m, "Menu_Update", G, 0);
        MidletHost.set(game, "matchState", 7);      // in play: the clock ends an extra-time half at 15
        // This is back-dated by fifteen game minutes plus 10 ms so the next update sees minute 15.
        // The field is an int, so the clock is cut to int the same way.
        MidletHost.set(game, "matchStartTime", (int) System.currentTimeMillis() - 15 * game.matchTimerMinute - 10);
        game.gameUpdate(G);
        assertEquals(6, num(game, "matchState"));
        assertEquals(15, num(game, "matchMinute"));
        MidletHost.set(game, "half", 1);
        endPeriod(game);
        assertEquals("golden goal", 2, num(game, "extraTimeStage"));
        MidletHost.set(m, "pendingAction", 2);
        call(m, "Menu_Update", G, 0);
        int[] ball = (int[]) MidletHost.get(game, "ballState");
        ball[0] = 48 << 16;                         // on the goal line, between the posts
        ball[2] = 0;
        // The argument depends on which end team 0 attacks, read from teams[0][6].
        game.Ball_OutOfPlay(teams[0][6] == 0 ? 2 : 3);
        assertEquals("the player scored", 2, teams[0][8]);
        // The goal sequence gets at most 500 frames to leave the match state.
        for (int i = 0; i < 500 && num(game, "state") == 3; i++) {
            game.gameUpdate(G);
        }
        assertEquals("the goal ends the match", 1, num(game, "state"));
        assertEquals(21, num(m, "menuId"));
        byte[] results = (byte[]) MidletHost.get(m, "fixtureResults");
        assertArrayEquals(new byte[] {2, 1, 3, 2}, Arrays.copyOfRange(results, 4, 8));
        // Slot 37 takes the winner of tie 1.
        assertEquals(3, ((byte[]) MidletHost.get(m, "cupBracket"))[37]);
    }

    /** Runs the end-of-period whistle (matchState 6) to its decision. */
    static void endPeriod(Fifa.Game game) throws Exception {
        MidletHost.set(game, "matchState", 6);
        // A zero timer lets the single update below reach the decision.
        MidletHost.set(game, "stateTimer", 0);
        game.gameUpdate(G);
    }

    @Test
    public void cupIsSavedAndRestored() throws Exception {
        Object m = MidletHost.get(fifa.new Game(), "menuSystem");
        call(m, "openMenu", 2, 12);            // Your team: Westmoor, a new cup is drawn and saved
        ((int[]) MidletHost.get(m, "itemValues"))[1] = 5;
        call(m, "onMenuEvent", 2, 3);
        byte[] league = (byte[]) MidletHost.get(m, "playerData");
        // Team records are 339 bytes each, formation then tactic first, so team 5 starts at 1695.
        assertEquals("its own formation", league[5 * 339], num(m, "formationId"));
        assertEquals("its own tactic", league[5 * 339 + 1], num(m, "tactic"));
        MidletHost.set(m, "matchType", 1);
        playRound(m, 0, 1, 0);                      // saved after the match
        // A new Game loads the record store, so its menu system shows only what was saved.
        Object back = MidletHost.get(fifa.new Game(), "menuSystem");
        assertArrayEquals((byte[]) MidletHost.get(m, "cupBracket"), (byte[]) MidletHost.get(back, "cupBracket"));
        assertArrayEquals((int[]) MidletHost.get(m, "standings"), (int[]) MidletHost.get(back, "standings"));
        for (String f : new String[] {"playerTeam", "currentRound", "cupStage", "formationId", "tactic"}) {
            assertEquals(f, num(m, f), num(back, f));
        }
        // The 1-0 win leaves the player in round 1.
        assertEquals(2, call(back, "findPlayerRound", 1));  // the player goes on in the quarter-finals
    }
}
