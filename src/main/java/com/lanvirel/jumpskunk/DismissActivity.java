/*
 * Cancels the notification whose id arrives in the launching intent's "noteID" extra, then
 * finishes at once without showing any layout.
 */
package com.lanvirel.jumpskunk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DismissActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent i = getIntent();
        // A missing extra yields id 0, so notification 0 is the one cancelled.
        int id = i.getIntExtra("noteID", 0);
        Log.e("|DismissActivity| OnCreate", "id is " + id);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
        finish();
    }
}
