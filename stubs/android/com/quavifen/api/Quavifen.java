// Stand-in for the Quavifen waiting-line SDK: no queue server here, so every request is let through at once.
package com.quavifen.api;

import android.os.Handler;
import android.os.Message;

/**
 * One pass through the waiting line. BEGIN reports the outcome to the listener and to the handler
 * (what = event code, obj = this); with no line to wait in, that outcome is Success.
 */
public class Quavifen {

    public interface Listener {
        void quavifenMessage(Quavifen quavifen, EvnetCode eventCode);
    }

    public enum EvnetCode {
        Success(200), Continue(201), ContinueInterval(202), NotUsed(203), Bypass(204), ErrorBypass(205),
        ExpressNumber(206), Block(300), IpBlock(301), Stop(400), ErrorService(500), ErrorSystem(501);

        private final int value;

        EvnetCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static EvnetCode toEnum(int value) {
            for (EvnetCode code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return ErrorSystem;
        }

        public boolean isContinue() {
            return this == Continue || this == ContinueInterval;
        }

        public boolean isSuccess() {
            return this == Success || this == NotUsed || this == Bypass || this == ErrorBypass || this == ExpressNumber;
        }

        public boolean isBlocking() {
            return this == Block || this == IpBlock;
        }

        public boolean isStop() {
            return this == Stop;
        }

        public boolean isError() {
            return this == ErrorService || this == ErrorSystem;
        }
    }

    private static Quavifen current;

    private final ContinueData continueData = new ContinueData();

    public static Quavifen BEGIN(String serviceId, String actionId, Listener listener, Handler handler) {
        Quavifen quavifen = new Quavifen();
        current = quavifen;
        quavifen.report(EvnetCode.Success, listener, handler);
        return quavifen;
    }

    public static void END() {
        if (current != null) {
            current.StopContinue();
        }
        current = null;
    }

    private void report(EvnetCode code, Listener listener, Handler handler) {
        if (listener != null) {
            listener.quavifenMessage(this, code);
        }
        if (handler != null) {
            Message message = handler.obtainMessage(code.value(), this);
            handler.sendMessage(message);
        }
    }

    public ContinueData getContinueData() {
        return continueData;
    }

    /** Nothing keeps polling here, so there is nothing to stop. */
    public void StopContinue() {
    }
}
