/*
 * Covers three UI flows under Robolectric: the first-pairing tutorial dialog on the dashboard, the
 * standalone preview activity and its launch targets, and the prompt that sends an audio product
 * to its companion app. Dialogs are found through the activity's fragment manager by type and
 * counted as shown only when their dialog exists. The main looper is advanced by whole seconds
 * between taps and checks. The tutorial scenario uses the `newProcess` rule's `restart` to start
 * the dashboard a second time.
 */
package com.daltanor.chromaconfigurator.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.AppStartTest;
import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.adapters.bluetooth.BleDeviceJobsTest;
import com.daltanor.chromaconfigurator.view.activities.bluetooth.deviceSelection.DeviceSelectionActivity;
import com.daltanor.chromaconfigurator.view.dialog.FirstPairingDialog;
import com.daltanor.chromaconfigurator.view.dialog.VerticalAlertDialog;
import com.daltanor.chromaconfigurator.view.fragments.RemovePairFragment;
import com.dorlaren.model.ChromaConfiguration;
import com.dorlaren.view.dialog.ChromaPickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The first-pairing tutorial, the preview nothing in the app opens, and the audio companion app prompt. */
@RunWith(RobolectricTestRunner.class)
public class TutorialPreviewAndAudioAppTest {
    /**
     * Package expected in both audio intents: the store page query before install, and the
     * launcher component after.
     */
    private static final String AUDIO_APP = "com.daltanor.audiocompanion";

    @Rule
    public final NewProcess newProcess = new NewProcess();

    private static void idleASecond() {
        // Advances the paused main looper one second and runs every task that falls due, such as
        // dialog shows and dismissals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the first fragment of the type whose dialog exists and fails the test otherwise. The
     * cast to `DialogFragment` means `type` must be a dialog fragment.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((androidx.fragment.app.DialogFragment) fragment).getDialog() != null) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    public void theDashboardShowsTheTutorialOnceWithWelcomeThenRemoveAndItsButtonClosesIt() {
        BleDeviceJobsTest.saved(0x0F2D, "C8:2E:47:00:0F:2D");
        MainActivity main = (MainActivity) AppStartTest.startToDashboard();
        // The wait's result is not asserted; if no tutorial appears, `shown` fails on the next
        // line.
        Screens.runUntil(() -> tutorials(main) == 1, 10000);
        FirstPairingDialog tutorial = shown(main, FirstPairingDialog.class);
        List<String> titles = new ArrayList<>();
        List<Integer> cancels = new ArrayList<>();
        RemovePairFragment remove = null;
        // Pages are read in the child fragment manager's order, which is the order the title and
        // button lists are compared in.
        for (Fragment page : tutorial.getChildFragmentManager().getFragments()) {
            titles.add(((TextView) page.getView().findViewById(R.id.tvTitle)).getText().toString());
            cancels.add(page.getView().findViewById(R.id.btCancel).getVisibility());
            if (page instanceof RemovePairFragment) remove = (RemovePairFragment) page;
        }
        assertEquals(Arrays.asList(main.getString(R.string.welcome), main.getString(R.string.remove_a_device)), titles);
        // The first page (welcome) hides its cancel button and the second (remove) shows it.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), cancels);
        // `remove` is set by the loop only if a `RemovePairFragment` page exists; the title check
        // above already requires a second page.
        remove.getView().findViewById(R.id.btCancel).performClick();
        idleASecond();
        // After a second the tutorial must have left the activity's fragments, not merely be
        // hidden.
        assertFalse(main.getSupportFragmentManager().getFragments().contains(tutorial));

        newProcess.restart();
        MainActivity again = (MainActivity) AppStartTest.startToDashboard();
        // Waits for the tile first, then idles a second, so a tutorial that would show after the
        // list loads has had time to appear before counting zero.
        assertTrue(Screens.runUntil(() -> ((RecyclerView) again.findViewById(R.id.appChromaDeviceList)).getAdapter().getItemCount() == 1, 10000));
        idleASecond();
        assertEquals(0, tutorials(again));
    }

    private static long tutorials(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FirstPairingDialog).count();
    }

    @Test
    public void thePreviewsTilesOpenThePickerAndItsButtonThePickerDialog() {
        FragmentActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();

        preview.findViewById(R.id.btLeft).performClick();
        // `getNextStartedActivity` removes the intent, so the next read sees only the right
        // button's intent.
        Intent picker = shadowOf(preview).getNextStartedActivity();
        assertEquals(ChromaPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The left tile's configuration carries four zones, the right tile's (checked below) one.
        assertEquals(4, ((ChromaConfiguration) picker.getSerializableExtra("config")).getChromaZoneList().size());
        preview.findViewById(R.id.btRight).performClick();
        assertEquals(1, ((ChromaConfiguration) shadowOf(preview).getNextStartedActivity().getSerializableExtra("config")).getChromaZoneList().size());

        preview.findViewById(R.id.dialog).performClick();
        idleASecond();
        // Succeeds only if a `ChromaPickerDialog` with a live dialog is found; the return value is
        // not needed.
        shown(preview, ChromaPickerDialog.class);
    }

    @Test
    public void anAudioProductOpensTheAudioAppsPageOrTheAppOnceInstalled() throws Exception {
        FragmentActivity selection = Robolectric.buildActivity(DeviceSelectionActivity.class).setup().get();
        // With nothing installed, the prompt opens the store page for the audio package.
        Intent page = launchAudioApp(selection);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + AUDIO_APP, page.getDataString());

        PackageInfo info = new PackageInfo();
        info.packageName = AUDIO_APP;
        shadowOf(selection.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(AUDIO_APP, AUDIO_APP + ".Main");
        // A package alone is not launchable: an activity with a MAIN/LAUNCHER filter is registered
        // so the package manager can resolve a launch target for it.
        shadowOf(selection.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(selection.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // Once installed, the same taps start the registered launcher component instead of the
        // store page.
        assertEquals(launcher, launchAudioApp(selection).getComponent());
    }

    /** Taps the first audio product and the prompt's launch button; returns the started intent. */
    private static Intent launchAudioApp(FragmentActivity selection) {
        RecyclerView products = selection.findViewById(R.id.audioRV);
        // Taps the first product row; it must be laid out, or `getChildAt(0)` returns null.
        products.getChildAt(0).performClick();
        idleASecond();
        // The prompt is shown after the idle; its OK button triggers the launch, and another idle
        // lets the start happen before it is read.
        shown(selection, VerticalAlertDialog.class).getDialog().findViewById(R.id.btOk).performClick();
        idleASecond();
        return shadowOf(selection).getNextStartedActivity();
    }
}
