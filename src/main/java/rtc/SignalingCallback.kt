/*
 * Callback that CallController hands to WebRtcClient.call for the signalling of one call.
 */
package rtc

interface SignalingCallback
