/**
 * State of a jumping competition: the jumpers (computer-controlled and
 * player-selected), the progress of the current round and turn, and the
 * sorting of the results.
 */
public class Competition {

    /**
     * Size of the jumpers array and the bound of every loop over it; npcNames holds as many names,
     * so computer jumpers can fill every slot when no player is selected.
     */
    public static int jumperCount = 30;
    /**
     * Replaced in the constructor by jumperCount minus the number of selected players, which is
     * also how many npcNames entries get used.
     */
    public int npcCount = 10;
    /**
     * Number of selected players; recordJump() steps currentIndex from 0 up to this value once per
     * series.
     */
    public int selectedCount = 1;

    // Number of turns played before tickTurn() reports the end.
    public int turnLength = 1;

    /**
     * The three phases advanceState() cycles through; state starts in eliminations.
     */
    public static int stateEliminations = 1;
    public static int stateSeriesOne = 2;
    public static int stateSeriesTwo = 3;

    // Names of the computer-controlled jumpers.
    private static final String[] npcNames = {
        "Adam M.",
        "Sven H.",
        "Andreas W.",
        "Janne A.",
        "Florian L.",
        "Martin H.",
        "Primoz P.",
        "Matti H.",
        "Roar L.",
        "Sigurd P.",
        "Hideharu M.",
        "Andreas G.",
        "Noriaki K.",
        "Bjoern R.",
        "Michael U.",
        "Andreas K.",
        "Robert K.",
        "Christian N.",
        "Peter Z.",
        "Thomas M.",
        "Tami K.",
        "Veli-Matti L.",
        "Martin S.",
        "Arttu L.",
        "Jakub J.",
        "Lars B.",
        "Reinhard S.",
        "Simon A.",
        "Henning S.",
        "Kazuyoshi F."
    };

    /**
     * Negative codes returned by recordJump() when a series ends, kept apart from its return value
     * 1, which means more players still have to jump in this series.
     */
    public static final int resultCupEnd = -5;
    public static final int resultEliminationsEnd = -3;
    public static final int resultSeriesOneEnd = -2;
    public static final int resultTurnEnd = -1;

    // Player-selected jumper names for this competition.
    public String[] selectedNames = null;

    /**
     * Index into selectedNames of the player whose jump comes next; reset to 0 after the last
     * player.
     */
    public int currentIndex = 0;
    /**
     * Full cycles played so far, compared with turnLength in tickTurn().
     */
    public int turnCounter = 0;
    public int state = stateEliminations;
    public Jumper[] jumpers = null;

    public Competition() {
    }

    public Competition(boolean[] selected, int turns, String[] playerNames, Skoki3D midlet) {
        int playerCount = 0;
        // The loop stops before the last element, so the final flag of selected is never counted;
        // playerNames is read with the same index i.
        for (int i = 0; i < (selected.length - 1); i++) {
            if (selected[i]) {
                playerCount++;
            }
        }
        selectedCount = playerCount;

        turnLength = turns;

        selectedNames = null;
        selectedNames = new String[selectedCount];

        int idx = 0;
        for (int i = 0; i < (selected.length - 1); i++) {
            if (selected[i]) {
                selectedNames[idx++] = new String(playerNames[i]);
            }
        }

        // Computer jumpers fill the first slots and players the rest: with 2 selected, slots 0 to
        // 27 hold computer jumpers and 28 and 29 the players.
        npcCount = jumperCount - playerCount;

        createJumpers(selected, playerNames);
    }

    public void enableAll() {
        for (int i = 0; i < jumperCount; i++) {
            jumpers[i].enabled = true;
        }
    }

    /**
     * Clears enabled on the last disableCount slots, for example slots 20 to 29 when disableCount
     * is 10; canJump() reads the flag in the series.
     */
    public void disableLast(int disableCount) {
        for (int i = 1; i <= disableCount; i++) {
            jumpers[jumperCount - i].enabled = false;
        }
    }

    /**
     * Only computer jumpers are simulated here; player scores arrive through recordJump().
     */
    public void jumpAll(final short baseDistance) {
        for (int i = 0; i < jumperCount; i++) {
            if (jumpers[i].computer) {
                int style = 0;
                boolean needsDice = false;

                // Three of the twenty possible remainders set the style penalty applied below.
                if ((Skoki3D.nextRandom() % 20) < 3) {
                    needsDice = true;
                }

                // For a non-negative random value the distance falls between baseDistance - 30 and
                // baseDistance + 9.
                int distance = baseDistance - 30 + (Skoki3D.nextRandom() % 40);

                // Example: baseDistance 120, random offset 35 gives distance 125, so style = 100 +
                // 10 + (random % 20); with a remainder of 7 that is 117, or 96 after the penalty.
                style = 60 + ((distance - baseDistance) * 2) + 40 + (Skoki3D.nextRandom() % 20);

                if (needsDice) {
                    style = style - 21;
                }

                if (style < 0) {
                    style = 0;
                }

                // Sums beyond 32767 wrap when narrowed to short.
                jumpers[i].points = (short) (jumpers[i].points + style * 10);
                // The distance is added twice because totalDistance counts half metres.
                jumpers[i].totalDistance = (short) (jumpers[i].totalDistance + distance + distance);
            }
        }
    }

    /**
     * placePoints are left as they are, so placement points keep adding up across competitions.
     */
    public void resetScores() {
        for (int i = 0; i < jumperCount; i++) {
            jumpers[i].totalDistance = 0;
            jumpers[i].points = 0;
        }
    }

