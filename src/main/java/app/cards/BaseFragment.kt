/*
 * Base of the home screen's tab pages (chats, status, calls). A page keeps its Rx subscriptions
 * here (disposed with the page), receives the search text through setFilter, may carry a banner ad
 * that load fills, and tells the host through needsFabOffset whether the FAB must rise above that
 * banner.
 */
package app.cards

import android.view.View
import androidx.fragment.app.Fragment
import com.devlomi.fireapp.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment() {

    private val disposables = CompositeDisposable()

    open fun getDisposables(): CompositeDisposable = disposables

    private var adView: AdView? = null

    /** The page's banner, kept here unless the page keeps its own. */
    open fun getAdView(): AdView? = adView

    open fun setAdView(adView: AdView?) {
        this.adView = adView
    }

    /** The search text typed in the host's search box; pages filter their lists by it. */
    open fun setFilter(query: String) {}

    open fun isDualPane(): Boolean = false

    /** True while the page shows its banner, which the FAB must clear. */
    open fun needsFabOffset(): Boolean = getAdView()?.visibility == View.VISIBLE

    /**
     * Loads the page's banner when ads are enabled; otherwise the banner is hidden. The screen name
     * only tells the pages apart in the log.
     */
    fun load(adView: AdView?, screen: String) {
        if (adView == null) return
        if (!resources.getBoolean(R.bool.ads_enabled)) {
            adView.visibility = View.GONE
            return
        }
        if (adView.adSize == null) adView.setAdSize(AdSize.BANNER)
        if (adView.adUnitId == null) adView.adUnitId = getString(R.string.banner_ad_unit_id)
        adView.loadAd(AdRequest.Builder().build())
    }

    override fun onDestroy() {
        super.onDestroy()
        getDisposables().dispose()
    }
}
