/*
 * What a profile photo sync produced: the new thumbnail (when it changed) or the local path of a
 * newly downloaded photo (when one was downloaded); the other value is null.
 */
package app.profile

data class ProfileImageResult(val thumbImg: String?, val image: String?)
