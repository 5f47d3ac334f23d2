/*
 * Makes the predicate for one filter request; prepare asks for one ready to run at once.
 */
package app.filter;

import request.FilterRequest;

public interface PredicateFactory {

    MatchPredicate create(FilterRequest filterRequest, boolean prepare);
}
