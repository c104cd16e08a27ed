/*
 * Hosts one fragment at a time in fragment_container_view. The bottom bar puts a new ArtFragment
 * there for its art item and a new ChatFragment for any other item.
 */
package chatbot.aichat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The launcher activity: shows ChatFragment, and the bottom bar switches between the chat
 * sessions and the art generator.
 */
class HomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Runs only on a fresh start: after a recreation the fragment manager restores the
        // fragment it was showing.
        if (savedInstanceState == null) showFragment(ChatFragment())
        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).setOnNavigationItemSelectedListener { item ->
            showFragment(if (item.itemId == R.id.action_art_generator) ArtFragment() else ChatFragment())
            // Returning true lets the bar mark the tapped item as selected.
            true
        }
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container_view, fragment).commit()
    }
}
