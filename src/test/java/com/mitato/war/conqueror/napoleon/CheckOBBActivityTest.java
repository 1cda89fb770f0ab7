/*
 * Drives the launcher activity under Robolectric against the downloader and licence classes built
 * for these tests. setUp leaves the OBB absent and hands the service's binder to bindService, so
 * the activity's client reaches a real service instance whose sendState and sendProgress the tests
 * call directly. With the file present, the game starts after a delay and no prompt appears.
 * Without it, a dialog offers the download, which starts the service, gets a licence refusal,
 * shows progress, and starts MainActivity only on completion with the file on disk. Other tests
 * cover the permission result, binding across stop and resume, the restart alarm and the licence
 * log.
 */
package com.mitato.war.conqueror.napoleon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CheckOBBActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ObbDownloadService service;

    @Before
    public void setUp() {
        // Gives Robolectric an external storage directory before the activity or the service looks
        // for storage.
        ShadowEnvironment.addExternalDir("sdcard");
        // Each test starts without the OBB; the tests that need it create it themselves.
        obbFile().delete();
        // Robolectric binds no service itself: the host's part is to hand over the service's binder.
        service = Robolectric.buildService(ObbDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ObbDownloadService.class), service.onBind(null));
    }

    @Test
    public void showsLogoThenStartsGameWhenObbIsThere() throws Exception {
        obbFile().createNewFile();
        CheckOBBActivity activity = launch();
        // With the file present, no download prompt is inflated and the game has not started yet.
        assertNull(activity.findViewById(R.id.askDownload));
        assertFalse(activity.isFinishing());
        // idle() runs only tasks due now, so the delayed start of the game needs a second of
        // main-looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertGameStarted(activity);
    }

    @Test
    public void asksToDownloadWhenObbIsMissing() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt can't be dismissed with back, only answered through its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("Download", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void downloadEndsUnlicensedWithToastAndDialog() {
        CheckOBBActivity activity = download();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(activity.findViewById(R.id.askDownload).isShown());
        assertTrue(activity.findViewById(R.id.downLayout).isShown());
        // No OBB exists, so startDownloadServiceIfRequired starts the service; this assertion also
        // takes that intent off the started list.
        assertServiceStarted();
        // Running the looper lets the service handle the client's message: LicenseChecker here
        // always answers NOT_LICENSED, the service sends STATE_FAILED_UNLICENSED, and the activity
        // reacts with a toast, a hidden progress layout and a new dialog.
        idle();
        assertEquals("Failed: no licence", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.downLayout).isShown());
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serviceProgressFillsTheBarAndCompletionWithTheFileStartsGame() throws Exception {
        CheckOBBActivity activity = download();
        idle();
        // 3 << 20 is 3 MiB and 2 << 20 is 2 MiB, so the bar's 67 is 2/3 = 66.7%, Helpers divides
        // by 1048576 to print 2.00MB / 3.00MB, and 512 is the speed in KB/s.
        service.sendProgress(new DownloadProgressInfo(3 << 20, 2 << 20, 512));
        // Completion arrives while the file is still missing, which must not start the game.
        service.sendState(IDownloaderClient.STATE_COMPLETED);
        idle();
        assertEquals(67, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("2.00MB / 3.00MB 512.0KB/S", ShadowView.innerText(activity.findViewById(R.id.downLayout)));
        assertFalse(activity.isFinishing());
        obbFile().createNewFile();
        // The same state with the file on disk must start MainActivity and finish this activity.
        service.sendState(IDownloaderClient.STATE_COMPLETED);
        idle();
        assertGameStarted(activity);
    }

    @Test
    public void grantedReadPermissionStartsGame() {
        CheckOBBActivity activity = launch();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result arrays are empty, so the test relies on the permission granted on the shadow
        // application just above.
        activity.onRequestPermissionsResult(1000, new String[0], new int[0]);
        assertGameStarted(activity);
    }

    @Test
    public void stopUnbindsTheClientAndResumeBindsItAgain() {
        var controller = Robolectric.buildActivity(CheckOBBActivity.class).setup();
        // The download is started first so the client link exists when the activity stops and
        // resumes.
        controller.get().startDownLoad(null);
        // Stopping must leave no bound connection; resuming afterwards must bind exactly one.
        controller.pause().stop();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        controller.restart().resume();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void alarmRestartsTheDownloadService() {
        download();
        // Robolectric runs no started service and no manifest receiver: the host's part is done here.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // The first start was already taken off the list; clearing the rest leaves only the start
        // that the alarm causes for assertServiceStarted.
        shadowOf(app).clearStartedServices();
        // The service scheduled a broadcast 30 seconds ahead; its PendingIntent's saved intent
        // names the receiver and carries the original start extras.
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        // The receiver is called directly and must start the download service again.
        new AlarmReceiver().onReceive(app, alarm);
        assertServiceStarted();
    }

    @Test
    public void obbUrlIsRefusedByTheLicenceServer() {
        CheckOBBActivity.getObbUrl(app, "");
        // LicenseChecker answers NOT_LICENSED, 0x0231, which is 561 in decimal, so getObbUrl logs
        // the refusal and never logs a URL.
        assertEquals("dontAllow:561", ShadowLog.getLogsForTag("Obb").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("obbUrl:").isEmpty());
    }

    private File obbFile() {
        // Named main.<version>.<package>.obb; the marshaller's pattern accepts any version number
        // in that place, so 2 matches.
        return new File(app.getObbDir(), "main.2." + app.getPackageName() + ".obb");
    }

    private static void idle() {
        // Runs every main-looper task that is due now; delayed tasks wait for idleFor.
        shadowOf(getMainLooper()).idle();
    }

    private static CheckOBBActivity launch() {
        // setup drives the activity through create, start, resume and visible; idle then runs the
        // tasks those steps posted.
        CheckOBBActivity activity = Robolectric.buildActivity(CheckOBBActivity.class).setup().get();
        idle();
        return activity;
    }

    private static CheckOBBActivity download() {
        CheckOBBActivity activity = launch();
        ((ViewGroup) activity.findViewById(R.id.askDownload)).getChildAt(0).performClick();
        return activity;
    }

    private void assertServiceStarted() {
        // getNextStartedService removes the intent it returns, so each call checks a newer start.
        assertEquals(ObbDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static void assertGameStarted(CheckOBBActivity activity) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
