/*
 * Tracks a level's goals, scoring and combo state in static fields that game events drive. Callers
 * first call init, then startLevel, which builds the goal labels and a done array of the same
 * size. During play, onEvent sets currentKey for the step and tick accrues time-based score and
 * pending combo value. onLevelStep then counts the hit, moves currentKey into prevKey and resets
 * it to -1. checkAchievements runs from most of these and marks goals done; finishLevel pays out
 * any open combo and may save star data, and getStatusText builds the summary text.
 */
import java.io.DataOutputStream;

public class LevelManager {
	/**
	 * prevKey holds the previous step's event and currentKey the one being handled now; -1 means
	 * none, and only then does tick cool heat.
	 */
	private static int prevKey;
	private static int currentKey;
	
	private static int level;
	/**
	 * One flag per entry of labels, indexed by the goal ids passed to unlockAchievement.
	 */
	private static boolean[] done;
	private static boolean finished;
	private static boolean allComplete;
	private static String[] labels;
	
	private static boolean gotFirst = false;
	private static boolean gotSecond = false;
	private static boolean hitBonus = false;
	private static int counter;
	private static boolean active;
	
	/**
	 * heat is capped at 65536 by onEvent and drained by tick; while it is positive the combo stays
	 * open.
	 */
	private static int heat;
	private static int streak;
	/**
	 * score and pending are fixed point with 8 fractional bits, so 256000 reads as 1000.
	 */
	private static int score;
	private static int pending;
	
	/**
	 * Hit counts for events 7 to 11, stored at index event - 7 until getMultiplierBonus sorts them
	 * in place.
	 */
	private static int[] hitCounts;
	private static int totalHits;
	
	/**
	 * Set by pushSeq; event 14 only advances stage when the two differ.
	 */
	private static int lastSeq;
	private static int prevSeq;
	private static int progress;
	private static int stage;
	
	/**
	 * Two message slots; a nonzero timer means the text in the same slot is shown.
	 */
	private static int[] msgTimers = new int[2];
	private static String[] msgTexts = new String[2];
	
	/**
	 * Indexed by level - 8 for levels 8 to 17.
	 */
	private static byte[] levelStars;
	private static Rankings listener;
	
	private static boolean hasHistory = false;
	private static int rounds;
	/**
	 * For levels 20 to 23: each round's score, with its round number kept at the same index of
	 * roundIds.
	 */
	private static int[] roundScores = new int[4];
	private static int[] roundIds;
	
	private static int rank;
	private static boolean rankKnown;
	private static boolean showFinal;
	
	/**
	 * The stars array is kept by reference, so writes in finishLevel change the caller's array.
	 */
	public static void init(byte[] stars, Rankings rankings) {
		levelStars = stars;
		listener = rankings;  
	}
	
	/**
	 * Clears all per-level state before storing the level, because setupLabels reads level and
	 * rounds, and done is sized from the labels it builds.
	 */
	public static void startLevel(int newLevel) {
		resetCounters();
		score = 0;
		
		rankKnown = false;
		finished = false;
		allComplete = false;
		showFinal = false;
		
		hitCounts = new int[5];
		totalHits = 0;
		gotFirst = false;
		gotSecond = false;
		progress = 0;
		counter = 0;
		active = false;
		hitBonus = false;
		
		msgTimers = null;
		msgTexts = null;
		labels = null;
		done = null;
		roundIds = null;
		
		level = newLevel;
		msgTimers = new int[2];
		msgTexts = new String[2];
		
		// Levels 20 to 23 map to rounds 1 to 4, e.g. level 22 gives rounds = 3; the round history
		// is cleared here.
		if (level == 20 || level == 21 || level == 22 || level == 23) {
			roundIds = new int[]{ 1, 2, 3, 4 };
			hasHistory = false;
			rounds = level - 19;
		}
		
		setupLabels();
		done = new boolean[labels.length];
	}
	
