/*
 * A request to filter messages, handed to a PredicateFactory.
 */
package request;

public interface FilterRequest {
}
