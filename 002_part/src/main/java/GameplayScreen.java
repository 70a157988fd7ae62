/*
 * Runs one play session as a state machine. Stored flag 10 picks the round and its handler, which
 * starts levels, times countdowns and endings, and shows status dialogs. tick must first return 0
 * from the arena load, since only then are the rider and the HUD images fetched. After that,
 * advanceState steps the round by elapsed milliseconds and updates the world. render draws the
 * world, HUD and any dialog, and handleInput and forwardInput send keys to the open dialog or to
 * the rider. An open dialog freezes the world, and isFinished reports when the round sequence has
 * ended.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameplayScreen
{
    /**
     * Divisor that scales the rider's lateral offset into launch-meter pixels.
     */
    static private final int CENTER_DISTANCE = 200;

    /**
     * Color table handed to MessageBox.open for every dialog.
     */
    static private final int[] HUD_COLORS =
    {
        0x000000, 0xFFFFFF, 0x000000,
    };

    /**
     * Static, so it keeps its value across GameplayScreen instances; round 3 plays level 19 +
     * variant and steps it after each level, and chooseStage sets it to 1 when that round starts.
     */
    static private int variant = 0;

    private boolean finished;
    /**
     * Current step of the round state machine: 10s for round 1, 20s for round 2, and 30s shared by
     * rounds 3 and 4.
     */
    private int state = 0;
    /**
     * Milliseconds since the current step began; advanceState adds each delta before the round
     * handler runs, and handlers clear it on transitions.
     */
    private int stateTimer = 0;
    /**
     * Countdown second (0..5) and milliseconds into that second, set in states 23 and 33 for
     * drawCountdownIcon.
     */
    private int progress, subTimer;
    /**
     * True while a MessageBox is shown; it freezes world updates and takes every key press.
     */
    private boolean dialogOpen = false;

    private RiderListener arena = new RiderListener();
    /**
     * Level number passed to LevelManager.startLevel by the round handlers.
     */
    private int level;

    private int[] tintColors =
    {
        HUD_COLORS[0], 0xFEFEFE, 0x010101,
    };

    private Image hintIcon;
    private Image digitSheet;
    private Image barFill;
    private Image countdownIcon;
    private Font font;

    /**
     * Null until tick sees the arena load return 0, so HUD drawing, key handling and the rider
     * methods below need that first.
     */
    private Rider player;

    public int tick(int deltaMs)
    {
        int exitCode = arena.load(deltaMs);
        if (exitCode == 0) // fetch the player and HUD resources once the arena reports 0
        {
            player = arena.getRider();

            hintIcon = ImageLoader.loadImage(0x80000012);
            digitSheet = ImageLoader.loadImage(0x80000008);
            barFill = ImageLoader.loadImage(0x8000000A);
            countdownIcon = ImageLoader.loadImage(0x80000009);
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }

        return exitCode;
    }

    /**
     * Picks the first state of the round named by flag 10; other flag values leave state
     * unchanged. Rounds 3 and 4 share start state 30 and are told apart again in advanceState by
     * the same flag.
     */
    public void chooseStage()
    {
        finished = false;
        switch (RecordStorage.getFlag(10))
        {
        case 3: // round 1
            state = 10;
            break;

        case 4: // round 2
            state = 20;
            break;

        case 5: // round 4
            state = 30;
            break;

        case 6: // round 3
            // Round 3 therefore starts at level 19 + 1 = 20.
            variant = 1;
            state = 30;
            break;
        }
    }

    public void advanceState(int deltaMs)
    {
        // The timer advances before dispatch, so a handler's checks already include this frame's
        // time.
        stateTimer += deltaMs;

        switch (RecordStorage.getFlag(10))
        {
        case 3: // round 1
            runRoundOne(deltaMs);
            break;

        case 4: // round 2
            runRoundTwo(deltaMs);
            break;

        case 5: // round 4
            runRoundFour(deltaMs);
            break;

        case 6: // round 3
            runRoundThree(deltaMs);
            break;
        }

        // update the world unless a dialog or countdown is active
        if (!dialogOpen && state != 23 && state != 33 && state != 33)
        {
            arena.update(deltaMs);
        }
    }

    public void render(Graphics g)
    {
        // Reset the clip first, since the countdown drawing at the end of the previous frame
        // leaves it narrowed.
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        arena.render(g);

        drawHud(g);
        if (dialogOpen)
        {
            RecordStorage.flagged = true;
            MessageBox.render(g);

            // draw tutorial indicator
            if (state > 10 && state < 20)
            {
                // Only round 1 uses states 11 to 17, so the hint icon appears only on round 1
                // dialogs.
                g.drawImage(hintIcon, 16, 30, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Draws one countdown frame centred horizontally at a quarter of the screen height, sinking by
     * subTimer/32 (0..31 px) through each second. countdownIcon is a strip of three 21x18 cells
     * followed by a 49x18 cell at x 63; clipping to one cell and shifting the image left shows
     * only that cell. i 1 shows the cell at x 42, 2 the one at 21, 3 the one at 0, 4 the wide
     * cell, and other values draw nothing.
     */
    private void drawCountdownIcon(Graphics g, int i, int counter)
    {
        int x = (GameMIDlet.screenWidth >> 1), y = (GameMIDlet.screenHeight >> 2) + (counter >> 5);
        if (i >= 1 && i < 4)
        {
            // 3-2-1
            x -= 0xA;
            // x and y step back by about half the cell size so the cell is centred on the point.
            y -= 9;

            int j = 3 - i;
            g.setClip(x, y, 21, 18);
            g.drawImage(countdownIcon, x - j * 21, y, Graphics.TOP | Graphics.LEFT);
        }
        else if (i == 4)
        {
            // GO!
            x -= 24;
            y -= 9;

            g.setClip(x, y, 49, 18);
            g.drawImage(countdownIcon, x - 0x3F, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawHud(Graphics g)
    {
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        // Meter width scaled to the screen: 60 px on a 176-px-wide screen, 81 on a 240-px one.
        int m = (GameMIDlet.screenWidth * 60) / 176; // percent-of-screen sizing magic number
        int i;

        // progress meter
        i = (int)((player.getPosition().length() * 65536.0f) / 700.0f);
        // i is progress as a 16.16 fraction of a distance of 700: a position length of 350 gives
        // 32768, half a bar, and anything past 700 is held at a full bar.
        if (i > 65536)
        {
            i = 65536;
        }
        drawGauge(g, 5, 10, m, 10, 0xFF3B02, i, false, true);

        // turbo meter
        if (player.boost > 0.0f)
        {
            // Drawn over the progress meter at the same place without background, so both show at
            // once; boost is scaled so that 1.0 fills the bar.
            drawGauge(g, 5, 10, m, 10, 0x72FF00, (int)(player.boost * 65536.0f), false, false);
        }

        // collector meter, if running
        i = LevelManager.getPressure();
        if (i > 0)
        {
            // Right-aligned and filling from the right edge, mirroring the left meters.
            drawGauge(g, GameMIDlet.screenWidth - (m + 5), 10, m, 10, 0xFEDC20, i, true, true);

            // total bonus points
            i = LevelManager.getBonus();
            // The bonus sits under the collector meter; with no collector running, the score takes
            // that top row and gets a black strip as wide as the meter behind it.
            drawScore(g, GameMIDlet.screenWidth - 5, 22, i, 0);
        }
        else
        {
            // player score
            i = LevelManager.getScore();
            drawScore(g, GameMIDlet.screenWidth - 5, 10, i, m);
        }

        // display any message present
        String s = LevelManager.getMessage(0);
        if (s != null)
        {
            // Message 0 sits under the left meters at y 22.
            g.setFont(font);
            g.setColor(0x000000);
            g.drawString(s, 5, 22, Graphics.LEFT | Graphics.TOP);
        }

        // display any message present
        String t = LevelManager.getMessage(1);
        if (t != null)
        {
            g.setFont(font);
            g.setColor(0x000000);

            // wrap long messages
            String[] n = new String[5];
            // n has room for five lines; k counts the lines cut off so far.
            int k = 0;

            String a = " ";
            String b = "-";
            int j, cut;
            // Wraps only text wider than the screen. j estimates characters per line from the
            // width ratio: a 176-px screen and 352-px text give 50%, so a 40-character message
            // gets 20 per line.
            if (g.getFont().stringWidth(t) > GameMIDlet.screenWidth)
            {
                j = (GameMIDlet.screenWidth * 100) / g.getFont().stringWidth(t);
                j = (t.length() * j) / 100;
                for (i = 0; i + j < t.length(); i++)
                {
                    // Break at the last space at or before the estimate, else the last hyphen; a
                    // result of 0 or -1 falls back to a hard cut at the estimate.
                    cut = t.lastIndexOf(a.toCharArray()[0], i + j);
                    if (cut == -1)
                    {
                        cut = t.lastIndexOf(b.toCharArray()[0], i + j);
                    }

                    cut = (cut > 0 ? cut : i + j);
                    n[k] = t.substring(i, cut);

                    // The loop's i++ then skips the break character itself.
                    i = cut;
                    k += 1;
                }
                n[k] = t.substring(i);
            }
            // k becomes the line count: cut lines plus the remainder, or 1 when no wrapping
            // happened.
            k += 1;
            if (k > 1)
            {
                for (i = 0; i < k; i++)
                {
                    // Lines stack upward from 13 px above the bottom, line i sitting (k - i - 1)
                    // line heights above the last one.
                    g.drawString(n[i], GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight - 13 - (g.getFont().getHeight() + 1) * (k - i - 1), Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
            else
            {
                g.drawString(t, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight - 13, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }

        // launch meter
        if (player.getState() == 2)
        {
            int b = (GameMIDlet.screenWidth - m) >> 1;
            int a = (GameMIDlet.screenHeight - 10) >> 1;
            // Marker x is the offset times the meter width over CENTER_DISTANCE, from the screen
            // centre; with m 60 an offset of 100 lands 30 px right, on the bar's edge, and the
            // clip hides anything further out.
            i = (player.getLateralOffset() * m) / CENTER_DISTANCE + (GameMIDlet.screenWidth >> 1);
            g.setColor(0x97BDD2);
            g.fillRect(b, a, m, 10);
            g.setClip(b, a, m, 10);
            g.drawImage(barFill, i, a + 1, Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.setColor(0x000000);
            g.drawRect(b, a, m, 10);
        }

        // countdowns
        if (state == 23 || state == 33 || state == 33)
        {
            // progress and subTimer come from the current round's countdown state.
            drawCountdownIcon(g, progress, subTimer);
        }
    }

    /**
     * Draws score as six digits from an 8x10-px digit strip, right-aligned so the black backing
     * ends at xi. With oOffset > 0 the backing is oOffset wide; otherwise it is 55 px, enough for
     * six 8-px digits with 1-px gaps plus the 1-px inset.
     */
    private void drawScore(Graphics g, int xi, int yi, int score, int oOffset)
    {
        int digitX, digitY, digitValue;

        // draw background
        g.setColor(0x000000);
        if (oOffset > 0)
        {
            g.fillRect(xi - oOffset, yi, oOffset, 12);
            xi -= 55;
        }
        else
        {
            xi -= 54;
            g.fillRect(xi, yi, 55, 12);
        }

        // inset 1px
        xi += 1;
        yi += 1;

        // draw numbers
        digitX = xi;
        digitY = yi;
        int divisor = 100000;
        for (int i = 0; i < 6; i++)
        {
            // Digits come from the highest place down; only the first place can exceed 9 and it is
            // clamped, so 1234567 draws as 934567.
            digitValue = score / divisor;
            score -= digitValue * divisor;
            if (digitValue > 9)
            {
                digitValue = 9;
            }

            // Digit d is the 8-px-wide cell at x d*8 in the strip.
            g.drawRegion(digitSheet, digitValue * 8, 0, 8, 10,
                    Sprite.TRANS_NONE,
                    digitX, digitY, Graphics.LEFT | Graphics.TOP);
            digitX += 8 + 1;
            divisor /= 10;
        }
    }

    /**
     * Draws a bar of sX by sY at xi,yi, filled to ratio/65536 of its width in the color given by
     * direction and shaded darker toward the bottom. leftward fills from the right edge; border
     * fills the background first, and without it the bar can overlay another gauge. Rightward bars
     * also get three tick lines.
     */
    private void drawGauge(Graphics g, int xi, int yi, int sX, int sY, int direction, int ratio, boolean leftward, boolean border)
    {
        int cR, cG, cB, j, yMax, sW;

        if (border)
        {
            // fill background
            g.setColor(0x97BDD2);
            g.fillRect(xi, yi, sX, sY);
        }

        // fill bar depending on value
        sW = (ratio * sX) >> 16;
        yMax = yi + sY;
        cR = (direction & 0x00FF0000) >> 16;
        cG = (direction & 0x0000FF00) >> 8;
        cB = direction & 0x000000FF;
        // Each 2-px row is scaled by j/sY, with j dropping by one per row; with sY 10 the rows run
        // from full color down to 6/10 of it.
        j = sY;
        if (leftward)
        {
            for (int y = yi; y < yMax; y += 2)
            {
                g.setColor((cR * j / sY) << 16 | (cG * j / sY) << 8 | (cB * j / sY));
                g.fillRect(xi + sX - sW, y, sW, 2);
                j--;
            }
        }
        else
        {
            for (int y = yi; y < yMax; y += 2)
            {
                g.setColor((cR * j / sY) << 16 | (cG * j / sY) << 8 | (cB * j / sY));
                g.fillRect(xi, y, sW, 2);
                j--;
            }
        }

        // draw outline
        g.setColor(0x000000);
        g.drawRect(xi, yi, sX, sY);

        // inset lines
        if (!leftward)
        {
            yMax = yi + sY;

            // Ticks at 2/16, 5/16 and 9/16 of the width; for sX 60 that is 7, 18 and 33 px in.
            g.drawLine(xi + (sX << 1 >> 4), yi, xi + (sX << 1 >> 4), yMax);
            g.drawLine(xi + (sX * 5 >> 4), yi, xi + (sX * 5 >> 4), yMax);
            g.drawLine(xi + (sX * 9 >> 4), yi, xi + (sX * 9 >> 4), yMax);
        }
    }

    /**
     * Round 2, states 20 to 28: each level is announced in the upper dialog, counted down for five
     * seconds, then played until the arena reaches its last segment or four minutes pass. A
     * completed level advances, up to level 18, after which the round finishes; otherwise the same
     * level is retried. Levels start at 7 plus flag 11.
     */
    private void runRoundTwo(int deltaMs)
    {
        if (state == 20) // action sequence
        {
            level = 7 + RecordStorage.getFlag(11);

            // begin!
            dialogOpen = false;
            stateTimer = 0;
            // State 21 waits only for stateTimer > 0, that is the next tick with a positive delta.
            state = 21;
            arena.selectRecord(0);
        }
        else if (state == 21)
        {
            // wait for player to begin
            if (stateTimer > 0)
            {
                // reset world state
                arena.reset();

                // fill in level components
                LevelManager.startLevel(level);

                // start countdown
                showMessage(LevelManager.getStatusText(), true);

                // next step
                state = 22;
            }
        }
        else if (state == 22)
        {
            // wait for player to dismiss dialog
            if (!dialogOpen)
            {
                stateTimer = 0;
                // State 23 runs the five-second countdown from a cleared timer.
                state = 23;
            }
        }
        else if (state == 23)
        {
            // delay for player start
            progress = (stateTimer * 5) / 5000;
            // progress is whole seconds elapsed (0..5) and subTimer the milliseconds into the
            // current one; at 2500 ms that gives 2 and 500.
            subTimer = stateTimer % 1000;
            if (stateTimer > 5000)
            {
                stateTimer = 0;
                state = 24;
            }
        }
        else if (state == 24)
        {
            // wait for player to crash or run out of time
            if (arena.isLastSegment() || stateTimer > 240000)
            {
                // 240000 ms is four minutes; a timeout clears the achievement flags before
                // finishLevel runs.
                if (stateTimer > 240000)
                {
                    // ran out of time, reset progress flags
                    LevelManager.resetAchievements();
                }
                stateTimer = 0;

                LevelManager.finishLevel();
                // Completion after finishLevel picks the crash-left ending and state 25; otherwise
                // the slide and state 27, which retries the level.
                if (LevelManager.isComplete())
                {
                    GameMIDlet.getInstance().audio.play(22, 1);
                    player.startCrashLeft();
                    state = 25;
                }
                else
                {
                    GameMIDlet.getInstance().audio.play(23, 1);
                    player.startSlide();
                    state = 27;
                }
            }
        }
        else if (state == 25)
        {
            // wait before showing crash dialog
            if (stateTimer > 3000)
            {
                // crash!
                showMessage(LevelManager.getStatusText(), true);

                // next round
                stateTimer = 0;
                state = 26;
            }
        }
        else if (state == 26)
        {
            // wait for dismiss of endgame dialog
            if (!dialogOpen)
            {
                level += 1;
                stateTimer = 0;

                // new level, go again
                arena.selectRecord(0);
                // Levels above 18 end the round.
                if (level > 18)
                {
                    finished = true;
                }
                else
                {
                    // On the next tick with time passed, state 21 repeats this reset and level
                    // start, then shows the status dialog.
                    arena.reset();
                    LevelManager.startLevel(level);
                    GameMIDlet.getInstance().audio.play(20, -1);
                    state = 21;
                }
            }
        }
        else if (state == 27)
        {
            // wait before showing sliding dialog
            if (stateTimer > 3000)
            {
                // crash!
                showMessage(LevelManager.getStatusText(), true);

                // next round
                stateTimer = 0;
                state = 28;
            }
        }
        else if (state == 28)
        {
            // Retry: level is left unchanged.
            if (!dialogOpen)
            {
                // new level, retry
                stateTimer = 0;
                arena.selectRecord(0);
                arena.reset();
                LevelManager.startLevel(level);
                GameMIDlet.getInstance().audio.play(20, -1);
                state = 21;
            }
        }
    }

    /**
     * Round 1, states 10 to 17: levels 1 to 7, each announced in the lower dialog after a
     * one-second wait. A level ends when LevelManager reports it complete or after 30 seconds, in
     * both cases only while the rider's state is 0. Completion moves on to the next level; a
     * timeout retries the same one.
     */
    private void runRoundOne(int deltaMs)
    {
        if (state == 10) // action sequence
        {
            level = 1;
            dialogOpen = false;
            stateTimer = 0;
            state = 11;
            arena.selectRecord(0);
        }
        else if (state == 11)
        {
            // wait for world state to catch up
            if (stateTimer > 1000)
            {
                // reset world state
                arena.reset();

                // fill in level components
                LevelManager.startLevel(level);

                // start countdown
                showMessage(LevelManager.getStatusText(), false);

                // next step
                state = 12;
            }
        }
        else if (state == 12)
        {
            // wait till player dismisses help text
            if (!dialogOpen)
            {
                stateTimer = 0;
                state = 13;
            }
        }
        else if (state == 13)
        {
            // wait till player reaches end or crashes
            if ((LevelManager.isComplete()) && player.getState() == 0)
            {
                // On completion finishLevel runs at once; on a timeout it runs only after the
                // 3-second wait in state 16.
                LevelManager.finishLevel();
                player.startCrashRight();
                stateTimer = 0;
                state = 14;
            }
            else
            {
                // or round times out
                if (stateTimer > 30000 && player.getState() == 0)
                {
                    player.startSlide();
                    stateTimer = 0;
                    state = 16;
                }
            }
        }
        else if (state == 14)
        {
            // wait before showing crash dialog
            if (stateTimer > 3000)
            {
                // crash!
                showMessage(LevelManager.getStatusText(), false);

                // next round
                stateTimer = 0;
                state = 15;
            }
        }
        else if (state == 15)
        {
            // wait for dismiss of endgame dialog
            if (!dialogOpen)
            {
                // Past level 7 the round is over.
                level += 1;
                stateTimer = 0;

                // new level, go again
                if (level > 7)
                {
                    finished = true;
                }
                else
                {
                    // With stateTimer just cleared, state 11 waits one second, then resets the
                    // world and starts the new level.
                    state = 11;
                    arena.selectRecord(0);
                }
            }
        }
        else if (state == 16)
        {
            // wait before showing sliding dialog
            if (stateTimer > 3000)
            {
                LevelManager.finishLevel();

                // crash!
                showMessage(LevelManager.getStatusText(), false);

                // next round
                stateTimer = 0;
                state = 17;
            }
        }
        else if (state == 17)
        {
            if (!dialogOpen)
            {
                // new level, retry
                stateTimer = 0;
                arena.reset();
                arena.selectRecord(0);
                state = 11;
            }
        }
    }

    /**
     * Round 3, states 30 to 37: plays level 19 + variant, then steps variant and replays from
     * state 30 until variant exceeds flag 12. At that point a final status dialog is shown, and
     * the round finishes once it is dismissed. Each level has the same announcement, five-second
     * countdown and four-minute limit as round 2, and every level ends with the crash-left
     * sequence.
     */
    private void runRoundThree(int deltaMs)
    {
        if (state == 30) // action sequence
        {
            level = 19 + variant;
            dialogOpen = false;
            stateTimer = 0;
            state = 31;
            arena.selectRecord(0);
        }
        else if (state == 31)
        {
            // wait for player to begin
            if (stateTimer > 0)
            {
                // reset world state
                arena.reset();

                // fill in level components
                LevelManager.startLevel(level);

                // start countdown
                showMessage(LevelManager.getStatusText(), true);

                // next step
                state = 32;
            }
        }
        else if (state == 32)
        {
            // wait for player to dismiss dialog
            if (!dialogOpen)
            {
                stateTimer = 0;
                state = 33;
            }
        }
        else if (state == 33)
        {
            // delay for player start
            progress = (stateTimer * 5) / 5000;
            subTimer = stateTimer % 1000;
            if (stateTimer > 5000)
            {
                stateTimer = 0;
                state = 34;
            }
        }
        else if (state == 34)
        {
            // wait for player to crash or run out of time
            if (arena.isLastSegment() || stateTimer > 240000)
            {
                if (stateTimer > 240000)
                {
                    // ran out of time, reset progress flags
                    LevelManager.resetAchievements();
                }
                stateTimer = 0;
                LevelManager.finishLevel();

                player.startCrashLeft();
                state = 35;
            }
        }
        else if (state == 35)
        {
            // wait before showing crash dialog
            if (stateTimer > 3000)
            {
                // crash!
                showMessage(LevelManager.getStatusText(), true);

                // next round
                stateTimer = 0;
                state = 36;
            }
        }
        else if (state == 36)
        {
            // wait for dismiss of endgame dialog
            if (!dialogOpen)
            {
                stateTimer = 0;

                // new level, go again
                variant += 1;
                // E.g. flag 12 of 3 with variant starting at 1 plays levels 20, 21 and 22.
                if (variant > RecordStorage.getFlag(12))
                {
                    // The same status text is shown once more as the round's closing dialog.
                    showMessage(LevelManager.getStatusText(), true);
                    state = 37;
                }
                else
                {
                    // State 30 recomputes level from the new variant.
                    arena.reset();
                    state = 30;
                }
            }
        }
        else if (state == 37)
        {
            // no new level, let's go home
            if (!dialogOpen)
            {
                stateTimer = 0;
                finished = true;
            }
        }
    }

    /**
     * Round 4 uses the same state numbers and timing as round 3 but plays level 19 once and
     * finishes when the final dialog is dismissed.
     */
    private void runRoundFour(int deltaMs)
    {
        if (state == 30) // action sequence
        {
            level = 19;
            dialogOpen = false;
            stateTimer = 0;
            state = 31;
            arena.selectRecord(0);
        }
        else if (state == 31)
        {
            // wait for player to begin
            if (stateTimer > 0)
            {
                // reset world state
                arena.reset();

                // fill in level components
                LevelManager.startLevel(level);

                // start countdown
                showMessage(LevelManager.getStatusText(), true);

                // next step
                state = 32;
            }
        }
        else if (state == 32)
        {
            // wait for player to dismiss dialog
            if (!dialogOpen)
            {
                stateTimer = 0;
                state = 33;
            }
        }
        else if (state == 33)
        {
            // delay for player start
            progress = (stateTimer * 5) / 5000;
            subTimer = stateTimer % 1000;
            if (stateTimer > 5000)
            {
                stateTimer = 0;
                state = 34;
            }
        }
        else if (state == 34)
        {
            // wait for player to crash or run out of time
            if (arena.isLastSegment() || stateTimer > 240000)
            {
                if (stateTimer > 240000)
                {
                    // ran out of time, reset progress flags
                    LevelManager.resetAchievements();
                }
                stateTimer = 0;
                LevelManager.finishLevel();

                player.startCrashLeft();
                state = 35;
            }
        }
        else if (state == 35)
        {
            // wait before showing crash dialog
            if (stateTimer > 3000)
            {
                // crash!
                showMessage(LevelManager.getStatusText(), true);

                // next round
                stateTimer = 0;
                state = 36;
            }
        }
        else if (state == 36)
        {
            // wait for dismiss of endgame dialog
            if (!dialogOpen)
            {
                stateTimer = 0;

                // round over
                stateTimer = 0;
                finished = true;
            }
        }
    }

    /**
     * Opens a MessageBox with the text and marks the dialog open, which freezes the world and
     * routes keys to the box. Both layouts keep 8 px free on each side and end 18 px above the
     * bottom: sign true starts at y 32, sign false lower at y 95.
     */
    public void showMessage(String news, boolean sign)
    {
        int i;
        int j = GameMIDlet.screenWidth - 16;

        i = 0;

        if (sign)
        {
            MessageBox.open(8, 32, j, GameMIDlet.screenHeight - 50, 255, 0, HUD_COLORS);
            MessageBox.setText(news);
        }
        else
        {
            MessageBox.open(8, 95, j, GameMIDlet.screenHeight - 113, 255, 1, HUD_COLORS);
            MessageBox.setText(news);
        }
        dialogOpen = true;
    }

    /**
     * With a dialog open, keys scroll it, and down or fire on its last page closes it. Otherwise
     * keys count only in the playing states 13, 24 and 34. Key 0 reopens the status text in rounds
     * 1 and 2 and does nothing in rounds 3 and 4; every other key goes to the rider.
     */
    public void handleInput(int keyCode, int gameAction)
    {
        if (dialogOpen)
        {
            // navigate focus:
            if (gameAction == Canvas.UP || gameAction == -13)
            {
                MessageBox.scroll(-1);
            }
            else if (gameAction == Canvas.DOWN || gameAction == -14)
            {
                // focus down
                if (MessageBox.isAtEnd())
                {
                    // Clearing dialogOpen is what the round states waiting for a dismissal check
                    // for.
                    MessageBox.close();
                    dialogOpen = false;
                }
                else
                {
                    MessageBox.scroll(1);
                }
            }
            else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
            {
                if (MessageBox.isAtEnd())
                {
                    MessageBox.close();
                    dialogOpen = false;
                }
                else
                {
                    MessageBox.scroll(1);
                }
            }
        }
        else if (state == 24 || state == 34 || state == 34
             || state == 13)
        {
            if (keyCode == Canvas.KEY_NUM0)
            {
                if (RecordStorage.getFlag(10) == 4)
                {
                    showMessage(LevelManager.getStatusText(), true);
                }
                else if (RecordStorage.getFlag(10) == 3)
                {
                    showMessage(LevelManager.getStatusText(), false);
                }
            }
            else
            {
                player.onKeyPressed(keyCode, gameAction);
            }
        }
    }

    /**
     * Passes key releases to the rider unless a dialog is open; unlike handleInput it does not
     * check the round state.
     */
    public void forwardInput(int keyCode, int gameAction)
    {
        if (!dialogOpen)
        {
            player.onKeyReleased(keyCode, gameAction);
        }
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setWorldOffset(int offset)
    {
        arena.steerRider(offset);
    }

    /**
     * Like stopPlayer and releaseResources, this needs the rider fetched by tick.
     */
    public void resetPlayer()
    {
        player.resync();
    }

    public void renderWorld(Graphics g)
    {
        arena.renderMenu(g);
    }

    public void stopPlayer()
    {
        player.saveState();
    }

    public void releaseResources()
    {
        arena.release();
        player.restoreState();
    }
}
