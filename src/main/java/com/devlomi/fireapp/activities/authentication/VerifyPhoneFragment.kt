/*
 * Takes the verification code, shows which number it was sent to from the "phone" argument, and
 * auto-submits through listener.trackScreen once six characters are present. Back presses are
 * intercepted by a confirmation dialog that cancels the sign-in through listener.flush and
 * navigates up. While a request runs, the session callbacks disable the code field.
 */
package com.devlomi.fireapp.activities.authentication

import app.analytics.BaseAuthFragment
import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.navigation.Navigation
import app.binding.OtpVerifyBinding
import com.devlomi.fireapp.R

class VerifyPhoneFragment() : BaseAuthFragment() {


    private var binding: OtpVerifyBinding? = null
    private val getBinding get() = checkNotNull(binding)


    private fun submitOtp() {
        // The field text is sent exactly as typed, and nothing here checks that it contains only
        // digits.
        getListener()?.trackScreen(getBinding.otpEditText.text.toString())
    }

    override fun onSessionStart() {
        super.onSessionStart()
        // Disabling the field during a request prevents edits, so an auto-submit cannot repeat
        // until onSessionStop turns it back on.
        getBinding.otpEditText.isEnabled = false
    }

    override fun onSessionStop() {
        super.onSessionStop()
        getBinding.otpEditText.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = OtpVerifyBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = arguments
        // If the arguments or their "phone" key are missing, the message keeps the layout's own
        // text.
        bundle?.getString("phone")?.let {
            getBinding.messageText.text = requireActivity().getString(
                R.string.verification_message_sent_to,
                it
            )
        }

        getBinding.otpEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // This fires on every edit, so deleting one character and typing it again submits a
            // second time.
            override fun onTextChanged(editable: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // submit automatically once the full 6-digit code is entered
                if (editable?.length == 6) {
                    getBinding.otpEditText.onEditorAction(EditorInfo.IME_ACTION_DONE)
                    submitOtp()
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

        // The callback is enabled from the start and tied to viewLifecycleOwner, so it is removed
        // with the view, and while the view exists back always goes through this dialog.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
                builder.setMessage(R.string.dialog_exit2)

                builder.setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.exit) { _, _ ->
                    getListener()?.flush()

                    // flush runs first, so the sign-in is cancelled before navigating up from this
                    // screen using the controller found from the field's view.
                    Navigation.findNavController(getBinding.otpEditText)
                        .navigateUp()

                }
                builder.show()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            callback,
        )

    }
}
