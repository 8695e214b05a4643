/*
 * Hosts a web page in its own activity. onCreate builds a toolbar above a container in code,
 * styles the toolbar from a Config extra and adds an SWebViewFragment for the URL extra on first
 * creation only. The container's generated id is saved with the state, so a restored fragment
 * finds its container again. The options menu can offer to open the same URL in another app.
 */
package com.alletia.sbaseobjects

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Shows the "webview_url" extra in an SWebViewFragment under a toolbar styled by the "config"
 * extra (an SWebViewFragment.Config).
 */
class SWebViewActivity : AppCompatActivity() {

    companion object {
        private const val KEY_CONFIG = "config"
        private const val KEY_CONTAINER_ID = "containerId"
        private const val MENU_OPEN_IN_BROWSER = 1
    }

    /**
     * Read with the key the fragment defines. A missing extra gives an empty URL.
     */
    private val url: String by lazy { intent.getStringExtra(SWebViewFragment.KEY_URL) ?: "" }

    private val config: SWebViewFragment.Config by lazy {
        // A missing extra, or one that is not a Config, falls back to the defaults: black bars,
        // white title, no back icon, no URL and no menu.
        intent.getSerializableExtra(KEY_CONFIG) as? SWebViewFragment.Config ?: SWebViewFragment.Config(this)
    }

    /**
     * NO_ID until onCreate assigns a generated id or the saved one.
     */
    private var containerId = View.NO_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored fragment looks for the container under the id it had before.
        containerId = savedInstanceState?.getInt(KEY_CONTAINER_ID) ?: View.generateViewId()
        val toolbar = Toolbar(this)
        val container = FrameLayout(this).apply { id = containerId }
        // Toolbar at its natural height; the container has height 0 and weight 1, so it fills the
        // rest of the screen.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })

        setSupportActionBar(toolbar)
        window.statusBarColor = config.statusbarColor
        toolbar.setBackgroundColor(config.backgroundColor)
        toolbar.setTitleTextColor(config.txtColor)
        // 0 means no back icon, and then no navigation listener is set.
        if (config.backImage != 0) {
            toolbar.setNavigationIcon(config.backImage)
            // Set after setSupportActionBar, which installs its own navigation listener.
            toolbar.setNavigationOnClickListener { finish() }
        }
        // The activity title is shown in the toolbar, which is now the action bar.
        if (config.showUrl) title = url

        // After a restore the fragment manager re-adds the saved fragment, so adding here as well
        // would stack a second web view.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(containerId, SWebViewFragment.newInstance(url))
                .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTAINER_ID, containerId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // No menu item unless showMenu is set.
        if (config.showMenu) menu.add(Menu.NONE, MENU_OPEN_IN_BROWSER, Menu.NONE, R.string.webview_open_in_browser)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            MENU_OPEN_IN_BROWSER -> {
                // Hands the URL to whichever app handles ACTION_VIEW.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
}
