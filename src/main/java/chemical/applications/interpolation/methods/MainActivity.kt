/*
 * Hosts the app's navigation drawer UI. onCreate makes the window fullscreen with no title and
 * applies the theme from Theme. It then inflates the layout and binds the toolbar, drawer and
 * NavigationView to the fragment's NavController. It also restyles the two group headers in the
 * drawer menu. appBarConfiguration is built in onCreate and reused by onSupportNavigateUp.
 */
package chemical.applications.interpolation.methods

import android.os.Bundle
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature must be requested before setContentView, because requesting it after
        // the content is set throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        super.onCreate(savedInstanceState)
        // This runs before setContentView, so any theme it sets applies to the views inflated
        // next.
        Theme.onActivityCreateSetTheme(this)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(
            R.id.nav_home, R.id.nav_settings, R.id.nav_about, R.id.nav_premium, R.id.nav_apps
        ).setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener {
                // Returning false means navigateUp reports failure when there is no up
                // destination, so onSupportNavigateUp then falls through to super.
                false
            }
            .build()


        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // For Menu Item Groups
        val menu = navView.menu
        // Wraps the whole group title, from 0 to its length, in a GroupTitle TextAppearanceSpan,
        // so the G1 header is drawn in that style instead of as a normal item.
        var menuItem = menu.findItem(R.id.G1)
        var spanString = SpannableString(menuItem.title)
        spanString.setSpan(TextAppearanceSpan(this, R.style.GroupTitle), 0, spanString.length, 0)
        menuItem.title = spanString

        // The G2 header gets the same span treatment as G1.
        menuItem = menu.findItem(R.id.G2)

        spanString = SpannableString(menuItem.title)
        spanString.setSpan(TextAppearanceSpan(this, R.style.GroupTitle), 0, spanString.length, 0)
        menuItem.title = spanString

    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // The drawer-aware navigateUp opens the drawer on top-level destinations and pops the
        // stack elsewhere. The superclass handles up only when that call returns false.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }


}
