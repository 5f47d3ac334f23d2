/*
 * A test that decides whether a message passes a filter, given what the filter was asked for.
 */
package app.filter;

public interface MatchPredicate {

    boolean matches(Object msg, MatchContext context);

    /** What a predicate may read besides the message itself. */
    interface MatchContext {
    }
}
