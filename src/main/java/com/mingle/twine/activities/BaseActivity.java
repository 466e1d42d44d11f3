package com.mingle.twine.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: {@link #setupScreen} then {@link #onCreateActivity} run in onCreate,
 * the toolbar's Up goes back, and a loading indicator can be shown over the screen.
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both run after super.onCreate; setupScreen always before onCreateActivity.
        setupScreen(savedInstanceState);
        onCreateActivity(savedInstanceState);
    }

    protected void setupScreen(Bundle savedInstanceState) {
    }

    protected void onCreateActivity(Bundle savedInstanceState) {
    }

    /** Whether the screen was opened from a known place (set by the screens that care). */
    protected boolean hasStartedFrom() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoading(boolean cancelable) {
        // Posted to the UI thread, so it can be called from background callbacks. It is skipped
        // when the screen is finishing.
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (loadingDialog == null) {
                // Made once and reused; cancelable is set again on each show.
                loadingDialog = new Dialog(this);
                loadingDialog.setContentView(new ProgressBar(this));
            }
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show();
        });
    }

    public void hideLoading() {
        runOnUiThread(() -> {
            // Nothing to do if the dialog was never made or is already hidden.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

}
