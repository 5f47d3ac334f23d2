/*
 * A predicate that rejects every message. Its factory ignores the request and the prepare flag and
 * returns one shared INSTANCE, so create never allocates.
 */
package app.filter;

import request.FilterRequest;

public class NoMatchFilter implements MatchPredicate {

    static final NoMatchFilter INSTANCE = new NoMatchFilter();
    private static final PredicateFactory factory = new NoMatchFilterFactory();

    public static PredicateFactory getFactory() {
        return factory;
    }

    @Override
    public boolean matches(Object msg, MatchPredicate.MatchContext context) {
        // Neither msg nor context is read, so null arguments are accepted.
        return false;
    }

    public static class NoMatchFilterFactory implements PredicateFactory {

        @Override
        public MatchPredicate create(FilterRequest filterRequest, boolean prepare) {
            return INSTANCE;
        }
    }
}
