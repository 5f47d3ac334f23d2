/*
 * Runs phone-number sign-in and reports each stage to observers through LiveData. requestOtp
 * formats the number, keeps it in phoneNumber and calls the sendOtp callable Cloud Function.
 * submitOtp sends that stored number with the typed code to the verifyOtp function, whose custom
 * token signs the user in with Firebase Auth. After sign-in a coroutine syncs the user, wipes
 * local chat data when the uid differs from the stored owner, and sets up EThree when encryption
 * is on. The callbacks object is a second path for Firebase's own phone-verification events and
 * ends in the same post-sign-in steps through signInWithCredential2.
 */
package app.analytics

import android.os.Bundle
import android.util.Log

import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.encryption.EThreeCleaner
import app.encryption.EThreeProvider
import app.firebase.sync.CurrentUser
import app.firebase.sync.PhoneVerifier
import app.media.AppPrefs
import app.media.ChatRepository

import com.devlomi.fireapp.R
import com.devlomi.fireapp.utils.MyApp
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.virgilsecurity.android.common.exception.EThreeException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class PhoneAuthViewModel : ViewModel() {

    private val tag: String = "AuthenticationViewModel"
    private val phoneFormatter: PhoneVerifier = PhoneVerifier()
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Set only by onCodeSent in the Firebase verification callbacks.
     */
    private var verificationId: String = ""
    /**
     * Formatted number from the last requestOtp that formatted successfully; submitOtp sends this
     * value, so it is empty until then.
     */
    private var phoneNumber: String = ""
    /**
     * Latest sign-in coroutine, reassigned by either sign-in path, so cancelSignIn can stop it.
     */
    private var signInJob: Job? = null

    // Backing fields for state-holding properties
    private val loadingState = MutableLiveData<Boolean>()
    private val errorState = MutableLiveData<String?>()
    private val signedInState = MutableLiveData<Unit>()

    private val resultState = MutableLiveData<Pair<String, OnVerificationStateChangedCallbacks>>()

    private val otpSentState = MutableLiveData<Bundle>()

    /**
     * Assigned only in onCodeSent; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resendToken: ForceResendingToken;


    /**
     * Read once from string resources when the view model is built; isEncryptionEnabled checks it
     * on every call.
     */
    private val encryptionMode =
        MyApp.getContext().getString(R.string.encryption_mode)

    // End-to-end encryption is on when the configured mode contains "E2E"
    private fun isEncryptionEnabled(): Boolean {
        return encryptionMode.contains("E2E", ignoreCase = true)
    }

    // Synchronizes Firebase user data and initializes encryption keys if needed
    private fun signInWithCredential2(credential: AuthCredential) {
        loadingState.postValue(true)
        signInJob = viewModelScope.launch {
            try {
                val authResult = auth.signInWithCredential(credential).await()
                // A null user throws here; the catch below turns that into the generic error
                // message.
                val uid = authResult.user!!.uid
                CurrentUser().syncUser(uid)
                AppPrefs.setSignedIn(true)
                val repo = ChatRepository.getInstance()
                // The same flag decides both the local data wipe and the EThree cleanup below, so
                // it is read once before either runs.
                val needsReset = repo.isAnotherAccountLoggedIn(uid)
                if (needsReset) repo.commitRealmNow()
                if (isEncryptionEnabled()) {
                    // EThree setup runs on the IO dispatcher; the coroutine comes back to
                    // viewModelScope's main dispatcher for the state updates after it.
                    withContext(Dispatchers.IO) {
                        val provider = EThreeProvider.initEThree(this, uid)
                        val eThree = provider.await()
                        if (needsReset) eThree.cleanup()
                        EThreeCleaner.register(eThree, this)
                    }
                    // Set only after EThree init and registration finish without throwing;
                    // isSetupComplete depends on it.
                    AppPrefs.setEncryptionRegistered(true)
                }
                loadingState.postValue(false)
                signedInState.postValue(Unit)
            } catch (e: Exception) {
                loadingState.postValue(false)
                // Already-registered counts as signed in, but this branch never sets the
                // encryption-registered flag.
                if (e is EThreeException && e.description == EThreeException.Description.USER_IS_ALREADY_REGISTERED) {
                    signedInState.postValue(Unit)
                } else if (e is FirebaseAuthInvalidCredentialsException) {
                    errorState.postValue(MyApp.getContext().getString(R.string.wrong_otp_code))
                } else {
                    errorState.postValue(MyApp.getContext().getString(R.string.an_error_occurred_please_try_again_latter));
                }
            }
        }
    }

    private fun sendOtp(phoneNumber: String) {
        // Invoke the Cloud Function to send OTP
        val functions = FirebaseFunctions.getInstance()
        val data = hashMapOf(
            "phoneNumber" to phoneNumber
        )

        val function = functions.getHttpsCallable("sendOtp")
        val task = function.call(data)

        task.addOnSuccessListener(
            ::handleSendOtpResult
        ).addOnFailureListener(
            ::onSendOtpFailure
        )
    }

    private fun handleSendOtpResult(result: HttpsCallableResult) {
        // Unchecked cast: a response that is not a map throws ClassCastException inside the
        // listener.
        var data = result.data as Map<String, Any?>
        Log.e(tag, "Response is: $data")
        loadingState.postValue(false)

        // Only a Boolean true counts; a missing key or the string "true" falls to the else branch,
        // where a missing message shows as "null".
        if (data["success"] == true) {
            val bundle = bundleOf(Pair("phone", phoneNumber))
            otpSentState.postValue(bundle)
        } else {
            Log.e(tag, "Error: ${data["message"]}")
            showError(data["message"].toString())
        }
    }

    private fun onSendOtpFailure(it: Exception) {
        Log.e(tag, "Otp send failure!")
        showError("Otp send failure, please connect to internet")
    }


    /**
     * onCodeSent stores the id and token and emits the same phone bundle as handleSendOtpResult;
     * onVerificationCompleted goes straight to signInWithCredential2.
     */
    private val callbacks = object : OnVerificationStateChangedCallbacks() {
        override fun onCodeSent(verificationId: String, token: ForceResendingToken) {
            super.onCodeSent(verificationId, token)
            this@PhoneAuthViewModel.verificationId = verificationId
            resendToken = token
            loadingState.postValue(false)
            val data = bundleOf(Pair("phone", phoneNumber))
            otpSentState.postValue(data)
        }

        override fun onVerificationCompleted(authCredential: PhoneAuthCredential) {
            signInWithCredential2(authCredential)
        }

        override fun onVerificationFailed(e: FirebaseException) {
            loadingState.postValue(false)
            val errorMsg =
                if (e is FirebaseAuthException) FirebaseAuthError.fromException(e).description else e.localizedMessage

            errorState.postValue(errorMsg)
        }
    }


    fun getErrorStateFlow():LiveData<String?>{
        return errorState
    }


    fun getResultState():LiveData<Pair<String, OnVerificationStateChangedCallbacks>>{
        return resultState
    }

    /**
     * For example, with encryption on and the flag unset this returns false even for a logged-in
     * user; with encryption off only login counts.
     */
    fun isSetupComplete(): Boolean {
        val encryptionDone = if (isEncryptionEnabled()) AppPrefs.isEncryptionRegistered() else true
        return CurrentUser.isSignedIn() && encryptionDone
    }

    fun submitOtp(code: String) {
        verifyOtp(phoneNumber, code)
    }

    fun requestOtp(phoneNumber: String, countryCode: String) {
        loadingState.postValue(true)
        AppPrefs.setCountryCode(countryCode)
        // When formatNumber returns null nothing is sent and phoneNumber keeps its earlier value.
        val numbers = phoneFormatter.formatNumber(phoneNumber,countryCode)
        if(numbers != null){
             this.phoneNumber = numbers
            sendOtp(numbers)

        } else {
            showError(MyApp.getContext().getString(R.string.an_error_occurred_please_try_again_latter))
        }



    }

    /**
     * Loading stays on until the failure listener, a false success value or onCustomTokenSignIn
     * clears it.
     */
    private fun verifyOtp(phoneNumber: String, smsCode: String) {
        loadingState.postValue(true)

        // Invoke the Cloud Function to verify OTP
        val functions = FirebaseFunctions.getInstance()
        val data = hashMapOf(
            "phoneNumber" to phoneNumber,
            "otp" to smsCode
        )

        val function = functions.getHttpsCallable("verifyOtp")
        val task = function.call(data)

        task.addOnSuccessListener(
            ::handleVerifyOtpResult
        ).addOnFailureListener(
            ::onVerifyOtpFailure
        )
    }

    private fun handleVerifyOtpResult(result: HttpsCallableResult) {
        var data = result.data as Map<String, Any?>
        // The custom token is left out of the log
        Log.e(tag, "Response is: ${data - "customToken"}")
        if (data["success"] == true) {
            // A success response must carry customToken as a String, or this cast throws.
            val customToken = data["customToken"] as String
            signInWithCustomToken(customToken)
        } else {
            loadingState.postValue(false)
            showError(MyApp.getContext().getString(R.string.wrong_otp_code))
        }


    }

    private fun onVerifyOtpFailure(it: Exception) {
        loadingState.postValue(false)
        showError(MyApp.getContext().getString(R.string.an_error_occurred_please_try_again_latter))
    }

    private fun signInWithCustomToken(customToken: String) {
        // Firebase Authentication
        FirebaseAuth.getInstance().signInWithCustomToken(customToken)
            .addOnCompleteListener(::onCustomTokenSignIn)
    }

    private fun onCustomTokenSignIn(it: Task<AuthResult>) {
        // Loading is cleared before the follow-up coroutine starts and is set to false again when
        // that coroutine ends.
        loadingState.postValue(false)
        if (it.isSuccessful == true) {
            // Sign in User
            signInJob = viewModelScope.launch {
                try {
                val uid =
                    FirebaseAuth.getInstance().uid ?: return@launch

                CurrentUser().syncUser(uid)
                AppPrefs.setSignedIn(true)

                val chatRepository = ChatRepository.getInstance()
                // True means the locally stored data belongs to another uid, so it is deleted and
                // the EThree cleanup below also runs.
                val isPreviousUser = chatRepository.isAnotherAccountLoggedIn(uid)
                if (isPreviousUser) {
                    chatRepository.commitRealmNow()
                }

                if (isEncryptionEnabled()) {
                    withContext(Dispatchers.IO) {
                        // Inside apply, this is the EThree instance and this@withContext is the
                        // coroutine scope passed to register.
                        EThreeProvider.initEThree(this, uid).await().apply {
                            if (isPreviousUser)
                                cleanup()
                            EThreeCleaner.register(this, this@withContext)
                        }
                    }
                    AppPrefs.setEncryptionRegistered(true)
                }

                // Lastly update state
                loadingState.postValue(false)
                signedInState.postValue(Unit)

                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    loadingState.postValue(false)
                    if (e is EThreeException && e.description == EThreeException.Description.USER_IS_ALREADY_REGISTERED) {
                        signedInState.postValue(Unit)
                    } else {
                        showError(MyApp.getContext().getString(R.string.an_error_occurred_please_try_again_latter))
                    }
                }
            }
        } else {
            showError(MyApp.getContext().getString(R.string.an_error_occurred_please_try_again_latter))
        }

    }

    /**
     * Cancels only the most recent job, and does nothing when none has started. Steps already
     * done, such as the user sync or a data wipe, stay in effect.
     */
    fun cancelSignIn() {
        if (signInJob != null) signInJob!!.cancel()
    }

    private fun showError(message: String) {
        loadingState.postValue(false)
        errorState.postValue(message)
    }




    /**
     * The getters expose the mutable holders as read-only LiveData so observers cannot change
     * them.
     */
    fun getSignedInStateFlow():LiveData<Unit>{
        return signedInState
    }

    fun getOtpSentStateFlow():LiveData<Bundle>{
        return otpSentState
    }

    fun getLoadingStateFlow():LiveData<Boolean>{
        return loadingState
    }



}
