/*
 * Runs the phone sign-in flow in a nav host that moves from a number-entry screen to a
 * code-verification screen, driven by LiveData from PhoneAuthViewModel. Fragments call the
 * AnalyticsTracker methods, which forward number, code and cancel actions to the view model. The
 * view model emits results that the activity turns into navigation, loading state, error dialogs
 * and a PhoneVerifier call. In onCreate, navController and navHostFragment must be set before
 * observers are registered, because a loading emission reads navHostFragment.
 */
package com.devlomi.fireapp.activities.authentication

import app.analytics.AnalyticsTracker
import app.analytics.BaseAuthFragment
import app.analytics.PhoneAuthViewModel
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.binding.ProgressLayoutBinding
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.SplashActivity
import com.google.firebase.auth.PhoneAuthProvider
import app.firebase.sync.PhoneVerifier

class AuthenticationActivity : AppCompatActivity(), AnalyticsTracker {

    private lateinit var navController: NavController
    private lateinit var binding: ProgressLayoutBinding

    private val viewModel: PhoneAuthViewModel by viewModels()
    private val phoneAuthHelper = PhoneVerifier()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProgressLayoutBinding.inflate(layoutInflater)

        enableEdgeToEdge()

        setContentView(binding.root)
        // With edge-to-edge drawing on, the root is padded by the system bar insets so content
        // stays out from under the status and navigation bars, and the insets are returned
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            windowInsets
        }

        // This must come after setContentView so the nav host fragment exists, and setGraph makes
        // the graph's start destination the first screen shown.
        navController = Navigation.findNavController(this, R.id.auth_nav_host_fragment)
        navController.setGraph(R.navigation.auth_navigation)

        // This is assigned before observeViewModel because setLoading reads it, and reading this
        // lateinit before it is assigned throws.
        navHostFragment = supportFragmentManager.findFragmentById(R.id.auth_nav_host_fragment) as NavHostFragment

        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.apply {
            // The bundle from the view model goes to the verify screen as its arguments, and that
            // screen reads its "phone" entry.
            getOtpSentStateFlow().observe(this@AuthenticationActivity, ObserverAdapter { bundle ->
                navigateToVerify(bundle)
            })
            getLoadingStateFlow().observe(
                this@AuthenticationActivity,
                ObserverAdapter(this@AuthenticationActivity::applyLoading)
            )
            // The emitted value is ignored: any signed-in emission starts a new
            // AuthenticationActivity, whose onStart then checks isSetupComplete.
            getSignedInStateFlow().observe(this@AuthenticationActivity, ObserverAdapter {
                restartActivity()
            })
            getErrorStateFlow().observe(
                this@AuthenticationActivity,
                ObserverAdapter(::showErrorDialog)
            )
            // The view model emits a phone number paired with verification callbacks, and the call
            // is made here because PhoneVerifier is handed this activity.
            getResultState().observe(
                this@AuthenticationActivity,
                ObserverAdapter(::startVerification)
            )
        }
    }

    private fun startVerification(result: Pair<String, PhoneAuthProvider.OnVerificationStateChangedCallbacks>) {
        phoneAuthHelper.requestVerification(result.first, this, result.second)
    }


    private fun navigateToVerify(bundle: Bundle?) {
        navController.navigate(R.id.action_enterPhoneNumberFragment_to_verifyPhoneFragment, bundle)
    }

    private fun applyLoading(loading: Boolean) {
        setLoading(loading)
    }


    private fun restartActivity() {
        startActivity(Intent(this, AuthenticationActivity::class.java))
        finish()
    }

    private fun showErrorDialog(message: String?) {
        AlertDialog.Builder(this)
            .apply {
                setMessage(message)
                setPositiveButton(R.string.ok, null)
            }
            .show()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including a return to this activity, so a completed setup
        // always opens the splash screen, and finish removes this activity.
        if (viewModel.isSetupComplete()) goToSplash()
    }


    lateinit var navHostFragment: NavHostFragment

    /**
     * The progress bar is toggled, and only the first child of the nav host is told. If that list
     * is empty or the child is not a BaseAuthFragment, only the bar changes.
     */
    private fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        val rawFragments = (navHostFragment.childFragmentManager).fragments
        val fragment = rawFragments.getOrNull(0)
        if (fragment is BaseAuthFragment) {
            if (loading) fragment.onSessionStart() else fragment.onSessionStop()
        }
    }

    private fun goToSplash() {
        startActivity(Intent(this@AuthenticationActivity, SplashActivity::class.java))
        finish()
    }

    /**
     * These AnalyticsTracker methods carry the sign-in actions: flush cancels the sign-in,
     * trackScreen submits a code, and trackEvent requests a code for a number and a country name
     * code.
     */
    override fun flush() {
        viewModel.cancelSignIn()
    }

    override fun trackScreen(code: String) {
        viewModel.submitOtp(code)
    }

    override fun trackEvent(phoneNumber: String, countryCode: String) {
        viewModel.requestOtp(phoneNumber, countryCode)
    }

    // Wraps a function as a LiveData observer
    private class ObserverAdapter<T>(
        private val function: (T) -> Unit
    ) : Observer<T> {
        override fun onChanged(value: T) {
            function(value)
        }

        /**
         * Equality and hash follow the wrapped function, so adapters wrapping equal functions
         * count as the same observer.
         */
        override fun equals(other: Any?): Boolean {
            return other is ObserverAdapter<*> && function == other.function
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }
    }
}
