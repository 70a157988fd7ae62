/*
 * Drives the MIDlet through the SnowGame helper and the Emulator stub: start, menu modes,
 * challenge unlocking, saved screen and control settings, pausing, and the rankings screen.
 * Emulator.key sends raw key codes. start(false) keeps the record store as the previous start left
 * it, which the later assertions depend on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import stubs.Emulator;

public class GameMIDletTest {

  @Test
  public void startsOnTheCanvasWithTheMenuOverTheTurningRider() throws Exception {
    SnowGame game = SnowGame.start(true);
    assertSame(game.midlet.getKeyInput(), Emulator.current());
    assertEquals(176, GameMIDlet.screenWidth);
    game.frames(1);
    // At least one pixel of this colour must appear in the 176 by 220 screen after one frame.
    assertTrue("rider drawn", game.pixels(0xDC1E1E, 0, 0, 176, 220) > 0);
    int turn = ((Integer) SnowGame.field(game.arena(), "spin")).intValue();
    game.frames(1);
    // spin advances 32 per frame, masked by 0x1ffe so it wraps. From 8180 it becomes 8212 & 0x1ffe
    // = 20.
    assertEquals(turn + 32 & 0x1ffe, ((Integer) SnowGame.field(game.arena(), "spin")).intValue());
  }

  @Test
  public void eachModeStartsFromTheMenuWithItsFlags() throws Exception {
    int[] items = { GameLogicImpl.TUTORIAL, GameLogicImpl.CHALLENGE, GameLogicImpl.FREE_RUN, GameLogicImpl.MULTIPLAYER };
    int[] levels = { 1, 8, 19, 20 };
    // Modes 3 to 6 pair with the menu items and start levels at the same index. Flag 10 must equal
    // the mode number after each choice.
    for (int mode = 3; mode <= 6; mode++) {
      SnowGame game = SnowGame.start(true);
      game.logic.item = GameLogicImpl.MULTIPLAYER;
      Emulator.key(-4);
      game.choose(items[mode - 3]);
      assertEquals(GameLogicImpl.PLAYING, game.logic.state);
      assertEquals(mode, RecordStorage.getFlag(10));
      game.frames(30);
      assertTrue("intro dialog in mode " + mode, game.dialog());
      assertEquals(new Integer(levels[mode - 3]), SnowGame.field(game.gameplay(), "level"));
    }
    // Checked once, after all four runs.
    assertEquals(3, RecordStorage.getFlag(12));
  }

  @Test
  public void challengeLevelsOnlyOpenAfterTheOneBefore() throws Exception {
    SnowGame game = SnowGame.start(true);
    game.logic.item = GameLogicImpl.CHALLENGE;
    Emulator.key(-4);
    // With no saved progress, only challenge 1 is open, so the step keeps the selection at 1.
    assertEquals(1, game.logic.challenge);
    RecordStorage.beginSave("OpenLevels").write(new byte[] { 0, 0, 2, 2, 2, 2, 2, 2, 2, 2 });
    RecordStorage.closeStreams();
    game = SnowGame.start(false);
    game.logic.item = GameLogicImpl.CHALLENGE;
    Emulator.key(-4);
    Emulator.key(-4);
    // With two challenges marked done, three are open. key -4 steps 1, 2, 3 and then wraps to 1,
    // and key -3 steps back to 3.
    assertEquals(3, game.logic.challenge);
    Emulator.key(-4);
    assertEquals(1, game.logic.challenge);
    Emulator.key(-3);
    game.choose(GameLogicImpl.CHALLENGE);
    assertEquals(3, RecordStorage.getFlag(11));
    game.frames(2);
    // Challenge 3 starts at level 10, since challenge 1 is level 8.
    assertEquals(10, SnowGame.field(game.gameplay(), "level"));
  }

  @Test
  public void landscapeAndControlsAreKeptForTheNextStart() throws Exception {
    SnowGame game = SnowGame.start(true);
    game.choose(GameLogicImpl.SCREEN);
    game.choose(GameLogicImpl.CONTROLS);
    assertFalse(GameMIDlet.portrait);
    // Landscape swaps the two screen sizes.
    assertEquals(220, GameMIDlet.screenWidth);
    assertEquals(176, GameMIDlet.screenHeight);
    assertTrue(GameMIDlet.altControls);
    // Cleared in memory, so the next assertion proves the restart read it back from the Settings
    // record.
    GameMIDlet.altControls = false;
    game = SnowGame.start(false);
    assertEquals(1, RecordStorage.getFlag(9));
    assertEquals(220, GameMIDlet.screenWidth);
    assertTrue(GameMIDlet.altControls);
    game.choose(GameLogicImpl.SCREEN);
    assertTrue(GameMIDlet.portrait);
    assertEquals(176, GameMIDlet.screenWidth);
  }

  @Test
  public void hidingTheCanvasPausesTheGameUntilResumeIsChosen() throws Exception {
    SnowGame game = SnowGame.start(true);
    game.choose(GameLogicImpl.FREE_RUN);
    game.frames(2);
    game.dismiss();
    game.until(34, 200);
    game.press(Canvas.KEY_NUM4);
    Display.getDisplay(game.midlet).setCurrent(new Form("call"));
    Emulator.settle();
    // the form's show event queues the canvas's hideNotify behind the first settle
    Emulator.settle();
    assertEquals(GameLogicImpl.PAUSED, game.logic.state);
    assertEquals(Boolean.TRUE, SnowGame.field(game.midlet, "paused"));
    Display.getDisplay(game.midlet).setCurrent((Displayable) game.midlet.getKeyInput());
    Emulator.settle();
    // Showing the canvas clears the MIDlet's paused flag, but the logic stays in PAUSED, and the
    // rider holds still until key -5.
    assertEquals(Boolean.FALSE, SnowGame.field(game.midlet, "paused"));
    int x = game.riderX();
    game.frames(10);
    assertEquals(x, game.riderX());
    Emulator.key(-5);
    assertEquals(GameLogicImpl.PLAYING, game.logic.state);
    // The 4 held before the pause is not carried into play after resuming.
    assertEquals(0, ((Integer) SnowGame.field(game.rider(), "turnInput")).intValue());
    game.frames(10);
    assertTrue(game.riderX() > x);
    Emulator.key(-7);
    assertEquals(GameLogicImpl.PAUSED, game.logic.state);
    Emulator.key(-2);
    Emulator.key(-5);
    assertEquals(GameLogicImpl.MENU, game.logic.state);
  }

  @Test
  public void rankingsScreenListsTheKeptScores() throws Exception {
    SnowGame game = SnowGame.start(true);
    // The name argument may be null.
    game.midlet.rankings.getRank(0, new int[] { 1234 }, null);
    game.midlet.rankings.getRank(0, new int[] { 5678 }, null);
    game.choose(GameLogicImpl.RANKING);
    assertEquals(GameLogicImpl.RANKINGS, game.logic.state);
    final Vector lines = new Vector();
    // This Graphics subclass only records the strings painted, so the listed ranking lines can be
    // checked.
    game.logic.paint(new Graphics() {
      public void drawString(String s, int x, int y, int anchor) {
        lines.addElement(s);
      }
    });
    // The higher score is listed first.
    assertTrue(lines.toString(), lines.contains("1. 5678") && lines.contains("2. 1234"));
    Emulator.key(-7);
    assertEquals(GameLogicImpl.MENU, game.logic.state);
  }
}
