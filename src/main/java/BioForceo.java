/*
 * Runs a vertical-scrolling shooter on a MIDP phone: the MIDlet builds one canvas, shows it and
 * starts a thread on it. That thread ticks every 50 ms, moving the ship, enemies, bullets and
 * stars, spawning enemies from per-stage tables and checking hits. Meanwhile paint, on the UI
 * thread, draws the frame and advances several frame-counted timers. Key and command callbacks set
 * input flags and switch gameflg between title, play, stage intro, pause and result screens. The
 * high score and player name persist as one comma-separated record, and a title-screen key posts
 * the scaled score over HTTP and shows the reply.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Does all its setup in the constructor; startApp, pauseApp and destroyApp are empty, so pausing
 * the MIDlet leaves the game thread running.
 */
public class BioForceo extends MIDlet { 
    /**
     * Static so the canvas and the MIDlet share one Display; it is set once in the constructor.
     */
    static Display display;
    /**
     * The game loop thread; the code here starts it once and never stops or joins it.
     */
    static Thread runner;

    public BioForceo() {
        display = Display.getDisplay(this);

        // The canvas loads its record, sound and images in its own constructor, before it is
        // shown.
        ImageCanvas ic = new ImageCanvas(this);
        display.setCurrent(ic);
        // The canvas itself is the Runnable, so run shares every field with paint and the key
        // handlers.
        runner = new Thread(ic);
        runner.start();
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Holds the whole game in fields. Pools are fixed-size parallel arrays indexed by slot, each
     * with a boolean in-use flag. Three threads touch it: the loop thread in run, the UI thread in
     * paint, key and command callbacks, and a short-lived thread for the ranking request.
     */
    static class ImageCanvas extends Canvas implements Runnable,
            CommandListener {

        //変数
        final int base = 3;
        /**
         * One prefetched MIDI player; play(0) rewinds and restarts it for every hit sound.
         */
        private Player player[] = new Player[1];

        /**
         * softset replaces both Command objects on each state change, so commandAction matches
         * against whatever these fields hold at the time.
         */
        private Command soft1Command;
        private Command soft2Command;

        /**
         * Loaded once in the constructor inside one try block, so a failing file leaves it and
         * every image after it null.
         */
        Image jiki;
        Image jikil;
        Image jikir;
        Image baku1;
        Image baku2;
        Image pow1;
        Image pow2;
        Image pow3;
        Image pow4;
        Image jikitama;
        Image tekitama;
        Image teki1;
        Image teki2;
        Image teki3;
        Image teki4;
        Image teki5;
        Image title;
        Image boss1;
        Image boss2;
        Image boss3;
        Image vari;

        /**
         * Toggled by the # key in any state; while false, hits make no sound.
         */
        boolean snd = true;
        /**
         * Read from and saved to the record, and sent with ranking posts.
         */
        String name = "";
        /**
         * Title-screen line: a progress text while a ranking request runs, then the server reply.
         */
        String rank = "";
        Random rand = new Random();
        /**
         * mensu is the stage index into men, mens, tekiap and tekitamaritu; mencnt is the position
         * within that stage's row.
         */
        int mensu = 0;
        int mencnt = 0;
        boolean stagefst = true;
        /**
         * Stage intro length in painted frames; paint counts stagecnt down from here to 0 before
         * play starts.
         */
        final int stagecntt = 30;
        int stagecnt = stagecntt;
        /**
         * Ticks between spawns per stage, from 30 at stage 1 down to 10 at stage 6; 30 ticks at
         * the 50 ms sleep is about 1.5 s.
         */
        final int tekiap[] = {30,25,20,15,13,10};//敵出現間隔
        /**
         * Base of the random fire roll per stage; nanido is subtracted, so stage 1 on HARD rolls
         * modulo 130 and fires more often than on EASY at 150.
         */
        final int tekitamaritu[] = {150,140,130,120,110,100};//敵弾発射
        /**
         * Spawn script, one row per stage and one entry per spawn: 1–15 are enemy kinds, 16–20
         * pickups, 21–23 bosses. A 98 entry waits 80 ticks, 0 ends the stage and 99 ends the game.
         * Rows at indexes 1, 3 and 5 contain a boss, and only the last row ends in 99, so run
         * never steps past row 5.
         */
        final int men[][] = {{1,1,1,1,1,16,4,4,4,4,4,17,7,7,7,10,10,10,13,13,
                              13,1,19,20,2,2,2,5,5,5,18,8,11,8,11,14,14,2,5,2,
                              5,98,0
                              },
                             {2,2,2,5,5,5,8,8,8,11,11,11,16,17,2,5,2,5,8,11,
                              2,20,3,3,3,6,6,6,18,12,12,15,15,3,3,6,6,8,11,98,21,98,0
                               }, 
                             {19,11,11,14,14,8,8,16,2,5,
                              2,5,17,20,3,3,3,6,6,9,9,
                              3,12,15,12,15,3,9,3,9,18,
                              3,6,9,3,6,9,12,15,12,15,
                              98,0
                              },
                             {16,3,3,15,15,12,12,5,8,5,
                              8,17,3,3,6,6,15,15,3,20,
                              12,12,12,9,9,6,6,3,3,18,
                              5,6,8,9,14,15,3,3,12,98,22,98,0
                              },
                             {12,12,11,11,19,15,15,3,6,9,
                              3,6,9,16,12,15,12,15,20,3,
                              3,3,18,6,3,6,3,15,15,12,
                              3,12,3,17,6,6,9,9,12,12,
                              15,98,0
                              },
                             {9,9,15,15,6,12,15,3,6,16,
                              15,12,15,12,18,6,6,3,3,
                              3,20,15,15,9,9,6,3,6,3,
                              17,15,15,12,12,9,3,6,12,
                              15,98,23,98,99
                              }
        };
        /**
         * Lane for each men entry, read with the same [mensu][mencnt] index; tekiset places the
         * spawn in lane 0–4, each maxx5 wide.
         */
        final int mens[][] = {{2,1,3,0,4,2,1,3,1,2,4,2,1,3,2,0,4,0,3,1,
                               3,2,0,4,2,3,1,4,1,2,3,2,0,2,4,1,3,2,4,0,
                               4,2,2
                               },
                              {1,3,2,0,4,2,1,3,2,4,0,4,2,0,2,3,1,2,1,4,
                               2,1,4,3,1,2,3,4,0,4,1,3,2,0,3,1,2,4,2,2,2,2,2
                              }, 
                              {2,0,4,1,3,2,1,2,4,0,
                               2,1,3,1,2,1,3,0,4,2,
                               1,2,4,0,2,3,2,1,3,2,
                               4,2,3,1,3,1,2,4,2,0,
                               3,2,2
                              },
                              {2,1,3,1,3,0,4,2,1,4,
                               2,0,3,1,2,4,1,3,2,3,
                               0,2,4,1,3,2,0,2,1,4,
                               2,3,1,3,1,3,2,4,0,2,
                               2,2,2
                              },
                              {0,4,2,1,2,3,1,4,1,2,
                               0,3,2,4,1,3,1,3,2,2,
                               1,3,0,2,1,3,2,3,1,2,
                               3,4,2,4,2,1,2,3,0,4,
                               2,2,2
                              },
                              {1,2,3,2,0,4,2,1,3,2,
                               3,4,1,2,3,0,2,4,1,2,
                               3,2,3,2,3,0,2,1,3,2,
                               1,3,0,2,1,4,3,1,2,2,
                               2,2,2
                              }
        };
        /**
         * Screen size is read once while the canvas is constructed; later size changes are not
         * picked up.
         */
        final int maxx = getWidth();
        /**
         * Lane width: 12 px is taken off before dividing into five lanes. For example, width 240
         * gives 45, so lane 3 spans x 135 to 179.
         */
        final int maxx5 = (getWidth() - 12) / 5;
        final int maxy = getHeight();
        /**
         * Sleep per run tick in milliseconds; all move speeds below are pixels per tick.
         */
        final int spd = 50;
        /**
         * Current ship step, raised by 3 per speed pickup and put back to jmove on every lost ship
         * and in init.
         */
        int jikimove = 6;
        final int jmove = 6;
        /**
         * move is the step of straight and zigzag enemies; smove is the step of the other ordinary
         * kinds.
         */
        final int move = 3;
        /**
         * Sideways step of kinds 7–9; times 4 it gives the 8 px bullet step in tamamove.
         */
        final int tmove = 2;
        final int smove = 4;
        final int ssmove = 8;
        /**
         * Ticks between player volleys, and between shots of one ordinary enemy.
         */
        final int jikitamawaitt = 10;
        final int tekitamawaitt = 10;
        /**
         * Laser frames on a boss per hit point: paint lowers bosshp once rscnt passes 5, that is
         * on every 6th frame.
         */
        final int rscnth = 5;
        /**
         * Shield lifetime in painted frames, once key 1 spends the stored shield.
         */
        final int varift = 200;
        /**
         * Blink frames after losing a ship; while rstcnt is above 0, hantei ignores enemy hits on
         * the ship.
         */
        final int rstcntt = 80;
        /**
         * Ticks the respawned ship stays hidden and unable to move or fire.
         */
        final int waitt = 22;
        /**
         * Ticks between losing the last ship and the result screen.
         */
        final int endcntt = 40;
        int endcnt = endcntt;
        int wait = 0;
        int jikitamawait = 0;
        /**
         * Held-key flags set by keyPressed and cleared by keyReleased; several can be true at
         * once.
         */
        boolean up = false;
        boolean down = false;
        boolean left = false;
        boolean right = false;
        boolean shot = false;
        /**
         * Auto-fire, toggled with key 3 on the title screen.
         */
        boolean rensya = false;
        /**
         * Pool sizes. A spawn, bullet or explosion requested while every slot is busy is dropped.
         */
        final int maxteki = 6;
        final int maxtama = 16;
        final int maxbaku = 5;
        final int maxhosi = 6;
        /**
         * Raw score: 1 per kill, 1 more per BONUS, 10 per boss and 10 per ship left at victory. It
         * is shown and saved multiplied by (10 + nanido / 2).
         */
        int score = 0;
        int gameflg = 0; //0タイトル1ゲーム中2ゲームオーバー3ステージスタート4ポーズ
        int rest = 0;
        boolean sndf = true;
        /**
         * Respawn point: 6 px left of the horizontal centre and 20 px above the bottom.
         */
        final int sjikix = maxx / 2 - 6;
        final int sjikiy = maxy - 20;
        int jikix;
        int jikiy;
        /**
         * Ships left; reaching 0 starts the endcnt countdown in run.
         */
        int jikisu = 3;
        int jikibuki = 0; //0単発1ワイド2レーザー
        /**
         * Frame counter for laser damage on a boss; it carries over between bosses.
         */
        int rscnt = 0;
        /**
         * varisw means a shield is stored (pickup 20); varif is the number of frames of active
         * shield left, counted down in paint.
         */
        boolean varisw = false;
        int varif = 0;
        /**
         * Invulnerable frames left after a loss; jikidisp flips on each of those frames to blink
         * the ship.
         */
        int rstcnt = 0;
        boolean jikidisp = true;
        /**
         * While true, run spawns nothing; a boss kill clears it.
         */
        boolean bossf = false;
        /**
         * Boss hit points; the boss dies only when bosshp drops below 0, so boss1hp 30 takes 31
         * hits.
         */
        int bosshp = 0;
        final int boss1hp = 30;
        final int boss2hp = 40;
        final int boss3hp = 50;
        /**
         * Ticks until the next spawn; run reloads it from tekiap, or 80 for a 98 entry.
         */
        int tekiwait = 0;
        /**
         * Enemy pool. tekidat holds the men code, tekists a per-kind state (direction for most
         * kinds, phase for bosses) and tekitamawait the fire cooldown.
         */
        boolean[] tekif = new boolean[maxteki];
        int[] tekix = new int[maxteki];
        int[] tekiy = new int[maxteki];
        int[] tekidat = new int[maxteki];
        int[] tekists = new int[maxteki];
        int[] tekitamawait = new int[maxteki];
        /**
         * Bullet pool. tamasts 0 is the player's and 1 the enemies'. tamadat is one of eight
         * directions: 0 is up, then clockwise in 45° steps to 7, which is up-left.
         */
        boolean[] tamaf = new boolean[maxtama];
        int[] tamax = new int[maxtama];
        int[] tamay = new int[maxtama];
        int[] tamadat = new int[maxtama];
        int[] tamasts = new int[maxtama];
        /**
         * Explosion pool. bakumod 0 shows the first image and 1 the second, each for bakucntt
         * painted frames.
         */
        boolean[] bakuf = new boolean[maxbaku];
        int[] bakux = new int[maxbaku];
        int[] bakuy = new int[maxbaku];
        int[] bakumod = new int[maxbaku];
        int[] bakucnt = new int[maxbaku];
        final int bakucntt = 4;
        /**
         * Background star pool; hosimod picks a bright + or a dim dot.
         */
        boolean[] hosif = new boolean[maxhosi];
        int[] hosix = new int[maxhosi];
        int[] hosiy = new int[maxhosi];
        int[] hosimod = new int[maxhosi];
        /**
         * Star spawn roll: a free slot starts a star when abs(nextInt % 600) < 5.
         */
        final int hosiritu = 600;
        /**
         * Third of the width that gets the next star, cycling 0, 1, 2.
         */
        int hosiiti = 0;
        /**
         * Changed with * on the title screen. It is subtracted from fire rolls and sets the score
         * multiplier to 10, 15 or 20.
         */
        int nanido = 10; //0:EASY 10:NOMAL 20:HARD
        /**
         * BONUS state: bo is the hit offset tested, and bof shows the text at box, boy for bocntt
         * + 1 frames.
         */
        int bo = 0;
        boolean bof = false;
        int box = 0;
        int boy = 0;
        final int bocntt = 10;
        int bocnt = 0;

        /**
         * Used only as the field cursor while load walks the split record.
         */
        public int id = 1; //DB用
        boolean firstf = false; //DB用

        // DB用
        int hisco = 0;
        /**
         * Scaled score of the finished game shown on the result screen; winf picks VICTORY or GAME
         * END there.
         */
        int nowsco = 0;
        boolean winf = false;

        private final BioForceo midlet;

        /**
         * Order matters here. The record is created when the store is empty before load reads
         * record 1, and the listener is set before softset adds the first commands.
         */
        public ImageCanvas(BioForceo _midlet) {
            midlet = _midlet;
            //データ
            try {
                // Opening with true creates the store when absent. An empty store gets a random
                // name and a zero high score.
                RecordStore rs = RecordStore.openRecordStore("rec", true);
                if (rs.getNumRecords() == 0) { // DB未作成時初期作成を行う
                    rs.closeRecordStore();
                    // Math.abs of nextInt % 10000 stays in 0..9999, so names run from ID0 to
                    // ID9999.
                    name = "ID" + Math.abs(rand.nextInt() % 10000);
                    save();
                } else {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
            // load always reads record 1, which save has just written on a first run.
            load();
            this.setCommandListener(this);
            softset();
            try {
                // Any failure here is swallowed and leaves player[0] null; play catches the
                // resulting exception, so the game simply stays silent.
                InputStream s = this.getClass().getResourceAsStream(
                        "/hit2.mid");
                player[0] = Manager.createPlayer(s, "audio/midi");
                player[0].setLoopCount(1);
                player[0].prefetch();
            } catch (Exception e) {
            }

            try {
                // 画像ファイルの読み込み
                jiki = Image.createImage("/jiki.png");
                jikil = Image.createImage("/jikil.png");
                jikir = Image.createImage("/jikir.png");
                baku1 = Image.createImage("/baku1.png");
                baku2 = Image.createImage("/baku2.png");
                pow1 = Image.createImage("/pow1.png");
                pow2 = Image.createImage("/pow2.png");
                pow3 = Image.createImage("/pow3.png");
                pow4 = Image.createImage("/pow4.png");
                jikitama = Image.createImage("/jikitama.png");
                tekitama = Image.createImage("/tekitama.png");
                teki1 = Image.createImage("/teki1.png");
                teki2 = Image.createImage("/teki2.png");
                teki3 = Image.createImage("/teki3.png");
                teki4 = Image.createImage("/teki4.png");
                teki5 = Image.createImage("/teki5.png");
                title = Image.createImage("/biotiq.png");
                boss1 = Image.createImage("/boss1.png");
                boss2 = Image.createImage("/boss2.png");
                boss3 = Image.createImage("/boss3.png");
                vari = Image.createImage("/vari.png");
            } catch (Exception e) {
            }
        }
        
        
        /**
         * Right soft key: pauses from play or the stage intro, and resumes a pause into play, so a
         * pause taken during the intro skips the rest of it. From the title or result screen it
         * ends the MIDlet. Left soft key: starts a new game from the title, or abandons play,
         * intro or pause back to the title. It does nothing on the result screen.
         */
        public void commandAction(Command c, Displayable d) {
            if (c == soft2Command) {
                if(gameflg==1||gameflg==3){ 
                    gameflg=4;
                    softset();
                }else{
                    if (gameflg == 4) {
                        gameflg = 1;
                        softset();
                    } else {
                        // MIDlet を終了する
                        midlet.destroyApp(true);
                        midlet.notifyDestroyed();
                    }
                }
            }
            if (c == soft1Command) {
                switch (gameflg) {
                case 0:
                    // init resets the game before state 3 shows the STAGE intro.
                    init();
                    gameflg=3;
                    softset();
                    break;
                case 1:
                    // Abandoning keeps score and does not update hisco, so key 0 on the title can
                    // still post that score.
                    gameflg=0;
                    softset();
                    break;
                case 3:
                    gameflg=0;
                    softset();
                    break;
                case 4:
                    gameflg=0;
                    softset();
                    break;
                }
            }
        }

        /**
         * Rebuilds both soft keys for the current gameflg; state 2 has no case, so both labels are
         * empty on the result screen. Every visible state change in commandAction and run calls it
         * afterwards.
         */
        public void softset() {
            String soft1 = "";
            String soft2 = "";
            switch (gameflg) {
            case 0:
                soft1 = "ｽﾀｰﾄ";
                soft2 = "終了";
                break;
            case 1:
                soft1 = "中止";
                soft2 = "休憩";
                break;
            case 3:
                soft1 = "中止";
                soft2 = "休憩";
                break;
            case 4:
                soft1 = "中止";
                soft2 = "再開";
                break;

            }
            // Old commands are removed before new ones are added, so only two are ever attached.
            this.removeCommand(soft1Command);
            this.removeCommand(soft2Command);

            // New Command objects each time; commandAction compares by reference against these
            // fields.
            soft1Command = new Command(soft1, Command.SCREEN, 1);
            soft2Command = new Command(soft2, Command.SCREEN, 2);
            addCommand(soft1Command);
            addCommand(soft2Command);
        }

        // キーが押されたとき呼び出される
        public synchronized void keyPressed(int keyCode) {
            // getGameAction rejects invalid key codes with IllegalArgumentException, so code 0
            // returns early.
            if (keyCode == 0) {
                return;
            }
            int keysta = getGameAction(keyCode);

            // Keypad 2, 8, 4, 6 and 5 work as well as the game actions. One press sets one flag,
            // but several can be held together.
            if (keysta == UP || keyCode == KEY_NUM2) {
                up = true;
            } else if (keysta == DOWN || keyCode == KEY_NUM8) {
                down = true;
            } else if (keysta == LEFT || keyCode == KEY_NUM4) {
                left = true;
            } else if (keysta == RIGHT || keyCode == KEY_NUM6) {
                right = true;
            } else if (keysta == FIRE || keyCode == KEY_NUM5) {
                shot = true;
            } else if (keyCode == KEY_NUM0) {
                // Ranking is sent only from the title and only when a score is left from the last
                // game. Clearing score stops a second press from posting it again.
                if (gameflg == 0) {
                    if (score > 0) {
                        rank = "*ﾗﾝｷﾝｸﾞ処理中*";
                        // conn runs on a thread of its own, so keys and paint go on while the
                        // request runs. The scaled score is taken before score is cleared.
                        final int sco = score * (10 + (nanido / 2));
                        // rank is written from this thread and read by paint without a lock.
                        new Thread() {
                            public void run() {
                                rank = conn(sco);
                            }
                        }.start();
                        score = 0;
                    }
                }
            } else if (keyCode == KEY_NUM3) {
                if (gameflg == 0) {
                    // Auto-fire fires a volley whenever the cooldown allows without FIRE held; it
                    // does not drive the laser, which hantei and paint tie to shot alone.
                    rensya = !rensya;
                }
            } else if (keyCode == KEY_NUM1) {
                if (gameflg == 1) {
                    // Spends the stored shield for 200 frames of protection; only in play, and
                    // only if one is stored.
                    if (varisw) {
                        varif = varift;
                        varisw = false;
                    }
                }
 

           } else if (keyCode == KEY_POUND) {
                // Sound toggles in any state, mid-game included.
                snd = !snd;
            } else if (keyCode == KEY_STAR) {
                if (gameflg == 0) {
                    // Cycles EASY 0 → NORMAL 10 → HARD 20 → EASY; any value other than 0 or 10
                    // also goes to 0.
                    if (nanido == 0) {
                        nanido = 10;
                    } else if (nanido == 10) {
                        nanido = 20;
                    } else {
                        nanido = 0;
                    }
                }
            }
        }

        /**
         * Mirrors keyPressed for the five held keys only; toggles and one-shot keys need no
         * release.
         */
        public synchronized void keyReleased(int keyCode) {
            if (keyCode == 0) {
                return;
            }
            int keysta = getGameAction(keyCode);
            if (keysta == UP || keyCode == KEY_NUM2) {
                up = false;
            } else if (keysta == DOWN || keyCode == KEY_NUM8) {
                down = false;
            } else if (keysta == LEFT || keyCode == KEY_NUM4) {
                left = false;
            } else if (keysta == RIGHT || keyCode == KEY_NUM6) {
                right = false;
            } else if (keysta == FIRE || keyCode == KEY_NUM5) {
                shot = false;
            }
        }

        // レコードを保存する
        public void save() {
            try {
                RecordStore rs = RecordStore.openRecordStore("rec", true);
                String wk = "";
                wk += name + ",";

                wk += hisco + ",";
                // 数字も文字列に変換して保存　区切り文字を入れる
                byte[] data = wk.getBytes();
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }

        // レコードを読み込む
        public void load() {
            try {
                RecordStore rs = RecordStore.openRecordStore("rec", true);
                // 読み込みを行う
                byte[] data = rs.getRecord(1);
                String wka[] = split(new String(data));
                // IDを最初かのデータにする
                id = 0;
                name = wka[id++];

                hisco = Integer.parseInt(wka[id++]);
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }

        /**
         * Each loop pass is one tick: sleep 50 ms, handle the game-over countdown, then, unless
         * paused, queue a repaint and move the stars. In play it also moves enemies and bullets,
         * moves the ship and fires, spawns, and finally checks hits. Pause (state 4) skips all of
         * this, so nothing moves or redraws. The sleep is fixed, so a tick lasts 50 ms plus the
         * work done.
         */
        public void run() {
            while (true) {
                try {
                    Thread.sleep(spd);
                } catch (Exception e) {
                } ;
                // Re-arms the hit sound once per tick, so at most one hit sound starts between
                // resets.
                sndf = true;
                // After the last ship is lost, endcnt falls from 40 in every state. At exactly 0
                // the scaled score updates hisco, is saved, and the result screen starts. endcnt
                // keeps falling past 0 afterwards, so this happens once per game until init.
                if (jikisu < 1) {
                    endcnt--;
                    if (endcnt == 0) {
                        // For example, raw 37 on HARD gives 37 × (10 + 20 / 2) = 740.
                        nowsco = score * (10 + (nanido / 2));
                        hisco = Math.max(hisco, nowsco);
                        save();
                        gameflg = 2;
                    }
                }
                if (gameflg != 4) {
                    // repaint only queues a paint on the UI thread; it runs later, alongside the
                    // moves below.
                    repaint();
                    // Stars also move on the title and intro screens, but paint draws them only in
                    // play.
                    hosimove();
                    if (gameflg == 2) {
                        // Holds the result screen for 3 s by blocking this thread, then returns to
                        // the title.
                        try {
                            Thread.sleep(3000); // 3000 ミリ秒あけて
                        } catch (InterruptedException e) {
                        }
                        gameflg = 0;
                        softset();
                    }
                    if (gameflg == 1) {
                        tekimove();
                        tamamove();
                        //敵追加
                        //ステージ処理
                        if (wait > 0) {
                            wait--;
                        }
                        if (wait == 0&&endcnt>0) {
                            jikimoved();
                            jikishot();
                        }

                        // Spawning waits for the timer and stops while a boss lives. tekiwait is
                        // reloaded first, then the current entry is read: 0 moves to the next
                        // stage's row and its intro, 99 ends the game in victory, and 98 stretches
                        // the wait to 80 ticks. tekiset then spawns whatever entry is now current,
                        // so after a 0 the next row's first entry is placed before the intro.
                        if (tekiwait == 0 && bossf == false) {
                            tekiwait = tekiap[mensu];
                            if (men[mensu][mencnt] == 0) {
                                stagecnt = stagecntt;
                                gameflg = 3;
                                mensu++;
                                meninit();
                                mencnt = 0;
                            }
                            if (men[mensu][mencnt] == 99) {
                                winf = true;
                                // Each ship left is worth 10 raw points before scaling; 2 ships on
                                // HARD add 20 × 20 = 400 to the shown score.
                                score += jikisu * 10;
                                nowsco = score * (10 + (nanido / 2));
                                hisco = Math.max(hisco, nowsco);
                                save();
                                gameflg = 2;
                            }
                            if (men[mensu][mencnt] == 98) {
                                tekiwait = 80;
                            }
                            tekiset();
                            System.gc();
                        }
                        // Counting down right after the reload means a stage-1 gap of 30 leaves 29
                        // here, so the next spawn comes 30 ticks later. The floor keeps it at 0
                        // while a boss blocks spawning.
                        tekiwait--;
                        if (tekiwait < 0) {
                            tekiwait = 0;
                        }

                        // Hits are tested only after everything has moved this tick.
                        hantei();

                    }
                }
            }
        }

        //各種処理

        public void jikishot() {
            if (jikitamawait == 0) {
                if (shot || rensya) {
                    jikitamawait = jikitamawaitt;
                    switch (jikibuki) {
                    case 0:
                        tamaset(jikix, jikiy, 0, 0);
                        break;
                    case 1:
                        tamaset(jikix, jikiy, 0, 0);
                        tamaset(jikix, jikiy, 0, 7);
                        tamaset(jikix, jikiy, 0, 1);
                        break;
                    case 2:
                     break;
                    }
                }
            }

            if (jikitamawait > 0) {
                jikitamawait--;
            }
        }

        /**
         * Takes the first free bullet slot and ends the loop by pushing n past the end; with all
         * 16 slots busy, no bullet is made. The spawn point is shifted 9 px right and down from
         * the given x, y.
         */
        public void tamaset(int x, int y, int status, int dat) {
            for (int n = 0; n < maxtama; n++) {
                if (tamaf[n] == false) {
                    tamaf[n] = true;
                    tamax[n] = x + 9;
                    tamay[n] = y + 9;
                    tamasts[n] = status;
                    tamadat[n] = dat;
                    n += maxtama;
                }
            }
        }

        /**
         * Fills the first free enemy slot from men[mensu][mencnt] and places it in that entry's
         * lane just above the top (y −24, bosses −60). mencnt advances only when a slot is found,
         * so with all 6 busy the same entry is retried at the next spawn. tekists gets a random 0
         * or 1 as direction, except kinds 4–6 and bosses, which must start at state 0.
         */
        public void tekiset() {
            for (int n = 0; n < maxteki; n++) {
                if (tekif[n] == false) {
                    tekif[n] = true;
                    tekix[n] = maxx5 * mens[mensu][mencnt]
                            + Math.abs(rand.nextInt() % maxx5);
                    tekiy[n] = -24;
                    tekidat[n] = men[mensu][mencnt];
                    tekists[n] = Math.abs(rand.nextInt() % 2);
                    tekitamawait[n] = 0;
                    if (tekidat[n] == 4 || tekidat[n] == 5 || tekidat[n] == 6) {
                        tekists[n] = 0;
                    }
                    switch (tekidat[n]) {
                    // Bosses start further up, set their hit points and set the flag that halts
                    // spawning.
                    case 21: 
                        tekiy[n] = -60;
                        bosshp = boss1hp;
                        bossf = true;
                        tekists[n] = 0;
                        break;
                    case 22: 
                        tekiy[n] = -60;
                        bosshp = boss2hp;
                        bossf = true;
                        tekists[n] = 0;
                        break;
                    case 23: 
                        tekiy[n] = -60;
                        bosshp = boss3hp;
                        bossf = true;
                        tekists[n] = 0;
                        break;
                    default:
                    }
                    mencnt++;
                    n += maxteki;
                }
            }
        }

        /**
         * Starts a two-image explosion 20 px up and left of the given point; with all 5 slots
         * busy, nothing appears. paint advances it, so its life is counted in frames.
         */
        public void bakuset(int x, int y) {
            for (int n = 0; n < maxbaku; n++) {
                if (bakuf[n] == false) {
                    bakuf[n] = true;
                    bakux[n] = x - 20;
                    bakuy[n] = y - 20;
                    bakumod[n] = 0;
                    bakucnt[n] = bakucntt;
                    n += maxbaku;
                }
            }
        }

        /**
         * Moves by jikimove for each held direction, so diagonals combine. Each axis is clamped to
         * 0..max − 24; a height of 320 limits jikiy to 296.
         */
        public void jikimoved() {
            if (up == true) {
                jikiy -= jikimove;
                if (jikiy < 0) {
                    jikiy = 0;
                }
            }
            if (down == true) {
                jikiy += jikimove;
                if (jikiy > maxy - 24) {
                    jikiy = maxy - 24;
                }
            }
            if (left == true) {
                jikix -= jikimove;
                if (jikix < 0) {
                    jikix = 0;
                }
            }
            if (right == true) {
                jikix += jikimove;
                if (jikix > maxx - 24) {
                    jikix = maxx - 24;
                }
            }
        }

        /**
         * Moves every live enemy one tick by kind and rolls its fire. When the cooldown is 0,
         * abs(nextInt % (tekitamaritu[mensu] − nanido)) < 5 fires and sets a 10-tick cooldown. On
         * stage 1 NORMAL that is modulo 140, true for 9 of about 279 remainders, roughly 3% a
         * tick. Bosses use their own roll and cooldown. Each kind is freed when it leaves in its
         * own direction of travel.
         */
        public void tekimove() {
            for (int n = 0; n < maxteki; n++) {
                if (tekif[n] == true) {
                    switch (tekidat[n]) {
                    // Kind 1 falls 3 px a tick and never fires.
                    case 1:
                        tekiy[n] += move;
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        }
                        break;
                    // Kind 2 falls like kind 1 and fires one bullet straight down.
                    case 2: //直線＋
                        tekiy[n] += move;
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        } else {
                            if (tekitamawait[n] == 0) {
                                if ((Math.abs(rand.nextInt()
                                        % (tekitamaritu[mensu] - nanido))) < 5) {
                                    tekitamawait[n] = tekitamawaitt;
                                    tamaset(tekix[n], tekiy[n], 1, 4);
                                }
                            }
                        }
                        // The cooldown counts down every tick and is floored at 0, so the next
                        // roll comes 10 ticks after a shot.
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Kind 3 fires four bullets at once: down, up, right and left.
                    case 3: //直線★
                        tekiy[n] += move;
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        } else {
                            if (tekitamawait[n] == 0) {
                                if ((Math.abs(rand.nextInt()
                                        % (tekitamaritu[mensu] - nanido))) < 5) {
                                    tekitamawait[n] = tekitamawaitt;
                                    tamaset(tekix[n], tekiy[n], 1, 4);
                                    tamaset(tekix[n], tekiy[n], 1, 0);
                                    tamaset(tekix[n], tekiy[n], 1, 2);
                                    tamaset(tekix[n], tekiy[n], 1, 6);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;

                    // Kinds 4–6 drop 4 px a tick until two-thirds of the height, then tekists
                    // latches to 1 and they climb back out through the top; height 320 turns them
                    // at y 212. Once latched, they never turn again.
                    case 4: //まよい
                        if ((tekiy[n] < ((maxy) / 3 * 2)) && tekists[n] == 0) {
                            tekiy[n] += smove;
                        } else {
                            tekists[n] = 1;
                            tekiy[n] -= smove;
                        }
                        if (tekiy[n] < 0 && tekists[n] == 1) {
                            tekif[n] = false;
                        }
                        break;
                    // Kind 5 adds one downward shot to the kind 4 path.
                    case 5: //ま＋よ
                        if ((tekiy[n] < ((maxy) / 3 * 2)) && tekists[n] == 0) {
                            tekiy[n] += smove;
                        } else {
                            tekists[n] = 1;
                            tekiy[n] -= smove;
                        }
                        if (tekiy[n] < 0 && tekists[n] == 1) {
                            tekif[n] = false;
                        } else {
                            if (tekitamawait[n] == 0) {
                                if ((Math.abs(rand.nextInt()
                                        % (tekitamaritu[mensu] - nanido))) < 5) {
                                    tekitamawait[n] = tekitamawaitt;
                                    tamaset(tekix[n], tekiy[n], 1, 4);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Kind 6 adds the four-way burst to the kind 4 path.
                    case 6: //ま★よ
                        if ((tekiy[n] < ((maxy) / 3 * 2)) && tekists[n] == 0) {
                            tekiy[n] += smove;
                        } else {
                            tekists[n] = 1;
                            tekiy[n] -= smove;
                        }
                        if (tekiy[n] < 0 && tekists[n] == 1) {
                            tekif[n] = false;
                        } else {
                            if (tekitamawait[n] == 0) {
                                if ((Math.abs(rand.nextInt()
                                        % (tekitamaritu[mensu] - nanido))) < 5) {
                                    tekitamawait[n] = tekitamawaitt;
                                    tamaset(tekix[n], tekiy[n], 1, 4);
                                    tamaset(tekix[n], tekiy[n], 1, 0);
                                    tamaset(tekix[n], tekiy[n], 1, 2);
                                    tamaset(tekix[n], tekiy[n], 1, 6);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Kinds 7–9 fall 4 px and slide 2 px left (tekists 0) or right (1) each tick.
                    // They are freed only on passing x −24 or maxx, not at the bottom.
                    case 7: //うにょにょ
                        tekiy[n] += smove;
                        if (tekists[n] == 0) {
                            tekix[n] -= tmove;
                        } else {
                            tekix[n] += tmove;
                        }
                        if (tekix[n] < -24 || tekix[n] > maxx) {
                            tekif[n] = false;
                        }
                        break;
                    case 8:
                        tekiy[n] += smove;
                        if (tekists[n] == 0) {
                            tekix[n] -= tmove;
                        } else {
                            tekix[n] += tmove;
                        }
                        if (tekix[n] < -24 || tekix[n] > maxx) {
                            tekif[n] = false;
                        } else {
                            if (tekitamawait[n] == 0) {
                                if ((Math.abs(rand.nextInt()
                                        % (tekitamaritu[mensu] - nanido))) < 5) {
                                    tekitamawait[n] = tekitamawaitt;
                                    tamaset(tekix[n], tekiy[n], 1, 4);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Kind 9 fires the four diagonals.
                    case 9:
                        tekiy[n] += smove;
                        if (tekists[n] == 0) {
                            tekix[n] -= tmove;
                        } else {
                            tekix[n] += tmove;
                        }
                        if (tekix[n] < -24 || tekix[n] > maxx) {
                            tekif[n] = false;
                        } else {
                            if (tekitamawait[n] == 0) {
                                if ((Math.abs(rand.nextInt()
                                        % (tekitamaritu[mensu] - nanido))) < 5) {
                                    tekitamawait[n] = tekitamawaitt;
                                    tamaset(tekix[n], tekiy[n], 1, 3);
                                    tamaset(tekix[n], tekiy[n], 1, 5);
                                    tamaset(tekix[n], tekiy[n], 1, 1);
                                    tamaset(tekix[n], tekiy[n], 1, 7);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Kinds 10–12 fall 3 px and swing 3 px sideways, turning right once x is below
                    // 20 and left once it is above maxx − 60; width 240 bounces them between 20
                    // and 180.
                    case 10: //ふわ
                        tekiy[n] += move;
                        if (tekists[n] == 0) {
                            tekix[n] -= move;
                            if (tekix[n] < 20) {
                                tekists[n] = 1;
                            }
                        } else {
                            tekix[n] += move;
                            if (tekix[n] > maxx - 60) {
                                tekists[n] = 0;
                            }
                        }
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        }
                        break;
                    // Kind 11 adds one downward shot to the swing.
                    case 11: //ふわ＋
                        tekiy[n] += move;
                        if (tekists[n] == 0) {
                            tekix[n] -= move;
                            if (tekix[n] < 20) {
                                tekists[n] = 1;
                            }
                        } else {
                            tekix[n] += move;
                            if (tekix[n] > maxx - 60) {
                                tekists[n] = 0;
                            }
                        }
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        } else {
                            if (tekitamawait[n] == 0) {
                                if ((Math.abs(rand.nextInt()
                                        % (tekitamaritu[mensu] - nanido))) < 5) {
                                    tekitamawait[n] = tekitamawaitt;
                                    tamaset(tekix[n], tekiy[n], 1, 4);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Kind 12 fires the four diagonals.
                    case 12: //ふわacht
                        tekiy[n] += move;
                        if (tekists[n] == 0) {
                            tekix[n] -= move;
                            if (tekix[n] < 20) {
                                tekists[n] = 1;
                            }
                        } else {
                            tekix[n] += move;
                            if (tekix[n] > maxx - 60) {
                                tekists[n] = 0;
                            }
                        }
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        } else {
                            if (tekitamawait[n] == 0) {
                                if ((Math.abs(rand.nextInt()
                                        % (tekitamaritu[mensu] - nanido))) < 5) {
                                    tekitamawait[n] = tekitamawaitt;
                                    tamaset(tekix[n], tekiy[n], 1, 3);
                                    tamaset(tekix[n], tekiy[n], 1, 5);
                                    tamaset(tekix[n], tekiy[n], 1, 1);
                                    tamaset(tekix[n], tekiy[n], 1, 7);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Kinds 13–15 fall 4 px. When within 80 px of the ship horizontally, they
                    // slide 4 px further away from it on their side; at exactly the ship's x, or
                    // farther than 80 px, they do not slide. They are freed below the bottom or
                    // past either side.
                    case 13: //ついてく
                        tekiy[n] += smove;
                        if ((tekix[n] - jikix) < 80 && tekix[n] > jikix) {
                            tekix[n] += smove;
                        } else if ((tekix[n] - jikix) > -80 && tekix[n] < jikix) {
                            tekix[n] -= smove;
                        }
                        if (tekiy[n] > maxy || tekix[n] < -24 || tekix[n] > maxx) {
                            tekif[n] = false;
                        }
                        break;
                    case 14: //ついてく＋
                        tekiy[n] += smove;
                        if ((tekix[n] - jikix) < 80 && tekix[n] > jikix) {
                            tekix[n] += smove;
                        } else if ((tekix[n] - jikix) > -80 && tekix[n] < jikix) {
                            tekix[n] -= smove;
                        }
                        if (tekiy[n] > maxy || tekix[n] < -24 || tekix[n] > maxx) {
                            tekif[n] = false;
                        } else {
                            if (tekitamawait[n] == 0) {
                                if ((Math.abs(rand.nextInt()
                                        % (tekitamaritu[mensu] - nanido))) < 5) {
                                    tekitamawait[n] = tekitamawaitt;
                                    tamaset(tekix[n], tekiy[n], 1, 4);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Kind 15 fires down-left, down and down-right.
                    case 15: //ついてくacht
                        tekiy[n] += smove;
                        if ((tekix[n] - jikix) < 80 && tekix[n] > jikix) {
                            tekix[n] += smove;
                        } else if ((tekix[n] - jikix) > -80 && tekix[n] < jikix) {
                            tekix[n] -= smove;
                        }
                        if (tekiy[n] > maxy || tekix[n] < -24 || tekix[n] > maxx) {
                            tekif[n] = false;
                        } else {
                            if (tekitamawait[n] == 0) {
                                if ((Math.abs(rand.nextInt()
                                        % (tekitamaritu[mensu] - nanido))) < 5) {
                                    tekitamawait[n] = tekitamawaitt;
                                    tamaset(tekix[n], tekiy[n], 1, 5);
                                    tamaset(tekix[n], tekiy[n], 1, 4);
                                    tamaset(tekix[n], tekiy[n], 1, 3);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Pickups 16–20 fall 3 px and are freed below the bottom; hantei applies each
                    // one on contact.
                    case 16:
                        tekiy[n] += move;
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        }
                        break;
                    case 17:
                        tekiy[n] += move;
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        }
                        break;
                    case 18:
                        tekiy[n] += move;
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        }
                        break;
                    case 19:
                        tekiy[n] += move;
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        }
                        break;
                    case 20:
                        tekiy[n] += move;
                        if (tekiy[n] > maxy) {
                            tekif[n] = false;
                        }
                        break;
                    // Boss 1 descends 1 px a tick to half the height minus 30, then patrols right
                    // to maxx − 120 and left to 0 indefinitely.
                    case 21: //boss1
                        switch (tekists[n]) {
                        case 0:
                            tekiy[n]++;
                            if (tekiy[n] > (maxy / 2 - 30)) {
                                tekists[n] = 1;
                            }
                            break;
                        case 1:
                            tekix[n]++;
                            if (tekix[n] > (maxx - 120)) {
                                tekists[n] = 2;
                            }
                            break;
                        case 2:
                            tekix[n]--;
                            if (tekix[n] < 0) {
                                tekists[n] = 1;
                            }
                            break;
                        }
                        if (tekitamawait[n] == 0) {
                            // The roll is modulo 50 − nanido: 40 on NORMAL and 30 on HARD, so
                            // harder settings fire more often.
                            if ((Math.abs(rand.nextInt() % (50 - nanido))) < 5) {
                                tekitamawait[n] = tekitamawaitt;
                                // tekiy < jikiy means the boss is above the ship, so it fires a
                                // downward fan; otherwise it fires upward. Offsets are measured
                                // from the boss's top-left.
                                if (tekiy[n] < jikiy) {
                                    tamaset(tekix[n] + 18, tekiy[n] + 58, 1, 5);
                                    tamaset(tekix[n] + 18, tekiy[n] + 58, 1, 4);
                                    tamaset(tekix[n] + 58, tekiy[n] + 58, 1, 4);
                                    tamaset(tekix[n] + 100, tekiy[n] + 58, 1, 5);
                                    tamaset(tekix[n] + 100, tekiy[n] + 58, 1, 3);
                                } else {
                                    tamaset(tekix[n] + 20, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 20, tekiy[n], 1, 7);
                                    tamaset(tekix[n] + 58, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 96, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 96, tekiy[n], 1, 1);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Boss 2 loops four phases: down to half the height minus 10, right to maxx −
                    // 140, up 2 px a tick to y 40, left to x 0, then down again.
                    case 22: //boss2
                        switch (tekists[n]) {
                        case 0:
                            tekiy[n]++;
                            if (tekiy[n] > (maxy / 2 - 10)) {
                                tekists[n] = 1;
                            }
                            break;
                        case 1:
                            tekix[n]++;
                            if (tekix[n] > (maxx - 140)) {
                                tekists[n] = 2;
                            }
                            break;
                        case 2:
                            tekiy[n] -= 2;
                            if (tekiy[n] < 40) {
                                tekists[n] = 3;
                            }
                            break;
                        case 3:
                            tekix[n]--;
                            if (tekix[n] < 0) {
                                tekists[n] = 0;
                            }
                            break;
                        }
                        if (tekitamawait[n] == 0) {
                            if ((Math.abs(rand.nextInt() % (50 - nanido))) < 5) {
                                // Boss 2 reloads in 8 ticks instead of tekitamawaitt, and fires
                                // seven bullets down or six up.
                                tekitamawait[n] = 8;
                                if (tekiy[n] < jikiy) {
                                    tamaset(tekix[n] + 20, tekiy[n] + 30, 1, 5);
                                    tamaset(tekix[n] + 20, tekiy[n] + 30, 1, 4);
                                    tamaset(tekix[n] + 38, tekiy[n] + 38, 1, 4);
                                    tamaset(tekix[n] + 29, tekiy[n] + 24, 1, 4);
                                    tamaset(tekix[n] + 80, tekiy[n] + 38, 1, 4);
                                    tamaset(tekix[n] + 80, tekiy[n] + 30, 1, 5);
                                    tamaset(tekix[n] + 80, tekiy[n] + 30, 1, 3);
                                } else {
                                    tamaset(tekix[n] + 10, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 10, tekiy[n], 1, 7);
                                    tamaset(tekix[n] + 32, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 86, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 106, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 106, tekiy[n], 1, 1);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    // Boss 3 descends to half the height minus 40, runs left to x 20 and right to
                    // maxx − 140. It then cycles: up to y 20, down to half the height minus 10,
                    // right to maxx − 120, left to 0, and up again.
                    case 23: //boss3
                        switch (tekists[n]) {
                        case 0:
                            tekiy[n]++;
                            if (tekiy[n] > (maxy / 2 - 40)) {
                                tekists[n] = 1;
                            }
                            break;
                        case 1:
                            tekix[n]--;
                            if (tekix[n] < 20) {
                                tekists[n] = 2;
                            }
                            break;
                        case 2:
                            tekix[n]++;
                            if (tekix[n] > (maxx - 140)) {
                                tekists[n] = 3;
                            }
                            break;
                        case 3:
                            tekiy[n] -= 2;
                            if (tekiy[n] < 20) {
                                tekists[n] = 4;
                            }
                            break;
                        case 4:
                            tekiy[n] += 2;
                            if (tekiy[n] > (maxy / 2 - 10)) {
                                tekists[n] = 5;
                            }
                            break;
                        case 5:
                            tekix[n]++;
                            if (tekix[n] > (maxx - 120)) {
                                tekists[n] = 6;
                            }
                            break;
                        case 6:
                            tekix[n]--;
                            if (tekix[n] < 0) {
                                tekists[n] = 3;
                            }
                            break;
                        }
                        if (tekitamawait[n] == 0) {
                            // The roll is modulo 45 − nanido with a 5-tick reload, the fastest of
                            // the three bosses.
                            if ((Math.abs(rand.nextInt() % (45 - nanido))) < 5) {
                                tekitamawait[n] = 5;
                                if (tekiy[n] < jikiy) {
                                    tamaset(tekix[n] + 32, tekiy[n] + 58, 1, 5);
                                    tamaset(tekix[n] + 32, tekiy[n] + 58, 1, 4);
                                    tamaset(tekix[n] + 58, tekiy[n] + 58, 1, 4);
                                    tamaset(tekix[n] + 23, tekiy[n] + 19, 1, 4);
                                    tamaset(tekix[n] + 70, tekiy[n] + 58, 1, 4);
                                    tamaset(tekix[n] + 84, tekiy[n] + 58, 1, 5);
                                    tamaset(tekix[n] + 84, tekiy[n] + 58, 1, 3);
                                } else {
                                    tamaset(tekix[n] + 8, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 8, tekiy[n], 1, 7);
                                    tamaset(tekix[n] + 46, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 70, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 108, tekiy[n], 1, 0);
                                    tamaset(tekix[n] + 108, tekiy[n], 1, 1);
                                }
                            }
                        }
                        tekitamawait[n]--;
                        if (tekitamawait[n] < 0) {
                            tekitamawait[n] = 0;
                        }
                        break;
                    default:
                        break;
                    }
//!!   移動終わり             
                }
            }
        }

        /**
         * Each busy star falls 1 px a tick and is freed below the bottom. Each free slot has a
         * 9-in-about-1199 chance per tick to start a star at y −6 in the next third of the width,
         * so stars land left, middle and right in turn. Width 240 gives thirds of 80: x 0–79,
         * 80–159 and 160–239.
         */
        public void hosimove() {
            for (int n = 0; n < maxhosi; n++) {
                if (hosif[n] == true) {
                    hosiy[n] = hosiy[n] + 1;
                    if (hosiy[n] > maxy) {
                        hosif[n] = false;
                    }
                } else {
                    if (Math.abs(rand.nextInt() % hosiritu) < 5) {
                        hosif[n] = true;
                        hosix[n] = Math.abs(rand.nextInt() % ((maxx) / 3))
                                + ((maxx) / 3 * hosiiti);
                        hosiiti++;
                        if (hosiiti == 3) {
                            hosiiti = 0;
                        }
                        hosiy[n] = -6;
                        hosimod[n] = Math.abs(rand.nextInt() % 2);
                    }
                }
            }
        }

        /**
         * Moves each bullet 8 px (tmove × 4) along its direction and frees it once it crosses the
         * edge it is heading toward.
         */
        public void tamamove() {
            for (int n = 0; n < maxtama; n++) {
                if (tamaf[n] == true) {
                    switch (tamadat[n]) {
                    case 0:
                        tamay[n] -= tmove * 4;
                        if (tamay[n] < 0) {
                            tamaf[n] = false;
                        }
                        break;
                    case 1:
                        tamax[n] += tmove * 4;
                        tamay[n] -= tmove * 4;
                        if (tamax[n] > maxx || tamay[n] < 0) {
                            tamaf[n] = false;
                        }
                        break;
                    case 2:
                        tamax[n] += tmove * 4;
                        if (tamax[n] > maxx) {
                            tamaf[n] = false;
                        }
                        break;
                    case 3:
                        tamax[n] += tmove * 4;
                        tamay[n] += tmove * 4;
                        if (tamax[n] > maxx || tamay[n] > maxy) {
                            tamaf[n] = false;
                        }
                        break;
                    case 4:
                        tamay[n] += tmove * 4;
                        if (tamay[n] > maxy) {
                            tamaf[n] = false;
                        }
                        break;
                    case 5:
                        tamax[n] -= tmove * 4;
                        tamay[n] += tmove * 4;
                        if (tamax[n] < 0 || tamay[n] > maxy) {
                            tamaf[n] = false;
                        }
                        break;
                    case 6:
                        tamax[n] -= tmove * 4;
                        if (tamax[n] < 0) {
                            tamaf[n] = false;
                        }
                        break;
                    case 7:
                        tamax[n] -= tmove * 4;
                        tamay[n] -= tmove * 4;
                        if (tamax[n] < 0 || tamay[n] < 0) {
                            tamaf[n] = false;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Runs on the loop thread after all moves, in three passes: the laser against ordinary
         * enemies, ship contact with enemies, pickups and bosses, then every bullet against its
         * targets.
         */
        public synchronized void hantei() {
            // レーザーと敵の当たり判定
            if (jikibuki == 2) {
                // The laser hits only while FIRE is held. It kills any enemy of kind below 16
                // whose x is within 15 px of the ship's and whose y is above the ship's, at any
                // distance, in one tick.
                if (shot) {
                    for (int n = 0; n < maxteki; n++) {
                        if (tekif[n] == true) {
                            if (jikix + 10 - tekix[n] > -6
                                    && jikix + 10 - tekix[n] < 26
                                    && jikiy > tekiy[n]
                                    && tekidat[n] < 16) {
                                // A kill within 3 px of the ship's x is a BONUS: 1 extra point and
                                // the text for the next frames.
                                bo = (Math.abs(jikix - tekix[n]));
                                if (bo < 4) {
                                    score++;
                                    bof = true;
                                    bocnt = bocntt;
                                    box = tekix[n];
                                    boy = tekiy[n];
                                }
                                tekif[n] = false;
                                bakuset(tekix[n], tekiy[n]);
                                if (snd && sndf) {
                                    play(0);
                                    sndf = false;
                                }
                                score++;

                            }
                        }
                    }
                }
            }


            // Contact inside a 24 px box around the ship counts only while it is not frozen.
            // Pickups apply and vanish: 16 gives +3 speed, 17 three-way fire, 18 the laser, 19 an
            // extra ship and 20 a stored shield. Kinds 1–15 cost a ship unless rstcnt is still
            // running; varif is not read here.
            for (int n = 0; n < maxteki; n++) {
                if (tekif[n] == true) {
                    if (jikix - tekix[n] > -24
                            && jikix - tekix[n] < 24
                            && jikiy - tekiy[n] > -24
                            && jikiy - tekiy[n] < 24
                            && wait == 0) {
                        //敵のあたり判定
                        switch (tekidat[n]) {
                        case 0:
                            break;
                        case 16:
                            jikimove += 3;
                            tekif[n] = false;
                            break;
                        case 17:
                            jikibuki = 1;
                            tekif[n] = false;
                            break;
                        case 18:
                            jikibuki = 2;
                            tekif[n] = false;
                            break;
                        case 19:
                            jikisu++;
                            tekif[n] = false;
                            break;
                        case 20:
                            varisw = true;
                            tekif[n] = false;
                            break;
                        default:
                            if (tekidat[n] > 0 && tekidat[n] < 16) {
                                // Losing a ship removes the enemy. The ship respawns at the start
                                // point, frozen for 22 ticks and blinking immune for 80 frames,
                                // with speed, weapon and shield reset.
                                if (jikisu > 0 && rstcnt == 0) {
                                    tekif[n] = false;
                                    jikisu--;
                                    bakuset(jikix, jikiy);
                                    if (snd && sndf) {
                                        play(0);
                                        sndf = false;
                                    }
                                    jikimove = jmove;
                                    jikix = sjikix;
                                    jikiy = sjikiy;
                                    wait = waitt;
                                    rstcnt = rstcntt;
                                    jikibuki = 0;
                                    varif = 0;
                                    varisw = false;
                                }
                            }

                        }

                    }

                    // ボスとの接触判定
                    if (jikix - tekix[n] > -24
                            && jikix - tekix[n] < 120
                            && jikiy - tekiy[n] > -24
                            && jikiy - tekiy[n] < 40) {
                        // The boss box reaches 120 px right and 40 px down from its top-left;
                        // touching it costs a ship but does not harm the boss.
                        if (tekidat[n] > 20 && tekidat[n] < 24) {
                            if (jikisu > 0 && wait == 0 && rstcnt == 0) {
                                jikisu--;
                                bakuset(jikix, jikiy);
                                if (snd && sndf) {
                                    play(0);
                                    sndf = false;
                                }
                                jikimove = jmove;
                                jikix = sjikix;
                                jikiy = sjikiy;
                                wait = waitt;
                                rstcnt = rstcntt;
                                jikibuki = 0;
                                varif = 0;
                                varisw = false;
                            }
                        }
                    }

                }
            }


            // Player bullets test every live enemy: a kind below 16 inside a box of about 30 px
            // dies, otherwise a boss inside its wider box loses 1 hit point per bullet. Enemy
            // bullets test the ship's box.
            for (int n = 0; n < maxtama; n++) {
                if (tamaf[n] == true) {
                    if (tamasts[n] == 0) {
                        for (int m = 0; m < maxteki; m++) {
                            if (tamax[n] - tekix[m] > -12
                                    && tamax[n] - tekix[m] < 30
                                    && tamay[n] - tekiy[m] > -12
                                    && tamay[n] - tekiy[m] < 30
                                    && tekif[m]
                                    && tekidat[m] < 16) {
                                //敵を倒す
                                bo = tamax[n] - tekix[m];

                                // A hit 11–15 px from the enemy's left edge gives the BONUS;
                                // bullet x 112 on enemy x 100 gives bo 12.
                                if (bo > 10 && bo < 16) {
                                    score++;
                                    bof = true;
                                    bocnt = bocntt;
                                    box = tekix[m];
                                    boy = tekiy[m];
                                }
                                bakuset(tekix[m], tekiy[m]);
                                if (snd && sndf) {
                                    play(0);
                                    sndf = false;
                                }
                                tekif[m] = false;
                                tamaf[n] = false;
                                score++;
                            } else {
                                // A bullet outside the small box is retested against a boss box
                                // 120 px wide and 40 px tall, with 6 px of slack on the left and
                                // top.
                                if (tamax[n] - tekix[m] > -6
                                        && tamax[n] - tekix[m] < 120
                                        && tamay[n] - tekiy[m] > -6
                                        && tamay[n] - tekiy[m] < 40
                                        && tekif[m]) {
                                    if (tekidat[m] > 20 && tekidat[m] < 24) {

                                        bakuset(tamax[n] - 5, tamay[n] - 5);
                                        if (snd && sndf) {
                                            play(0);
                                            sndf = false;
                                        }
                                        tamaf[n] = false;
                                        bosshp--;
                                        // The boss dies below 0, not at 0, so boss 1 with 30
                                        // points falls to the 31st bullet, worth 10 raw points and
                                        // two extra explosions.
                                        if (bosshp < 0) {
                                            score += 10;
                                            tekif[m] = false;
                                            bossf = false;
                                            bakuset(tekix[m] + 20, tekiy[m] + 20);
                                            bakuset(tekix[m] + 80, tekiy[m] + 20);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Enemy bullets hit inside a box from 6 px left of and above the ship to
                        // 24 px right of and below it.
                        if (tamax[n] - jikix > -6
                                && tamax[n] - jikix < 24
                                && tamay[n] - jikiy > -6
                                && tamay[n] - jikiy < 24) {
                            // The bullet is used up even under a shield; the ship is lost only
                            // when varif is below 1.
                            if (jikisu > 0 && wait == 0 && rstcnt == 0) {
                                tamaf[n] = false;
                                bakuset(jikix, jikiy);
                                if (snd && sndf) {
                                    play(0);
                                    sndf = false;
                                }
                                if (varif < 1) {
                                    jikisu--;
                                    jikimove = jmove;
                                    jikix = sjikix;
                                    jikiy = sjikiy;
                                    wait = waitt;
                                    rstcnt = rstcntt;
                                    jikibuki = 0;
                                    varisw = false;
                                }
                                // Pushing n past maxtama ends the pass after one hit, so two
                                // bullets in the same tick cannot take two ships.
                                n = n + maxtama;
                            }
                        }

                    }

                }
            }


        }

        /**
         * Paint runs on the UI thread and also moves game state: the second star step, explosion
         * timers, shield time, respawn blink, laser damage to bosses, the BONUS timer and the
         * stage-intro countdown. These all advance once per painted frame, not once per tick of
         * run. paint and hantei are synchronized, so laser and bullet hits on a boss never overlap.
         */
        public synchronized void paint(Graphics g) {
            // Clears the whole canvas to black each frame; every screen draws on top of that.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, maxx, maxy);
            //タイトル
            if (gameflg == 0) {
                // Centres the title by taking the picture as 240 px wide; on a narrower screen x
                // goes negative and both sides are cropped.
                g.drawImage(title, (maxx - 240) / 2, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(255, 0, 255);                
                g.drawString(rank, maxx / 2 - 36, 113, Graphics.LEFT | Graphics.BOTTOM); 
                g.drawString("2003 kaito", maxx / 2 - 27, maxy / 3 * 2 + base,
                        Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("0:ﾗﾝｷﾝｸﾞ", maxx / 2 - 48, (maxy) / 7 * 6 + base,
                        Graphics.LEFT | Graphics.BOTTOM);
                // The title lines show the current key options: auto-fire, sound and difficulty.
                if (rensya) {
                    g.drawString("3:連射", maxx / 2 + 15, (maxy) / 7 * 6 + base,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString("3:単発", maxx / 2 + 15, (maxy) / 7 * 6 + base,
                            Graphics.LEFT | Graphics.BOTTOM);
                }
                if (snd) {
                    g.drawString("#:音有", maxx / 2 + 15, (maxy) / 7 * 6 + base + 16,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString("#:音無", maxx / 2 + 15, (maxy) / 7 * 6 + base + 16,
                            Graphics.LEFT | Graphics.BOTTOM);
                }
                if (nanido == 0) {
                    g.drawString("*:EASY", maxx / 2 - 51, (maxy) / 7 * 6 + base + 16,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else if (nanido == 10) {
                    g.drawString("*:NOMAL", maxx / 2 - 51, (maxy) / 7 * 6 + base + 16,
                            Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    g.drawString("*:HARD", maxx / 2 - 51, (maxy) / 7 * 6 + 15 + base,
                            Graphics.LEFT | Graphics.BOTTOM);
                }
            }

            //各種移動


            if (gameflg == 1) {
                //hosi
                for (int n = 0; n < maxhosi; n++) {
                    if (hosif[n] == true) {
                        // Bright stars step one more pixel here on top of hosimove's tick, so they
                        // fall faster than dim ones.
                        if (hosimod[n] == 0) {
                            g.setColor(0, 0, 255);
                            g.drawString("+", hosix[n], (hosiy[n] + base),
                                    Graphics.LEFT | Graphics.BOTTOM);
                            hosiy[n]++;
                        } else {
                            g.setColor(0, 0, 120);
                            g.drawString(".", hosix[n], (hosiy[n] + base),
                                    Graphics.LEFT | Graphics.BOTTOM);
                        }
                    }
                }

                //laser
                if (shot == true && jikibuki == 2 && wait == 0) {
                    g.setColor(255, 255, 0);
                    g.drawLine(jikix + 10, jikiy, jikix + 10, 0);
                    g.drawLine(jikix + 10 + 1, jikiy, jikix + 10 + 1, 0);
                    g.drawLine(jikix + 10 + 2, jikiy, jikix + 10 + 2, 0);
                    g.drawLine(jikix + 10 + 3, jikiy, jikix + 10 + 3, 0);
                    // Boss damage from the laser is counted here, per painted frame. While the
                    // beam lies within the boss's 120 px wide box, rscnt rises, and every 6th
                    // frame costs 1 hit point and adds an explosion. The boss's y is not tested.
                    for (int n = 0; n < maxteki; n++) {
                        if (jikix + 10 - tekix[n] > -6
                                && jikix + 10 - tekix[n] < 120
                               && tekidat[n] > 20
                                && tekidat[n] < 24) {
                            if (tekif[n] == true) {
                                rscnt++;

                                if (rscnt > rscnth) {
                                    rscnt = 0;
                                    bakuset(jikix - 10, tekiy[n] + 18);

                                    if (snd && sndf) {
                                        play(0);
                                        sndf = false;
                                    }

                                    bosshp--;
                                }
                                // The kill check runs on every frame the beam touches the boss,
                                // after any decrement.
                                if (bosshp < 0) {
                                    score += 10;
                                    tekif[n] = false;
                                    bossf = false;
                                    bakuset(tekix[n] + 20, tekiy[n] + 20);
                                    bakuset(tekix[n] + 80, tekiy[n] + 20);
                                }   
                            }
                        }
                    }
                }

                //tama
                for (int n = 0; n < maxtama; n++) {
                    if (tamaf[n] == true) {
                        if (tamasts[n] == 0) {
                            g.drawImage(jikitama, tamax[n], tamay[n], Graphics.LEFT | Graphics.TOP);
                        } else {
                            g.drawImage(tekitama, tamax[n], tamay[n], Graphics.LEFT | Graphics.TOP);
                        }
                    }

                }

                //teki
                for (int n = 0; n < maxteki; n++) {
                    if (tekif[n] == true) {
                        switch (tekidat[n]) {
                        case 1: //直線
                        case 2:
                        case 3: //直線＋１
                            g.drawImage(teki1, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;

                        case 4: //まよい
                        case 5: //ま＋よ
                        case 6: //ま★よ
                            g.drawImage(teki2, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;

                        case 7: //うにょにょ
                        case 8:
                        case 9: //うにょにょ＋ 
                            g.drawImage(teki3, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;

                        case 10: //ふわ
                        case 11: //ふわ＋
                        case 12: //ふわacht
                            g.drawImage(teki4, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;

                        case 13: //ついてくる
                        case 14: //ついてく＋
                        case 15: //ついてくacht
                            g.drawImage(teki5, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;

                        case 16: //pow1
                            g.drawImage(pow1, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;
                        case 17: //pow2
                            g.drawImage(pow2, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;
                        case 18: //pow3
                            g.drawImage(pow3, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;
                        case 19: //pow4
                            g.drawImage(pow4, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;
                        case 20: //vari
                            g.drawImage(vari, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;

                        case 21: //boss1
                            g.drawImage(boss1, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;
                        case 22: //boss2
                            g.drawImage(boss2, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;
                        case 23: //boss3
                            g.drawImage(boss3, tekix[n], tekiy[n], Graphics.LEFT | Graphics.TOP);
                            break;

                        }
                    }
                }

                //baku　mod 0 in 1 out

                for (int n = 0; n < maxbaku; n++) {
                    if (bakuf[n] == true) {
                        if (bakumod[n] == 0) {
                            bakucnt[n]--;
                            if (bakucnt[n] == 0) {
                                bakucnt[n] = bakucntt;
                                bakumod[n] = 1;
                            }
                            g.drawImage(baku1, bakux[n], bakuy[n], Graphics.LEFT | Graphics.TOP);
                            bakuy[n] += 3;
                        } else {
                            bakucnt[n]--;
                            if (bakucnt[n] == 0) {
                                // This reset value is overwritten by bakuset before the slot is
                                // reused.
                                bakucnt[n] = bakucntt + 1;
                                bakuf[n] = false;
                            }
                            g.drawImage(baku2, bakux[n], bakuy[n], Graphics.LEFT | Graphics.TOP);
                            bakuy[n] += 3;
                        }
                    }
                }

                //vari
                if (varif > 0 && wait == 0 && jikisu > 0) {
                    g.drawImage(vari, jikix - 8, jikiy - 8, Graphics.LEFT | Graphics.TOP);
                    varif--;
                }


                //jiki

                if (jikidisp) {

                    // Left and right images tilt the ship while a direction is held; the ship is
                    // not drawn while frozen or after the last one is lost.
                    if (left == true && wait == 0 && jikisu > 0) {
                        g.drawImage(jikil, jikix, jikiy, Graphics.LEFT | Graphics.TOP);
                    } else if (right == true && wait == 0 && jikisu > 0) {
                        g.drawImage(jikir, jikix, jikiy, Graphics.LEFT | Graphics.TOP);
                    } else if (wait == 0 && jikisu > 0) {
                        g.drawImage(jiki, jikix, jikiy, Graphics.LEFT | Graphics.TOP);
                    }
                }

                // Invulnerability is counted in painted frames. rstcntt is even, so after a full
                // run of flips jikidisp is back to true and the ship ends visible.
                if (rstcnt > 0) {
                    rstcnt--;
                    jikidisp = !jikidisp;
                }
                //各種表示
                g.setColor(192, 192, 192);
                // The score is shown already multiplied by the difficulty factor.
                g.drawString("SCORE:" + (score * (10 + (nanido / 2))), 2, 17,
                        Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("SHIP:" + jikisu, 2, 31, Graphics.LEFT | Graphics.BOTTOM);
                switch (jikibuki) {
                case 0:
                    g.drawString("1WAY", 2, 45, Graphics.LEFT | Graphics.BOTTOM);
                    break;
                case 1:
                    g.setColor(0, 255, 0);
                    g.drawString("3WAY", 2, 45, Graphics.LEFT | Graphics.BOTTOM);
                    break;
                case 2:
                    g.setColor(255, 255, 0);
                    g.drawString("LASER", 2, 45, Graphics.LEFT | Graphics.BOTTOM);
                    break;
                default:

                }
                if (varisw) {
                    g.setColor(0, 255, 255);
                    g.drawString("SLD", 2, 59, Graphics.LEFT | Graphics.BOTTOM);
                }
                // bocnt starts at 10 and clears only below 0, so the BONUS text stays for 11
                // frames after the last bonus.
                if (bof) {
                    g.setColor(255, 255, 0);
                    g.drawString("BONUS!", box, boy + base, Graphics.LEFT | Graphics.BOTTOM);
                    bocnt--;
                    if (bocnt < 0) {
                        bof = false;
                    }
                }

            } //if gameflg1

            //go
            if (gameflg == 2) {
                // Result screen; run keeps it up for 3 s, then returns to the title.
                g.setColor(0, 255, 255);
                if(winf){
                    g.drawString("VICTORY!", maxx / 2 - 27, maxy / 2 - 15 + base,
                            Graphics.LEFT | Graphics.BOTTOM);
                }else{
                    g.drawString("GAME END", maxx / 2 - 27, maxy / 2 - 15 + base,
                            Graphics.LEFT | Graphics.BOTTOM);
                }
                g.drawString("SCORE " + nowsco, maxx / 2 - 27, maxy / 2 + 15 + base,
                        Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("BEST " + hisco, maxx / 2 - 21, maxy / 2 + 35 + base,
                        Graphics.LEFT | Graphics.BOTTOM);
            } //if flg2
            // The intro counts down here, not in run, so its 30 frames follow the paint rate; at
            // 0, play starts.
            if (gameflg == 3) {
                stagecnt--;
                if (stagecnt == 0) {
                    System.gc();
                    gameflg=1;
                }
                g.setColor(0, 255, 255);
                g.drawString("STAGE " + (mensu + 1), maxx / 2 - 21, maxy / 2 + base,
                        Graphics.LEFT | Graphics.BOTTOM);
            } //if flg3
        }

        /**
         * Resets a run for a new game from the title. Difficulty, auto-fire, sound, name, high
         * score and stars are kept; meninit then clears the pools and places the ship.
         */
        public void init() {
            jikisu = 3;
            jikibuki = 0;
            jikimove = jmove;
            mensu = 0;
            mencnt = 0;
            score = 0;
            stagecnt= stagecntt;
            stagefst = true;
            wait = 0;
            jikitamawait = 0;
            tekiwait = 0;
            rank = "";
            bossf = false;
            endcnt = endcntt;
            varif = 0;
            rstcnt = 0;
            jikidisp = true;
            varisw = false;
            bof = false;
            bocnt = 0;
            winf =false;
                meninit();
        }

        /**
         * Called at game start and at every stage change: the ship goes to the start point, and
         * all bullets, explosions and enemies are freed, so nothing carries into the next stage.
         * Stars keep running.
         */
        public void meninit(){
                jikix = sjikix;
                jikiy = sjikiy;
                for (int n = 0; n < maxtama; n++) {
                    tamaf[n] = false;
                }
                for (int n = 0; n < maxbaku; n++) {
                    bakuf[n] = false;
                }
                for (int n = 0; n < maxteki; n++) {
                    tekif[n] = false;
                }
        }
        
        
        /**
         * Posts name, the difficulty-scaled score sco and tan=OP as form fields, and returns the
         * response body for the title's ranking line. Any IOException closes what is open and
         * returns "".
         */
        private String conn(int sco) {
            String url = "http://scores.example/i/iappli/act4/rankingv.cgi";
            String retstr = "";
            HttpConnection con = null;
            OutputStream os = null;
            InputStream is = null;
            // Everything is written and the output stream closed before the input stream is opened
            // to read the reply.
            try {
                con = (HttpConnection) Connector.open(url);
                con.setRequestMethod(HttpConnection.POST);
                con.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                os = con.openOutputStream();
                String param = "";
                // The fields are joined as name=…&score=…&tan=OP, with the values written as they
                // are.
                param += "name=" + name;
                os.write(param.getBytes());
                os.write("&".getBytes());

                param = "";
                param += "score=" + sco;
                os.write(param.getBytes());
                os.write("&".getBytes());

                param = "";
                param += "tan=OP";
                os.write(param.getBytes());

                os.close();
                is = con.openInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads one byte at a time until read returns −1 at the end of the body.
                byte b[] = new byte[1];
                while (is.read(b) >= 0) {
                    baos.write(b);
                }
                // The body bytes become a string using the default encoding.
                retstr = baos.toString();
                baos.close();
                is.close();
                con.close();

                return retstr;
            } catch (IOException e) {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (IOException e2) {
                }
                return retstr;
            }
        }
        /**
         * Rewinds and starts the chosen player. Any failure, including a null player when the MIDI
         * did not load, is caught and nothing plays.
         */
        private void play(int index) {
            try {
                player[index].setMediaTime(0);
                player[index].start();
            } catch (Exception e) {

            }
        }

        /**
         * Splits on commas and keeps empty fields, scanning from the end with lastIndexOf. The
         * first loop counts commas, the array gets one slot more, and the second loop fills it
         * from the last field back. For example, "ID42,150," has two commas, giving "ID42", "150"
         * and ""; an empty string gives one empty field.
         */
        public String[] split(String str) {
            int p;
            int i;
            int cnt = 0;
            for (i = str.length(); (p = str.lastIndexOf(',', i - 1)) >= 0; ++cnt) {
                i = p;
            }
            ++cnt;
            i = str.length();
            String result[] = new String[cnt];
            cnt--;
            for (; (p = str.lastIndexOf(',', i - 1)) >= 0; --cnt) {
                result[cnt] = str.substring(p + 1, i);
                i = p;
            }
            // The text before the first comma, or the whole string when there is none, fills slot
            // 0.
            result[cnt] = str.substring(p + 1, i);
            return result;
        }
    }
}
