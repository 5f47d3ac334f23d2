/*
 * Stand-in for AWS Amplify Android: Consumer, the callback type of Amplify's async calls.
 */
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}
