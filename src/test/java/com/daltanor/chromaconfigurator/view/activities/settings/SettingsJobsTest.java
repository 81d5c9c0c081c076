package com.daltanor.chromaconfigurator.view.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.graphics.Color;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.AppStartTest;
import com.daltanor.chromaconfigurator.ChromaApplication;
import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.adapters.bluetooth.BleDeviceJobsTest;
import com.daltanor.chromaconfigurator.adapters.usb.RazerUsbAdapterTest;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter;
import com.daltanor.chromaconfigurator.view.activities.MainActivity;
import com.daltanor.chromaconfigurator.view.activities.help.WebActivity;
import com.daltanor.chromaconfigurator.view.activities.settings.switchDevice.SwitchDeviceActivity;
import com.daltanor.commonbluetooth.base.model.RazerBluetoothDevice;
import com.daltanor.commonbluetooth.base.model.SharedResourceUtil;
import com.tallavik.android.ui.CopStandIn;
import com.tallavik.android.ui.activity.CuxPrimerCSFeedbackActivity;
import com.tallavik.android.ui.custom.AlertMkitDialog;
import com.tallavik.android.ui.fragment.FragmentCuxPrimerEmail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.signin.SignInServer;

/** Settings and the screens it opens, from the dashboard's gear as a user goes there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RazerUsbAdapterTest.RecordingConnection.class)
public class SettingsJobsTest {
    /**
     * One address serves both the remembered Glitter and the devices saved through
     * BleDeviceJobsTest.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";

    @Rule
    public final NewProcess newProcess = new NewProcess();

    /**
     * The Robolectric application, used as the Context for shortcuts, preferences, shared storage
     * and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static SignInServer server;

    /** The app's server-base setting names the sign-in stand-in before Robolectric creates the application. */
    @BeforeClass
    public static void pointTheAppAtTheSignInStandIn() throws Exception {
        // a new process: the SDK state an earlier test's start left (addresses included) is gone
        CopStandIn.resetSdk();
        server = SignInServer.start(0);
        System.setProperty(ChromaApplication.SERVER_BASE_PROPERTY, server.baseUrl());
    }

    /**
     * Runs after every test of the class, removing the property and stopping the server.
     */
    @AfterClass
    public static void stopTheSignInStandIn() {
        System.clearProperty(ChromaApplication.SERVER_BASE_PROPERTY);
        server.stop();
    }

    /** A Glitter remembered the way pairing remembers it (record and launcher shortcut). */
    static Glitter rememberGlitter() {
        // Saving with true is what adds the launcher shortcut; later tests expect exactly one
        // dynamic shortcut after this.
        Glitter glitter = new Glitter();
        glitter.macAddress = MAC;
        RazerDeviceManager.getInstance().saveDeviceChanges(glitter, true);
        return glitter;
    }

    /**
     * Clicks the gear and waits for an activity start. It then moves to that activity and fails
     * with the activity's string form if it is not SettingsActivity, and runs the clock one second
     * before returning it.
     */
    static Activity openSettings(Activity main) {
        main.findViewById(R.id.menu_settings).performClick();
        assertTrue(Screens.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        Activity settings = Screens.next(main);
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
        Screens.runFor(1000);
        return settings;
    }

    /** Taps the settings row that shows this text; returns the intent it started. */
    static Intent tapRow(Activity settings, int title) {
        RecyclerView rows = settings.findViewById(R.id.rvSettings);
        String text = settings.getString(title);
        // Only children currently attached to the RecyclerView are searched, so a row that is off
        // screen is not found; the error then lists the texts that were shown.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (hasText(row, text)) {
                // Rows take one tap a second, counted from the clock's start.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                row.performClick();
                Screens.runFor(100);
                // peek leaves the started intent queued, so a following Screens.next(settings) can
                // still open it.
                return shadowOf(settings).peekNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text + " in " + Screens.texts(settings));
    }

    /**
     * Depth-first search through the view tree. contentEquals compares the characters of any
     * CharSequence, so styled text still matches. A null view is neither a TextView nor a
     * ViewGroup and yields false.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The shown dialog with this text. */
    static androidx.appcompat.app.AlertDialog shownDialog(int text) {
        String shownText = RuntimeEnvironment.getApplication().getString(text);
        // ShadowDialog returns every dialog shown so far, dismissed ones included, so isShowing
        // keeps only those on screen; a matching dialog of another class fails the cast.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && hasText(shown.getWindow().getDecorView(), shownText)) {
                return (androidx.appcompat.app.AlertDialog) shown;
            }
        }
        throw new AssertionError("no dialog " + shownText);
    }

    /**
     * Searches all fragments, nested ones included, for the app's AlertDialog whose dialog exists
     * and whose view shows the forget text, then taps OK in the first such one.
     */
    static void confirm(FragmentActivity activity) {
        for (Fragment fragment : allFragments(activity.getSupportFragmentManager().getFragments())) {
            if (fragment instanceof com.daltanor.chromaconfigurator.view.dialog.AlertDialog && ((DialogFragment) fragment).getDialog() != null
                    && hasText(fragment.getView(), activity.getString(R.string.forget))) {
                fragment.getView().findViewById(R.id.btOk).performClick();
                return;
            }
        }
        throw new AssertionError("no forget dialog in " + allFragments(activity.getSupportFragmentManager().getFragments()));
    }

    /**
     * Returns the given fragments followed by all their descendants, each parent listed before its
     * own child fragments.
     */
    private static List<Fragment> allFragments(List<Fragment> fragments) {
        List<Fragment> all = new java.util.ArrayList<>(fragments);
        for (Fragment fragment : fragments) all.addAll(allFragments(fragment.getChildFragmentManager().getFragments()));
        return all;
    }

    @Test
    public void theDashboardsGearOpensSettingsWithItsRows() {
        rememberGlitter();
        Activity settings = openSettings(AppStartTest.startToDashboard());

        List<String> texts = Screens.texts(settings);
        // All six row titles must appear among the settings texts; the message shows what was
        // found.
        for (int row : new int[]{R.string.known_devices_title, R.string.add_new_device, R.string.customer_support,
                R.string.feedback, R.string.faq, R.string.about}) {
            assertTrue(texts.toString(), texts.contains(settings.getString(row)));
        }
    }

    @Test
    public void settingsListsTheConnectedDevice() {
        String mac = "C8:2E:47:00:0F:36";
        // The saved record has product id 0x0F36, and connectedFromTile brings up the dashboard
        // connected to it.
        BleDeviceJobsTest.saved(0x0F36, mac);
        Activity settings = openSettings(BleDeviceJobsTest.connectedFromTile(mac));

        ViewGroup connected = settings.findViewById(R.id.deviceListView);
        assertEquals(View.VISIBLE, connected.getVisibility());
        assertTrue(hasText(connected, settings.getString(R.string.device_settings)));
        // The name is read from the list's second child, and it only has to begin with the Paris
        // name, so a suffix may follow.
        TextView name = connected.getChildAt(1).findViewById(com.daltanor.commonuicomponents.R.id.tvDeviceName);
        assertTrue(name.getText().toString().startsWith(settings.getString(R.string.device_name_paris)));
    }

    @Test
    public void forgettingAKnownDeviceRemovesItsTileRecordAndShortcut() {
        rememberGlitter();
        Activity main = AppStartTest.startToDashboard();
        RecyclerView tiles = main.findViewById(R.id.appChromaDeviceList);
        // Shortcuts are counted only after the tile has loaded.
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 1, 10000));
        assertEquals(1, ShortcutManagerCompat.getDynamicShortcuts(app).size());
        Activity settings = openSettings(main);
        tapRow(settings, R.string.known_devices_title);
        FragmentActivity known = (FragmentActivity) Screens.next(settings);
        assertTrue(known instanceof SwitchDeviceActivity);

        // tvForgot opens the forget question, which confirm answers with OK.
        known.findViewById(R.id.tvForgot).performClick();
        Screens.runFor(100);
        confirm(known);

        // Forgetting must clear all three traces: the dashboard tile, the ObjectBox record and the
        // dynamic shortcut.
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 0, 5000));
        assertTrue(ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll().isEmpty());
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(app).isEmpty());
    }

    @Test
    public void theForgetScreenForgetsATappedDeviceAndClosesWhenNoneIsLeft() {
        rememberGlitter();
        // ForgotActivity is built directly rather than from settings, so the manager first loads
        // the remembered device.
        RazerDeviceManager.getInstance().queryAllDevices();
        FragmentActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View row = forgot.findViewById(R.id.btForgotDevice);
        assertTrue(Screens.texts(forgot).toString(), row != null && row.isShown());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        confirm(forgot);

        // Once the only device is forgotten the screen finishes; removal of the stored record is
        // awaited separately.
        assertTrue(forgot.isFinishing());
        assertTrue(Screens.runUntil(() -> ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll().isEmpty(), 3000));
    }

    @Test
    public void aSharedDeviceTheOtherAppForgotIsForgottenHereWhenTheAccountsChange() {
        byte[] advertisement = {0x06, (byte) 0xFF, 0x68, 0x15, 0x0F, 0x2D, 0x02};
        // ScanRecord has no public constructor, so its hidden parseFromBytes is called through
        // reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advertisement));
        // Saved to the store shared with the other app; queryAllDevices then copies it into this
        // app's ObjectBox, which must hold one record.
        SharedResourceUtil.saveBluetoothDevice(app, new RazerBluetoothDevice(new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), record, -50, 0)));
        RazerDeviceManager.getInstance().queryAllDevices();
        assertEquals(1, ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll().size());

        // After the shared entry is removed, the accounts-changed broadcast and one idle pass of
        // the main looper must drop the device from both ObjectBox and the manager.
        SharedResourceUtil.removeByAddress(app, MAC);
        // The app is in the background: no screen of this process was up (statics outlive tests).
        ReflectionHelpers.setStaticField(ChromaApplication.class, "lastScreeenUpTime", 0L);
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll().isEmpty());
        assertTrue(RazerDeviceManager.getInstance().getAllChromaDevice().isEmpty());
    }

    @Test
    public void connectInTheKnownListOpensTheDashboardConnectingThatDevice() {
        BleDeviceJobsTest.saved(0x0F36, MAC);
        Activity settings = openSettings(AppStartTest.startToDashboard());
        tapRow(settings, R.string.known_devices_title);
        Activity known = Screens.next(settings);

        // Connect must start MainActivity with the chosen device in the "connect_to_this" extra;
        // the test then opens it and allows 30 s of clock for the first Bluetooth device to be
        // reported connected.
        known.findViewById(R.id.btConnect).performClick();
        Screens.runFor(100);
        Intent intent = shadowOf(known).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MAC, ((BluetoothChromaDevice) intent.getSerializableExtra("connect_to_this")).macAddress);
        Screens.next(known);
        assertTrue(Screens.runClockUntil(() -> RazerDeviceManager.getInstance().isConnected(
                RazerDeviceManager.getInstance().getBluetoothDevices().get(0)), 30000));
    }

    @Test
    public void theDevicesLauncherShortcutOpensTheDashboardConnectingIt() {
        rememberGlitter();
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app);
        assertEquals(1, shortcuts.size());

        // Opening MainActivity with the shortcut's own intent must leave the device connecting.
        Robolectric.buildActivity(MainActivity.class, shortcuts.get(0).getIntent()).setup();

        assertTrue(Screens.runUntil(() -> RazerDeviceManager.getInstance().isConnecting(
                RazerDeviceManager.getInstance().getBluetoothDevices().get(0)), 3000));
    }

    @Test
    public void aParisShortcutOpenedInANewProcessShowsTheTilesAndConnectsIt() {
        BleDeviceJobsTest.saved(0x0F36, MAC);
        // A saved Paris and its record are written, then the process restarts, so the dashboard
        // loads them fresh.
        RazerDeviceManager.getInstance().saveDeviceChanges(BleDeviceJobsTest.record(MAC), true);
        newProcess.restart();

        Activity main;
        // As on a phone, the Paris's connect (waiting for its adapter) starts after the dashboard's resume.
        synchronized (RazerDeviceManager.getInstance().getAdapterTypeByProductId(0x0F36L)) {
            main = Robolectric.buildActivity(MainActivity.class, ShortcutManagerCompat.getDynamicShortcuts(app).get(0).getIntent()).setup().get();
        }

        RecyclerView tiles = main.findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 1, 5000));
        // The connect itself is allowed up to 30 s of clock.
        assertTrue(Screens.runClockUntil(() -> BleDeviceJobsTest.connected(MAC), 30000));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLicences() {
        Activity settings = openSettings(AppStartTest.startToDashboard());
        tapRow(settings, R.string.about);
        Activity about = Screens.next(settings);
        assertTrue(about instanceof AboutActivity);
        // The version text must not be empty, and the open-source link must lead to text
        // containing the Apache License.
        assertTrue(Screens.texts(about).toString(), ((TextView) about.findViewById(R.id.tvVersion)).getText().length() > 0);

        about.findViewById(R.id.tvOpenSource).performClick();
        Activity licences = Screens.next(about);

        assertTrue(licences instanceof OpenSourceActivity);
        assertTrue(((TextView) licences.findViewById(R.id.tvText)).getText().toString().contains("Apache License"));
    }

    @Test
    public void faqOpensItsWebPage() {
        Activity settings = openSettings(AppStartTest.startToDashboard());
        tapRow(settings, R.string.faq);
        Activity web = Screens.next(settings);

        assertTrue(web instanceof WebActivity);
        assertEquals("https://support.example/app/answers/detail/a_id/3861",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The FAQ page's action bar carries the faq title and has DISPLAY_HOME_AS_UP set in its
        // display-option bits.
        androidx.appcompat.app.ActionBar bar = ((WebActivity) web).getSupportActionBar();
        assertEquals(web.getString(R.string.faq), bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void aPageWhoseHostIsNotFoundOffersARetryThatLoadsItAgain() {
        String url = "https://support.example/app/answers/detail/a_id/3861";
        // WebActivity is built directly with the url and title extras it reads.
        Activity web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("url", url).putExtra("title", "FAQ")).setup().get();
        WebView page = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The client is driven by hand: a finished page first, then a main-frame host-lookup error
        // built from anonymous request and error objects.
        client.onPageFinished(page, url);

        client.onReceivedError(page, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "host not found"; }
        });
        // One second of idling lets the no-network message appear; its snackbar action must show
        // the progress bar and reload the same URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(hasText(web.getWindow().getDecorView(), web.getString(R.string.cux_no_network_connection)));

        web.findViewById(com.google.android.material.R.id.snackbar_action).performClick();

        assertEquals(View.VISIBLE, web.findViewById(R.id.webProgress).getVisibility());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void customerSupportAndFeedbackTypedInTheAppReachTheServerOfTheSetting() {
        Activity settings = openSettings(AppStartTest.startToDashboard());
        Intent intent = tapRow(settings, R.string.customer_support);

        assertEquals(CuxPrimerCSFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // The support intent is flagged isCustomerSupport, and its products extra contains
        // "device_name".
        assertTrue(intent.getBooleanExtra("isCustomerSupport", false));
        assertTrue(intent.getStringExtra("products").contains("device_name"));
        send(Screens.next(settings), "The lamp stays dark");

        // The feedback row starts the same primer activity, with isCustomerSupport false.
        Intent feedback = tapRow(settings, R.string.feedback);
        assertEquals(CuxPrimerCSFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertFalse(feedback.getBooleanExtra("isCustomerSupport", true));
        send(Screens.next(settings), "Lovely colours");

        assertEquals(2, server.feedback.size());
        Map<String, String> support = server.feedback.get(0), opinion = server.feedback.get(1);
        assertTrue(support.toString(), support.containsValue("CUSTOMER_SUPPORT") && support.containsValue("The lamp stays dark"));
        assertTrue(opinion.toString(), opinion.containsValue("GENERAL") && opinion.containsValue("Lovely colours"));
    }

    /** Picks the listed topic, types the message and a reply address, sends them and waits for "sent". */
    private static void send(Activity primer, String message) {
        primer.findViewById(com.tallavik.android.ui.R.id.cux_bt_feedback_list_next).performClick();
        Screens.runFor(100);
        ((TextView) primer.findViewById(com.tallavik.android.ui.R.id.cux_et_opinion)).setText(message);
        // The action_settings menu item leads on to the email fragment; .get() throws if no
        // FragmentCuxPrimerEmail was added.
        shadowOf(primer).clickMenuItem(com.tallavik.android.ui.R.id.action_settings);
        Screens.runFor(100);
        List<Fragment> shown = ((FragmentActivity) primer).getSupportFragmentManager().getFragments();
        Fragment email = shown.stream().filter(f -> f instanceof FragmentCuxPrimerEmail).findFirst().get();
        ((TextView) email.getView().findViewById(com.tallavik.android.ui.R.id.cux_et_email)).setText("ann@example.com");
        // the button passes clicks to its text
        email.getView().findViewById(com.tallavik.android.ui.R.id.cux_send).findViewById(com.tallavik.android.ui.R.id.textView).performClick();
        // Success shows up as an AlertMkitDialog fragment, which the test waits up to 10000 ms to
        // see.
        assertTrue(Screens.runUntil(() -> ((FragmentActivity) primer).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AlertMkitDialog), 10000));
    }

    @Test
    public void theThirdLaunchWithADeviceAsksForARatingAndHandsOnToPlayReview() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A stored count of 2 makes this start the third launch; together with a known device,
        // that brings up the rating question.
        prefs.edit().putInt("launchCount", 2).commit();
        rememberGlitter();
        // This launch's process starts with the device known.
        RazerDeviceManager.getInstance().queryAllDevices();
        AppStartTest.startToDashboard();
        androidx.appcompat.app.AlertDialog asked = shownDialog(R.string.are_you_enjoying);

        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Play review answers that there is no store here; the prompt may then come back later.
        assertTrue(Screens.runUntil(() -> ShadowLog.getLogs().stream().anyMatch(
                log -> log.msg.contains("Play Store app is either not installed")), 3000));
        assertFalse(asked.isShowing());
        // Answering yes leaves beenAsked false and closes the question.
        assertFalse(prefs.getBoolean("beenAsked", false));
    }

    @Test
    public void notReallyAsksHowToDoBetterOpensSupportAndIsNotAskedAgain() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("launchCount", 2).commit();
        rememberGlitter();
        RazerDeviceManager.getInstance().queryAllDevices();
        Activity main = AppStartTest.startToDashboard();

        // "Not really" leads to a second list dialog; idling between the clicks lets each dialog
        // appear before it is used.
        shownDialog(R.string.are_you_enjoying).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(shownDialog(R.string.how_do_we_do_better).getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(CuxPrimerCSFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isCustomerSupport", false));
        // Choosing the first item opens customer support and records beenAsked, so the question
        // does not return.
        assertTrue(prefs.getBoolean("beenAsked", false));
    }

    @Test
    public void aGamesStaticEffectBroadcastLightsAPluggedInDeviceInItsColour() {
        RazerUsbAdapterTest.plugInMouse(app);
        // The mouse was plugged in before the app's process started.
        ReflectionHelpers.setStaticField(RazerDeviceManager.class, "instance", null);
        RazerDeviceManager.initialize(app);
        AppStartTest.startToDashboard();
        // Reports recorded so far are counted, so only frames sent after the broadcast are
        // checked.
        int before = RazerUsbAdapterTest.RecordingConnection.reports.size();

        app.sendBroadcast(new Intent("com.daltanor.chroma.effect_static").putExtra("color", Color.RED));

        assertTrue(Screens.runUntil(() -> redFrameSince(before), 3000));
    }

    /**
     * Looks in the reports from index before onward, holding the list's lock, for three
     * consecutive bytes 0xFF, 0, 0. Those are the red, green and blue parts of Color.RED. The
     * bound i + 2 < length keeps the three-byte window inside a report, so a 3-byte report is
     * checked only at i = 0.
     */
    private static boolean redFrameSince(int before) {
        List<byte[]> reports = RazerUsbAdapterTest.RecordingConnection.reports;
        synchronized (reports) {
            for (byte[] report : reports.subList(before, reports.size())) {
                for (int i = 0; i + 2 < report.length; i++) {
                    if (report[i] == (byte) 0xFF && report[i + 1] == 0 && report[i + 2] == 0) return true;
                }
            }
        }
        return false;
    }
}
