/*
 * Hosts the app inside Robolectric for tests and scripted runs: it starts a local API server, sets
 * the URL property, and launches the LAUNCHER activity in phone or pad configuration. It keeps its
 * own activity stack of controllers alongside two parallel lists holding each activity's start
 * intent and request code, all three always the same length and index. settle links them to the
 * app: after running the main looper, it starts every activity the app asked for and destroys
 * every finishing one. When the front activity is destroyed, its result goes to the caller. tap,
 * type, back and steps act on the front dialog or activity and then settle. waitMs moves the
 * looper clock while the app's HTTP calls are answered on other threads. A log of screens and
 * steps is kept for failure messages.
 */
package com.zenbelor.aicoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

/**
 * Does the host's part for runs and tests: starts the API stand-in and points the app at it,
 * launches the manifest's LAUNCHER activity as the phone or the pad app, runs the main looper and
 * its timers, follows every activity started, and does a user's steps (tap, type, back, wait).
 */
public class AppDriver {
    /**
     * Started in the constructor and stopped in stop().
     */
    public final ApiServer server;
    public final Application app;
    /**
     * Oldest first; the last entry that is not finishing is the front activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Same index as stack; finish passes this intent to receiveResult.
     */
    private final List<Intent> forResultIntents = new ArrayList<>();
    /**
     * Same index as stack; -1 means no result is delivered when that activity finishes.
     */
    private final List<Integer> forResultCodes = new ArrayList<>();
    private final StringBuilder log = new StringBuilder();
    /**
     * The activity built most recently; settle reads its queue of starts made for a result.
     */
    private Activity lastBuilt;

