/**
 * Represents a ski jumper in a competition (AI or human).
 * Tracks per-jumper scores and naming.
 */
public class Jumper {

    /** Sum of the distances, in half metres; breaks ties in sortResults(). */
    public short totalDistance = 0;

    /** Points of the current competition, in tenths: the main score. */
    public short points = 0;

    /** Sum of the placement points awarded by addPlacementPoints(). */
    public short placePoints = 0;
    /**
     * True marks a computer jumper. Those are scored by jumpAll() and skipped by recordJump().
     */
    boolean computer = true;
    public String name = null;
    public boolean enabled = true;

    /**
     * Keeps the given name reference, whereas the other constructor copies it.
     */
    public Jumper(String jumperName, boolean isComputer) {
        name = jumperName;
        computer = isComputer;
    }

    public Jumper(String jumperName, boolean isComputer, short distance, short score) {
        name = null;
        name = new String(jumperName);
        computer = isComputer;
        totalDistance = distance;
        points = score;
    }
}
