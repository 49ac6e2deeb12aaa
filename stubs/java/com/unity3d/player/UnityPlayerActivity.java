// Stand-in for the Unity engine's player activity: not the real engine. It shows one plain view
// where the game would render.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(Color.DKGRAY);
        setContentView(view);
    }
}
