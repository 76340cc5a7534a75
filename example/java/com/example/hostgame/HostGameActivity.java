package com.example.hostgame;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/** The example host game: its launcher activity. Each module's run adds the calls a game makes. */
public class HostGameActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout gives the activity a content view for the runs to add to.
        setContentView(new FrameLayout(this));
    }
}