	/**
	 * Rebuilds labels from level; index i names goal i of done, matching the ids used in
	 * checkAchievements and finishLevel. For levels 8 to 17 the score goal's number matches its
	 * check, e.g. "1000" for level 8 against 256000 >> 8.
	 */
	public static void setupLabels() {
		switch (level) {
			case 1:
				labels = new String[]{ Texts.formatString(83, new String[]{"" + getHint(4), "" + getHint(6)}) };
				break;
			case 2:
				labels = new String[]{ Texts.formatString(84, new String[]{"" + getHint(1), "" + getHint(2), "" + getHint(3)}) };
				break;
			case 3:
				labels = new String[]{ Texts.formatString(85, new String[]{"" + getHint(7), "" + getHint(9)}) };
				break;
			case 4:
				labels = new String[]{ Texts.formatString(86, new String[]{"" + getHint(5), "" + getHint(4), "" + getHint(6)}) };
				break;
			case 5:
				labels = new String[]{ Texts.formatString(87, new String[]{"" + getHint(5)}) };
				break;
			case 6:
				labels = new String[]{ Texts.formatString(88, new String[]{"" + getHint(5), "" + getHint(1), "" + getHint(2), "" + getHint(3)}) };
				break;
			case 7:
				labels = new String[]{ Texts.formatString(89, new String[]{"2", "" + getHint(5)}) };
				break;
			case 8:
				labels = new String[]{
					Texts.formatString(33, new String[]{"10"}),
					Texts.getString(34), Texts.getString(35),
					Texts.formatString(36, new String[]{"1000"})
				};
				break;
			case 9:
				labels = new String[]{
					Texts.getString(37), Texts.getString(38), Texts.getString(39),
					Texts.formatString(36, new String[]{"2000"})
				};	
				
				break;
			case 10:
				labels = new String[]{
					Texts.formatString(40, new String[]{"3"}), Texts.formatString(41, new String[]{"2"}), Texts.getString(42),
					Texts.formatString(36, new String[]{"3000"})
				};	
				
				break;
			case 11:
				labels = new String[]{
					Texts.formatString(40, new String[]{"4"}), Texts.formatString(41, new String[]{"2"}), Texts.getString(43),
					Texts.formatString(36, new String[]{"5000"})
				};	
				
				break;
			case 12:
				labels = new String[]{
					Texts.formatString(40, new String[]{"5"}), Texts.getString(47),
					Texts.formatString(36, new String[]{"8000"})
				};	
				
				break;
			case 13:
				labels = new String[]{
					Texts.getString(45), Texts.formatString(40, new String[]{"6"}),
					Texts.formatString(36, new String[]{"9000"})
				};	
				
				break;
			case 14:
				labels = new String[]{
					Texts.getString(46), Texts.formatString(40, new String[]{"7"}),
					Texts.formatString(36, new String[]{"10000"})
				};	
				
				break;
			case 15:
				labels = new String[]{
					Texts.formatString(40, new String[]{"8"}), Texts.getString(49),
					Texts.formatString(36, new String[]{"12000"})
				};	
				
				break;
			case 16:
				labels = new String[]{
					Texts.formatString(40, new String[]{"9"}), Texts.getString(48),
					Texts.formatString(36, new String[]{"13000"})
				};	
				
				break;
			case 17:
				labels = new String[]{
					Texts.formatString(41, new String[]{"3"}), Texts.formatString(40, new String[]{"10"}), Texts.getString(44),
					Texts.formatString(36, new String[]{"15000"})
				};	
				
				break;
			case 18:
				labels = new String[]{ Texts.getString(50) };
				break;
		case 19:
				labels = new String[]{ Texts.formatString(70, new String[]{"1"}) };
				break;
			case 20:
			case 21:
			case 22:
			case 23:
				labels = new String[]{ Texts.formatString(70, new String[]{"" + rounds}) };
				break;
		}
	}
	
	/**
	 * Maps a hint index to a text id; indexes 3 and 5 and any unlisted index share the same text.
	 */
	private static String getHint(int index) {
		switch (index) {
			case 1: return Texts.getString(123);
			case 2: return Texts.getString(124);
			case 3: return Texts.getString(122);
			case 4: return Texts.getString(120);
			case 5: return Texts.getString(122);
			case 6: return Texts.getString(121);
			case 7: return Texts.getString(125);
			case 9: return Texts.getString(126);
		}
		
		return Texts.getString(122);
	}

