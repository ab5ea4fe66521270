/**
 * Stores the result of a single jump attempt: how far the jumper traveled
 * and the style points awarded for their technique.
 */
public class JumpResult {

    /** Distance achieved. */
    int distance = 0;

    /** Style score. */
    int style = 0;

    /**
     * recordJump() adds distance to windScore and style to distancePoints.
     */
    public JumpResult() {
        distance = 0;
        style = 0;
    }
    
    public JumpResult(int p, int t) {
        distance = p;
        style = t;
    }
}
