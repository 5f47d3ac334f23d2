/*
 * A contact card row that hands its Save/Add taps to a ContactCallback.
 */
package listeners

interface ContactActionListener {
    fun setContactListener(contactListener: ContactCallback?)
}
