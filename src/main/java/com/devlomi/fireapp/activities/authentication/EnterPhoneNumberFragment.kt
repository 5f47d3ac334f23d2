/*
 * Collects a phone number and country, confirms it in a dialog, and sends it through
 * listener.trackEvent only if the device is online and the field holds digits only. While a
 * request runs, onSessionStart and onSessionStop lock and unlock the input. The binding exists
 * only between onCreateView and onDestroyView, and getBinding throws outside that window.
 */
package com.devlomi.fireapp.activities.authentication

import app.analytics.BaseAuthFragment
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import app.binding.PhoneInputBinding
import com.devlomi.fireapp.R
import com.devlomi.fireapp.utils.MyApp
import app.media.FileUtils2
import app.media.NetworkUtils

class EnterPhoneNumberFragment : BaseAuthFragment() {

    private var binding: PhoneInputBinding? = null
    private val getBinding get() = checkNotNull(binding)

    private fun showPhoneConfirmDialog() {
        val phoneNumber = getBinding.phoneEditText.text.toString().trim()

        // The dialog shows the dialing code plus the trimmed digits, so "+1" and "5551234567"
        // become "+15551234567" as the single format argument.
        val args = arrayOf<Any>(getBinding.countryCodePicker.getSelectedCountryCodeWithPlus() + phoneNumber)

        getBinding.phoneEditText.onEditorAction(EditorInfo.IME_ACTION_DONE)

        val builder = AlertDialog.Builder(requireActivity())

        // The string resource takes args spread as varargs, so its placeholder receives the
        // combined number.
        val message = requireActivity().getString(R.string.is_the_number_you_entered_is_correct, *args)

        //set Alert Dialog Message
        builder.setMessage(message)

        //if the user choose Yes send the code

        builder.setNegativeButton(R.string.change, null)
            .setPositiveButton(R.string.ok) { dialog, id -> sendOtpIfValid(phoneNumber, dialog, id) }
        builder.show()
    }

    private fun sendOtpIfValid(
        phoneNumber: String,
        dialog: DialogInterface,
        id: Int
    ) {
        // Connectivity is checked first, and when offline the user sees a message and no request
        // is made.
        if (NetworkUtils.isNetworkAvailable(MyApp.getContext())){

            // This checks the trimmed copy taken when the dialog opened, the same number shown and sent.
            // Empty text or any non-digit, such as a space or a plus sign, shows a message and
            // stops.
            if (TextUtils.isEmpty(phoneNumber) || !TextUtils.isDigitsOnly(phoneNumber)) {
                FileUtils2.showMessage(requireActivity(), requireActivity().getString(R.string.please_enter_valid_phone_number))

                return
            }
            // Only the digits go out, without the dialing code, together with the picker's country
            // name code such as "US", not the "+" form shown in the dialog.
            getListener()?.trackEvent(phoneNumber,getBinding.countryCodePicker.getSelectedCountryNameCode())
        }else{
            FileUtils2.showMessage(requireActivity(), requireActivity().getString(R.string.no_internet_connection))
        }
    }

    override fun onSessionStart() {
        super.onSessionStart()
        // The field and the next button stay disabled during a request, so this screen cannot
        // start a second one until onSessionStop.
        getBinding.phoneEditText.isEnabled = false
        getBinding.nextButton.isEnabled = false
    }

    override fun onSessionStop() {
        super.onSessionStop()
        getBinding.phoneEditText.isEnabled = true
        getBinding.nextButton.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PhoneInputBinding.inflate(inflater, container,false)
        return getBinding.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The picker starts preselected to the US.
        getBinding.countryCodePicker.setDefaultCountryUsingNameCode("US")
        getBinding.countryCodePicker.setAutoDetectedCountry(true)

        // The gradient runs from x=0 to the measured width of the title text, so its three stops
        // fall at the start, middle and end of the text. CLAMP repeats the end colours past those
        // points.
        val linearGradient = LinearGradient(
            0f,
            0f,
            getBinding.titleText.paint.measureText(getBinding.titleText.text.toString()),
            0f,
            intArrayOf(
                Color.parseColor("#CA83F9"),
                Color.parseColor("#9458F3"),
                Color.parseColor("#8539CF")
            ),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )

        //set the linear gradient
        getBinding.titleText.paint.shader = linearGradient

        getBinding.nextButton.setOnClickListener { showPhoneConfirmDialog() }
    }
}
