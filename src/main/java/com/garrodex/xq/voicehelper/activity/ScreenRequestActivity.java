/*
 * Connects a caller to the system screen-capture consent prompt. onCreate takes a listener from
 * the launching intent's arguments and starts the prompt. onActivityResult passes whatever comes
 * back to that listener and closes the activity. If there are no arguments or no listener, it
 * finishes at once and shows no prompt.
 */
package com.garrodex.xq.voicehelper.activity;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import audio.ActivityArgs;

import callback.ActivityResultListener;

public class ScreenRequestActivity extends AppCompatActivity {
    public ActivityResultListener callback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded, not just the prompt's. The activity then closes even
        // when the user cancels the prompt.
        if (callback != null) callback.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityArgs args = ActivityArgs.fromIntent(getIntent());
        if (args == null) {
            finish();
            return;
        }
        callback = (ActivityResultListener) args.get("callback");
        if (callback == null) {
            finish();
            return;
        }

        // Ask the user for screen capture permission; the result is handed to the callback.
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), 4364);
    }
}
