/*
 * Shows a single button that opens an agreement dialog with the app's legal text. AGREE stores the
 * choice in AppPrefs and sends the user to AuthenticationActivity when not logged in, or to
 * SplashActivity otherwise. A location-permission path routes the same way once every permission
 * is granted. If any is refused, it shows a rationale dialog whose Allow asks again and whose Deny
 * closes the activity.
 */
package com.devlomi.fireapp.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.binding.ButtonLayoutBinding
import app.firebase.sync.CurrentUser
import app.media.AppPrefs
import app.media.DialogClickWrapper
import app.media.LocationPermissionHelper
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.authentication.AuthenticationActivity

class AgreePrivacyPolicyActivity : AppCompatActivity() {

    /**
     * Passed with the location permission request made in requestPermissions().
     */
    private val requestCode = 451
    private lateinit var binding: ButtonLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ButtonLayoutBinding.inflate(layoutInflater)
        enableEdgeToEdge()
        setContentView(binding.root)
        // enableEdgeToEdge lets content draw under the system bars, so the root is padded by the
        // reported insets. The insets are returned unchanged so that child views still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom)
            insets
        }
        binding.actionButton.setOnClickListener { showAgreementDialog() }



    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If even one permission is refused, the rationale dialog appears, and choosing Allow
        // repeats the request, so the user can loop here until granting or choosing Deny.
        if (LocationPermissionHelper.allGranted(grantResults)) {
            if (!CurrentUser.isSignedIn()) {
                openAuthentication()
            } else {
                openSplash()
            }
        } else {
            showPermissionDialog()
        }
    }

    private fun showAgreementDialog() {
        val dialogBuilder= AlertDialog.Builder(this, R.style.AlertDialogStyle2)
        dialogBuilder.setTitle("Agreement")
        dialogBuilder.setCancelable(false)
        // Inflated with no parent because the dialog, not this activity, becomes the owner of the
        // view.
        val dialogCustomView=LayoutInflater.from(this).inflate(R.layout.dialog_privacy_policy, null, false)
        dialogBuilder.setView(dialogCustomView)
        val tvAgree=dialogCustomView.findViewById<TextView>(R.id.tvPrivacy)!!
        setPolicyText(tvAgree)
        dialogBuilder.setNegativeButton("DECLINE", null )
        // The agreement is saved before navigating, so it is recorded whichever activity opens
        // next.
        dialogBuilder.setPositiveButton("AGREE") { _, _ -> 
          AppPrefs.setPrivacyPolicyAgreed(true)

            if (!CurrentUser.isSignedIn()) {
                openAuthentication()
            } else {
                openSplash()
            }
        }
        val alertDialog = dialogBuilder.show()
    val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
    button.isEnabled = true
    }

    private fun openAuthentication() {
        val openAuthenticationActivity =
            Intent(this@AgreePrivacyPolicyActivity, AuthenticationActivity::class.java)
        openAuthenticationActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(openAuthenticationActivity)
        // Finishing removes this screen, so Back does not return to the agreement.
        finish()
    }

    private fun openSplash() {
        val openSplash = Intent(this@AgreePrivacyPolicyActivity, SplashActivity::class.java)
        startActivity(openSplash)
        finish()
    }

    private fun setPolicyText(tv: TextView) {
        val htmlString= resources.getString(R.string.legal_text)
        // Converts the HTML markup in legal_text into styled text for the TextView.
        Html.fromHtml(htmlString,Html.FROM_HTML_MODE_COMPACT).also {
            tv.text=it
        }
    }

    private fun requestPermissions(){
        val permissions = LocationPermissionHelper.getPermissions()
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    private fun showPermissionDialog(){
        // The click wrappers exist before the dialog does, so they are attached to it only after
        // create() returns, further down.
        val positiveClick = DialogClickWrapper.create { _, _ -> requestPermissions() }
        // Denying closes the activity without starting either next screen.
        val negativeClick = DialogClickWrapper.create { _, _ -> finish() }
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(R.string.access_location_permission_rationale)
            .setPositiveButton(R.string.allow, positiveClick)
            .setNegativeButton(R.string.deny, negativeClick)
            .create()
        positiveClick.attachToDialog(dialog)
        negativeClick.attachToDialog(dialog)
        dialog.show()
    }
}
