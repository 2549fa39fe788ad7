// Stand-in for the Acp runtime-permission library: checks permissions and asks for missing ones through AcpActivity.
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Acp library, no rationale dialog or go-to-settings dialog after a denial is shown
 * here: missing permissions go straight to the system request and the result is reported.
 */
public class Acp {
    private static Acp instance;
    private final Context context;
    private AcpListener listener;

    private Acp(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized Acp getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new Acp(context);
        return instance;
    }

    public void request(AcpOptions options, AcpListener listener) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : options.getPermissions())
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        this.listener = listener;
        context.startActivity(new Intent(context, AcpActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(AcpActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0])));
    }

    void onResult(String[] permissions, int[] results) {
        AcpListener l = listener;
        listener = null;
        if (l == null) return;
        List<String> denied = new ArrayList<>();
        // empty results (request cancelled) count as refused
        for (int i = 0; i < permissions.length; i++)
            if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        if (denied.isEmpty()) l.onGranted();
        else l.onDenied(denied);
    }
}
