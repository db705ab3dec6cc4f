/*
 * Drives the game through the emulator helpers in Phone, one test for each thing a player does:
 * the title and its options, play, items, clearing the stages, losing, pausing, keeping the best
 * score, posting a ranking, exiting and the hit sound. Each test starts a fresh MIDlet with
 * Phone.start, started or held. It then either polls the public fields of the running game thread
 * with Phone.waitFor, or, after held, calls tick methods such as hantei itself. What the screen
 * shows comes from Phone.screen, which repaints and collects what paint drew; soft-key labels come
 * from Phone.labels and the saved record from Phone.record.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

/** One test for each job of ../shared/JOBS.md, on the game as the emulator starts it. */
public class JobsTest {

    /**
     * Only the no-argument nextInt() is overridden to return 0; nextInt(bound) and the other
     * methods still draw from the normal sequence. RulesTest assigns it to game.rand as well.
     */
    static final Random ALWAYS_ZERO = new Random() {
        public int nextInt() {
            return 0;
        }
    };

    /**
     * A fresh memory store shows that start writes record 1 itself: "ID" with one to four digits,
     * then ",0,", the name,best, form that save writes and split reads back.
     */
    @Test
    public void startShowsTheTitleAndSeedsTheRecordStore() throws Exception {
        BioForceo.ImageCanvas game = Phone.start(new MemoryRecordStoreManager());
        Phone.Frame frame = Phone.screen(game);
        assertNotNull("every image loaded", game.vari);
        assertSame(game.title, frame.images.get(0));
        assertTrue(frame.strings.containsAll(List.of("", "2003 kaito", "0:ﾗﾝｷﾝｸﾞ", "3:単発", "*:NOMAL", "#:音有")));
        assertEquals(List.of("ｽﾀｰﾄ", "終了"), Phone.labels(game));
        String record = Phone.record();
        assertTrue(record, record.matches("ID\\d{1,4},0,"));
    }

    /**
     * Star steps through three difficulty labels and is back at the first after three presses.
     * Keys 3 and # each flip between two labels, so two presses of each restore the title.
     */
    @Test
    public void titleOptionsCycle() throws Exception {
        BioForceo.ImageCanvas game = Phone.start(new MemoryRecordStoreManager());
        for (String difficulty : new String[] {"*:HARD", "*:EASY", "*:NOMAL"}) {
            game.keyPressed(Canvas.KEY_STAR);
            assertTrue(difficulty, Phone.screen(game).strings.contains(difficulty));
        }
        game.keyPressed(Canvas.KEY_NUM3);
        game.keyPressed(Canvas.KEY_POUND);
        assertTrue(Phone.screen(game).strings.containsAll(List.of("3:連射", "#:音無")));
        game.keyPressed(Canvas.KEY_NUM3);
        game.keyPressed(Canvas.KEY_POUND);
        assertTrue(Phone.screen(game).strings.containsAll(List.of("3:単発", "#:音有")));
    }

    /**
     * After the intro, one right press and one fire press are expected within 3 s to move the ship
     * right and put a player bullet (status 0) in flight. Enemy slot 0 should also be spawned with
     * type men[0][0], the first entry of stage 1's script.
     */
    @Test
    public void playAStage() throws Exception {
        BioForceo.ImageCanvas game = Phone.started();
        assertTrue(Phone.screen(game).strings.contains("STAGE 1"));
        Phone.endIntro(game);
        int x = game.jikix;
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        Phone.waitFor(() -> game.jikix > x && Phone.bullets(game, 0) > 0
                && game.tekif[0] && game.tekidat[0] == game.men[0][0], 3000);
        assertTrue(Phone.screen(game).strings.containsAll(List.of("SHIP:3", "1WAY")));
        // Pausing first stops the game thread, so the two direct hosimove calls are the only star
        // moves. With hosif[0] cleared and nextInt() fixed at 0, star 0 is expected at y -5.
        Phone.pause(game);
        game.hosif[0] = false;
        game.rand = ALWAYS_ZERO;
        game.hosimove();
        game.hosimove();
        assertEquals("a star appears and falls", -5, game.hosiy[0]);
    }

