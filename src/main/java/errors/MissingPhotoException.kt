/*
 * Thrown by ProfileViewModel when the database holds no default profile photo URL
 * (defaults/defaultUserProfilePhoto) for a user who picked no photo.
 */
package errors

class MissingPhotoException : Exception("No default profile photo is set")