	/**
	 * Handles one event in two passes: the first switch only posts a slot-0 message for events 7
	 * to 11, and the second updates flags, heat, streak and score.
	 */
	public static void onEvent(int event) {
		int prevStreak = streak;
		
		switch (event) {
			case 7:
				setMessage(Texts.getString(66), 0);
				break;
			case 8:
				setMessage(Texts.getString(77), 0);
				break;
			case 9:
				setMessage(Texts.getString(28), 0);
				break;
			case 10:
				setMessage(Texts.getString(8), 0);
				break;
			case 11:
				setMessage(Texts.getString(9), 0);
				break;
		}
		
		switch (event) {
			case 1:
				gotFirst = true;
				checkAchievements();
				break;
			case 2:
				gotSecond = true;
				checkAchievements();
				break;
			case 7:
			case 8:
			case 9:
				currentKey = event;
				
				// Repeating the previous step's event adds neither heat nor streak, so only
				// changing events build the combo.
				if (currentKey != prevKey) {
					heat += 10000;
					streak++;
				}
				
				break;
			case 10:
			case 11:
				currentKey = event;

				if (currentKey != prevKey) {
					heat += 16384;
					streak++;
				}

				break;
			// 12800 is 50 points after the 8-bit shift; it also starts heat at 16384 so the bonus
			// opens a combo when none is active.
			case 12:
				score += 12800;
				
				if (heat == 0) {
					heat = 16384;
				}
				
				break;
			// 400 raw is 1 point after the shift (400 >> 8).
			case 13:
				currentKey = event;
				
				if (prevKey == 14) {
					score += 400;
					setMessage(Texts.getString(21), 1);
				}
				
				checkAchievements();
				break;
			case 14:
				currentKey = event;
				
				// stage counts distinct sequences from pushSeq; at 2 and 3 heat is set to its cap.
				if (prevSeq != lastSeq) {
					stage++;
					
					if (stage == 2) {
						setMessage(Texts.getString(23), 1);
						heat = 65536;
					}
					
					if (stage == 3) {
						heat = 65536;
						setMessage(Texts.getString(79), 1);
					}
				}
				
				break;
			case 15:
				counter++;
				checkAchievements();
				break;
			case 16:
				hitBonus = true;
				checkAchievements();
				break;
		}
		
		// Streak messages fire only on the event that raised the streak, so the same count is not
		// posted twice.
		if (prevStreak != streak) {
			switch (streak) {
				case 4:
					setMessage(Texts.getString(18), 1);
					break;
				case 5:
					setMessage(Texts.getString(19), 1);
					break;
				case 6:
					setMessage(Texts.getString(20), 1);
					break;
				case 7:
					setMessage(Texts.getString(22), 1);
					break;
			}
		}
		
		// The cap applies after every event, e.g. heat at 60000 plus 10000 ends at 65536.
		heat = Math.min(heat, 65536);
	}
	
	public static void resetState() {
		stage = 0;
		lastSeq = -1;
		prevSeq = -1;
		prevKey = -1;
		currentKey = -1;
	}
	
	/**
	 * Also called from startLevel; it sets active true, which finishLevel checks for level 17.
	 */
	public static void resetCounters() {
		active = true;
		resetState();
		pending = 0;
		streak = 0;
		heat = 0;
	}
	
	/**
	 * Call after the step's onEvent and tick: it consumes currentKey and then clears it to -1,
	 * which lets the next tick cool heat.
	 */
	public static void onLevelStep() {
		switch (currentKey) {
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				hitCounts[currentKey - 7]++;
				totalHits++;
				break;
		}
		
		checkAchievements();
		
		// On level 15 a second 10 in a row stores prevKey as 17, so the next 10 differs from
		// prevKey and again adds heat and streak.
		if (level == 15 && prevKey == 10 && prevKey == currentKey) {
			prevKey = 17;
		} else {
			prevKey = currentKey;
		}
		
		currentKey = -1;
	}
	
	/**
	 * Timers fall by elapsed and stop at 0. Heat drains at 8 per unit of elapsed only while no
	 * event is current, so 65536 lasts 8192 units; current events instead grow pending or, for
	 * event 14, score and progress.
	 */
	public static void tick(int elapsed) {
		msgTimers[0] = Math.max(msgTimers[0] - elapsed, 0);
		msgTimers[1] = Math.max(msgTimers[1] - elapsed, 0);
		
		switch (currentKey) {
			case -1:
				// heat cools down while idle; once it runs out the combo is paid out
				if (heat > 0) {
					heat -= elapsed * 8;
					
					if (heat < 0) {
						// Payout: e.g. streak 3 and pending 2000 add 6000 raw score.
						// checkAchievements runs before streak is cleared, so the heat == 0 &&
						// streak >= n goals can only pass here or in finishLevel.
						score += streak * pending;
						heat = 0;
						currentKey = -1;
						
						if (streak > 1) {
							setMessage(Texts.formatString(11, new String[]{ "" + streak }), 0);
						}
						
						checkAchievements();	
						
						streak = 0;
						pending = 0;
					}
				}
				break;
			case 7:
			case 8:
			case 9:
				// Events 10 and 11 accrue 33 per unit instead of 20.
				pending += elapsed * 20;
				break;
			case 10:
			case 11:
				pending += elapsed * 33;
				break;
			case 14:
				score += elapsed * 10;
				progress += elapsed;
				break;
		}
	}
	
