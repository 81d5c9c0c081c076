/*
 * Exercises the dashboard's notification-lighting list end to end under Robolectric. A
 * ChromaNotification record gets into ObjectBox in one of two ways: by tapping an app in the
 * picker fragment, or directly through chatChosen. The dashboard's rows are then clicked,
 * long-pressed or checked for visibility. Each test runs in a new process through the NewProcess
 * rule, and the @Before method saves a Paris device and installs the chat app as launchable.
 * Notification access is granted by writing the listener component into the
 * enabled_notification_listeners secure setting, and the last test leaves that out to reach the
 * access prompt.
 */
package com.daltanor.chromaconfigurator.view.activities.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.OtherApp;
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification;
import com.daltanor.chromaconfigurator.services.RazerNotificationEffectService;
import com.daltanor.chromaconfigurator.services.RazerNotificationEffectServiceTest;
import com.daltanor.chromaconfigurator.view.PickerJobsTest;
import com.daltanor.chromaconfigurator.view.dialog.AlertDialog;
import com.dorlaren.view.dialog.ChromaPickerDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.device.LightingDevice;

/** The dashboard's notification lighting list: choosing apps, removing them, the access prompt. */
@RunWith(RobolectricTestRunner.class)
public class ChromaNotificationFragmentTest {
    /**
     * The chat package comes from the service test, so apps installed and notifications posted
     * there match the records stored here.
     */
    private static final String CHAT = RazerNotificationEffectServiceTest.CHAT;

    @Rule
    public final NewProcess newProcess = new NewProcess();

    private LightingDevice paris;

    @Before
    public void savedParisAndChatApp() throws Exception {
        paris = RazerNotificationEffectServiceTest.savedParis();
        RazerNotificationEffectServiceTest.installLaunchable(CHAT);
    }

