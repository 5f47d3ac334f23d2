/*
 * Normalises phone numbers with libphonenumber and starts Firebase phone-number verification. The
 * result of verification arrives through the caller's callbacks.
 */
package app.firebase.sync

import android.app.Activity
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.auth.PhoneAuthProvider
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import java.util.concurrent.TimeUnit

class PhoneVerifier {
    //check if  PhoneNumber format is OK and convert it to E164 format
    fun formatNumber(number: String, countryCode: String): String? {
        val phoneUtil =
            PhoneNumberUtil.createInstance(MyApp.getContext())
        var formattedNumber: String? = null

        try {
            // countryCode is the default region for numbers without a leading plus. For example, a
            // national number with region "GB" parses as a UK number and formats as +44… in E164.
            val parsedNumber: Phonenumber.PhoneNumber = phoneUtil.parse(number, countryCode)
            formattedNumber =
                phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }

        // Returns null when parsing fails.
        return formattedNumber
    }

    //request OTP Verifiaction
    fun requestVerification(
        phoneNumber: String,
        activity: Activity,
        callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    ) {
        // Firebase waits up to 60 seconds for automatic code retrieval. Progress, success and
        // failure are reported only through callbacks, which are bound to the activity's
        // lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,  // Phone number to verify
            60,  // Timeout duration
            TimeUnit.SECONDS,  // Unit of timeout
            activity,  // Activity (for callback binding)
            callbacks
        ) // OnVerificationStateChangedCallbacks
    }
}