    /**
     * Each item is placed as an enemy on the ship's own position, so one hantei call collects it
     * and frees slot 0 for the next. After types 16, 19 and 17, jikimove is 9, jikisu is 4, and
     * one jikishot puts out three bullets with tamadat 0, 7 and 1.
     */
    @Test
    public void itemsChangeTheShip() throws Exception {
        BioForceo.ImageCanvas game = Phone.held();
        int[] items = {16, 19, 17};
        for (int item : items) {
            Phone.enemy(game, 0, item, game.jikix, game.jikiy);
            game.hantei();
            assertFalse(game.tekif[0]);
        }
        assertEquals(9, game.jikimove);
        assertEquals(4, game.jikisu);
        // shot is held only for this one jikishot call, so later hantei calls run without it.
        game.shot = true;
        game.jikishot();
        game.shot = false;
        assertEquals(3, Phone.bullets(game, 0));
        assertEquals(List.of(0, 7, 1), List.of(game.tamadat[0], game.tamadat[1], game.tamadat[2]));
        assertTrue(Phone.screen(game).strings.contains("3WAY"));
        Phone.enemy(game, 0, 18, game.jikix, game.jikiy);
        game.hantei();
        assertTrue(Phone.screen(game).strings.contains("LASER"));
        Phone.enemy(game, 0, 20, game.jikix, game.jikiy);
        game.hantei();
        assertTrue(Phone.screen(game).strings.contains("SLD"));
        // Having collected type 20, key 1 sets varif to 200 and clears varisw.
        game.keyPressed(Canvas.KEY_NUM1);
        assertEquals(200, game.varif);
        assertFalse(game.varisw);
    }

    /**
     * Moving mencnt to stage 1's last script entry lets the game thread run off the end of the
     * script. It should then be on stage 2 (mensu 1) in its intro (gameflg 3) with mencnt back at
     * 1.
     */
    @Test
    public void stagesEndInVictory() throws Exception {
        BioForceo.ImageCanvas game = Phone.started();
        game.mencnt = game.men[0].length - 1;
        Phone.waitFor(() -> game.gameflg == 3 && game.mensu == 1 && game.mencnt == 1, 5000);
        assertTrue(Phone.screen(game).strings.contains("STAGE 2"));
        // On the last stage's last entry, with score 4 and two ships, the game should end in
        // gameflg 2 showing VICTORY! and SCORE 360. The same 360 is then saved after the name.
        game.mensu = game.men.length - 1;
        game.mencnt = game.men[game.mensu].length - 1;
        game.score = 4;
        game.jikisu = 2;
        Phone.waitFor(() -> game.gameflg == 2, 8000);
        assertTrue(Phone.screen(game).strings.containsAll(List.of("VICTORY!", "SCORE 360")));
        assertEquals(game.name + ",360,", Phone.record());
    }

    /**
     * The enemy is parked on the ship before the intro ends, so the first tick in play takes the
     * last ship. Score 2 shows as SCORE 30; with an empty store that is also BEST 30 and is saved.
     * The game then returns to the title on its own.
     */
    @Test
    public void losingTheLastShipEndsTheGame() throws Exception {
        BioForceo.ImageCanvas game = Phone.started();
        game.jikisu = 1;
        game.score = 2;
        Phone.enemy(game, 0, 1, game.jikix, game.jikiy);
        Phone.endIntro(game);
        Phone.waitFor(() -> game.gameflg == 2, 5000);
        assertTrue(Phone.screen(game).strings.containsAll(List.of("GAME END", "SCORE 30", "BEST 30")));
        assertEquals(game.name + ",30,", Phone.record());
        Phone.waitFor(() -> game.gameflg == 0, 5000);
        assertEquals(List.of("ｽﾀｰﾄ", "終了"), Phone.labels(game));
    }

    /**
     * The pause is proven by enemy 0's y not changing over 300 ms, and the resume by it growing
     * again. The abort command goes straight back to the title.
     */
    @Test
    public void pauseResumeAndAbort() throws Exception {
        BioForceo.ImageCanvas game = Phone.started();
        Phone.endIntro(game);
        Phone.waitFor(() -> game.tekif[0], 3000);
        Phone.pause(game);
        assertEquals(List.of("中止", "再開"), Phone.labels(game));
        int y = game.tekiy[0];
        Thread.sleep(300);
        assertEquals("frozen", y, game.tekiy[0]);
        Phone.command(game, "再開");
        assertEquals(List.of("中止", "休憩"), Phone.labels(game));
        Phone.waitFor(() -> game.tekiy[0] > y, 3000);
        Phone.command(game, "中止");
        assertEquals(List.of("ｽﾀｰﾄ", "終了"), Phone.labels(game));
        assertTrue(Phone.screen(game).strings.contains("2003 kaito"));
    }

    /**
     * The file store keeps records under the emulator's config path, so the suite directory is
     * emptied first. Otherwise a record from an earlier run could set the best score.
     */
    @Test
    public void bestScoreIsKeptAcrossARestart() throws Exception {
        File suite = new File(Config.getConfigPath(), "suite-BioForceo");
        for (File file : suite.exists() ? suite.listFiles() : new File[0]) {
            assertTrue(file.delete());
        }
        Launcher.setSuiteName("BioForceo");
        BioForceo.ImageCanvas game = Phone.start(new FileRecordStoreManager());
        // endcnt 1 with no ships left makes the game thread end the game with score 3. The second
        // start reads the same record back: the same name and a best of 45.
        game.score = 3;
        game.endcnt = 1;
        game.jikisu = 0;
        Phone.waitFor(() -> game.gameflg == 2, 3000);

        BioForceo.ImageCanvas again = Phone.start(new FileRecordStoreManager());
        assertEquals(game.name, again.name);
        // gameflg 2 is forced because the best score is drawn on the end screen.
        again.gameflg = 2;
        assertTrue(Phone.screen(again).strings.contains("BEST 45"));
    }

