/*
 * Plays a free run frame by frame through SnowGame and checks steering, jumps, tricks, rail
 * grinding, pickups, wipeouts and the HUD. Each test starts a fresh run with SnowGame.ride(), then
 * mixes key presses and releases with batches of 50 ms frames. It reads the rider's state,
 * transform and lateral offset, along with LevelManager's static score, messages and counters. The
 * asserts treat rider state 0 as riding, 1 as in the air after key 5, 2 as on a rail and 4 as
 * wiped out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RiderTest {

  @Test
  public void steersLeftAndRightAndJumps() throws Exception {
    SnowGame game = SnowGame.ride();
    // altControls is a static field, so the value set here also holds for tests that run later in
    // the same JVM.
    GameMIDlet.altControls = true;
    game.frames(5);
    assertEquals(0, game.rider().getState());
    game.press(Canvas.KEY_NUM4);
    game.frames(5);
    // Steering with key 4 must carry the rider's yComp past 100 within five frames.
    float left = game.rider().getPosition().yComp;
    assertTrue("heading left " + left, left > 100);
    game.press(Canvas.KEY_NUM6);
    game.frames(10);
    // Ten frames on key 6 must bring the rider more than 100 units back past the left mark.
    assertTrue(game.rider().getPosition().yComp < left - 100);
    game.release(Canvas.KEY_NUM6);
    float y = game.rider().getPosition().yComp;
    game.frames(3);
    // After the release, the rider may drift no more than 20 units over three frames.
    assertEquals(y, game.rider().getPosition().yComp, 20);
    // m23 of the transform serves as the height: six frames after the jump it must be over 50
    // above this value.
    int z = game.rider().getTransform().m23;
    game.press(Canvas.KEY_NUM5);
    assertEquals(1, game.rider().getState());
    game.frames(6);
    assertTrue(game.rider().getTransform().m23 > z + 50);
    // Thirty more frames (1.5 s) are enough to land back in state 0.
    game.frames(30);
    assertEquals(0, game.rider().getState());
  }

  @Test
  public void grabsFlipsAndSpinsInTheAirScoreOnALanding() throws Exception {
    SnowGame game = SnowGame.ride();
    game.press(Canvas.KEY_NUM5);
    // One frame after the jump puts the rider in the air, so key 1 counts as a grab.
    game.frames(1);
    game.press(Canvas.KEY_NUM1);
    assertEquals("Grab!", LevelManager.getMessage(0));
    game.release(Canvas.KEY_NUM1);
    game.frames(30);
    assertEquals(0, game.rider().getState());
    // totalHits is private and static, so it is read by reflection; the single grab counts as one
    // hit.
    assertEquals(new Integer(1), SnowGame.field(LevelManager.class, "totalHits"));
    game.rideTo(2350, 200);
    game.press(Canvas.KEY_NUM5);
    game.frames(2);
    game.press(Canvas.KEY_NUM9);
    assertEquals("Spin!", LevelManager.getMessage(0));
    game.frames(21);
    game.press(Canvas.KEY_NUM1);
    game.release(Canvas.KEY_NUM1);
    landed(game);
    game.rideTo(7150, 400);
    game.press(Canvas.KEY_NUM5);
    game.frames(2);
    game.press(Canvas.KEY_NUM7);
    assertEquals("Flip!", LevelManager.getMessage(0));
    landed(game);
    // Grab, spin plus grab, and flip make four hits.
    assertEquals(new Integer(4), SnowGame.field(LevelManager.class, "totalHits"));
    // Sixty frames (3 s) let the combo pay out into the score.
    game.frames(60);
    assertTrue(LevelManager.getScore() > 0);
  }

  /**
   * Steps at most 60 frames while the rider is in state 1, then fails unless it has come down in
   * state 0 (a wipeout ends in 4).
   */
  private static void landed(SnowGame game) throws Exception {
    for (int i = 0; i < 60 && game.rider().getState() == 1; i++) {
      game.frames(1);
    }
    assertEquals(0, game.rider().getState());
  }

  @Test
  public void grindsTheRailWithTheBalanceMeter() throws Exception {
    SnowGame game = SnowGame.ride();
    // The pixel sits 5 rows into a 10-high bar centred vertically.
    int y = (GameMIDlet.screenHeight - 10) / 2 + 5;
    // The bar is screenWidth*60/176 wide and centred: on a 176-wide screen it is 60 wide, so x =
    // (176-60)/2+1 = 59, one pixel inside its left edge.
    int x = (GameMIDlet.screenWidth - GameMIDlet.screenWidth * 60 / 176) / 2 + 1;
    game.rideTo(4500, 400);
    assertEquals(2, game.rider().getState());
    int[] pixel = new int[1];
    game.screen.getRGB(pixel, 0, 1, x, y, 1, 1);
    assertEquals(0x97BDD2, pixel[0] & 0xFFFFFF);
    int score = LevelManager.getScore();
    int offset = game.rider().getLateralOffset();
    game.press(Canvas.KEY_NUM4);
    game.frames(4);
    // Steering on the rail must shift the lateral offset by more than 20 in four frames while the
    // grind keeps adding score.
    assertTrue(game.rider().getLateralOffset() < offset - 20);
    assertTrue(LevelManager.getScore() > score);
    game.release(Canvas.KEY_NUM4);
  }

  @Test
  public void pickupsBoostTheRiderAndComeBackOnAReset() throws Exception {
    SnowGame game = SnowGame.ride();
    // The first extended record of the arena is the pickup: its count is 1 before it is taken.
    ExtendedRecord pickup = ((ExtendedRecord[]) SnowGame.field(game.arena(), "extendedRecords"))[0];
    assertEquals(1, pickup.count);
    game.rideTo(1300, 100);
    assertTrue(game.rider().boost > 0);
    assertTrue((Boolean) SnowGame.field(LevelManager.class, "hitBonus"));
    // Taking it adds 0x1000 to the count, and arena().reset() brings it back to 1.
    assertEquals(0x1001, pickup.count);
    game.arena().reset();
    assertEquals(1, pickup.count);
  }

  @Test
  public void wipeoutOnALandingMidTrickThenRespawnOnTheTrack() throws Exception {
    SnowGame game = SnowGame.ride();
    game.rideTo(1200, 100);
    game.press(Canvas.KEY_NUM5);
    game.frames(1);
    game.press(Canvas.KEY_NUM1);
    for (int i = 0; i < 40 && game.rider().getState() != 4; i++) {
      game.frames(1);
    }
    assertEquals(4, game.rider().getState());
    // The wipeout leaves no heat, so the unfinished combo is not paid.
    assertEquals(0, LevelManager.getPressure());
    game.frames(30);
    // The rider stays down for at least 30 frames (1.5 s) before respawning.
    assertEquals(4, game.rider().getState());
    for (int i = 0; i < 20 && game.rider().getState() == 4; i++) {
      game.frames(1);
    }
    // The respawn puts the rider back on the track at x 300.
    assertEquals(300, game.riderX());
    game.frames(5);
    assertEquals(0, game.rider().getState());
  }

  @Test
  public void hudShowsSpeedScoreAndMessages() throws Exception {
    SnowGame game = SnowGame.ride();
    int w = GameMIDlet.screenWidth;
    int[] zero = new int[55 * 12];
    // Takes a 55x12 block at the top right, where the score is drawn, while the score is still 0.
    game.screen.getRGB(zero, 0, 55, w - 60, 10, 55, 12);
    int[] gauge = new int[1];
    game.screen.getRGB(gauge, 0, 1, 6, 11, 1, 1);
    assertEquals(0xFF3B02, gauge[0] & 0xFFFFFF);
    game.rideTo(5000, 400);
    assertTrue(LevelManager.getScore() > 0);
    int[] now = new int[55 * 12];
    game.screen.getRGB(now, 0, 55, w - 60, 10, 55, 12);
    assertFalse(java.util.Arrays.equals(zero, now));
    game.rideTo(6250, 200);
    assertEquals("Rail to box +400", LevelManager.getMessage(1));
    // The message is drawn in black in a 17-row strip 30 pixels above the bottom edge.
    assertTrue(game.pixels(0x000000, 0, GameMIDlet.screenHeight - 30, w, 17) > 20);
    game.frames(40);
    // After 40 frames (2 s) the message slot is empty and the strip holds no black pixel.
    assertEquals(null, LevelManager.getMessage(1));
    assertEquals(0, game.pixels(0x000000, 0, GameMIDlet.screenHeight - 30, w, 17));
  }
}
