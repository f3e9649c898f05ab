package com.alvatro.launcher;

import com.alvatro.launcher.activity.MainActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher with Robolectric as its host: installs three example apps, starts
 * MainActivity as the system starts a HOME activity and prints the labels its grid shows.
 * Not one of the tests: run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends Fixture {
    @Test
    public void start() {
        install("com.example.notes", "Notes", false);
        install("com.android.camera", "Camera", true);
        install("com.alvatro.scanner", "Scanner", false);
        MainActivity main = start(MainActivity.class, home());
        RecyclerView grid = main.findViewById(R.id.grid_recycler);
        System.out.println("Home grid: " + labels(grid));
    }
}
