/*
 * Tests MainActivity's launch flow in Robolectric. The flow covers the black full-screen window, a
 * storage permission request under code 123, Unity started only once the permission is held, two
 * different denial dialogs, and the strings given to the game. The helpers launch, deny, started
 * and press share the app field and stand in for the launcher, the user's answer and the dialog
 * button. Robolectric gives each test a fresh Application, so grants and rationale flags set in
 * one test do not carry into the next.
 */
package plugin.evilfactory.neople.co.kr.evilfactorynative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is compared with the names that started() returns.
     */
    private static final String UNITY = UnityPlayerActivity.class.getName();
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest names for the launcher, as Android's launcher does. */
    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Launches without the permission and answers the prompt with a denial. */
    private MainActivity deny(boolean rationale, int[] results) {
        // The rationale flag picks the dialog: true gives the one that asks again, false gives the
        // one that opens the app settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], rationale);
        MainActivity activity = launch();
        // The results may be empty, as for a cancelled request, and the activity then handles it
        // as a denial.
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, STORAGE, results);
        return activity;
    }

    /** The class name of each activity started so far, in order, the system's permission prompt included. */
    private static List<String> started(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Each call drains the queue, so the tests call it on its own to discard earlier starts.
        // The permission prompt has no component, so its action is recorded in its place.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return names;
    }

    /** The dialog's button runs its listener through the main looper, as on a device. */
    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without idling the looper, the listener posted by the click has not run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchWithPermissionShowsBlackFullScreenAndStartsUnityBeneath() {
        // With the permission already granted, MainActivity never asks, so neither a request nor a
        // prompt entry appears below.
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = launch();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(Color.BLACK, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(Arrays.asList(UNITY), started(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutPermissionAsksUnderCode123AndGrantStartsUnity() {
        MainActivity activity = launch();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // The list holds the prompt's action but not Unity, which waits for the answer.
        assertFalse(started(activity).contains(UNITY));

        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(UNITY), started(activity));
    }

    /**
     * The ko-rKR qualifiers make the dialog Korean. Its message equals index 1 of the Korean
     * strings, which is the text of the asking-again dialog.
     */
    @Test
    @Config(qualifiers = "ko-rKR")
    public void denialShowsDialogInDeviceLanguageAndButtonAsksAgain() {
        MainActivity activity = deny(true, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        assertEquals("권한 필요", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.LoadTranscriptDatas("Korean")[1], shadowOf(dialog).getMessage().toString());
        assertEquals("확인", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        press(dialog);
        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A second request object proves that the button asked again, rather than only the first
        // request being seen.
        assertNotSame(first, again);
        assertEquals(123, again.requestCode);
        assertArrayEquals(STORAGE, again.requestedPermissions);
        assertFalse(started(activity).contains(UNITY));
    }

    @Test
    public void denialForGoodShowsDialogWhoseButtonOpensAppSettingsAndEnds() {
        // Without qualifiers the device runs in English. A denial with no rationale gives the
        // final dialog, whose message is index 3.
        MainActivity activity = deny(false, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals("Cannot Proceed", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.LoadTranscriptDatas("English")[3], shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // This clears earlier starts such as the prompt, so the next started intent is the one the
        // button opens.
        started(activity);
        press(dialog);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The URI is package: followed by the app's own package name.
        assertEquals("package:plugin.evilfactory.neople.co.kr.evilfactorynative", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnEitherDialogEndsTheActivity() {
        // This covers both dialogs: rationale true gives the asking-again one and false gives the
        // settings one.
        for (boolean rationale : new boolean[]{true, false}) {
            MainActivity activity = deny(rationale, new int[]{PackageManager.PERMISSION_DENIED});
            started(activity);
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            // Cancelling starts nothing, neither Unity nor the settings screen.
            assertTrue(started(activity).isEmpty());
        }
    }

    @Test
    public void cancelledRequestIsHandledAsDenial() {
        // An empty results array, as a cancelled prompt gives, still produces the asking-again
        // dialog with its index-0 title.
        MainActivity activity = deny(true, new int[0]);
        assertEquals("Permission Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(started(activity).contains(UNITY));
    }

    @Test
    public void simCountryIsWhatThePhoneReports() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kr");
        assertEquals("kr", launch().GetSimCountryIso());
    }

    @Test
    public void languageNameSelectsStringsAndUnmatchedKeepsEnglish() {
        MainActivity activity = launch();
        String[] english = activity.LoadTranscriptDatas("English");
        String[] japanese = activity.LoadTranscriptDatas("Japanese");
        // Each language has 7 strings, and unknown names such as Klingon fall back to the English
        // array.
        assertEquals(7, japanese.length);
        assertEquals("権限が必要です。", japanese[0]);
        assertEquals("はい", japanese[4]);
        assertArrayEquals(english, activity.LoadTranscriptDatas("Klingon"));
        assertEquals("Permission Required", english[0]);

        String[] russian = activity.LoadTranscriptDatas("Russian");
        assertEquals("Требуется разрешение", russian[0]);
        assertTrue(russian[1].startsWith("Разрешить"));
        assertTrue(russian[2].startsWith("Не удается"));
        assertTrue(russian[3].startsWith("Чтобы"));
    }

    @Test
    public void chineseIsSplitByTheLocaleScriptOrCountry() {
        MainActivity activity = launch();
        // The qualifiers change after launch and still take effect, so LoadTranscriptDatas reads
        // the current locale on every call. Hans script or CN country selects one set of strings,
        // and Hant or TW selects another. Plain zh matches neither and falls back to English.
        RuntimeEnvironment.setQualifiers("b+zh+Hans+CN");
        assertEquals("无法继续", activity.LoadTranscriptDatas("Chinese")[2]);
        RuntimeEnvironment.setQualifiers("b+zh+Hant+TW");
        assertEquals("不可進行", activity.LoadTranscriptDatas("Chinese")[2]);
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("无法继续", activity.LoadTranscriptDatas("Chinese")[2]);
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals("不可進行", activity.LoadTranscriptDatas("Chinese")[2]);
        RuntimeEnvironment.setQualifiers("zh");
        assertArrayEquals(activity.LoadTranscriptDatas("English"), activity.LoadTranscriptDatas("Chinese"));
    }
}
