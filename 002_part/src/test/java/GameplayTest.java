/*
 * Plays whole runs through SnowGame with stage numbers from game.stage(): free run, tutorial,
 * challenge failed and completed, and two-player turns. The Sounds subclass records each sound
 * request as "id" x "loops", and still plays it through the real MMAPI player so its state can be
 * checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

import stubs.Emulator;

public class GameplayTest {

  /** Keeps the ids played, and plays them through the game's own MMAPI player. */
  static class Sounds extends SoundPlayerImpl {
    Vector ids = new Vector();

    public void play(int id, int loops) {
      ids.addElement(id + "x" + loops);
      super.play(id, loops);
    }
  }

  @Test
  public void freeRunCountsDownRidesDownAndRanksTheScore() throws Exception {
    SnowGame game = SnowGame.start(true);
    game.choose(GameLogicImpl.FREE_RUN);
    game.until(32, 5);
    assertEquals("Player 1: ride down and score!", SnowGame.messageText());
    game.dismiss();
    int x = game.riderX();
    game.frames(90);
    // While the stage is 33, the rider stays in place for at least 90 frames.
    assertEquals(33, game.stage());
    assertEquals(x, game.riderX());
    game.until(34, 20);
    game.until(35, 1200);
    assertTrue(game.arena().isLastSegment());
    game.until(36, 80);
    String text = SnowGame.messageText();
    assertTrue(text, text.indexOf(" Total: ") > 0 && text.endsWith(" New record!"));
    // One finished run leaves exactly one kept score.
    assertEquals(1, game.midlet.rankings.getScores(0).length);
    game.dismiss();
    game.frames(1);
    // Dismissing the final message and one more frame returns to the menu.
    assertEquals(GameLogicImpl.MENU, game.logic.state);
  }

  @Test
  public void tutorialTaskDoneGoesOnAndTimeOutRetries() throws Exception {
    SnowGame game = SnowGame.start(true);
    game.choose(GameLogicImpl.TUTORIAL);
    game.until(12, 40);
    assertEquals("Steer left with 4 and right with 6.", SnowGame.messageText());
    game.dismiss();
    game.frames(10);
    game.press(Canvas.KEY_NUM4);
    game.frames(5);
    // Steering left and then right completes the objective, and the tutorial moves on to level 2.
    game.press(Canvas.KEY_NUM6);
    game.until(14, 20);
    assertEquals("Objective done!", LevelManager.getMessage(1));
    game.until(15, 80);
    assertTrue(SnowGame.messageText().startsWith("Well done! You can steer."));
    game.dismiss();
    game.until(12, 40);
    assertEquals(new Integer(2), SnowGame.field(game.gameplay(), "level"));
    game.dismiss();
    // Without input, the run reaches stage 16 and then shows "Try again.", and level 2 starts
    // over.
    game.until(16, 700);
    game.until(17, 80);
    assertEquals("Try again.", SnowGame.messageText());
    game.dismiss();
    game.until(12, 40);
    assertEquals(new Integer(2), SnowGame.field(game.gameplay(), "level"));
  }

  @Test
  public void challengeFailedPlaysTheFailSoundAndRetries() throws Exception {
    SnowGame game = SnowGame.start(true);
    Sounds sounds = new Sounds();
    game.midlet.audio = sounds;
    game.choose(GameLogicImpl.CHALLENGE);
    game.until(22, 5);
    assertEquals("Challenge 1 -Land 10 tricks -Grind a rail -Catch a boost -Score 1000 points", SnowGame.messageText());
    game.dismiss();
    game.until(24, 120);
    game.frames(20);
    // Key 0 opens a dialog, and while it is open the rider does not move.
    game.press(Canvas.KEY_NUM0);
    assertTrue(game.dialog());
    int x = game.riderX();
    game.frames(5);
    assertEquals(x, game.riderX());
    game.dismiss();
    game.until(27, 1200);
    // The fail sound, id 23, is requested once, with 1 as the loop count.
    assertEquals("23x1", sounds.ids.elementAt(0));
    Player fail = sounds.player;
    // Waits up to about 2 seconds for that player to finish.
    for (int i = 0; i < 200 && fail.getState() == Player.STARTED; i++) {
      Thread.sleep(10);
    }
    // After the sound ends, the player is back in PREFETCHED with its media time at the full
    // duration.
    assertEquals(Player.PREFETCHED, fail.getState());
    assertEquals(fail.getDuration(), fail.getMediaTime());
    game.until(28, 80);
    assertTrue(SnowGame.messageText().startsWith("Challenge failed. -Land 10 tricks "));
    game.dismiss();
    game.until(22, 5);
    assertEquals(new Integer(8), SnowGame.field(game.gameplay(), "level"));
    // Restarting challenge 1 at level 8 requests sound 20 with -1, so it loops until stopped.
    assertEquals("20x-1", sounds.ids.elementAt(1));
    assertTrue(SnowGame.messageText().startsWith("Challenge 1 "));
  }

  @Test
  public void challengeCompletedPlaysTheSuccessSoundSavesProgressAndGoesOn() throws Exception {
    SnowGame game = SnowGame.start(true);
    Sounds sounds = new Sounds();
    game.midlet.audio = sounds;
    game.choose(GameLogicImpl.CHALLENGE);
    game.until(22, 5);
    game.dismiss();
    game.until(24, 120);
    for (int i = 0; i < 1200 && game.stage() == 24; i++) {
      // trickFrame is repeated until the stage leaves 24, up to 1200 frames.
      game.trickFrame();
    }
    assertEquals(25, game.stage());
    // The success sound is id 22, played once.
    assertEquals("22x1", sounds.ids.elementAt(0));
    game.until(26, 80);
    String text = SnowGame.messageText();
    assertTrue(text, text.startsWith("Challenge complete! Score: ") && text.indexOf(" Time bonus: ") > 0);
    game.dismiss();
    game.until(22, 5);
    assertEquals(new Integer(9), SnowGame.field(game.gameplay(), "level"));
    assertTrue(SnowGame.messageText().startsWith("Challenge 2 "));

    game = SnowGame.start(false);
    // The completed challenge 1 is saved as 0 in the OpenLevels record and in storage value 14.
    // Challenge 2 stays at 2, yet the selection can now step to 2.
    assertEquals(0, game.midlet.openLevels[0]);
    assertEquals(2, game.midlet.openLevels[1]);
    assertEquals(0, RecordStorage.getValue(14));
    game.logic.item = GameLogicImpl.CHALLENGE;
    Emulator.key(-4);
    assertEquals(2, game.logic.challenge);
  }

  @Test
  public void multiplayerTakesTurnsAndEndsWithSortedResults() throws Exception {
    SnowGame game = SnowGame.start(true);
    game.choose(GameLogicImpl.MULTIPLAYER);
    game.until(32, 5);
    assertEquals("Player 1: ride down and score!", SnowGame.messageText());
    game.dismiss();
    // Player 1 rides without input until the score screen at stage 36.
    game.until(36, 1300);
    assertTrue(SnowGame.messageText().startsWith("Player 1  Score: "));
    game.dismiss();
    game.until(32, 5);
    assertEquals("Player 2: ride down and score!", SnowGame.messageText());
    game.dismiss();
    game.until(34, 120);
    // Player 2 performs tricks, so their score is the higher one.
    for (int i = 0; i < 1200 && game.stage() == 34; i++) {
      game.trickFrame();
    }
    game.until(36, 80);
    game.dismiss();
    game.frames(1);
    // After the second player's score, the results screen appears at stage 37.
    assertEquals(37, game.stage());
    String text = SnowGame.messageText();
    // The results list Player 2, the higher scorer, before Player 1.
    assertTrue(text, text.startsWith("Results Player 2: ") && text.indexOf(" Player 1: ") > 0);
    game.dismiss();
    game.frames(1);
    // Dismissing the results closes every dialog and returns to the menu.
    assertFalse(game.dialog());
    assertEquals(GameLogicImpl.MENU, game.logic.state);
  }
}
