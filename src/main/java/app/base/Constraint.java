package app.base;

/**
 * An audio constraint of a subscription, by track id.
 */
public final class Constraint {
    public final String id;

    /**
     * The id is final, so a constraint names one track for its whole life.
     */
    public Constraint(String id) {
        this.id = id;
    }
}