	/**
	 * Returns null once the slot's timer has run out.
	 */
	public static String getMessage(int index) {
		return msgTimers[index] != 0 ? msgTexts[index] : null;
	}
	
	/**
	 * Pending combo value in whole points, before it is multiplied by streak.
	 */
	public static int getBonus() {
		return pending >> 8;
	}
	
	// scores are kept with 8 fractional bits
	public static int getScore() {
		return score >> 8;
	}
	
	/**
	 * Scales by 5% per level above 6: level 8 gives 0.1 * score, so raw 256000 yields 25600,
	 * returned as 100.
	 */
	public static int getTimeBonus() {
		int bonus = (int)(0.05f * (level - 8 + 2) * score);
		return bonus >> 8;
	}
	
	/**
	 * Sorts hitCounts ascending in place, so entries no longer map to event - 7, then uses the
	 * mean of the two smallest counts to choose a 5% to 25% raise, returning only the raise. E.g.
	 * {5,6,7,8,9} gives avg 5 and mult 1.1 * score; with two event types never hit, avg is 0 and
	 * the result is 0.
	 */
	public static int getMultiplierBonus() {
		int mult = score;
		
		// Each pass moves the largest of indexes 0..p to p; the XOR swap works because i < p keeps
		// the two slots distinct.
		for (int p = 4; p >= 0; --p) {
			for (int i = 0; i < p; ++i) {
				if (hitCounts[i] > hitCounts[p]) {
					hitCounts[i] ^= hitCounts[p];
					hitCounts[p] ^= hitCounts[i];
					hitCounts[i] ^= hitCounts[p];
				}
			}
		}
		
		int avg = (hitCounts[0] + hitCounts[1]) >> 1;
		
		if (avg >= 1 && avg < 5) {
			mult = (int)(1.05f * score);
		} else if (avg >= 5 && avg < 8) {
			mult = (int)(1.1f * score);
		} else if (avg >= 8 && avg < 14) {
			mult = (int)(1.15f * score);
		} else if (avg >= 14 && avg < 19) {
			mult = (int)(1.2f * score);
		} else if (avg >= 19) {
			mult = (int)(1.25f * score);
		}
		
		return (mult - score) >> 8;
	}
	
	/**
	 * Shifts the last sequence into prevSeq before storing the new one.
	 */
	public static void pushSeq(int seq) {
		prevSeq = lastSeq;
		lastSeq = seq;
	}
	
	/**
	 * Leaves only goal 0 open and replaces labels with one text; showFinal stops getStatusText
	 * from rebuilding labels, and with the other flags set it only reads labels[0].
	 */
	public static void resetAchievements() {
		for (int i = 0; i < done.length; ++i)
			done[i] = true;
		
		done[0] = false;
		labels = new String[]{ Texts.getString(68) };
		showFinal = true;
	}
	
	/**
	 * Pays out an open combo as tick would, then marks the level finished. Below level 8 the score
	 * is dropped; on level 17 goal 2 is granted when active is false.
	 */
	public static void finishLevel() {
		if (heat > 0) {
			score += streak * pending;
			heat = 0;
			checkAchievements();
		}
		
		finished = true;
		
		if (level < 8) score = 0;
		if (level == 17 && !active) {
			done[2] = true;
		}
		
		if (level >= 18) {
			done[0] = true;
		}
		
		if (level >= 8 && level <= 17) {
			// A level whose star value is 2 and whose goals are all done is reset to 0 and stored
			// under record 14 + (level - 8); all star bytes are then rewritten under "OpenLevels".
			// An exception is swallowed, leaving the in-memory change.
			if (levelStars[level - 8] == 2 && isComplete()) {
				levelStars[level - 8] = 0;
				RecordStorage.setValue(14 + (level - 8), 0);
				
				try {
					DataOutputStream stream = RecordStorage.beginSave("OpenLevels");
					
					for (int i = 0; i < levelStars.length; ++i)
						stream.writeByte(levelStars[i]);
						
					RecordStorage.closeStreams();
				} catch (Exception ex) { }
			}
		}
	}
	
