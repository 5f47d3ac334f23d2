/*
 * Shows one user's profile edge-to-edge by placing a profile fragment for the intent's "userId"
 * extra into the layout. It also lets the Back key close an open shorts session before it leaves
 * the screen.
 */
package com.devlomi.fireapp.cck.activity;

import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.StatusBarStyler;

import app.binding.UserActivityBinding;
import app.shorts.ShortsFragment;
import app.shorts.UserProfileFragment;

public class UserActivity extends AppCompatActivity {
    public UserActivityBinding binding;
    public boolean initialized;
    /**
     * When non-null, the Back key hides shortsContainer and releases this session instead of
     * finishing the activity.
     */
    public ShortsFragment session;

    @Override
    public void onBackPressed() {
        if (session != null) {
            binding.shortsContainer.setVisibility(View.GONE);
            session.onDestroy();
            // Clearing the field makes the next Back press fall through to the default behaviour.
            session = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = UserActivityBinding.inflate(getLayoutInflater()); setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), UserActivity::applyWindowInsets);

        new StatusBarStyler(this,true);
        getWindow().setStatusBarColor(
                ContextCompat.getColor(this,R.color.app_background));
        getWindow().setNavigationBarColor(
                ContextCompat.getColor(this,R.color.app_background));

        String userId = getIntent().getStringExtra("userId");
        // A missing "userId" extra gives null, which is passed to the fragment as it is.
        getSupportFragmentManager().beginTransaction().replace(binding.fragmentContainer.getId(),new UserProfileFragment(userId,null,this)).commit();
    }

    /**
     * Pads the root by the system bar insets so content is not drawn under the bars, and returns
     * the insets unconsumed so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
