/*
 * Checks LevelManager's scoring rules directly, without frames, and also the persistent Rankings
 * table and CollisionMesh lookups. Before each test the emulator stores are cleared and
 * LevelManager is initialised with an all-2 star array and new Rankings. The tests then feed it
 * events, elapsed milliseconds through tick() and level steps through onLevelStep(). Scores are
 * compared in units shifted right by 8 bits.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

import stubs.Emulator;

public class RulesTest {
  /**
   * init() updates this array in place: completing challenge 0 sets stars[0] to 0.
   */
  private byte[] stars = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };

  @Before
  public void newlyInstalled() throws Exception {
    Emulator.clearStores();
    LevelManager.init(stars, new Rankings());
  }

  /** A trick from its key to its landing, held ms milliseconds. */
  private static void trick(int event, int ms) {
    // The event starts the trick, tick holds it for ms, and onLevelStep ends it as a landing.
    LevelManager.onEvent(event);
    LevelManager.tick(ms);
    LevelManager.onLevelStep();
  }

  private static String status() {
    // Turns the two-character sequence backslash-n into "|" so the status fits on one line for the
    // asserts.
    return LevelManager.getStatusText().replace("\\n", "|");
  }

  @Test
  public void comboPaysItsStreakTimesTheTrickTimeWhenTheHeatRunsOut() {
    LevelManager.startLevel(19);
    trick(7, 400);
    trick(7, 400);
    trick(10, 1000);
    assertEquals(0, LevelManager.getScore());
    // Three tricks leave 49000>>8 = 191 waiting in the bonus while the score stays 0.
    assertEquals(49000 >> 8, LevelManager.getBonus());
    LevelManager.tick(3000);
    assertEquals(0, LevelManager.getScore());
    // After 3000 ms the heat has not yet run out, so nothing is paid.
    assertTrue(LevelManager.getPressure() > 0);
    LevelManager.tick(1000);
    // Multiplication binds before the shift: 2*49000 = 98000, and 98000>>8 = 382 is paid when the
    // heat runs out.
    assertEquals(2 * 49000 >> 8, LevelManager.getScore());
    assertEquals("2x combo!", LevelManager.getMessage(0));
    // Four quick tricks of mixed kinds in a row give "Great combo!" in message slot 1.
    trick(8, 100);
    trick(9, 100);
    trick(7, 100);
    trick(8, 100);
    assertEquals("Great combo!", LevelManager.getMessage(1));
  }

  @Test
  public void railsScoreWhileGrindedAndChainsOfRailsAndBoxBringHeat() {
    LevelManager.startLevel(19);
    LevelManager.pushSeq(20);
    LevelManager.onEvent(14);
    LevelManager.tick(1000);
    // One second on rail 20 pays 10000>>8 = 39 right away and gives no heat.
    assertEquals(10000 >> 8, LevelManager.getScore());
    assertEquals(0, LevelManager.getPressure());
    LevelManager.onLevelStep();
    LevelManager.pushSeq(21);
    LevelManager.onEvent(14);
    assertEquals("Double rail!", LevelManager.getMessage(1));
    // A second, different rail (21) in the chain gives heat 65536 and "Double rail!".
    assertEquals(65536, LevelManager.getPressure());
    LevelManager.onLevelStep();
    LevelManager.onEvent(13);
    assertEquals("Rail to box +400", LevelManager.getMessage(1));
    // Box event 13 after a rail adds 400 to the same total: 10400>>8 = 40.
    assertEquals(10400 >> 8, LevelManager.getScore());
  }

  @Test
  public void bonusesForTrickVarietyAndForTime() {
    LevelManager.startLevel(8);
    // Events 7 to 11 are five different tricks of one second each.
    for (int i = 7; i <= 11; i++) {
      trick(i, 1000);
    }
    LevelManager.tick(20000);
    int score = LevelManager.getScore();
    assertTrue(score > 0);
    // With variety, the multiplier bonus is about score/20 and the time bonus about score/10, each
    // within 1.
    assertEquals(score / 20, LevelManager.getMultiplierBonus(), 1);
    assertEquals(score / 10, LevelManager.getTimeBonus(), 1);
    LevelManager.startLevel(8);
    trick(7, 1000);
    LevelManager.tick(20000);
    // A single kind of trick earns no multiplier bonus.
    assertEquals(0, LevelManager.getMultiplierBonus());
  }

  @Test
  public void aChallengeLevelTurnsFromOpenToDoneOnlyWhenComplete() throws Exception {
    LevelManager.startLevel(8);
    trick(7, 1000);
    LevelManager.finishLevel();
    assertFalse(LevelManager.isComplete());
    assertEquals(2, stars[0]);
    // A failed challenge keeps its stars at 2 and writes no OpenLevels record.
    assertNull(RecordStorage.openRecord("OpenLevels"));

    LevelManager.startLevel(8);
    LevelManager.onEvent(16);
    LevelManager.onEvent(14);
    LevelManager.tick(500);
    LevelManager.onLevelStep();
    for (int i = 0; i < 10; i++) {
      trick(7 + i % 2, 1000);
    }
    LevelManager.tick(60000);
    assertTrue(LevelManager.isComplete());
    LevelManager.finishLevel();
    assertEquals(0, stars[0]);
    assertEquals(0, RecordStorage.getValue(14));
    byte[] saved = new byte[10];
    DataInputStream in = RecordStorage.openRecord("OpenLevels");
    in.readFully(saved);
    RecordStorage.closeStreams();
    // Completing the challenge stores the whole star array, with level 0 now at 0.
    assertArrayEquals(new byte[] { 0, 2, 2, 2, 2, 2, 2, 2, 2, 2 }, saved);
    String text = status();
    assertTrue(text, text.startsWith("Challenge complete!|Score: ") && text.indexOf("|Time bonus: ") > 0);
  }

  @Test
  public void runningOutOfTimeFailsTheChallenge() {
    LevelManager.startLevel(9);
    LevelManager.resetAchievements();
    LevelManager.finishLevel();
    assertFalse(LevelManager.isComplete());
    String text = status();
    // Finishing level 9 at once with no achievements fails it for lack of time, with score 0.
    assertTrue(text, text.startsWith("Challenge failed.|-Time is up!|Score: 0|"));
  }

  @Test
  public void rankingsKeepTheBestEightInOrder() {
    Rankings rankings = new Rankings();
    // Each getRank() call stores the score and returns its 1-based place.
    assertEquals(1, rankings.getRank(0, new int[] { 500 }, null));
    assertEquals(2, rankings.getRank(0, new int[] { 300 }, null));
    assertEquals(1, rankings.getRank(0, new int[] { 800 }, null));
    // A score equal to an earlier one ranks below it: the second 300 is 4th after 800, 500 and
    // 300.
    assertEquals(4, rankings.getRank(0, new int[] { 300 }, null));
    for (int i = 0; i < 4; i++) {
      rankings.getRank(0, new int[] { 100 - i }, null);
    }
    // With eight scores kept, 50 ranks 9th, outside the table.
    assertEquals(9, rankings.getRank(0, new int[] { 50 }, null));
    assertEquals(1, rankings.getRank(0, new int[] { 1000 }, null));
    // A new Rankings reads back the same table; 1000 has pushed out 97, leaving the best eight.
    assertArrayEquals(new int[] { 1000, 800, 500, 300, 300, 100, 99, 98 }, new Rankings().getScores(0));
  }

  @Test
  public void collisionLookupFindsTheSurfaceUnderAPoint() {
    CollisionMesh mesh = new CollisionMesh();
    mesh.load();
    // Each point is paired with the surface type and height, within 2, expected under it.
    int[][] points = { { 300, 0 }, { 4800, 0 }, { 4800, 200 }, { 4800, 850 }, { 4800, 1450 }, { 3000, 0 } };
    int[] types = { 1, 20, 1, 1, 31, 1 };
    int[] heights = { -150, -1580, -1620, -1070, -220, -900 };
    for (int i = 0; i < points.length; i++) {
      int[] hit = new int[3];
      float[] plane = new float[4];
      assertEquals(types[i], mesh.getPlane(mesh.findTriangle(new int[] { points[i][0], points[i][1], 0 }), hit, plane));
      assertEquals(heights[i], hit[2], 2);
    }
    float[] plane = new float[4];
    mesh.getPlane(mesh.findTriangle(new int[] { 3000, 0, 0 }), new int[3], plane);
    // At x 3000 the plane's x and z normal components are both about 0.707, a 45-degree slope.
    assertEquals(0.707f, plane[0], 0.02f);
    assertEquals(0.707f, plane[2], 0.02f);
  }
}