	/**
	 * Also caches the result in allComplete, which getStatusText reads; startLevel clears it.
	 */
	public static boolean isComplete() {
		allComplete = true;
		
		for (int i = 0; i < done.length; ++i) {
			if (!done[i]) {
				allComplete = false;
			}
		}
		
		return allComplete;
	}
	
	/**
	 * Side effects: labels are rebuilt, an incomplete finish below level 8 sets level to 0, the
	 * rank is fetched only once until startLevel, and round levels record their score and set
	 * hasHistory.
	 */
	public static String getStatusText() {
		StringBuffer buffer = new StringBuffer();
		
		if (showFinal) {
			labels = new String[]{ Texts.getString(68) };
		} else {
			setupLabels();
		}
		
		if (level == 0) {
			buffer.append(Texts.getString(94));
		} else if (level >= 20 && hasHistory) {
			buffer.append(Texts.getString(25));
			
			// Sorts the first rounds entries by score, highest first, swapping roundIds alongside
			// so each round keeps its number.
			for (int p = rounds - 1; p >= 0; --p) {
				for (int i = 0; i < p; ++i) {
					if (roundScores[i] < roundScores[p]) {
						roundScores[i] ^= roundScores[p];
						roundScores[p] ^= roundScores[i];
						roundScores[i] ^= roundScores[p];
						
						roundIds[i] ^= roundIds[p];
						roundIds[p] ^= roundIds[i];
						roundIds[i] ^= roundIds[p];
					}
				}
			}
			
			for (int i = 0; i < rounds; ++i)
				buffer.append("\\n" + Texts.formatString(69, new String[]{ "" + roundIds[i] }) + ": " + roundScores[i]);
		} else {
			if (finished) {
				int textId = -1;
				
				if (allComplete) {
					if (level != 18) {
						switch (level) {
							case 1: textId = 17; break;
							case 2: textId = 12; break;
							case 3: textId = 15; break;
							case 4: textId = 16; break;
							case 5: textId = 13; break;
							case 6: textId = 14; break;
							case 7: textId = 90; break;
							default: textId = 6; break;
						}
						
						buffer.append(Texts.getString(textId));
					}
				} else if (level > 7 && level <= 18) {
					buffer.append(Texts.getString(24));
				} else if (level < 8) {
					buffer.append(Texts.getString(91) + "\\n");
					level = 0;
				} else if (level >= 20) {
					buffer.append(Texts.formatString(69, new String[]{ "" + rounds }) + "\\n");
				}
			} else {
				if (level > 7 && level <= 18) {
					buffer.append(Texts.formatString(52, new String[]{ "" + (level - 7) }));
				}
			}
			
			// Lists open goals unless the level finished below 8 or is level 18; if every goal is
			// done on an unfinished level 8 to 18, one extra line is added.
			if (!finished || level >= 8 && level != 18) {
				boolean flag = true;
				
				for (int i = 0; i < done.length; ++i) {
					if (!done[i]) {
						if (level > 7) {
							buffer.append("\\n");
							
							if (level < 19) {
								buffer.append("-");
							}
						}
						
						buffer.append(labels[i]);
						flag = false;
					}
				}
				
				if (flag && level > 7 && level <= 18 && !finished) {
					buffer.append("\\n" + Texts.getString(7));
				}
			}
			
			if (finished) {
				if (level > 7) {
					int score = getScore();
					int bonus = getMultiplierBonus();
					
					buffer.append("\\n" + Texts.formatString(80, new String[]{ "" + score }));
					buffer.append("\\n" + Texts.formatString(27, new String[]{ "" + bonus }));
					
					int timeBonus = 0;
					
					if (allComplete && level <= 18) {
						timeBonus = getTimeBonus();
						buffer.append("\\n" + Texts.formatString(51, new String[]{ "" + timeBonus }));
					}
					
					buffer.append("\\n" + Texts.formatString(81, new String[]{ "" + (score + bonus + timeBonus) }));
					
					if (!rankKnown) {
						// The total passed includes the time bonus only when all goals are done
						// and level is 18 or less.
						rank = listener.getRank(0, new int[]{ score + bonus + timeBonus }, null);
						rankKnown = true;
					}
					
					if (rank == 1) {
						buffer.append("\\n" + Texts.getString(31));
					} else if (rank <= 8) {
						buffer.append("\\n" + Texts.formatString(71, new String[]{ "" + rank }));
					}
					
					if (level >= 20) {
						hasHistory = true;
						// Stores score plus multiplier bonus; round levels never get a time bonus.
						roundScores[rounds - 1] = score + bonus;
					}
				}
			}
		}
		
		return buffer.toString();
	}
	
