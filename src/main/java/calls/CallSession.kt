/*
 * The call session the application holds (its call controller); the call screen releases it when
 * it closes.
 */
package calls

class CallSession
