/*
 * Thrown by BackupManager.restoreBackup when this device cannot restore the backup it was asked
 * to: the backup folder can only be read directly before scoped storage (Android 10); later
 * devices import a backup through the setup screen's menu instead.
 */
package exceptions

class DeviceNotSupportedException(message: String? = null) : Exception(message)
