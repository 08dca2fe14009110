/*
 * Runs the app under Robolectric much as a device and its user would. launch starts the in-process
 * TravelApiServer, points ApiClient and Constants at it, resets shared static state, creates the
 * manifest's providers and opens the launch activity. open pushes an ActivityController onto stack
 * and its request code onto requestCodes at the same index. settle runs the main looper until
 * AsyncTask work and the looper go quiet. On each pass, follow turns activities started for result
 * into stack entries or into outside, pops finishing ones and delivers results. step parses
 * "verb:argument" strings, acts on views and then settles.
 */
package com.brasario.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.Data.Constants;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.model.AppConfig;
import com.brasario.mobile.model.UserSession;
import com.brasario.mobile.widget.InputFormLayout;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import travelapi.PaymentGateway;
import travelapi.TravelApiServer;

/**
 * The host's part of running the app under Robolectric, as a device would: starts the launcher
 * activity and every activity the app starts, delivers results, runs the main looper while
 * background work finishes, and acts on views as a user would. The travel API stand-in runs
 * in-process and the app's settings point at it.
 */
public class Device {
    /**
     * Shared by every Device, so tests can read lastQuery and host; startServer replaces it.
     */
    static TravelApiServer api;

    /**
     * Controllers of the open activities, newest last; current() reads the last one.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Holds the request code of each stack entry at the same index. -1 marks an activity opened
     * without a request, and finishTop then delivers no result for it.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Intents that resolved to another package or to no activity at all; nothing is started for
     * them, and tests answer the newest one.
     */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Fully qualified class names of the activities the app itself started, in order; only follow
     * adds to it.
     */
    private final List<String> startedByApp = new ArrayList<>();
    /**
     * The last toast text printed, so settle prints each new text only once.
     */
    private String lastToast;

    /**
     * Any earlier server is stopped first. A RuntimeException from stopping is swallowed, so a
     * server that has already stopped does not block the new start.
     */
    public static synchronized TravelApiServer startServer() throws Exception {
        if (api != null) {
            try {
                api.stop();
            } catch (RuntimeException alreadyStopped) {
            }
        }
        api = new TravelApiServer("YOUR_API_SECRET").start(0);
        ApiClient.baseUrl = api.baseUrl();
        Constants.forgotPassword = api.host() + "/pages/forgot-password.html";
        Constants.ticketServiceUrl = api.host() + "/api/";
        Constants.pdfViewerUrl = api.host() + "/viewerng/viewer";
        PaymentGateway.paid = false;
        // Resets static state that an earlier test may have left behind: token, language, session,
        // config, tickets and the paid flag. With language set to "", StationStop.getName, for
        // example, falls through to the English name.
        ApiClient.setToken(null);
        BaseActivity.language = "";
        UserSession.setInstance(null);
        AppConfig.setInstance(null);
        DataStorage.clearTickets();
        return api;
    }

    /** Creates the content providers of the manifest, as the platform does when the app starts. */
    public static void installProviders() throws Exception {
        // Reads the providers declared in the manifest through the PackageManager. The array is
        // null when none are declared, hence the check.
        String name = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(name, PackageManager.GET_PROVIDERS);
        if (info.providers != null)
            for (ProviderInfo provider : info.providers)
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
    }

    /** Starts the app from its launcher, with the stand-in server running. */
    public static Device launch() throws Exception {
        startServer();
        // A spinner tells its listener of a new selection only, on layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Device device = new Device();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // No Play services app here: its advertising id service can't be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        installProviders();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // -1 because the launcher activity is opened without a request, so no result is delivered
        // when it finishes.
        device.open(launch, -1);
        // Startup gets up to 10000 ms to go quiet.
        device.settle(10000);
        return device;
    }

    /** How often the app itself started an activity of that class. */
    public int started(Class<?> type) {
        int count = 0;
        // Compares full class names. Activities opened directly through open or launch are not
        // counted, because only follow records into startedByApp.
        for (String name : startedByApp) if (name.equals(type.getName())) count++;
        return count;
    }

