package com.dalmeria.studio;

import android.content.Intent;
import android.os.Bundle;

import com.dalmeria.bantrafficking.AppActivity;

/**
 * Runs the application and triggers startApplication().
 */
public class Dispatcher extends AppActivity {
    @Override
    public void onCreate(Bundle b) {
        // User is redirected from this activity
        mSkipTriggerAction = true;

        super.onCreate(b);

        try {
            resetApplication = false;

            // No activity name provided
            if (mIntent.getStringExtra("_activity") == null) {
                startApplication();
                // Close this activity.
                finish();
            }
            else {
                // Redirect to requested activity
                Intent intent = new Intent(this, Class.forName(mIntent.getStringExtra("_activity")));
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                // Close this activity.
                finish();
            }
        }
        catch (ClassNotFoundException e) {
            finish("Dalmeria Studio: Requested activity class not found!");
            // In case of wrong "_activity" param, requested class is not found
            e.printStackTrace();
        }
    }
}
