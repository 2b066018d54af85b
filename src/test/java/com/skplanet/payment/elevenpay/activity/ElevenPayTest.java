package com.skplanet.payment.elevenpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.skplanet.payment.R;
import com.skplanet.payment.elevenpay.ElevenPayAgent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class ElevenPayTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * setup() runs create, start and resume, so the WebView exists when this returns; request type
     * 1 is the value the success test expects echoed back.
     */
    private static ElevenPay start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElevenPay.class);
        intent.putExtra("req_type", 1);
        intent.putExtra("token", "tok-1");
        intent.putExtra("SERVER_TYPE", ElevenPayAgent.ServerType.PRODUCTION);
        ActivityController<ElevenPay> controller = Robolectric.buildActivity(ElevenPay.class, intent).setup();
        return controller.get();
    }

    /** Lets the key request reach the stand-in and its answer come back to the main thread. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of a 100 ms sleep plus 100 ms of looper time, about 3 s in all. The sleep
        // gives work off the main thread real time, and the idle runs whatever it posts to the
        // main looper.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Collects all text under a view, depth first. Views that are neither text views nor groups
     * add nothing, so "" means no text view inside holds any text.
     */
    private static String shownText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void paymentPageGetsKeypadKeyAndReportsTheResult() throws Exception {
        ElevenPay activity = start();
        settle();
        WebView webView = (WebView) activity.findViewById(R.id.wv_main);
        // The keypad key came from the stand-in, so no error is shown over the page.
        assertEquals("", shownText(webView));

        // The page reports a finished payment through the bridge.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "syruppay://onPaymentAuthResult?isSuccess=true&response=paid-42");
        ShadowActivity shadow = shadowOf(activity);
        // A success report finishes the activity with result code 1, the response parameter as
        // msg, and the request type it was started with.
        assertTrue(activity.isFinishing());
        assertEquals(1, shadow.getResultCode());
        assertEquals("paid-42", shadow.getResultIntent().getStringExtra("msg"));
        assertEquals(1, shadow.getResultIntent().getIntExtra("req_type", -1));
    }

    @Test
    public void aFailedPaymentIsReportedAsFailed() throws Exception {
        ElevenPay activity = start();
        WebView webView = (WebView) activity.findViewById(R.id.wv_main);
        // The same bridge URL with isSuccess=false, sent without waiting for the key request,
        // still finishes the activity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "syruppay://onPaymentAuthResult?isSuccess=false&response=declined");
        assertTrue(activity.isFinishing());
        // Failure shows as 0 in the code extra, with the response parameter as msg.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("code", -1));
        assertEquals("declined", shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void agentOpensThePaymentPageAndClosesWithItsResult() {
        // The op activity takes the same three extras that the payment page takes.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), ElevenPayAgent.ElevenPayOp.class);
        request.putExtra("req_type", 0);
        request.putExtra("token", "tok-2");
        request.putExtra("SERVER_TYPE", ElevenPayAgent.ServerType.DEVELOPMENT);
        ElevenPayAgent.ElevenPayOp op = Robolectric.buildActivity(ElevenPayAgent.ElevenPayOp.class, request).setup().get();

        // Starting the op must launch ElevenPay for a result, with request type, token and server
        // type passed on unchanged.
        Intent page = shadowOf(op).getNextStartedActivityForResult().intent;
        assertEquals(ElevenPay.class.getName(), page.getComponent().getClassName());
        assertEquals(0, page.getIntExtra("req_type", -1));
        assertEquals("tok-2", page.getStringExtra("token"));
        assertEquals(ElevenPayAgent.ServerType.DEVELOPMENT, page.getSerializableExtra("SERVER_TYPE"));

        // Handing the page's result back to the op finishes it.
        shadowOf(op).receiveResult(page, 1, new Intent().putExtra("req_type", 0).putExtra("code", 1).putExtra("msg", "ok"));
        assertTrue(op.isFinishing());
    }

    @Test
    public void agentRecreatedWhilePayingOpensNoSecondPaymentPage() {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), ElevenPayAgent.ElevenPayOp.class);
        request.putExtra("req_type", 0);
        request.putExtra("token", "tok-3");
        // No server type extra is given here; only the launch and its result are checked.
        ActivityController<ElevenPayAgent.ElevenPayOp> controller = Robolectric.buildActivity(ElevenPayAgent.ElevenPayOp.class, request).setup();
        Intent page = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(ElevenPay.class.getName(), page.getComponent().getClassName());

        // Turned while the payment page is open: that page answers, and none is opened again.
        controller.recreate();
        // The instance after recreation starts nothing, so it knows a page is already open.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // The result of the page that the first instance opened is delivered to the new instance
        // and still finishes it.
        shadowOf(controller.get()).receiveResult(page, 1, new Intent().putExtra("req_type", 0).putExtra("code", 1).putExtra("msg", "ok"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void smsAuthCodeReachesThePage() throws Exception {
        ElevenPay activity = start();
        settle();
        WebView webView = (WebView) activity.findViewById(R.id.wv_main);
        // The page switches the SMS listener on through the bridge before any message counts.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "syruppay://requestSmsReceiver?isEnable=true");

        // The extra holds the sender, a colon, then the text. The six digits standing apart in the
        // text, 482913, are passed to the page as a JavaScript call.
        activity.sendBroadcast(new Intent("SyrupPaySms.intent.MAIN").setPackage(activity.getPackageName())
                .putExtra("syrup_pay_sms_msg", "15443388:[Pay] code 482913 (3 min)"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:SyrupPay.Native.onSmsAuthNumber(\"482913\")", shadowOf(webView).getLastLoadedUrl());

        // Another sender, or a code not set apart, is not taken.
        activity.sendBroadcast(new Intent("SyrupPaySms.intent.MAIN").setPackage(activity.getPackageName())
                .putExtra("syrup_pay_sms_msg", "0212345678:[Pay] code 111222 (3 min)"));
        activity.sendBroadcast(new Intent("SyrupPaySms.intent.MAIN").setPackage(activity.getPackageName())
                .putExtra("syrup_pay_sms_msg", "15443388:code 1234567"));
        shadowOf(Looper.getMainLooper()).idle();
        // The last loaded URL is still the first code's call, so neither later message reached the
        // page.
        assertEquals("javascript:SyrupPay.Native.onSmsAuthNumber(\"482913\")", shadowOf(webView).getLastLoadedUrl());
    }

    /** An intent link with no data part (only a package) is taken without opening anything. */
    @Test
    public void anIntentLinkWithoutDataIsTaken() throws Exception {
        ElevenPay activity = start();
        WebView webView = (WebView) activity.findViewById(R.id.wv_main);
        // A true return means the WebView does not load the link itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "intent:#Intent;package=com.example.bank;end"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelOperationClosesThePayment() throws Exception {
        ElevenPay activity = start();
        // Operation 7 leaves the payment open.
        activity.sendBroadcast(new Intent("SyrupPayOperation.intent.MAIN").putExtra("syrup_pay_operation", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());

        // Operation 100 ends it as a cancel, with RESULT_CANCELED and msg "cancel".
        activity.sendBroadcast(new Intent("SyrupPayOperation.intent.MAIN").putExtra("syrup_pay_operation", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("cancel", shadowOf(activity).getResultIntent().getStringExtra("msg"));
    }
}
