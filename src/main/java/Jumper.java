/**
 * Represents a ski jumper in a competition (AI or human).
 * Tracks per-jumper scores and naming.
 */
public class Jumper {

    /** Secondary score, used to break ties in sortResults(). */
    public short windScore = 0;

    /** Main score of the current competition. */
    public short distancePoints = 0;

    /** Sum of the placement points awarded by addPlacementPoints(). */
    public short placePoints = 0;
    /**
     * True marks a computer jumper. Those are scored by jumpAll() and skipped by recordJump().
     */
    boolean isDefault = true;
    public String name = null;
    public boolean enabled = true;

    /**
     * Keeps the given name reference, whereas the other constructor copies it.
     */
    public Jumper(String jumperName, boolean dlaKomputera) {
        name = jumperName;
        isDefault = dlaKomputera;
    }

    public Jumper(String jumperName, boolean defaultFlag, short wind, short dist) {
        name = null;
        name = new String(jumperName);
        isDefault = defaultFlag;
        windScore = wind;
        distancePoints = dist;
    }
}