    public AppDriver(boolean pad) {
        // Sending log output to stdout is turned on with -Ddriver.log=true.
        if (Boolean.getBoolean("driver.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        if (pad) {
            // Smallest width 720dp, landscape: resources resolve to the pad variants.
            RuntimeEnvironment.setQualifiers("+sw720dp-land");
        }
        // Loaded with the accounts and data in the seed file.
        server = ApiServer.start(0, new java.io.File("stubs/server/seed.json"));
        System.setProperty("aicoach.api.url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the LAUNCHER activity with the given data (may be null). */
    public AppDriver launch(android.net.Uri data) {
        return launch(data, null);
    }

    /** Starts the LAUNCHER activity with the given data and extras (either may be null). */
    public AppDriver launch(android.net.Uri data, android.os.Bundle extras) {
        // Restricted to the app's package, so only its own LAUNCHER activity can match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        if (extras != null) main.putExtras(extras);
        // Takes the first match; the list is empty and get(0) throws if the manifest has no
        // LAUNCHER activity.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app.getPackageName(), info.activityInfo.name).setData(data);
        // -1: a launch expects no result.
        start(main, -1);
        settle();
        return this;
    }

    /**
     * Leaves the app as a finished phone login with this seed account leaves it: consent given,
     * the session cookie and user info stored, the login flag set.
     */
    public AppDriver loggedIn(String phone) {
        com.allalix.yxrequest.companionUser.CompanionUserService service =
                com.allalix.yxrequest.ServiceCreator.create(com.allalix.yxrequest.companionUser.CompanionUserService.class);
        // The code must be requested first, because lastCode reads what the server sent to this
        // phone.
        service.getActivationVCode(phone).blockingFirst();
        service.activateByVCode(new com.allalix.yxrequest.companionUser.request.VCodeReqData(phone, server.lastCode(phone))).blockingFirst();
        service.getUserInfo().blockingFirst();
        // With consent marked given, a later launch skips the consent dialog.
        com.allalix.hfs.HfsCommonPref.setPrivacyAgreed(true);
        com.allalix.hfs.HfsApp.setIsLogin(true);
        return this;
    }

    /** The text of the last toast shown. */
    public String lastToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public void stop() {
        // Also clears the URL property, so a driver made afterwards sets its own server's address.
        server.stop();
        System.clearProperty("aicoach.api.url");
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            // The intent must name a component; settle passes only such intents here.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // CLEAR_TASK destroys every tracked activity, oldest first, and drops its entries from
            // the parallel lists.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.remove(0).pause().stop().destroy();
                    forResultIntents.remove(0);
                    forResultCodes.remove(0);
                }
            }
            // The front activity is taken before the new one is added, so it can be paused and
            // stopped after setup.
            Activity top = top();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            forResultIntents.add(intent);
            forResultCodes.add(requestCode);
            // Set before setup, so starts made during the new activity's create and resume are
            // paired with it in settle.
            lastBuilt = c.get();
            c.setup();
            // The previous front is not paused if it already finished, for example when it started
            // this one and closed at once.
            if (top != null && !top.isFinishing() && c.get() != top) {
                stackOf(top).pause().stop();
            }
            log.append(screen());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> stackOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) return c;
        }
        throw new IllegalStateException();
    }

    /** The activity in front, or null. */
    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) return stack.get(i).get();
        }
        return null;
    }

    /** Runs what is due on the main looper, follows started activities and ends finished ones. */
    public AppDriver settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // Every start is logged in both queues (the second with its request code); both give
            // the latest first, so they are drained and started oldest first.
            List<Intent> started = new ArrayList<>();
            List<Integer> codes = new ArrayList<>();
            // Each app-level start is paired with the next entry, if any, from lastBuilt's queue
            // of starts made for a result.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                        lastBuilt == null ? null : shadowOf(lastBuilt).getNextStartedActivityForResult();
                // Inserting at index 0 reverses the newest-first queues into oldest-first order.
                started.add(0, next);
                codes.add(0, forResult == null ? -1 : forResult.requestCode);
            }
            for (int i = 0; i < started.size(); i++) {
                // Intents without a component, such as a dial intent, are consumed here but not
                // started.
                if (started.get(i).getComponent() != null) {
                    start(started.get(i), codes.get(i));
                    changed = true;
                }
            }
            // Walks down from the top so removing an entry does not shift the ones still to visit.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            // Stops once a round starts and finishes nothing, or after 20 rounds.
            if (!changed) return this;
        }
        return this;
    }

    private void finish(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        Intent startIntent = forResultIntents.remove(i);
        int requestCode = forResultCodes.remove(i);
        // Checked after removal: with three entries, removing index 2 leaves size 2, so it was the
        // top.
        boolean wasTop = i == stack.size();
        c.pause().stop().destroy();
        Activity caller = top();
        if (caller != null && wasTop) {
            // Only activities started for a result, with a request code of 0 or more, send their
            // result back.
            if (requestCode >= 0) {
                shadowOf(caller).receiveResult(startIntent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
            }
            // Only the activity now in front is restarted and resumed; a finishing activity lower
            // in the stack does not touch the front.
            stackOf(caller).restart().resume();
            log.append(screen());
        }
    }

    /** Lets ms of clock time pass on the main looper while requests are answered on other threads. */
    public AppDriver waitMs(long ms) {
        // Moves in 50 ms steps, rounding up: waitMs(120) runs at t = 0, 50 and 100, so 150 ms
        // pass; waitMs(0) does nothing.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            awaitRequests();
            settle();
        }
        return this;
    }

    /** Lets the requests under way (on the app's one HTTP client) be answered, up to 5 s. */
    private void awaitRequests() {
        // Watches the dispatcher of the app's shared OkHttp client, so calls made through any
        // other client are not waited for.
        okhttp3.Dispatcher dispatcher = com.allalix.yxrequest.YxServerAPI.getInstance().getOkHttpClient().dispatcher();
        try {
            // The short sleeps before and after give a call just posted time to show as running,
            // and its callback time to post back to the looper.
            Thread.sleep(5);
            // At most 500 × 10 ms, which is 5 s, then returns even if calls are still running.
            for (int i = 0; i < 500 && dispatcher.runningCallsCount() > 0; i++) {
                Thread.sleep(10);
            }
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits, up to 10 s of real time, until the activity in front is of the given class. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        // At most 400 rounds of waitMs(50), i.e. 20 s of looper time.
        for (int i = 0; i < 400 && !cls.isInstance(top()); i++) {
            waitMs(50);
        }
        if (!cls.isInstance(top())) throw new AssertionError("no " + cls.getSimpleName() + " after:\n" + log());
        return cls.cast(top());
    }

    /** Taps the view with this id name, or the view or link showing this text, in front. */
    public AppDriver tap(String target) {
        View root = frontRoot();
        // An exact match of id name or text anywhere wins over a partial text match.
        View v = find(root, target, true);
        if (v == null) v = find(root, target, false);
        if (v == null) throw new AssertionError("no \"" + target + "\" on " + screen());
        // When only part of a styled text matches, the ClickableSpan at the first character of the
        // match gets the tap, as a link would.
        if (v instanceof TextView && !target.equals(((TextView) v).getText().toString()) && ((TextView) v).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) v).getText();
            int at = text.toString().indexOf(target);
            ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
            if (spans.length > 0) {
                spans[0].onClick(v);
                return settle();
            }
        }
        // A text inside a button: the tap reaches the nearest view that handles taps.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return settle();
    }

    /** Types text into the EditText with this id name. */
    public AppDriver type(String id, String text) {
        View v = find(frontRoot(), id, true);
        // If a dialog is open, the field is looked for in the activity behind it too.
        if (v == null) v = find(top().getWindow().getDecorView(), id, true);
        ((EditText) v).setText(text);
        return settle();
    }

    public AppDriver back() {
        Dialog d = frontDialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            top().onBackPressed();
        }
        return settle();
    }

    /** Runs the steps of a run, separated by ';': tap:X, type:id=text, back, wait:ms, bind:parentPhone. */
    public AppDriver steps(String steps) {
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            log.append("> ").append(step).append('\n');
            if (step.equals("back")) back();
            else if (step.startsWith("tap:")) tap(step.substring(4));
            else if (step.startsWith("wait:")) waitMs(Long.parseLong(step.substring(5)));
            else if (step.startsWith("type:")) {
                // Splits at the first '=' only, so the typed text may itself contain '='.
                String[] kv = step.substring(5).split("=", 2);
                // "@sms:<phone>" is the code the stand-in sent to that phone, as the user reads it.
                type(kv[0], kv[1].startsWith("@sms:") ? server.lastCode(kv[1].substring(5)) : kv[1]);
            } else if (step.startsWith("bind:")) {
                // The parent's app with this phone scans the QR code shown and binds it.
                try {
                    String content = decodeQr(top().findViewById(com.zenbelor.aicoach.R.id.ivQrCode));
                    // null binds the child the parent has selected.
                    parentBinds(step.substring(5), content.replaceAll(".*authToken=([^&]*).*", "$1"), null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            } else throw new IllegalArgumentException(step);
        }
        return this;
    }

    /** The dialog open over the activity in front, or null. */
    public Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Looks from the most recently shown dialog back.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context owner = d.getContext();
            // Unwraps context wrappers to find the owning activity; a dialog with no owning
            // activity counts as in front.
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (d.isShowing() && (!(owner instanceof Activity) || owner == top())) return d;
        }
        return null;
    }

    private View frontRoot() {
        Dialog d = frontDialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(View v, String target, boolean exact) {
        // Hidden views and their children are never matched.
        if (!v.isShown()) return null;
        if (v.getId() > 0) {
            try {
                // Views whose id has no resource name throw here; they are skipped and only their
                // text is checked.
                if (target.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            if (exact ? text.equals(target) : text.contains(target)) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth first, so the first match in child order wins.
                View found = find(((ViewGroup) v).getChildAt(i), target, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown by this view and its children. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        // Empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The screen in front: activity class, its texts and the open dialog. */
    public String screen() {
        Activity top = top();
        StringBuilder s = new StringBuilder("== ").append(top == null ? "(no activity)" : top.getClass().getName()).append('\n');
        if (top != null) s.append("   texts: ").append(texts(top.getWindow().getDecorView())).append('\n');
        if (top instanceof androidx.fragment.app.FragmentActivity) {
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (!f.isVisible()) continue;
                // Fragments without a webview child are listed by name only.
                android.webkit.WebView web = f.getView().findViewById(com.zenbelor.aicoach.R.id.webview);
                s.append("   shown: ").append(f.getClass().getSimpleName()).append(web == null ? "" : " " + web.getUrl()).append('\n');
            }
        }
        if (top instanceof com.allalix.hfs.h5.WebViewActivity) {
            s.append("   page: ").append(((android.webkit.WebView) top.findViewById(com.zenbelor.aicoach.R.id.webview)).getUrl()).append('\n');
        }
        Dialog d = frontDialog();
        if (d != null) s.append("   dialog ").append(d.getClass().getSimpleName()).append(": ").append(texts(d.getWindow().getDecorView())).append('\n');
        return s.toString();
    }

    /** Every screen shown so far, with the steps between them. */
    public String log() {
        return log.toString();
    }

    /** The text of the QR code an ImageView shows. */
    public String decodeQr(ImageView view) throws Exception {
        // The image must hold a BitmapDrawable; any other drawable fails this cast.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // QRCodeReader throws when the image holds no readable code, hence the throws clause.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** What the parent's app does after scanning the pad's QR code: log in, then bind the token for the child (null: the selected one). */
    public void parentBinds(String parentPhone, String token, String childId) throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        String base = server.baseUrl();
        // Asks for a code first, so lastCode can read the one sent to the parent's phone.
        http.send(HttpRequest.newBuilder(URI.create(base + "xdbx/user/activation-vcode?phone=" + parentPhone)).build(), HttpResponse.BodyHandlers.ofString());
        HttpResponse<String> login = http.send(HttpRequest.newBuilder(URI.create(base + "xdbx/user/activation-vcode"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"phone\":\"" + parentPhone + "\",\"code\":\"" + server.lastCode(parentPhone) + "\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        // Keeps the cookie's name and value, e.g. "sid=x; Path=/" gives "sid=x".
        String cookie = login.headers().firstValue("set-cookie").orElseThrow().split(";")[0];
        org.json.JSONArray children = new org.json.JSONObject(login.body()).getJSONObject("data").getJSONArray("linkedStudent");
        // Runs only while childId is null; it takes the child the server flags with isSelect.
        for (int i = 0; childId == null && i < children.length(); i++) {
            if (children.getJSONObject(i).optBoolean("isSelect")) childId = children.getJSONObject(i).getString("studentId");
        }
        HttpResponse<String> bind = http.send(HttpRequest.newBuilder(URI.create(base + "xdbx/user/bind_pad?auth_token=" + token)).header("cookie", cookie)
                .POST(HttpRequest.BodyPublishers.ofString("{\"childId\":\"" + childId + "\",\"deviceId\":\"pad\"}")).build(), HttpResponse.BodyHandlers.ofString());
        // Any reply without a zero code fails the caller with the reply body.
        if (!bind.body().contains("\"code\":0")) throw new AssertionError(bind.body());
    }
}