    /**
     * Lists the notification service as an enabled listener; each test that calls it does so
     * before opening the dashboard, so the list is shown rather than the access prompt.
     */
    private static void accessGranted() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                "com.daltanor.rgb/" + RazerNotificationEffectService.class.getName());
    }

    /**
     * Reads every ChromaNotification in the box, so assertions filter by package instead of
     * trusting the list's order.
     */
    private static List<ChromaNotification> stored() {
        return ObjectBox.get().boxFor(ChromaNotification.class).getAll();
    }

    /**
     * RecyclerView only creates view holders for laid-out positions, so the list is scrolled, then
     * measured and laid out at an exact 1080 by 1920; without that
     * findViewHolderForAdapterPosition returns null and .itemView throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anAppChosenFromTheLaunchableAppsIsStoredAndListed() {
        accessGranted();
        Activity main = Screens.toDashboard();
        View empty = main.findViewById(R.id.emptyAppText);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The empty-list text is the entry point to the picker, which is added under the tag "show
        // picker".
        empty.performClick();
        Screens.runFor(100);
        PackageInfoFragment picker = (PackageInfoFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("show picker");
        RecyclerView apps = picker.requireView().findViewById(R.id.appRecycler);
        // The picker's adapter may be unset or empty at first, so the test waits for it to hold at
        // least one app.
        assertTrue(Screens.runUntil(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0, 5000));
        View chat = null;
        // Each row's tag is an OtherApp, compared by package; if no row matches, chat stays null
        // and the click below throws.
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
            View row = row(apps, i);
            if (CHAT.equals(((OtherApp) row.getTag()).packageName)) chat = row;
        }
        chat.performClick();
        Screens.runFor(200);

        // Choosing the app must leave exactly one stored record for it, one row in the chosen
        // list, and the empty text gone.
        assertEquals(1, stored().stream().filter(n -> CHAT.equals(n.packageName)).count());
        RecyclerView chosen = main.findViewById(R.id.appNotificationListRecycler);
        assertEquals(1, chosen.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
    }

    /**
     * Returns the first fragment of the type whose view exists, or null, in which case a caller's
     * requireView chain throws.
     */
    private static Fragment shown(Activity activity, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
        }
        return null;
    }

    /**
     * Stores chat before the dashboard opens, so its list starts with chat at position 0.
     */
    private static Activity dashboardWithChatChosen() {
        chatChosen();
        return Screens.toDashboard();
    }

    /**
     * Writes a blue record straight to the box, skipping the picker.
     */
    private static void chatChosen() {
        accessGranted();
        ChromaNotification chosen = new ChromaNotification();
        chosen.name = "Chat";
        chosen.packageName = CHAT;
        chosen.color = Color.BLUE;
        ObjectBox.get().boxFor(ChromaNotification.class).put(chosen);
    }

    @Test
    public void aTappedAppOpensItsPickerAndWhatIsSetThereIsStored() {
        Activity main = dashboardWithChatChosen();

        row(main.findViewById(R.id.appNotificationListRecycler), 0).performClick();
        assertTrue(Screens.runClockUntil(() -> shown(main, ChromaPickerDialog.class) != null, 5000));
        // A condition that is never true just runs the clock 500 ms more before the dialog's views
        // are used.
        Screens.runClockUntil(() -> false, 500);
        shown(main, ChromaPickerDialog.class).requireView().findViewById(R.id.ivNotification).performClick();

        // Tapping the notification icon should end with chat's stored record turned off.
        assertTrue(Screens.runClockUntil(() -> stored().stream().anyMatch(n -> CHAT.equals(n.packageName) && !n.on), 3000));
    }

    @Test
    public void aColourTypedInAnAppsPickerIsStoredAndTheAppsNextNotificationFlashesIt() {
        chatChosen();
        // The dashboard is opened with the Paris connected, so a flash shows up in its received
        // frames.
        Activity main = RazerNotificationEffectServiceTest.connectedParis(paris);

        row(main.findViewById(R.id.appNotificationListRecycler), 0).performClick();
        assertTrue(Screens.runClockUntil(() -> shown(main, ChromaPickerDialog.class) != null, 5000));
        Screens.runClockUntil(() -> false, 500);
        View picker = shown(main, ChromaPickerDialog.class).requireView();
        View staticColour = picker.findViewById(R.id.ivColorStatic);
        assertTrue(staticColour.isShown());
        staticColour.performClick();
        // The typed "00FF00" equals Color.GREEN; stored().get(0) is chat's record since it is the
        // only one.
        PickerJobsTest.enterColour(picker, "00FF00");

        assertTrue(Screens.runClockUntil(() -> stored().get(0).color == Color.GREEN, 3000));
        // Frames received so far are counted, so flashedGreen looks only at frames that arrive
        // after the notification.
        int from = paris.received.size();
        // A fresh service is built and handed a posted chat notification directly.
        Robolectric.buildService(RazerNotificationEffectService.class).create().get()
                .onNotificationPosted(RazerNotificationEffectServiceTest.posted(CHAT));
        assertTrue(Screens.runClockUntil(() -> RazerNotificationEffectServiceTest.flashedGreen(paris, from), 8000));
    }

    @Test
    public void aLongPressedAppIsRemovedAfterTheQuestion() {
        Activity main = dashboardWithChatChosen();
        RecyclerView list = main.findViewById(R.id.appNotificationListRecycler);

        // The long press asks through the app's AlertDialog; OK must remove both the record and
        // the row.
        row(list, 0).performLongClick();
        Screens.runFor(200);
        shown(main, AlertDialog.class).requireView().findViewById(R.id.btOk).performClick();
        Screens.runFor(200);

        assertEquals(0, stored().stream().filter(n -> CHAT.equals(n.packageName)).count());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.appNotificationListRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void theBatterySaverButtonShowsOnlyWhileThePowerSaverIsOn() {
        Activity main = dashboardWithChatChosen();
        View battery = main.findViewById(R.id.btBatteryIndication);
        assertTrue(Screens.runUntil(() -> battery.getVisibility() == View.GONE, 3000));

        // Power saver is off at first, so the button is GONE; turning it on in the shadow and
        // sending the change broadcast must make it VISIBLE.
        shadowOf(main.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        main.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));

        assertTrue(Screens.runUntil(() -> battery.getVisibility() == View.VISIBLE, 3000));
    }

    @Test
    public void withoutNotificationAccessTheListAsksForIt() {
        // Without accessGranted, the access layout shows and the notification layout stays hidden.
        Activity main = Screens.toDashboard();

        assertEquals(View.VISIBLE, main.findViewById(R.id.accessNotificationsConstraintLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.clNotification).getVisibility());
    }
}
