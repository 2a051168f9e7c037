/*
 * Starts a chain of steps: first the microphone permission, then the system's screen-capture
 * consent. Only a granted capture is stored in RecordController before the service is started with
 * the requested action and source. Every path ends with finish(), so the activity never stays on
 * screen.
 */
package com.welvitix.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welvitix.android.support.record.RecordController;
import com.welvitix.android.support.record.ScreenRecorderService;

/**
 * Asks for the microphone and for capturing the screen, hands the capture to the recorder and
 * sends the recorder service the action ("ACTION_START", "action_screenshot") it was asked for.
 * Refused capture does nothing.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RecordPermissionActivity extends Activity {

    private static final int REQUEST_AUDIO = 1;
    private static final int REQUEST_CAPTURE = 2;

    /**
     * NEW_TASK lets callers without an activity, such as a service, start it.
     */
    public static void start(Context context, String action, String from) {
        Intent intent = new Intent(context, RecordPermissionActivity.class);
        intent.putExtra("key_action", action);
        intent.putExtra("key_from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is re-created, requests already in flight deliver their results to the
        // new instance, so asking again would prompt twice.
        if (savedInstanceState != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back in onRequestPermissionsResult, which moves on to the capture
            // request.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
        } else {
            requestCapture();
        }
    }

    /**
     * Without the microphone the recorder records the screen alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Neither the request code nor the grant is checked: capture is asked for whatever the
        // answer was.
        requestCapture();
    }

    private void requestCapture() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The system's consent dialog answers in onActivityResult under REQUEST_CAPTURE.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused dialog, or missing data, skips the projection and the service start.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // The projection is stored before the service starts, so the service finds it when it
            // handles the action.
            RecordController.getInstance().setProjection(manager.getMediaProjection(resultCode, data));
            Intent intent = new Intent(this, ScreenRecorderService.class);
            // The action and source are copied from the extras that start() put on this activity's
            // intent.
            intent.setAction(getIntent().getStringExtra("key_action"));
            intent.putExtra("key_from", getIntent().getStringExtra("key_from"));
            startService(intent);
        }
        // finish() runs for every result, including a refused capture or an unrelated request
        // code.
        finish();
    }
}
