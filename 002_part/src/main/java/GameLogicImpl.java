/*
 * Runs the game's screens as a state machine held in state. LOADING ticks the gameplay object step
 * by step until it reports done or failure. MENU and RANKINGS draw the world behind centred text
 * lines, PLAYING passes keys and elapsed time to GameplayScreen, and PAUSED offers two choices
 * over the game picture. item is the highlighted line and is shared by the menu and the pause
 * menu. setSoftKeys changes the soft keys with each state, and command() handles both soft keys
 * and FIRE. init must run before any other call, because it fetches the host and creates the
 * commands.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Loading, the menu over the turning rider, rankings, playing and the pause menu
public class GameLogicImpl implements GameLogic
{
    static final int LOADING = 0, MENU = 1, RANKINGS = 2, PLAYING = 3, PAUSED = 4, FAILED = 5;

    /**
     * Menu line indices, which are also the display order; EXIT is last, so EXIT + 1 is the number
     * of menu lines.
     */
    static final int TUTORIAL = 0, CHALLENGE = 1, FREE_RUN = 2, MULTIPLAYER = 3,
                     CONTROLS = 4, SCREEN = 5, RANKING = 6, EXIT = 7;

    private GameMIDlet midlet;
    private GameCanvasHost host;
    GameplayScreen gameplay;
    int state = LOADING;
    private int step;
    int item;
    /**
     * challenge cycles through levels 1 to 10, and players through 2 to 4.
     */
    int challenge = 1;
    int players = 2;
    /**
     * right is the current right soft key, kept so commandType can trigger it.
     */
    private Command select, exit, back, pause, right;
    private Font font;

    public void init()
    {
        midlet = GameMIDlet.getInstance();
        host = midlet.getKeyInput();
        gameplay = new GameplayScreen();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        select = new Command(Texts.getString(100), Command.OK, 1);
        exit = new Command(Texts.getString(101), Command.EXIT, 1);
        back = new Command(Texts.getString(102), Command.BACK, 1);
        pause = new Command(Texts.getString(103), Command.STOP, 1);
    }

    private void setSoftKeys(Command left, Command right)
    {
        // Removes select and exit before adding the new pair, and remembers right for commandType.
        host.removeSoftKey(select);
        host.removeSoftKey(exit);
        if (left != null)
        {
            host.addSoftKey(left, null);
        }
        if (right != null)
        {
            host.addSoftKey(right, null);
        }
        this.right = right;
    }

    public void update(int deltaMs)
    {
        if (state == LOADING)
        {
            // tick gets the current step, which then increments and also drives the loading bar. A
            // result of 0 means loading is done, a negative result means failure, and anything
            // else keeps loading.
            int result = gameplay.tick(step++);
            if (result == 0)
            {
                toMenu();
            }
            else if (result < 0)
            {
                state = FAILED;
                // After a failure only the exit soft key is left.
                setSoftKeys(null, exit);
            }
        }
        else if (state == MENU || state == RANKINGS)
        {
            // Set on every update while in the menu or rankings, so the ±128 offset that LEFT or
            // RIGHT gives lasts only until the next update.
            gameplay.setWorldOffset(32);
        }
        else if (state == PLAYING)
        {
            gameplay.advanceState(deltaMs);
            if (gameplay.isFinished())
            {
                // When the run finishes, audio and player are stopped before returning to the
                // menu.
                midlet.audio.stop();
                gameplay.stopPlayer();
                toMenu();
            }
        }
    }

    private void toMenu()
    {
        state = MENU;
        setSoftKeys(select, exit);
    }

    private boolean isOpen(int level)
    {
        // Level 1 is always open, and level n is open when openLevels[n - 2] is 0; for example,
        // level 3 reads openLevels[1].
        return level == 1 || midlet.openLevels[level - 2] == 0;
    }

    private String label(int i)
    {
        switch (i)
        {
        case TUTORIAL:
            return Texts.getString(104);
        case CHALLENGE:
            return Texts.formatString(105, new String[] { "" + challenge });
        case FREE_RUN:
            return Texts.getString(106);
        case MULTIPLAYER:
            return Texts.formatString(107, new String[] { "" + players });
        case CONTROLS:
            return Texts.getString(GameMIDlet.altControls ? 109 : 108);
        case SCREEN:
            return Texts.getString(GameMIDlet.portrait ? 110 : 111);
        case RANKING:
            return Texts.getString(112);
        }
        // EXIT, and any other index, gets string 101, the same text as the exit command.
        return Texts.getString(101);
    }

    // left/right on a line with a value
    private void change(int direction)
    {
        if (item == CHALLENGE)
        {
            int level = challenge;
            do
            {
                // Steps through 1 to 10 with wrap-around: 10 plus one gives (10 + 1 + 9) % 10 + 1
                // = 1, and 1 minus one gives 10. Closed levels are skipped, and the loop always
                // ends because level 1 is open.
                level = (level + direction + 9) % 10 + 1;
            }
            while (!isOpen(level));
            challenge = level;
        }
        else if (item == MULTIPLAYER)
        {
            // Cycles through 2, 3 and 4: 4 plus one gives 6 % 3 + 2 = 2, and 2 minus one gives 2 %
            // 3 + 2 = 4.
            players = (players + direction + 1) % 3 + 2;
        }
    }

    private void choose()
    {
        switch (item)
        {
        case TUTORIAL:
            start(3);
            break;
        case CHALLENGE:
            // The chosen level goes into flag 11 and the player count into flag 12; start stores
            // the mode, 3 to 6, in flag 10.
            RecordStorage.setFlag(11, challenge);
            start(4);
            break;
        case FREE_RUN:
            start(5);
            break;
        case MULTIPLAYER:
            RecordStorage.setFlag(12, players);
            start(6);
            break;
        case CONTROLS:
            GameMIDlet.altControls = !GameMIDlet.altControls;
            midlet.saveSettings();
            break;
        case SCREEN:
            // Passes the current portrait flag to the host and saves it; the flag itself is not
            // changed here.
            host.setVisible(GameMIDlet.portrait);
            midlet.saveSettings();
            break;
        case RANKING:
            state = RANKINGS;
            setSoftKeys(null, back);
            break;
        case EXIT:
            midlet.exit();
            break;
        }
    }

    private void start(int mode)
    {
        RecordStorage.setFlag(10, mode);
        // The previous run's resources are released and a stage is chosen before the state becomes
        // PLAYING.
        gameplay.releaseResources();
        gameplay.chooseStage();
        state = PLAYING;
        setSoftKeys(null, pause);
    }

    public void pause()
    {
        if (state == PLAYING)
        {
            state = PAUSED;
            // Resetting item opens the pause menu on its first choice, resume.
            item = 0;
            setSoftKeys(select, null);
        }
    }

    private void choosePaused()
    {
        // Item 0 resumes the run; the other choice stops audio and player and returns to the menu
        // with item 0.
        if (item == 0)
        {
            state = PLAYING;
            setSoftKeys(null, pause);
            gameplay.resetPlayer();
        }
        else
        {
            midlet.audio.stop();
            gameplay.stopPlayer();
            item = 0;
            toMenu();
        }
    }

    public void keyPressed(int keyCode)
    {
        int action = host.getGameAction(keyCode);
        if (state == PLAYING)
        {
            gameplay.handleInput(keyCode, action);
        }
        else if (state == MENU || state == PAUSED)
        {
            int lines = state == MENU ? EXIT + 1 : 2;
            if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2)
            {
                item = (item + lines - 1) % lines;
            }
            else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
            {
                item = (item + 1) % lines;
            }
            else if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
            {
                // FIRE and key 5 go through command(select), so they act exactly like the select
                // soft key.
                command(select);
            }
            else if (state == MENU && (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4))
            {
                change(-1);
                // LEFT and RIGHT also nudge the world by -128 or 128, whichever line is selected.
                gameplay.setWorldOffset(-128);
            }
            else if (state == MENU && (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6))
            {
                change(1);
                gameplay.setWorldOffset(128);
            }
        }
    }

    public void keyReleased(int keyCode)
    {
        if (state == PLAYING)
        {
            // Releases reach the game only while playing.
            gameplay.forwardInput(keyCode, host.getGameAction(keyCode));
        }
    }

    public void command(Command c)
    {
        // The three specific commands are matched by identity first; any other command then acts
        // according to the state.
        if (c == exit)
        {
            midlet.exit();
        }
        else if (c == back)
        {
            toMenu();
        }
        else if (c == pause)
        {
            pause();
        }
        else if (state == MENU)
        {
            choose();
        }
        else if (state == PAUSED)
        {
            choosePaused();
        }
        else if (state == PLAYING && c.getCommandType() == Command.OK)
        {
            // An OK command during play is passed on as a FIRE press with key code -5.
            gameplay.handleInput(-5, Canvas.FIRE);
        }
    }

    public void commandType(int type)
    {
        // Maps a command type to the right soft key, but only when one is set and its type
        // matches.
        if (right != null && right.getCommandType() == type)
        {
            command(right);
        }
    }

    public void paint(Graphics g)
    {
        int w = GameMIDlet.screenWidth;
        int h = GameMIDlet.screenHeight;
        g.setClip(0, 0, w, h);
        if (state == PLAYING || state == PAUSED)
        {
            gameplay.render(g);
            if (state == PAUSED)
            {
                // String 114 is a heading over the two choices, so item + 1 skips it when
                // highlighting.
                drawLines(g, new String[] { Texts.getString(114), Texts.getString(115), Texts.getString(116) }, item + 1);
            }
            return;
        }
        g.setColor(0x2B88E6);
        g.fillRect(0, 0, w, h);
        if (state == MENU || state == RANKINGS)
        {
            gameplay.renderWorld(g);
            // The clip is set back to the full screen after the world is drawn and before the text
            // goes on top.
            g.setClip(0, 0, w, h);
        }
        String[] lines;
        int selected = -1;
        if (state == LOADING)
        {
            lines = new String[] { Texts.getString(119), Texts.getString(113) };
            g.setColor(0xFFFFFF);
            // The bar grows with step and is full at 9: on a screen 240 wide, step 3 gives 120 * 3
            // / 9 = 40 pixels.
            g.fillRect(w / 4, h / 2 + 20, (w / 2) * Math.min(step, 9) / 9, 6);
        }
        else if (state == MENU)
        {
            // A heading plus one line for each of the EXIT + 1 items, so 9 lines.
            lines = new String[EXIT + 2];
            lines[0] = Texts.getString(119);
            for (int i = 0; i <= EXIT; i++)
            {
                lines[i + 1] = label(i);
            }
            selected = item + 1;
        }
        else if (state == RANKINGS)
        {
            int[] scores = midlet.rankings.getScores(0);
            // There is always at least one line under the heading; the placeholder from string 118
            // is replaced by the first score when there is one.
            lines = new String[Math.max(scores.length, 1) + 1];
            lines[0] = Texts.getString(112);
            lines[1] = Texts.getString(118);
            for (int i = 0; i < scores.length; i++)
            {
                lines[i + 1] = (i + 1) + ". " + scores[i];
            }
        }
        else
        {
            // Only FAILED reaches this branch, and it shows a single line.
            lines = new String[] { Texts.getString(117) };
        }
        drawLines(g, lines, selected);
    }

    // centred lines with an outline; the selected one boxed
    private void drawLines(Graphics g, String[] lines, int selected)
    {
        g.setFont(font);
        int lineHeight = font.getHeight() + 2;
        // Centres the block vertically: 9 lines of 16 pixels on a screen 320 high start at (320 -
        // 144) / 2 = 88.
        int y = (GameMIDlet.screenHeight - lines.length * lineHeight) / 2;
        int x = GameMIDlet.screenWidth / 2;
        for (int i = 0; i < lines.length; i++)
        {
            if (i == selected)
            {
                // The box is 8 pixels wider than the text and starts 1 pixel above the line.
                int width = font.stringWidth(lines[i]) + 8;
                g.setColor(0x000000);
                g.fillRect(x - width / 2, y - 1, width, lineHeight);
            }
            g.setColor(0x000000);
            // A black copy 1 pixel down and to the right gives the outline, then the text goes on
            // top, yellow when selected and white otherwise.
            g.drawString(lines[i], x + 1, y + 1, Graphics.HCENTER | Graphics.TOP);
            g.setColor(i == selected ? 0xFEDC20 : 0xFFFFFF);
            g.drawString(lines[i], x, y, Graphics.HCENTER | Graphics.TOP);
            y += lineHeight;
        }
    }
}
