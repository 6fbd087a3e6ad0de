/*
 * Exercises GaUtil and the GaJNI entry points the engine calls, each test starting from a freshly
 * launched CrimsonHeart2. Results are read back through Robolectric shadows: the latest alert
 * dialog and toast, started intents, the clipboard, the activity manager, and the engine call log
 * that Engine.calls returns after a mark. Dialog checks go through dialogWith, which pins the
 * shown message to a string resource before any button is clicked. The main looper is idled after
 * clicks and cross-thread calls so that work queued on it has run before the assertions.
 */
package com.syranor.EngineV4s.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.syranor.EngineV4s.GaJNI;
import com.syranor.ch2_w.CrimsonHeart2;
import com.syranor.ch2_w.Engine;
import com.syranor.ch2_w.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GaUtil's device and utility calls as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class GaUtilTest {
    /**
     * Replaced by each launch; the first test relaunches part way through, and later GaJNI calls
     * act on the new activity.
     */
    private CrimsonHeart2 activity;

    @Before
    public void launch() {
        // Engine.launch registers accelerometer and orientation sensors, then takes the activity
        // through create, start and resume; only the activity is kept.
        activity = Engine.launch().get();
    }

    /**
     * Takes the most recent alert dialog and fails unless its message equals the given string
     * resource, so a button is only clicked on the expected dialog.
     */
    private AlertDialog dialogWith(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void memoryHackDialogFinishesOnOkAndOtherCodesFinishOrAsk() {
        // Code -97 does not finish the activity at once: it shows the memory-hack dialog, and the
        // activity only finishes once its positive button is clicked and the looper has run.
        GaJNI.activityFinish(-97);
        assertFalse(activity.isFinishing());
        dialogWith(R.string.guard_process__detect_memory_hack).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // A second activity is needed because the first one is already finishing.
        activity = Engine.launch().get();
        // openClosePopup(0) shows the quit dialog, and its negative button leaves the activity
        // running. activityFinish(0) then finishes it with no dialog, checked straight away
        // without idling the looper.
        GaJNI.openClosePopup(0);
        dialogWith(R.string.quit).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        GaJNI.activityFinish(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void foldersBatteryAndIds() {
        // Paths under caches/ land in the cache root with that prefix dropped, so caches/pack/a
        // becomes cacheRoot/pack/a. The cache root is the external cache dir when GaUtil reports
        // free external space above zero, and the internal one otherwise.
        assertTrue(GaJNI.createDirectory("caches/pack/a"));
        File cacheRoot = GaUtil.getFreeSpaceExternal() > 0 ? activity.getExternalCacheDir() : activity.getCacheDir();
        assertTrue(new File(cacheRoot, "pack/a").isDirectory());
        // Other paths go under the files dir exactly as given, so save/slot1 ends up at
        // filesDir/save/slot1.
        assertTrue(GaJNI.createDirectory("save/slot1"));
        assertTrue(new File(activity.getFilesDir(), "save/slot1").isDirectory());

        // The sticky broadcast holds level 50 of scale 100; getBatteryLevel reads this latest
        // value and returns the figure asserted next.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals(32768, GaUtil.getBatteryLevel());

        // Both IDs must be the same on repeated calls, and the vendor ID must also be written to a
        // .vid file under the files dir.
        String duid = GaUtil.getDUID1_0();
        assertTrue(duid.startsWith("DUID1.0:"));
        assertEquals(duid, GaUtil.getDUID1_0());
        String vender = GaUtil.getVenderID();
        assertEquals(vender, GaUtil.getVenderID());
        assertTrue(new File(activity.getFilesDir(), ".vid").exists());
    }

    /** A contacts provider with three people, in name order. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and sort, so every query, a count included, sees
         * the same three rows in the same order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[] {"Ahn", "010-1"});
            cursor.addRow(new Object[] {"Baek", "010-2"});
            cursor.addRow(new Object[] {"Choi", "010-3"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Write operations do nothing; the tests only read contacts.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneBookPagesAsJson() throws Exception {
        // Registering under ContactsContract.AUTHORITY sends GaUtil's contact queries to the
        // Contacts provider above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Index 1 with a limit of 5 over three rows gives Baek and Choi, so count is 2 while total
        // stays 3; the offset counts from 0.
        JSONObject page = new JSONObject(GaUtil.getPhoneBook(1, 5));
        assertEquals(3, page.getInt("total"));
        assertEquals(2, page.getInt("count"));
        assertEquals("Baek", page.getJSONArray("phone_book").getJSONObject(0).getString("name"));
        assertEquals("010-3", page.getJSONArray("phone_book").getJSONObject(1).getString("phone"));
        // Starting at 3, past the last index of 2, gives an empty page rather than an error.
        assertEquals(0, new JSONObject(GaUtil.getPhoneBook(3, 1)).getInt("count"));
        assertEquals(3, GaUtil.getPhoneBookCount());
        // getPhoneBookAll flattens the rows into alternating name and number strings, in cursor
        // order.
        assertEquals(Arrays.asList("Ahn", "010-1", "Baek", "010-2", "Choi", "010-3"), Arrays.asList(GaUtil.getPhoneBookAll()));
    }

    @Test
    public void cp949BothWaysAndImages() throws Exception {
        // The encoded bytes are pinned exactly, and decoding them must give back the original
        // text.
        byte[] cp949 = GaUtil.ConvertUTF8toCP949("한글".getBytes("UTF-8"));
        assertArrayEquals(new byte[] {(byte) 0xC7, (byte) 0xD1, (byte) 0xB1, (byte) 0xDB}, cp949);
        assertEquals("한글", new String(GaUtil.ConvertCP949toUTF8(cp949), "UTF-8"));

        // A solid 2 by 3 opaque image in colour (10, 20, 30), saved as PNG in the files dir that
        // LoadGaImage reads from.
        Bitmap image = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.argb(255, 10, 20, 30));
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "face.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sizes of 0, 0 keep the natural size. The result is a two-int header followed by four
        // bytes per pixel, giving (2*3 + 2) * 4 = 32 bytes. The header holds width 2 and height 3
        // as little-endian ints, and each pixel follows as R, G, B, A.
        byte[] data = GaUtil.LoadGaImage("face.png", 0, 0);
        assertEquals((2 * 3 + 2) * 4, data.length);
        assertArrayEquals(new byte[] {2, 0, 0, 0, 3, 0, 0, 0}, Arrays.copyOf(data, 8));
        assertArrayEquals(new byte[] {10, 20, 30, (byte) 255}, Arrays.copyOfRange(data, 8, 12));
        // Non-zero sizes rescale the image: 4 by 4 gives (16 + 2) * 4 = 72 bytes.
        assertEquals((4 * 4 + 2) * 4, GaUtil.LoadGaImage("face.png", 4, 4).length);
        // A missing file gives null rather than an exception.
        assertNull(GaUtil.LoadGaImage("none.png", 0, 0));
    }

    @Test
    public void moviePlaysAndIsSkippedOrStopped() {
        // mark records the current length of the call log, so only engine calls made from here on
        // are checked.
        int mark = Engine.mark();
        // playMovie pauses the engine and puts a VideoView, playing raw/intro from the app
        // package, as the first child of the content view.
        GaUtil.playMovie("intro", false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        VideoView video = (VideoView) content.getChildAt(0);
        assertEquals("android.resource://com.syranor.ch2_w/raw/intro", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals("nativePause", Engine.calls(mark).get(0));
        // With skipping turned off, a touch on the video does not stop it.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse("not skippable", GaUtil.isStopMovie());

        // Completing playback stops the movie, puts the GL surface back as the first child and
        // resumes the engine.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(GaUtil.isStopMovie());
        assertTrue(content.getChildAt(0) instanceof GaGLSurfaceView);
        assertTrue(Engine.calls(mark).contains("nativeResume"));

        // With skipping turned on, a single touch down is enough to stop the movie.
        GaUtil.playMovie("intro", true);
        video = (VideoView) content.getChildAt(0);
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue("skipped", GaUtil.isStopMovie());
    }

    @Test
    public void engineThreadToastAndMemoryPastTheIntRange() throws Exception {
        // ShowToast is called off the main thread, as the engine calls it; the looper is idled
        // before the check so that anything the call posted to the main thread has run.
        Thread engine = new Thread(() -> GaUtil.ShowToast(activity, "saved"));
        engine.start();
        engine.join();
        ShadowLooper.idleMainLooper();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Three GiB of available memory does not fit in an int, so getFreeMemory caps it at
        // Integer.MAX_VALUE. getTotalMemory is not set here and is expected to cap the same way.
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(Integer.MAX_VALUE, GaJNI.getFreeMemory());
        assertEquals("this machine has more than 2 GiB", Integer.MAX_VALUE, GaJNI.getTotalMemory());
    }

    @Test
    public void clipboardAndMail() {
        // Copying also shows a toast that repeats the text after a "Text Copied: " prefix.
        GaJNI.copyToClipboard("code-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied: code-123", ShadowToast.getTextOfLatestToast());

        // sendMail returns true once it starts an ACTION_SEND intent. The address is put in
        // EXTRA_EMAIL unchanged, mailto: prefix included.
        assertTrue(GaJNI.sendMail("mailto:help@example.com", "Bug", "It crashed"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] {"mailto:help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // checkActivities(true) makes Robolectric reject intents that no activity resolves. The
        // second send therefore finds no mail client, returns false and shows a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(GaJNI.sendMail("mailto:help@example.com", "Bug", "It crashed"));
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }
}
