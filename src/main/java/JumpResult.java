/**
 * Stores the result of a single jump attempt: how far the jumper traveled
 * and the points awarded for it.
 */
public class JumpResult {

    /** Distance achieved. */
    int distance = 0;

    /** Points, in tenths. */
    int points = 0;

    /**
     * recordJump() adds distance to the jumper's totalDistance and points to its points.
     */
    public JumpResult() {
        distance = 0;
        points = 0;
    }
    
    public JumpResult(int p, int t) {
        distance = p;
        points = t;
    }
}
