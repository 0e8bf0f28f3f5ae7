package walking.workout.weightloss;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.PremiumDialog;
import app.ui.SettingsFragment;
import app.ui.YouFragment;
import yoga.workout.weightloss.R;

/**
 * The launcher activity: the packs screen, with a bottom navigation to the settings screen. Opened
 * from the floating card's "get premium" (extra "fromOverlayPage"), it shows the premium offer.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(item -> {
            showScreen(item.getItemId() == R.id.nav_settings ? new SettingsFragment() : new YouFragment());
            return true;
        });
        if (savedInstanceState == null) {
            showScreen(new YouFragment());
        }
        if (getIntent().hasExtra("fromOverlayPage")) {
            new PremiumDialog(this, this, getResources().getDisplayMetrics().widthPixels).show();
        }
    }

    public void showScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }
}