    public Activity current() {
        // Returns null once every activity has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void open(Intent intent, int requestCode) throws Exception {
        // The intent must name a component; follow fills one in from queryIntentActivities before
        // calling this.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("> start " + type.getSimpleName());
        // The activity below goes to the background, as on a device.
        if (!stack.isEmpty() && !current().isFinishing()) stack.get(stack.size() - 1).pause().stop();
        // setup() takes the new activity through create, start, resume and visible, so it is on
        // screen when open returns.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
    }

    /**
     * Runs the main looper, its clock kept in step with real time, while background work
     * finishes, following the activities the app starts; returns once all is quiet or after
     * millis.
     */
    public void settle(long millis) throws Exception {
        // Wall-clock deadline; the loop also ends early once it has seen enough quiet passes.
        long end = System.currentTimeMillis() + millis;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Starts at -1, which no task count equals, so the first pass can never count as quiet.
        long tasks = -1;
        // Needs five quiet passes in a row. Each pass advances the looper clock 20 ms and sleeps
        // 20 ms, so settling takes at least about 100 ms of real time.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            // A pass is quiet when the pool's task count has not changed since the last pass,
            // every task has completed and the looper has nothing due. For example, with 7 tasks
            // last pass, 7 now and 7 completed, quiet goes up by one; a new task makes the count 8
            // and resets quiet to 0.
            boolean idle = pool.getTaskCount() == tasks && tasks == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle();
            tasks = pool.getTaskCount();
            quiet = idle ? quiet + 1 : 0;
            // The real sleep lets pool threads and the in-process server make progress, because
            // the looper's clock moves only inside idleFor.
            Thread.sleep(20);
        }
        // A toast is printed only when its text differs from the last one printed, so the same
        // text shown twice in a row is printed once.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("> toast: " + toast);
        lastToast = toast;
    }

    private void follow() throws Exception {
        // size() is read on every pass, so activities opened within this loop are scanned too.
        for (int i = 0; i < stack.size(); i++) {
            ShadowActivity shadow = shadowOf(stack.get(i).get());
            ShadowActivity.IntentForResult started;
            while ((started = shadow.getNextStartedActivityForResult()) != null) {
                Intent intent = started.intent;
                // An implicit intent is resolved to the first matching activity, so actions
                // handled by the app's own activities go onto the stack.
                if (intent.getComponent() == null
                        && !RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).isEmpty())
                    intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                            .queryIntentActivities(intent, 0).get(0).activityInfo.getComponentName());
                // Intents for the app's own package become stack entries; any other is only
                // recorded in outside.
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    // Looks from the newest entry downward for an activity of the target class and
                    // finishes it and everything above it, without results, before the new one
                    // opens. For example, with A, B, C on the stack and B started this way, C and
                    // B are finished and a new B goes on top of A.
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
                        for (int j = stack.size() - 1; j >= 0; j--)
                            if (stack.get(j).get().getClass().getName().equals(intent.getComponent().getClassName()))
                                while (stack.size() > j) finishTop(false);
                    startedByApp.add(intent.getComponent().getClassName());
                    open(intent, started.requestCode);
                } else {
                    outside.add(intent);
                    System.out.println("> intent: " + intent + " " + intent.getExtras());
                }
            }
        }
        while (!stack.isEmpty() && current().isFinishing()) finishTop(true);
        // Finishing activities below the top are destroyed without a result and without restarting
        // anything. The walk goes downward so that each removal does not shift the entries still
        // to be checked.
        for (int i = stack.size() - 2; i >= 0; i--)
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).pause().stop().destroy();
                requestCodes.remove(i);
            }
    }

    private void finishTop(boolean deliverResult) {
        // The controller and its request code are removed together, keeping the two lists aligned.
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        // The shadow still holds the code and intent passed to setResult, which are delivered
        // below.
        ShadowActivity shadow = shadowOf(top.get());
        top.pause().stop().destroy();
        System.out.println("> finish " + top.get().getClass().getSimpleName());
        if (!stack.isEmpty()) {
            // A result is delivered only when the caller asks for it and the activity was opened
            // with a request code of 0 or more. CLEAR_TOP removals pass false.
            if (deliverResult && requestCode >= 0)
                shadowOf(current()).receiveResult(top.get().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            // The activity now on top is restarted and resumed, as on returning to it.
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    public View find(String idName) {
        // Turns the id name into a resource id of the app's package; an unknown name gives 0.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog that contains the view wins over the activity, so ids such as yes
        // resolve inside the dialog.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        View view = current().findViewById(id);
        // Fails with the id name and the current screen named.
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + current().getClass().getSimpleName());
        return view;
    }

    public void step(String action) throws Exception {
        if (action.isEmpty()) return;
        System.out.println("# " + action);
        // Splits at the first colon only, so arguments may contain colons; a verb with no
        // argument, such as back, gets "".
        String[] parts = action.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "click":
                find(arg).performClick();
                break;
            case "item": {
                // The argument is "id=position". An AdapterView gets performItemClick with the
                // adapter's view and the position as both position and id; any other ViewGroup has
                // the child at that index clicked.
                String[] kv = arg.split("=", 2);
                View list = find(kv[0]);
                int position = Integer.parseInt(kv[1]);
                if (list instanceof AdapterView) {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    adapterView.performItemClick(adapterView.getAdapter().getView(position, null, adapterView), position, position);
                } else {
                    ((ViewGroup) list).getChildAt(position).performClick();
                }
                break;
            }
            case "span": {
                TextView view = (TextView) find(arg);
                // Only the first clickable span is clicked.
                ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
                spans[0].onClick(view);
                break;
            }
            case "text": {
                String[] kv = arg.split("=", 2);
                View field = find(kv[0]);
                // An InputFormLayout wraps an EditText, and the text goes into that. A missing "="
                // clears the field.
                if (field instanceof InputFormLayout) field = ((InputFormLayout) field).getEditText();
                ((EditText) field).setText(kv.length > 1 ? kv[1] : "");
                break;
            }
            case "back":
                current().onBackPressed();
                break;
            case "wait":
                settle(Long.parseLong(arg));
                break;
            case "dump":
                dump();
                break;
            case "intents":
                for (Intent intent : outside) System.out.println("  " + intent + " " + intent.getExtras());
                break;
            case "web":
                browse();
                break;
            case "shot":
                shot(arg);
                break;
            default:
                System.out.println("unknown step " + action);
        }
        // Every step settles for up to 10000 ms, wait included, after its own settle.
        settle(10000);
    }

    private void dump() {
        System.out.println("screen " + current().getClass().getSimpleName());
        print(current().getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private void print(View view, String indent) {
        // Hidden views are skipped along with all their children.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = "";
            // Only ids whose top byte is 0x7f, the app's own resources, get a name; other text
            // views print with an empty name.
            if ((view.getId() >>> 24) == 0x7f) name = view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }

    /** Loads the URL of the WebView on screen as a browser would and reports each page to its client. */
    private void browse() throws Exception {
        WebView webView = findWebView(current().getWindow().getDecorView());
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Follows at most ten redirects, telling the client about each page it starts.
        for (int hops = 0; url != null && hops < 10; hops++) {
            if (client != null) client.onPageStarted(webView, url, null);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are handled here rather than by the connection, so each hop goes through
            // shouldOverrideUrlLoading.
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            System.out.println("> page " + code + " " + url);
            if (code / 100 == 3 && location != null) {
                // A relative Location is resolved against the current URL.
                String next = new URL(new URL(url), location).toString();
                // Stops when the client takes the URL over itself.
                if (client != null && client.shouldOverrideUrlLoading(webView, next)) break;
                url = next;
                continue;
            }
            // Any answer other than a redirect ends the walk, with onPageFinished called once.
            if (client != null) client.onPageFinished(webView, url);
            break;
        }
    }

    private WebView findWebView(View view) {
        // Returns the first WebView that is shown, in depth-first order.
        if (view instanceof WebView && view.isShown()) return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private void shot(String file) throws Exception {
        View decor = current().getWindow().getDecorView();
        // The bitmap takes the size of the activity's decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            // The dialog is drawn centred over the screen image.
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as PNG, which ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("> saved " + file);
    }
}