	public static int getPressure() {
		return heat;
	}
	
	/**
	 * Slot n gets 1500 timer units, replacing any message still showing there.
	 */
	private static void setMessage(String text, int n) {
		msgTimers[n] = 1500;
		msgTexts[n] = text;
	}
	
	/**
	 * Posts the unlock message only the first time a goal is set.
	 */
	private static void unlockAchievement(int id) {
		if (!done[id]) {
			done[id] = true;
			setMessage(Texts.getString(75), 1);
		}
	}
	
	/**
	 * Run from onEvent, onLevelStep, tick and finishLevel, so checks on currentKey and prevKey see
	 * the step's event before onLevelStep shifts it. Levels not listed have no goals checked here.
	 */
	private static void checkAchievements() {
		switch (level) {
			case 1:
				if (gotFirst && gotSecond) unlockAchievement(0);
				break;
			case 2:
				if (currentKey == 7 || currentKey == 8 || currentKey == 9) unlockAchievement(0);
				break;
			case 3:
				if (currentKey == 10 || currentKey == 11) unlockAchievement(0);
				break;
			case 4:
				if (progress >= 2000) unlockAchievement(0);
				break;
			case 5:
				if (currentKey == 13) unlockAchievement(0);
				break;
			case 6:
				if (prevKey == 14 && currentKey >= 7 && currentKey <= 11) unlockAchievement(0);
				break;
			case 7:
				if (heat == 0 && streak >= 2) unlockAchievement(0);
				break;
			case 8:
				if (totalHits >= 10) unlockAchievement(0);
				if (progress > 0) unlockAchievement(1);
				if (hitBonus) unlockAchievement(2);
				if (score >= 256000) unlockAchievement(3);
				break;
			case 9:
				if (prevKey == 11 && currentKey == 7) unlockAchievement(0);
				if (currentKey == 13) unlockAchievement(1);
				if (counter >= 1) unlockAchievement(2);
				if (score >= 512000) unlockAchievement(3);
				break;
			case 10:
				if (heat == 0 && streak >= 3) unlockAchievement(0);
				if (counter == 2) unlockAchievement(1);
				if (stage >= 2) unlockAchievement(2);
				if (score >= 768000) unlockAchievement(3);
				break;
			case 11:
				if (heat == 0 && streak >= 4) unlockAchievement(0);
				if (counter >= 2) unlockAchievement(1);
				if (prevKey == 14 && currentKey == 13) unlockAchievement(2);
				if (score >= 1280000) unlockAchievement(3);
				break;
			case 12:
				if (heat == 0 && streak >= 5) unlockAchievement(0);
				if (prevKey == 13 && currentKey == 14) unlockAchievement(1);
				if (score >= 2048000) unlockAchievement(2);
				break;
			case 13:
				if (prevKey == 11 && currentKey == 11) unlockAchievement(0);
				if (heat == 0 && streak >= 6) unlockAchievement(1);
				if (score >= 2304000) unlockAchievement(2);
				break;
			case 14:
				if (prevKey == 11 && currentKey == 10) unlockAchievement(0);
				if (heat == 0 && streak >= 7) unlockAchievement(1);
				if (score >= 2560000) unlockAchievement(2);
				break;
			case 15:
				if (heat == 0 && streak >= 8) unlockAchievement(0);
				if (stage >= 2 && currentKey == 13) unlockAchievement(1);
				if (score >= 3072000) unlockAchievement(2);
				break;
			case 16:
				if (heat == 0 && streak >= 7) unlockAchievement(0);
				if (prevKey == 14 && currentKey == 11) unlockAchievement(1);
				if (score >= 3328000) unlockAchievement(2);
				break;
			case 17:
				if (counter >= 3) unlockAchievement(0);
				if (heat == 0 && streak >= 10) unlockAchievement(1);
				if (score >= 3840000) unlockAchievement(3);
				break;
		}
	}
}
