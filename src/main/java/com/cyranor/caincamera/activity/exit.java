/*
 * Activity that shows a layout, ignores the back key and, 1.5 seconds after it opens, finishes
 * itself together with the activities beneath it in its task.
 */
package com.cyranor.caincamera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.cyranor.caincamera.R;

public class exit extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        closeAppWithDelay();
    }


    /**
     * The Handler is created on the UI thread, so the runnable runs on that looper 1500 ms later;
     * finishAffinity then closes this activity and those below it with the same affinity.
     */
    private void closeAppWithDelay() {
        new Handler().postDelayed(new Runnable() {
            public void run() {

                finishAffinity();



            }
        }, 1500);

    }

    /**
     * The empty body swallows the back key, so the screen stays until the delayed close runs.
     */
    @Override
    public void onBackPressed() {

    }


}
