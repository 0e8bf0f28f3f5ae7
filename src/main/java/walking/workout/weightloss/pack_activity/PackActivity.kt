/*
 * Shows one workout pack that arrives as a serialized SubsetItem and launches ExerciseMain for it.
 * onCreate reads the pack, loads an interstitial ad only when no purchase or subscription flag is
 * set, and starts PackPresenter loading on the main thread. showPack, the PackPresenter.View
 * callback, fills the collapsing toolbar and the exercise list and replaces the stored pack.
 * startExercise packs the current pack's exercises into one string extra for ExerciseMain. Every
 * view lookup goes through findCachedView, which keeps found views in a map.
 */
package walking.workout.weightloss.pack_activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.transition.Fade
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import bc.ExerciseAdapter
import bc.InterstitialLoadCallback
import bc.PackClickListener
import bc.PackPresenter
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.google.android.gms.ads.AdRequest
import walking.workout.weightloss.exercise_main.ExerciseMain
import app.ui.SubsetItem
import yoga.workout.weightloss.R

class PackActivity: AppCompatActivity(), PackPresenter.View {

    /**
     * Starts as the pack from the launching intent; showPack overwrites it, and startExercise
     * reads it.
     */
    var pack: SubsetItem? = null
    var isPaused = false
    var videoPlayer: YouTubePlayer? = null
    /**
     * Playback position in seconds, updated from the result of request 121 and used to seek the
     * player.
     */
    var duration: Float? = null
    var prefs: SharedPreferences? = null
    var presenter: PackPresenter? = null
    var interstitialAd: InterstitialAd? = null
    var adRequest: AdRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pack_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        prefs = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE)
        adRequest = AdRequest.Builder().build()

        try {
            // The ad loads only when all three flags read false; each defaults to false, so a
            // fresh install loads it.
            if (prefs?.getBoolean("purchased", false) == false && prefs?.getBoolean("monthlySubscribed",
                    false) == false && prefs?.getBoolean("sixMonthSubscribed", false) == false
            ) {
                if (adRequest == null) adRequest = AdRequest.Builder().build()
                InterstitialAd.load(this, resources.getString(R.string.interstitial_ad_id), adRequest!!,
                    InterstitialLoadCallback(this))
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }

        // A SubsetItem under "pack_extra" is required: the cast to the non-null type throws if the
        // extra is absent.
        val receivedPack = intent.getSerializableExtra("pack_extra") as SubsetItem
        pack = receivedPack
        val packPresenter = PackPresenter(this, receivedPack)
        presenter = packPresenter

        // Dispatchers.Main posts the block instead of running it inline, so loading begins after
        // onCreate returns, when the RecyclerView's layout manager is already set.
        GlobalScope.launch(Dispatchers.Main) {
            packPresenter.loadPackDetails()
        }
        (findCachedView(R.id.exercisesRecyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        ((findCachedView(R.id.exercisesRecyclerView) as RecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        val fade = Fade()
        // The system bar backgrounds are kept out of the fade so they stay solid while the window
        // fades in or out.
        fade.excludeTarget(android.R.id.statusBarBackground, true)
        fade.excludeTarget(android.R.id.navigationBarBackground, true)
        window.enterTransition = fade
        window.exitTransition = fade

        (findCachedView(R.id.startButton) as Button).setOnClickListener(
            PackClickListener(this, 0)
        )
        (findCachedView(R.id.musicButton) as LinearLayout).setOnClickListener(
            PackClickListener(this, 1)
        )
    }

    override fun showPack(pack: SubsetItem) {
        this.pack = pack
        (findCachedView(R.id.collapsing_toolbar) as CollapsingToolbarLayout).title = pack.title
        (findCachedView(R.id.collapsing_toolbar) as CollapsingToolbarLayout).setExpandedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular))
        (findCachedView(R.id.collapsing_toolbar) as CollapsingToolbarLayout).setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular))
        // With no URL the placeholder is set directly; with a URL, Glide shows the placeholder
        // until the image loads.
        if (pack.imageUrl != null) {
            Glide.with(this)
                .load(pack.imageUrl)
                .placeholder(R.drawable.pack_image_placeholder)
                .into((findCachedView(R.id.collapsing_toolbar_bg) as ImageView))
        } else {
            (findCachedView(R.id.collapsing_toolbar_bg) as ImageView).setImageResource(R.drawable.pack_image_placeholder)
        }

        (findCachedView(R.id.exercisesRecyclerView) as RecyclerView).adapter =
            ExerciseAdapter(this, pack.exercises.toMutableList(), lifecycle, pack.loop)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the presenter's reference to this activity so it no longer holds a destroyed
        // screen.
        presenter?.view = null
    }

    fun startExercise() {
        try {
            val intent = Intent(this@PackActivity, ExerciseMain::class.java)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this@PackActivity, findCachedView(R.id.startButton) as Button, "start_button_transition"
            )
            Log.d("onclickerror", "video " + (pack?.exercises))
            // Records that the user has started a workout before ExerciseMain opens.
            prefs?.edit()?.putBoolean("walked", true)?.apply()
            // Seeds the extra with an empty string so each loop pass can read it back and append;
            // a pack with no exercises leaves it empty.
            intent.putExtra("exercises", "")

            // If pack is null, the non-null assertion throws here, and the catch below logs it
            // instead of starting the screen.
            pack!!.exercises.forEach {
                // Each exercise becomes one record: name;%;duration;%;videoUrl;%;type;%;group,
                // ended by "|^|", the format ExerciseMain parses. For two exercises the extra reads
                // "n1;%;30;%;v1;%;t1;%;g1|^|n2;%;-12;%;v2;%;t2;%;g2|^|".
                intent.putExtra("exercises", intent.getStringExtra("exercises") + "${it.name};%;${it.duration};%;${it.videoUrl};%;${it.type};%;${it.group}|^|")
            }
            intent.putExtra("isHero", pack?.isHero)
            intent.putExtra("loop", pack?.loop)
            intent.putExtra("imageUrl", pack?.imageUrl)
            // The start button is the shared element under "start_button_transition", which the
            // target screen must use for the animation to connect.
            startActivity(intent, options.toBundle())
        } catch (ex: Exception) {
            Log.d("onclickerror", "start button ${ex.message}")
            ex.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Makes the toolbar's up arrow act exactly like the system back button.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 121 && videoPlayer != null) {
            // If the extras lack the key, the previous position is kept, for example 42.5 stays
            // 42.5; if there are no extras at all, duration becomes null and the next line seeks
            // to 0.
            duration = data?.extras?.getFloat("duration_extra", duration ?: 0f)
            videoPlayer?.seekTo(duration ?: 0f)
            videoPlayer?.play()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onPause() {
        super.onPause()
        // isPaused follows the foreground state: true after onPause, false again in onResume.
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }

    private val viewCache = mutableMapOf<Int, View>()

    // Function to get view by ID, from cache if available, otherwise from findViewById()
    fun findCachedView(viewId: Int): View? {
        // Only found views are cached; an ID that yields null is looked up again on every call.
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }
}
