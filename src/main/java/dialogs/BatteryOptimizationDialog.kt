/*
 * Asks the user to exempt the app from battery optimisation: an alert with a "don't show again"
 * box. OK and Cancel report the box's state; "Open settings" asks the listener to open the
 * system's battery optimisation settings.
 */
package dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.devlomi.fireapp.R

class BatteryOptimizationDialog(private val context: Context?, private val themeRes: Int) {

    interface BatteryDialogListener {
        fun onPositiveClicked(neverShowAgain: Boolean)
        fun onNegativeClicked(neverShowAgain: Boolean)
        fun onOpenSettingsClicked()
    }

    private var listener: BatteryDialogListener? = null
    private var dialog: AlertDialog? = null

    fun setListener(listener: BatteryDialogListener) {
        this.listener = listener
    }

    fun show() {
        val context = context ?: return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_battery_optimization, null)
        val neverShowAgain = view.findViewById<CheckBox>(R.id.battery_never_show_again)!!
        dialog = AlertDialog.Builder(context, themeRes)
            .setTitle(R.string.battery_optimization_title)
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onPositiveClicked(neverShowAgain.isChecked) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener?.onNegativeClicked(neverShowAgain.isChecked) }
            .setNeutralButton(R.string.open_settings) { _, _ -> listener?.onOpenSettingsClicked() }
            .show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }
}
