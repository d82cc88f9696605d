/*
 * Drives MainActivity and WebActivity under Robolectric, where queued main-looper work runs only
 * when a test idles the looper. The tests share one SharedPreferences file and its FIRST_START
 * flag. When the flag is absent, launching shows the privacy dialog; when it is false, WebActivity
 * is started after a delay. The helpers fetch the latest AlertDialog through ShadowAlertDialog,
 * press its buttons and then drain the looper, and read which activity was started next.
 */
package com.velrator.bscjhnjl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opened through the test application, so the assertions see what MainActivity wrote to the
     * same file.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("NB_First_START", Context.MODE_PRIVATE);

    // Starts the app as its launcher does, from the manifest's MAIN/LAUNCHER entry.
    private ActivityController<MainActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velrator.bscjhnjl");
        // Fails early if the launcher entry does not point to MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * AlertDialog hands a button click to a handler, so the listener and the dismissal only run
     * once the looper idles.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the clock on by the given time and runs the messages due by then.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the next started intent off the queue; throws NullPointerException if nothing was
     * started, so it is called only where a start is expected.
     */
    private static String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchShowsPrivacyDialogThatOnlyItsButtonsClose() {
        launch().setup();
        assertEquals("隐私协议", ((TextView) shadowOf(dialog()).getCustomTitleView()).getText().toString());
        Spanned message = (Spanned) ((TextView) shadowOf(dialog()).getView()).getText();
        // Uses the first clickable span; only the policy title should be linked.
        ClickableSpan link = message.getSpans(0, message.length(), ClickableSpan.class)[0];
        assertEquals("《隐私政策》", message.subSequence(message.getSpanStart(link), message.getSpanEnd(link)).toString());
        assertEquals("同意", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("拒绝", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        // Both the back press and a touch far outside the window must be ignored, so the dialog
        // can only be closed through its buttons.
        dialog().onBackPressed();
        dialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -500, -500, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void linkOpensPrivacyPolicy() {
        MainActivity activity = launch().setup().get();
        TextView messageView = (TextView) shadowOf(dialog()).getView();
        Spanned message = (Spanned) messageView.getText();
        // Calls the span directly, skipping touch dispatch, to check the intent it starts.
        message.getSpans(0, message.length(), ClickableSpan.class)[0].onClick(messageView);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://docs.example/s/privacy", opened.getDataString());
    }

    @Test
    public void agreeSavesAndOpensWebActivity() {
        MainActivity activity = launch().setup().get();
        click(AlertDialog.BUTTON_POSITIVE);
        // The default of true makes this fail if the flag was never written.
        assertFalse(prefs.getBoolean("FIRST_START", true));
        assertEquals(WebActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refuseSavesNothingSoTheDialogReturns() {
        MainActivity activity = launch().setup().get();
        click(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        // Checks for the key rather than its value, because any stored value would change what the
        // next launch does.
        assertFalse(prefs.contains("FIRST_START"));

        // A fresh launch reads the same preferences and must show the dialog again.
        launch().setup();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void laterLaunchOpensWebActivityAfterTwoSeconds() {
        prefs.edit().putBoolean("FIRST_START", false).commit();
        // Only onCreate, so that drawing the window moves the clock on by none of the 2000 ms.
        MainActivity activity = launch().create().get();
        assertNull(dialog());

        // Idling 1999 ms and then 1 ms pins the delay at exactly 2000 ms, so nothing may start a
        // millisecond early.
        idle(1999);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(1);
        assertEquals(WebActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());

        // Stopped before the delay has run, this activity starts nothing while stopped. After a
        // restart, a further 2000 ms passes before WebActivity starts.
        ActivityController<MainActivity> left = launch().create().start().stop();
        idle(2000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        left.restart();
        idle(2000);
        assertEquals(WebActivity.class.getName(), started(left.get()));
    }

    @Test
    public void webActivityLoadsTheAppsPageInsideItsWebView() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://docs.example/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // A false result means the client lets this WebView load the link itself.
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://docs.example/a"));
    }
}
