/*
 * Runs one launch of MainActivity from start to end and prints each step. Its sequence is this:
 * apply the system properties to the device, start the activity through the launcher intent,
 * answer any permission prompt, press the dialog if one is shown, and finally call the game's two
 * methods. After each step, report reads what the activity asked for and started, and it updates
 * lastRequest and unityStarted. Those two fields decide whether the later steps run at all.
 */
package plugin.evilfactory.neople.co.kr.evilfactorynative;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app with Robolectric as its Android host, as the README shows:
 * {@code mvn -B -q test -Dtest=Launch -Danswer=deny -Dqualifiers=ko-rKR -Dsim=kr}.
 * It plays the launcher, the device's user (answer: allow, deny or never; held=true: granted at an
 * earlier launch; press=back: the back key instead of the dialog's button) and the game's scripts, and prints each step. Its name keeps it out of a plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Robolectric records the system permission prompt as a started activity with this action, so
     * report skips it and prints only what MainActivity itself started.
     */
    private static final String PROMPT = "android.content.pm.action.REQUEST_PERMISSIONS";

    private MainActivity activity;
    /**
     * Set by every report call, even to null. A non-null value after launch means the user has a
     * prompt to answer, and its requestCode is handed back in the answer.
     */
    private PermissionsRequest lastRequest;
    /**
     * Once any report sees Unity started, this stays true. It gates the game's calls at the end.
     */
    private boolean unityStarted;

    @Test
    public void run() {
        // Any value other than allow or deny acts like never, because the rationale flag below is
        // then false.
        String answer = System.getProperty("answer", "allow");
        // Set before the activity is built, so its resources and dialog texts follow these
        // qualifiers.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "en-rUS"));
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Without -Dsim, the shadow's default SIM country stays in place.
        if (System.getProperty("sim") != null) {
            shadowOf(phone).setSimCountryIso(System.getProperty("sim"));
        }
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Boolean.getBoolean is true only for the text "true". Granting before launch means
        // MainActivity makes no request, so the answer step is skipped.
        if (Boolean.getBoolean("held")) {
            shadowOf(app).grantPermissions(storage);
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        print("launcher: starts " + launcher.getComponent().getClassName() + " on a device set to " + Locale.getDefault());
        // setup drives the activity through create, start and resume, so MainActivity's
        // launch-time permission check has run when this returns.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Window window = activity.getWindow();
        // The first child of the content frame is the view MainActivity set as its content. The
        // ColorDrawable cast below expects a plain colour background.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Colours print as ARGB hex, so black (0xFF000000) shows as ff000000.
        print("MainActivity: shows a " + view.getClass().getSimpleName() + " of colour #"
                + Integer.toHexString(((ColorDrawable) view.getBackground()).getColor())
                + ", full screen " + ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                + ", no title " + window.hasFeature(Window.FEATURE_NO_TITLE));
        report();

        if (lastRequest != null) {
            boolean allow = answer.equals("allow");
            // deny makes the rationale flag true, which the tests show leads to a dialog that asks
            // again. never makes it false, which leads to the dialog that opens the app settings.
            if (allow) {
                shadowOf(app).grantPermissions(storage);
            } else {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], answer.equals("deny"));
            }
            print("user: answers the prompt with " + answer);
            // The answer reaches the activity by calling its callback directly, with the code
            // MainActivity used for its request.
            activity.onRequestPermissionsResult(lastRequest.requestCode, storage,
                    new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            report();
        }

        // This is null when no dialog was shown, for example after allow or held=true.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            print("dialog: title \"" + shadowOf(dialog).getTitle() + "\"");
            print("dialog: message \"" + shadowOf(dialog).getMessage() + "\"");
            print("dialog: button \"" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "\"");
            // cancel() is what the back key does to a dialog, and the tests show it ends the
            // activity on either dialog.
            if (System.getProperty("press", "button").equals("back")) {
                print("user: presses the back key");
                dialog.cancel();
            } else {
                print("user: presses the button");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // The dialog's listeners run through the main looper, so it must idle before report
            // can see their effects.
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }

        if (unityStarted) {
            print("game: GetSimCountryIso() = \"" + activity.GetSimCountryIso() + "\"");
            // The language name comes out in English, for example Korean under ko-rKR, which is
            // the form LoadTranscriptDatas matches.
            String language = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
            String[] strings = activity.LoadTranscriptDatas(language);
            for (int i = 0; i < strings.length; i++) {
                print("game: LoadTranscriptDatas(\"" + language + "\")[" + i + "] = \"" + strings[i] + "\"");
            }
        }
    }

    /** Prints what MainActivity did since the last step: a permission request, the activities it started. */
    private void report() {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The check compares object identity, so a request that report already printed is not
        // printed again.
        if (request != null && request != lastRequest) {
            print("MainActivity: asks for " + String.join(", ", request.requestedPermissions) + " under code " + request.requestCode);
        }
        lastRequest = request;
        // This drains the shadow's queue of started activities, so each start is printed exactly
        // once across all report calls.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PROMPT.equals(i.getAction())) {
                continue;
            }
            // Unity is recognised by its class name. Any other start is printed by action and
            // data, for example the app-settings action with a package: URI.
            boolean unity = i.getComponent() != null && i.getComponent().getClassName().equals(UnityPlayerActivity.class.getName());
            unityStarted |= unity;
            print("MainActivity: starts " + (unity ? i.getComponent().getClassName() : i.getAction() + " " + i.getData()));
        }
        // This is printed at every step. It becomes true after the settings button or the back
        // key.
        print("MainActivity: finishing = " + activity.isFinishing());
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
