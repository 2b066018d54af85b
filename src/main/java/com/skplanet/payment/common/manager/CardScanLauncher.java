/*
 * Opens the card recognition activity inside the host app for a result, but only when the app
 * already holds camera permission; otherwise it returns silently without asking for permission or
 * starting anything.
 */
package com.skplanet.payment.common.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class CardScanLauncher {

    public static void startCardScan(Activity activity, int requestCode) {
        int permission = activity.getPackageManager().checkPermission("android.permission.CAMERA", activity.getPackageName());

        if (permission == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setClassName(activity.getPackageName(),
                    "com.skplanet.syruppay.cardrecognizedlib.CardRecognizedActivity");

            intent.putExtra("title", "  카드 스캔");
            intent.putExtra("startedcardrecognizedinit", false);
            intent.putExtra("completedvibratoron", true);

            // The result arrives in the activity's onActivityResult with this requestCode.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