    /**
     * Runs stubs/RankingServer.java as its own JVM on a free port. The game reaches it through the
     * JVM-wide http proxy properties, so the game's own URL arrives there. The first readLine
     * blocks until the server prints its start line, so it is listening before any post.
     */
    @Test
    public void rankingIsPostedOnceToTheStandIn() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/RankingServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        try (BufferedReader log = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
            assertTrue(log.readLine().startsWith("ranking stand-in"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            BioForceo.ImageCanvas game = Phone.start(new MemoryRecordStoreManager());
            // The proxy port first points at a socket that never answers. Key 0 must still return
            // within 2 s, and the screen shows the in-progress message. Once that socket closes,
            // the hanging post fails and rank is expected to be empty again.
            try (ServerSocket silent = new ServerSocket(0)) {
                System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
                game.score = 1;
                Thread press = new Thread(() -> game.keyPressed(Canvas.KEY_NUM0));
                press.start();
                press.join(2000);
                assertFalse("keys wait for no answer", press.isAlive());
                assertTrue(Phone.screen(game).strings.contains("*ﾗﾝｷﾝｸﾞ処理中*"));
            }
            Phone.waitFor(() -> game.rank.isEmpty(), 5000);
            // Each readLine returns the next post the server logs, so a post from the lone presses
            // at 196 or 202 would fail the check. The server ranks a score by counting the stored
            // scores above it: 30 alone gives RANK 1/1, then 45 against [30, 45] has none above,
            // giving RANK 1/2.
            System.setProperty("http.proxyPort", String.valueOf(port));
            game.keyPressed(Canvas.KEY_NUM0);
            game.score = 2;
            game.keyPressed(Canvas.KEY_NUM0);
            assertTrue(log.readLine().endsWith("name=" + game.name + "&score=30&tan=OP -> RANK 1/1"));
            Phone.waitFor(() -> game.rank.equals("RANK 1/1"), 5000);
            assertTrue(Phone.screen(game).strings.contains("RANK 1/1"));
            game.keyPressed(Canvas.KEY_NUM0);
            game.score = 3;
            game.keyPressed(Canvas.KEY_NUM0);
            assertTrue("no score, nothing sent", log.readLine().endsWith("&score=45&tan=OP -> RANK 1/2"));
        } finally {
            // The proxy properties are global to the JVM, so they are cleared to keep later tests
            // off the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.destroy();
        }
    }

    /**
     * 終了 is expected to destroy the MIDlet, so the bridge no longer reports it as current.
     */
    @Test
    public void exitDestroysTheMidlet() throws Exception {
        BioForceo.ImageCanvas game = Phone.start(new MemoryRecordStoreManager());
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof BioForceo);
        Phone.command(game, "終了");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BioForceo);
    }

    /**
     * The private player array is read by reflection, and player 0 is swapped for a proxy that
     * counts start calls. Two enemies killed in the same hantei call add 2 points but only one
     * start. With sndf set, # is pressed and one more kill then adds a point but no start.
     */
    @Test
    public void hitSoundPlaysOnceATickAndOnlyWithSoundOn() throws Exception {
        BioForceo.ImageCanvas game = Phone.held();
        Player[] players = (Player[]) Phone.field(game, "player");
        assertNotNull(players[0]);
        assertEquals(1, MidiSystem.getSequence(BioForceo.class.getResourceAsStream("/hit2.mid")).getTracks().length);
        int[] starts = {0};
        players[0] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (proxy, method, args) -> {
                    starts[0] += method.getName().equals("start") ? 1 : 0;
                    // Returning 0L keeps long-returning methods such as getMediaTime from unboxing
                    // a null, which would throw NullPointerException.
                    return method.getReturnType() == long.class ? 0L : null;
                });
        Phone.enemy(game, 0, 1, 100, 100);
        Phone.bullet(game, 0, 0, 100, 100);
        Phone.enemy(game, 1, 1, 40, 100);
        Phone.bullet(game, 1, 0, 40, 100);
        game.hantei();
        assertEquals(2, game.score);
        assertEquals(1, starts[0]);
        game.sndf = true;
        game.keyPressed(Canvas.KEY_POUND);
        Phone.enemy(game, 0, 1, 100, 100);
        Phone.bullet(game, 0, 0, 100, 100);
        game.hantei();
        assertEquals(3, game.score);
        assertEquals("silent with #:音無", 1, starts[0]);
    }
}
