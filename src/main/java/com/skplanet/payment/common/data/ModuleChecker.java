/*
 * Reports which optional libraries can be used by probing for a known class with Class.forName,
 * and a missing class means unavailable. Card recognition also needs an ARM ABI and a model other
 * than the one excluded. FIDO also needs setFidoEnabled(true) first, and that flag is static state
 * shared by all callers.
 */
package com.skplanet.payment.common.data;

import android.os.Build;

import com.skplanet.payment.common.utils.Logger;

public class ModuleChecker {

    /**
     * Defaults to false, so isFidoAvailable returns false until setFidoEnabled(true) has been
     * called.
     */
    private static boolean fidoEnabled = false;

    public static void setFidoEnabled(boolean enabled) {
        fidoEnabled = enabled;
    }

    public static boolean isCardRecognizedAvailable() {
        boolean isAvailable = false;

        try {
            Class.forName("com.skplanet.syruppay.cardrecognizedlib.CardRecognizedActivity");
            isAvailable = true;

            String cpuType = Build.CPU_ABI;
            String model = Build.MODEL;

            Logger.logVerbose("CPU_ABI : " + cpuType);

            // Only the 32-bit and 64-bit ARM ABIs pass; an x86 device, for example, reports
            // unavailable even with the class present.
            if (!cpuType.equals("armeabi-v7a") && !cpuType.equals("arm64-v8a")) {
                isAvailable = false;
            } else if (model.equals("LG-F100S")) {
                isAvailable = false;
            }
        } catch (ClassNotFoundException e) {
            // 사용 불가
        }

        return isAvailable;
    }

    public static boolean isNFilterAvailable() {
        boolean isAvailable = false;

        try {
            Class.forName("net.nshc.nfilter.NFilter");
            isAvailable = true;
        } catch (ClassNotFoundException e) {
            // 사용 불가
        }

        return isAvailable;
    }

    public static boolean isFidoAvailable() {
        boolean isAvailable = false;

        if (fidoEnabled) {
            try {
                Class.forName("com.skplanet.iam.fido.FidoRpClientFacade");
                isAvailable = true;
            } catch (ClassNotFoundException e) {
                // 사용 불가
            }
        }

        return isAvailable;
    }
}