    /**
     * Expects jumpers already sorted best first; the top ten slots get 100, 80, 60, 50, 45, 40,
     * 36, 32, 29 and 26.
     */
    public void addPlacementPoints() {
        jumpers[0].placePoints = (short) (jumpers[0].placePoints + 100);
        jumpers[1].placePoints = (short) (jumpers[1].placePoints + 80);
        jumpers[2].placePoints = (short) (jumpers[2].placePoints + 60);
        jumpers[3].placePoints = (short) (jumpers[3].placePoints + 50);
        jumpers[4].placePoints = (short) (jumpers[4].placePoints + 45);
        jumpers[5].placePoints = (short) (jumpers[5].placePoints + 40);
        jumpers[6].placePoints = (short) (jumpers[6].placePoints + 36);
        jumpers[7].placePoints = (short) (jumpers[7].placePoints + 32);
        jumpers[8].placePoints = (short) (jumpers[8].placePoints + 29);
        jumpers[9].placePoints = (short) (jumpers[9].placePoints + 26);
    }

    /**
     * Bubble sort, descending, over the first sortCount slots. The distance mode breaks ties by
     * totalDistance. Equal entries are never swapped.
     */
    public void sortResults(int sortCount, boolean usePlacePoints) {
        boolean needsSwap = false;

        // sortCount passes over neighbouring pairs are enough for a bubble sort to order the first
        // sortCount slots.
        for (int j = 0; j < sortCount; j++) {
            for (int i = 0; i < (sortCount - 1); i++) {
                needsSwap = false;

                if (!usePlacePoints) {
                    if (jumpers[i].points < jumpers[i + 1].points) {
                        needsSwap = true;
                    } else if (jumpers[i].points == jumpers[i + 1].points) {
                        if (jumpers[i].totalDistance < jumpers[i + 1].totalDistance) {
                            needsSwap = true;
                        }
                    }
                } else if (jumpers[i].placePoints < jumpers[i + 1].placePoints) {
                    needsSwap = true;
                }

                if (needsSwap) {
                    // Fields are swapped rather than objects, so each Jumper stays in its slot;
                    // enabled is not swapped and stays with the position, not the jumper.
                    boolean _computer = jumpers[i].computer;
                    String _name = new String(jumpers[i].name);
                    short _totalDistance = jumpers[i].totalDistance;
                    short _points = jumpers[i].points;
                    short _placePoints = jumpers[i].placePoints;

                    jumpers[i].computer = jumpers[i + 1].computer;
                    jumpers[i].name = new String(jumpers[i + 1].name);
                    jumpers[i].totalDistance = jumpers[i + 1].totalDistance;
                    jumpers[i].points = jumpers[i + 1].points;
                    jumpers[i].placePoints = jumpers[i + 1].placePoints;

                    jumpers[i + 1].computer = _computer;
                    jumpers[i + 1].name = _name;
                    jumpers[i + 1].totalDistance = _totalDistance;
                    jumpers[i + 1].points = _points;
                    jumpers[i + 1].placePoints = _placePoints;
                }
            }
        }
    }

    /**
     * Computer jumpers take npcNames in order; players follow in the order of their selected
     * flags.
     */
    private void createJumpers(boolean[] selected, String[] playerNames) {
        jumpers = null;
        jumpers = new Jumper[jumperCount];

        for (int i = 0; i < npcCount; i++) {
            jumpers[i] = new Jumper(npcNames[i], true);
        }

        int idx = 0;
        for (int i = 0; i < (selected.length - 1); i++) {
            if (selected[i]) {
                jumpers[npcCount + idx] = new Jumper(playerNames[i], false);
                idx++;
            }
        }

        System.gc();
    }

    public void onRoundStart() {
    }

    public void onRoundEnd() {
    }

    /**
     * Adds the result to the first human jumper whose name equals selectedNames[currentIndex], so
     * two players with one name would both score on the same slot.
     */
    public int recordJump(JumpResult result) {
        for (int i = 0; i < jumperCount; i++) {
            if (!jumpers[i].computer && selectedNames[currentIndex].compareTo(jumpers[i].name) == 0) {
                jumpers[i].points = (short) (jumpers[i].points + result.points);
                jumpers[i].totalDistance = (short) (jumpers[i].totalDistance + result.distance);
                break;
            }
        }

        currentIndex = currentIndex + 1;

        // Returns 1 while players are still waiting in this series; after the last one the index
        // goes back to 0 and the phase code decides the result.
        if (currentIndex < selectedCount) {
            return 1;
        }

        currentIndex = 0;
        return advanceState();
    }

    /**
     * Cycles eliminations, series I, series II, eliminations. Only leaving series II counts a turn.
     */
    private int advanceState() {
        if (state == stateEliminations) {
            state = stateSeriesOne;
            return resultEliminationsEnd;
        }

        if (state == stateSeriesOne) {
            state = stateSeriesTwo;
            return resultSeriesOneEnd;
        }

        if (state == stateSeriesTwo) {
            state = stateEliminations;
            return tickTurn();
        }

        // Reached only when state holds none of the three phase values.
        return resultSeriesOneEnd;
    }

    /**
     * With turnLength 2, the first full cycle returns resultTurnEnd and the second returns
     * resultCupEnd.
     */
    private int tickTurn() {
        turnCounter = turnCounter + 1;
        if (turnCounter < turnLength) {
            return resultTurnEnd;
        }

        // Resetting the counter lets the next cup count its turns from zero again.
        turnCounter = 0;
        return resultCupEnd;
    }

    /**
     * In eliminations every player may jump; in the series only a player whose slot is still
     * enabled may, and false is returned when no human slot matches the name.
     */
    public boolean canJump() {
        if (state == stateEliminations) {
            return true;
        }

        for (int i = 0; i < jumperCount; i++) {
            if (!jumpers[i].computer && selectedNames[currentIndex].compareTo(jumpers[i].name) == 0) {
                return jumpers[i].enabled;
            }
        }

        return false;
    }

}
