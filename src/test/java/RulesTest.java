/*
 * Checks the rules beneath the job tests: hits, bonuses, enemy fire, bosses, respawn, the shield,
 * the record format and the stage script. Most tests stop the game thread through Phone.held and
 * call tick methods directly: hantei for collisions, tekimove for enemy moves, tekiset for script
 * spawns. Phone.screen is used as a frame tick, since paint also advances counters: laser damage
 * to a boss, the shield timer and the respawn blink. The last test lets the game thread run the
 * script instead.
 */
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules that the jobs rest on, tick by tick, and the stage script through the game thread. */
public class RulesTest {

    /**
     * A player bullet on an enemy's corner kills it for 1 point and starts its explosion. At 12 px
     * to the right, the kill scores 2 and shows BONUS!. Type 16 is not hit.
     */
    @Test
    public void bulletsAndTheLaserKillEnemiesWithABonusAndEnemiesFireBack() throws Exception {
        BioForceo.ImageCanvas game = Phone.held();
        Phone.enemy(game, 0, 5, 100, 100);
        Phone.bullet(game, 3, 0, 100, 100);
        game.hantei();
        assertEquals(1, game.score);
        assertFalse(game.tekif[0] || game.tamaf[3] || game.bof);
        assertTrue("explodes", game.bakuf[0]);

        Phone.enemy(game, 0, 5, 100, 100);
        Phone.bullet(game, 3, 0, 112, 100);
        game.hantei();
        assertEquals("bonus 11..15 px right of the corner", 3, game.score);
        assertTrue(Phone.screen(game).strings.contains("BONUS!"));

        Phone.enemy(game, 0, 16, 100, 100);
        Phone.bullet(game, 0, 0, 100, 100);
        game.hantei();
        assertTrue("items are not shot", game.tekif[0] && game.tamaf[0]);
        game.tamaf[0] = false;

        // With jikibuki 2 and shot held, hantei kills enemies in the ship's column but passes the
        // type 16 item and the enemy 40 px aside. Score goes from 3 to 5.
        game.jikibuki = 2;
        game.shot = true;
        Phone.enemy(game, 0, 1, game.jikix, 10);
        Phone.enemy(game, 1, 16, game.jikix, 10);
        Phone.enemy(game, 2, 1, game.jikix + 40, 10);
        game.hantei();
        assertEquals("the aligned laser kill has a bonus", 5, game.score);
        assertEquals(List.of(false, true, true), List.of(game.tekif[0], game.tekif[1], game.tekif[2]));

        // With nextInt() at 0, a type 2 enemy at x 100 fires once over two tekimove calls: an
        // enemy bullet (status 1) at x 109 with tamadat 4.
        game.tekif[1] = game.tekif[2] = false;
        game.rand = JobsTest.ALWAYS_ZERO;
        Phone.enemy(game, 0, 2, 100, 50);
        game.tekimove();
        game.tekimove();
        assertEquals("one shot, then a wait", 1, Phone.bullets(game, 1));
        assertEquals(109, game.tamax[0]);
        assertEquals(4, game.tamadat[0]);
    }

    /**
     * tekiset on stage 2 at entry 40 spawns type 21 as a boss with 30 hp. Bullets 50 px right of
     * its x hit it, each is used up, and the 31st kills it for a total score of 10.
     */
    @Test
    public void aBossTakesThirtyOneHitsTheLaserAndContact() throws Exception {
        BioForceo.ImageCanvas game = Phone.held();
        game.mensu = 1;
        game.mencnt = 40;
        game.tekiset();
        assertEquals(21, game.tekidat[0]);
        assertTrue(game.bossf);
        assertEquals(30, game.bosshp);
        game.tekiy[0] = 20;
        for (int hit = 1; hit <= 31; hit++) {
            assertTrue("alive before hit " + hit, game.tekif[0]);
            Phone.bullet(game, 0, 0, game.tekix[0] + 50, 30);
            game.hantei();
            assertFalse(game.tamaf[0]);
        }
        assertFalse(game.tekif[0] || game.bossf);
        assertEquals(10, game.score);

        // With the laser held and the boss at x 0 under ship x 50, hp stays 30 over six painted
        // frames and is 29 after the sixth. Touching the boss then costs a ship.
        Phone.enemy(game, 0, 21, 0, 20);
        game.bosshp = 30;
        game.jikibuki = 2;
        game.shot = true;
        game.jikix = 50;
        for (int frame = 1; frame <= 6; frame++) {
            assertEquals(30, game.bosshp);
            Phone.screen(game);
        }
        assertEquals("one point each sixth frame", 29, game.bosshp);

        Phone.enemy(game, 0, 21, game.jikix - 50, game.jikiy - 20);
        game.hantei();
        assertEquals(2, game.jikisu);
    }

