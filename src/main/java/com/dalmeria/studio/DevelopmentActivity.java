/*
 * Developer menu built entirely in code by __Index. A ScrollView holds one vertical layout, and
 * titled groups and buttons are added to it. The buttons override the reported network state, open
 * the database admin screen, reset the synchronization timer, clear or upload logcat output, print
 * signing key hashes, or start uninstalling the app. The lifecycle hooks inherited from
 * DalmeriaActivity are left empty.
 */
package com.dalmeria.studio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalmeria.studio.data.DBAdmin;
import com.dalmeria.studio.data.Record;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DevelopmentActivity extends DalmeriaActivity {
    /**
     * Set by __Index, and addGroup and addOption both add views to it, so they can only be called
     * after __Index has created it.
     */
    public LinearLayout mBaseLayout;

    @Override
    protected void startApplication() {
    }

    @Override
    protected String[] triggerOnResume() {
        return new String[0];
    }

    public void __Index() {
        // Scroll layout
        ScrollView scrollLayout = new ScrollView(this);
        setContentView(scrollLayout);

        // Container to hold the things
        mBaseLayout = new LinearLayout(this);
        mBaseLayout.setOrientation(LinearLayout.VERTICAL);
        mBaseLayout.setPadding(20, 20, 20, 20);
        // A ScrollView takes only one direct child, so every group and button goes into
        // mBaseLayout instead.
        scrollLayout.addView(mBaseLayout);

        // Group - Network options
        ViewGroup debug = addGroup("Network options");

        // Network connection overrides
        addOption(debug, "Auto", view -> {
            // Null clears the override, so Global.getNetworkConnection goes back to querying
            // ConnectivityManager; the other options make it return a fixed constant. Each option
            // then closes this screen.
            Global.setDebugNetworkConnection(null);
            finish();
        });
        addOption(debug, "None", view -> {
            Global.setDebugNetworkConnection(Global.NETWORK_NONE);
            finish();
        });
        addOption(debug, "Mobile", view -> {
            Global.setDebugNetworkConnection(Global.NETWORK_MOBILE);
            finish();
        });
        addOption(debug, "WiFi", view -> {
            Global.setDebugNetworkConnection(Global.NETWORK_WIFI);
            finish();
        });

        // Group - Database administration
        ViewGroup dbase = addGroup("Database adminstration");

        // Database admin tool
        addOption(dbase, "DbAdmin", view -> {
            triggerAction(DBAdmin.class, "DBAdmin");
            finish();
        });

        // Reset synchronisation time
        addOption(dbase, "Reset Synchronization timer", view -> {
            Synchronization.resetTime(this);
            finish();
        });

        // Group - Log stuff
        ViewGroup log = addGroup("Info");

        // Log clearing option
        addOption(log, "Clear log", view -> {
            boolean cleared = false;
            try {
                // Runs logcat -c and waits for it to exit. Only exit code 0 counts as cleared, and
                // any exception while starting or waiting leaves cleared false.
                cleared = Runtime.getRuntime().exec("logcat -c").waitFor() == 0;
            }
            catch (Exception ignored) {
            }
            showToast(cleared ? "Log cleared successfully" : "Error: The log could not be cleared");
            finish();
        });
        addOption(log, "Send log to Dalmeria", view -> sendLog());

        // Group - Other stuff
        ViewGroup other = addGroup("Utilities");

        // Print Key Hash to Log
        addOption(other, "Print key hash", view -> {
            try {
                // Each signing certificate is hashed with SHA, Base64-encoded, logged under tag
                // KeyHash at error level and shown as a toast. Several certificates give several
                // toasts, and any failure is only printed.
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    Log.e("KeyHash", keyHash);
                    showToast(keyHash);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Uninstall option
        addOption(other, "Uninstall applicaiton", view -> triggerIntent(Intent.ACTION_DELETE, "package:" + getPackageName()));
    }

    /**
     * Adds a group with title to the current layout.
     *
     * @param title Title of the group.
     */
    public ViewGroup addGroup(String title) {
        // The title is centered with top padding to set it apart from the buttons above. The group
        // is attached to mBaseLayout before it is returned.
        LinearLayout group = new LinearLayout(this);
        group.setOrientation(LinearLayout.VERTICAL);

        TextView groupTitle = new TextView(this);
        groupTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        groupTitle.setPadding(0, 25, 0, 10);
        groupTitle.setText(title);
        group.addView(groupTitle);

        mBaseLayout.addView(group);

        return group;
    }

    /**
     * Adds a button that runs the given listener when clicked.
     *
     * @param title Title of the option displayed to the user.
     */
    public void addOption(ViewGroup group, String title, View.OnClickListener method) {
        // Each button is appended to mBaseLayout, so it appears below the most recently added
        // group title.
        final Button button = new Button(this);
        button.setText(title);
        mBaseLayout.addView(button);

        button.setOnClickListener(method);
    }

    @Override
    protected void afterAction() {
    }

    @Override
    protected void beforeAction() {
    }

    @Override
    protected void onAlways() {
    }

    /**
     * Sends log to Dalmeria by creating a new record in the system.
     */
    private void sendLog() {
        // Check permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && checkCallingOrSelfPermission(Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {
            showToast("Error: Not enough permissions to read the logs", true);
            return;
        }

        // Comment
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Additional comment");

        // The text field becomes the dialog body; showKeyboard at the end of the method opens the
        // keyboard for it.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        alert.setView(input);

        alert.setPositiveButton("Send", (dialog, whichButton) -> {
            // The comment is read when Send is pressed, before the background task starts, so the
            // task works on a fixed string.
            final String comment = input.getText().toString();
            new RemoteAsyncTask<Boolean>() {
                final String COMMAND = "logcat -d -v time *:V";

                @Override
                protected Boolean doInBackground() throws Exception {
                    // Read logs
                    StringBuilder log = new StringBuilder();
                    // logcat -d dumps the current buffer with timestamps, for every tag at verbose
                    // level, and then exits, so the read loop ends at end of stream.
                    Process process = Runtime.getRuntime().exec(COMMAND);
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            log.append(line).append("\n");
                        }
                    }
                    finally {
                        // The process is destroyed even when reading throws, and the exception
                        // still propagates out of doInBackground.
                        process.destroy();
                    }

                    // Create log record
                    new Record(
                            "package", getPackageName(),
                            "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                            "comment", comment,
                            "log", log.toString()
                    );

                    // The log text goes into a new Record with the package name, a US-formatted
                    // timestamp and the comment, and true is returned once the Record is built.
                    return true;
                }

                @Override
                protected void onPreExecute() {
                    // Before the background work runs, a cancelable wait dialog tied to this task
                    // is shown and registered as the progress dialog.
                    setProgressDialog(showCancelableDialog(getTask(), "Please wait..."));
                }

                @Override
                protected void onSuccess(Boolean result) {
                    // A false result is treated as an unknown error and shows the same toast; on
                    // true the screen closes.
                    if (result) {
                        showToast("Logs have been successfully sent to Dalmeria");
                        finish();
                    }
                    else {
                        onError_Other(null);
                    }
                }

                @Override
                protected void onError_NoNetwork() {
                    showToast("Error: Sending logs reqires active network connection", true);
                }

                @Override
                protected void onError_NetworkTimeout() {
                    showToast("Error: The server is taking to long to respond, log sending aborted", true);
                }

                @Override
                protected void onError_Other(Exception e) {
                    showToast("Error: Unknown error occured white communicating with the server", true);
                }

                @Override
                protected void onCancelled() {
                }
            }.execute(this, 60);
        });
        alert.show();

        showKeyboard(input);
    }
}
