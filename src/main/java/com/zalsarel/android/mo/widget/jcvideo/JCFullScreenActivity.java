/*
 * Hosts the video player library's fullscreen playback. startActivity packs the URL, the player
 * class and extra objects into the Intent, and onCreate passes them on to
 * JCVideoPlayer.startFullscreen. The activity finishes as soon as any child view is removed from
 * its content view. Back goes to the library's own back handling, and all players are released
 * when the activity pauses.
 */
package com.zalsarel.android.mo.widget.jcvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Plays one video fullscreen with the library's player. The player needs an AppCompatActivity as
 * its host; the screen closes when the player leaves fullscreen.
 */
public class JCFullScreenActivity extends AppCompatActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PLAYER = "player";
    private static final String EXTRA_OBJECTS = "objects";

    /**
     * objects goes in as a serializable array, so its elements must be Serializable for the Intent
     * to be marshalled.
     */
    public static void startActivity(Context context, String url, Class<? extends JCVideoPlayerStandard> playerClass,
            Object... objects) {
        Intent intent = new Intent(context, JCFullScreenActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PLAYER, playerClass);
        intent.putExtra(EXTRA_OBJECTS, objects);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extras are cast back to the types startActivity stored.
        JCVideoPlayer.startFullscreen(this, (Class<?>) intent.getSerializableExtra(EXTRA_PLAYER),
                intent.getStringExtra(EXTRA_URL), (Object[]) intent.getSerializableExtra(EXTRA_OBJECTS));
        ((ViewGroup) findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    // Additions to the content view are ignored; only removals end the screen.
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // When the library's backPress returns false, the activity closes itself.
        if (!JCVideoPlayer.backPress()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped and released whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }
}