    /**
     * A hit puts the ship back at sjikix/sjikiy with jikibuki 0, jikimove 6, wait 22 and rstcnt
     * 80, and clears varisw. It also removes the enemy that hit it.
     */
    @Test
    public void aLostShipRespawnsAndBlinksUnhurt() throws Exception {
        BioForceo.ImageCanvas game = Phone.held();
        game.jikibuki = 1;
        game.jikimove = 9;
        game.varisw = true;
        game.jikix = 30;
        game.jikiy = 100;
        Phone.enemy(game, 0, 1, 30, 100);
        game.hantei();
        assertEquals(2, game.jikisu);
        assertFalse(game.tekif[0] || game.varisw);
        assertEquals(List.of(game.sjikix, game.sjikiy, 0, 6, 22, 80),
                List.of(game.jikix, game.jikiy, game.jikibuki, game.jikimove, game.wait, game.rstcnt));

        // An enemy and an enemy bullet on the ship cost no ship, both while wait runs and after
        // wait is zeroed. For the 80 frames of rstcnt, each paint flips jikidisp; once rstcnt is
        // 0, the next hit costs a ship.
        Phone.enemy(game, 0, 1, game.jikix, game.jikiy);
        Phone.bullet(game, 0, 1, game.jikix, game.jikiy);
        game.hantei();
        game.wait = 0;
        game.hantei();
        assertEquals("hidden, then blinking: no ship lost", 2, game.jikisu);
        for (int frame = 1; frame <= 80; frame++) {
            boolean shown = game.jikidisp;
            Phone.screen(game);
            assertEquals("frame " + frame + " " + game.rstcnt, !shown, game.jikidisp);
        }
        assertEquals(0, game.rstcnt);
        game.hantei();
        assertEquals(1, game.jikisu);
        Phone.screen(game);
        // Aborting and restarting must not leave the ship hidden from an unfinished blink.
        Phone.command(game, "中止");
        Phone.command(game, "ｽﾀｰﾄ");
        game.gameflg = 1;
        assertTrue("aborted mid-blink, the next game shows its ship", Phone.screen(game).images.contains(game.jiki));
    }

    /**
     * Key 1 sets varif only with varisw set and gameflg 1. An enemy bullet on the ship is then
     * removed without loss, and each paint takes 1 off varif. At 0 the same hit costs a ship.
     */
    @Test
    public void theStoredShieldAbsorbsBulletsWhileItLasts() throws Exception {
        BioForceo.ImageCanvas game = Phone.held();
        game.keyPressed(Canvas.KEY_NUM1);
        assertEquals("nothing stored", 0, game.varif);
        game.varisw = true;
        game.gameflg = 0;
        game.keyPressed(Canvas.KEY_NUM1);
        assertEquals("only in play", 0, game.varif);
        game.gameflg = 1;
        game.keyPressed(Canvas.KEY_NUM1);
        assertEquals(200, game.varif);

        Phone.bullet(game, 0, 1, game.jikix, game.jikiy);
        game.hantei();
        assertEquals(3, game.jikisu);
        assertFalse(game.tamaf[0]);
        Phone.screen(game);
        assertEquals(199, game.varif);

        game.varif = 0;
        Phone.bullet(game, 0, 1, game.jikix, game.jikiy);
        game.hantei();
        assertEquals(2, game.jikisu);
    }

    /**
     * split cuts at each comma and keeps empty pieces, including the one after a trailing comma:
     * "ab,12," gives three. Text with no comma gives one piece. save writes "name,hisco," to
     * record 1, and load reads it back.
     */
    @Test
    public void theRecordIsSavedAndLoadedThroughSplit() throws Exception {
        BioForceo.ImageCanvas game = Phone.held();
        assertArrayEquals(new String[] {"ab", "12", ""}, game.split("ab,12,"));
        assertArrayEquals(new String[] {"", "x"}, game.split(",x"));
        assertArrayEquals(new String[] {"abc"}, game.split("abc"));
        game.name = "ID42";
        game.hisco = 1234;
        game.save();
        assertEquals("ID42,1234,", Phone.record());
        game.name = "";
        game.hisco = 0;
        game.load();
        assertEquals("ID42", game.name);
        assertEquals(1234, game.hisco);
    }

    /**
     * With the game thread running from stage 2 at entry 40, the boss holds mencnt at 41 for 2 s.
     * Killing it while paused (hp 0 and a bullet on it) lets the script move past entry 41, which
     * is 98.
     */
    @Test
    public void aBossHoldsTheScriptUntilKilledAndNinetyEightWaits() throws Exception {
        BioForceo.ImageCanvas game = Phone.started();
        game.mensu = 1;
        game.mencnt = 40;
        Phone.endIntro(game);
        Phone.waitFor(() -> game.bossf, 3000);
        Thread.sleep(2000);
        assertEquals("no spawn past the boss", 41, game.mencnt);

        Phone.pause(game);
        game.bosshp = 0;
        Phone.bullet(game, 0, 0, game.tekix[0] + 50, game.tekiy[0] + 10);
        Phone.command(game, "再開");
        Phone.waitFor(() -> !game.bossf && game.mencnt == 42, 3000);
        assertEquals(98, game.men[1][41]);
        assertTrue("98 holds the next spawn for 80 ticks", game.tekiwait > game.tekiap[1]);
        assertEquals(10, game.score);
        Phone.command(game, "中止");
    }
}
