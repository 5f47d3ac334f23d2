/*
 * Hosts the settings screens in a navigation host with its own toolbar instead of the action bar,
 * and shows each destination's label as the toolbar title. Edge-to-edge drawing is turned on, and
 * the root layout is padded by the system bar insets so content stays clear of the status and
 * navigation bars. The companion object offers a shared listener and binder that keep a
 * preference's summary in step with its stored value; the preference fragments call the binder
 * from their onCreatePreferences.
 */
package com.devlomi.fireapp.activities.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.BaseActivity

class SettingsActivity : BaseActivity() {
    /**
     * The base activity reads this flag, so the bottom bar is turned off for every settings
     * screen.
     */
    override val shouldShowBottomBar: Boolean get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_settings)
        val parentLayout = findViewById<View>(R.id.my_parent_layout)!!
        ViewCompat.setOnApplyWindowInsetsListener(parentLayout) { v: View, windowInsets: WindowInsetsCompat ->
            val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding by every side of the system bar insets keeps the content clear of the bars
            // that edge-to-edge drawing puts over it.
            v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom)
            windowInsets
        }
        val actionBar = supportActionBar
        if (actionBar != null) {
            // The action bar is hidden because the layout's own toolbar title and back image take
            // its place.
            actionBar.hide()
        }
        setupBackButton()
        val textView = findViewById<TextView>(R.id.toolbar_title)!!
        Navigation.findNavController(this, R.id.nav_host_fragment_container).apply {
            // The graph is set here in code, so the host has its start destination only once this
            // line runs.
            setGraph(R.navigation.settings_navigation_graph)
            addOnDestinationChangedListener { controller: NavController, destination: NavDestination, arguments: Bundle? ->
                textView.text = destination.label
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.back_img_btn)!!.setOnClickListener { view ->
            onBackPressed()
        }
    }

    companion object {
        /**
         * A preference value change listener that updates the preference's summary
         * to reflect its new value.
         */
        private val summaryChangeListener = Preference.OnPreferenceChangeListener { preference: Preference?, value: Any? ->
            val stringValue = value.toString()
            // For a ListPreference the summary shows the entry the user sees, not the stored
            // value: if the value matches entryValues[1], the summary becomes entries[1]; if
            // nothing matches, the index is -1 and the summary is cleared.
            if (preference is ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                val index = preference.findIndexOfValue(stringValue)

                // Set the summary to reflect the new value.
                preference.setSummary(if (index >= 0) preference.entries[index] else null)
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference?.setSummary(stringValue)
            }
            // Returning true lets the new value be saved.
            true
        }

        /**
         * Binds a preference's summary to its value. More specifically, when the
         * preference's value is changed, its summary (line of text below the
         * preference title) is updated to reflect the value. The summary is also
         * immediately updated upon calling this method. The exact display format is
         * dependent on the type of preference.
         *
         * @see .summaryChangeListener
         */
        fun bindPreferenceSummaryToValue(preference: Preference?) {
            // Set the listener to watch for value changes.
            preference?.setOnPreferenceChangeListener(summaryChangeListener)

            // Trigger the listener immediately with the preference's
            // current value.
            summaryChangeListener.onPreferenceChange(
                    preference!!, PreferenceManager
                    .getDefaultSharedPreferences(preference.getContext())
                    .getString(preference?.getKey(), ""))
        }
    }
}
