/*
 * Tests run under Robolectric and drive the settings screen, its colour dialog and the battery
 * warning screen the way a user would. Each test launches MYWidgetActivity through the launcher
 * intent and then clicks, touches or slides its views. It checks the labels, the values stored in
 * the "MASISettings" preferences and, where a widget is placed, the widget's redrawn views. State
 * shared between the screen, the widget and the tests lives in that preferences file and in static
 * fields of MYWidgetActivity, which is why some of those fields are reset before every test.
 */
package kag.com.memory.storage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen, its colour dialog and the battery warning screen, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The same preferences file the screen reads at launch and writes on OK, so tests can seed it
     * before opening the screen and inspect it afterwards.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MASISettings", 0);

    /**
     * Static fields outlive each test's activity, so without this a language or path left by one
     * test would change the labels seen by the next.
     */
    @Before
    public void reset() {
        MYWidgetActivity.myLanguage = "";
        MYWidgetActivity.myPath = "";
    }

    /**
     * Sends only a bare up event at (0, 0) straight to the view, with no down before it; it suits
     * handlers that act on the lift alone.
     */
    private static void up(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A finger going down or up on the view, delivered through its window as on a screen. */
    private static void touch(View view, int action) {
        // Scrolls the view into the visible area and lets layout settle, so that its window
        // coordinates point at it when the event is hit-tested from the root.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The point is one pixel inside the view's top-left corner and enters at the root view, so
        // the window routes it as it would a real finger.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
    }

    private static String text(MYWidgetActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the launcher entry from the manifest and asserts that it is MYWidgetActivity, then
     * runs the activity through create, start and resume.
     */
    private MYWidgetActivity open() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ComponentName start = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.getComponentName();
        assertEquals(MYWidgetActivity.class.getName(), start.getClassName());
        return Robolectric.buildActivity(MYWidgetActivity.class, launcher.setComponent(start)).setup().get();
    }

    /**
     * Places one widget of MyAppWidgetProvider with the widget1 layout and returns the host's view
     * of it, so a test can check how the screen's OK or Cancel redraws it.
     */
    private View placeWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        return shadowOf(manager).getViewFor(shadowOf(manager).createWidgets(MyAppWidgetProvider.class, R.layout.widget1, 1)[0]);
    }

    /**
     * The cast fails if the button opened any dialog other than a ColorDialog.
     */
    private static ColorDialog pick(MYWidgetActivity screen, int button) {
        screen.findViewById(button).performClick();
        return (ColorDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets the dismissal and any work the listener posted finish before the
     * test asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensWithSavedSettings() {
        // Language "A" makes the labels Arabic, and HideBattery is left unset so its box should
        // open unticked.
        prefs.edit().putString("MASILanguage", "A").putInt("MASIColor1a", Color.RED).putInt("MASITransparent", 30)
                .putInt("MASIFontSize", 22).putBoolean("MASIHideExternal", true).putString("MASIPath", "/card/").commit();
        MYWidgetActivity screen = open();
        assertEquals("Memory and Storage \nWidget Configuration v 1.0", text(screen, R.id.txtTitle));
        assertEquals(Color.RED, ((Button) screen.findViewById(R.id.b1)).getCurrentTextColor());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBoxHideExternal)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.checkBoxHideBattery)).isChecked());
        assertEquals("/card/", text(screen, R.id.edtExtPath));
        assertEquals(30, ((SeekBar) screen.findViewById(R.id.TransSeekBar)).getProgress());
        // A saved font size of 22 shows as progress 12, so the bar holds the size minus 10.
        assertEquals(12, ((SeekBar) screen.findViewById(R.id.seekBarFontSize)).getProgress());
        assertEquals("شفافية الخلفية = 30%", text(screen, R.id.b4));
    }

    @Test
    public void slidersAndLanguageButtonRelabel() {
        MYWidgetActivity screen = open();
        ((SeekBar) screen.findViewById(R.id.TransSeekBar)).setProgress(40);
        ((SeekBar) screen.findViewById(R.id.seekBarFontSize)).setProgress(7);
        // With the language reset to empty the labels are English, and progress 7 reads as size
        // 17, the same offset of 10.
        assertEquals("Background Transparency = 40%", text(screen, R.id.b4));
        assertEquals("Font Size Now = 17", text(screen, R.id.txtFontSize));

        // One up on the language button relabels the screen while keeping the current font size,
        // and the button then offers the way back; a second up restores English.
        up(screen.findViewById(R.id.btnLanguage));
        assertEquals("الذاكرة", text(screen, R.id.b0));
        assertEquals("حجم الخط الان = 17", text(screen, R.id.txtFontSize));
        assertEquals("Change to English", text(screen, R.id.btnLanguage));
        up(screen.findViewById(R.id.btnLanguage));
        assertEquals("Ram Free", text(screen, R.id.b0));
    }

    /**
     * Entering "sdcard1" is stored as "/sdcard1/", with a slash added at each end, both in
     * preferences and in the static path. Switching the language before OK makes the redrawn
     * widget start with the Arabic label.
     */
    @Test
    public void okStoresSettingsAndRedrawsTheWidget() {
        View widget = placeWidget();
        MYWidgetActivity screen = open();
        ((EditText) screen.findViewById(R.id.edtExtPath)).setText("sdcard1");
        ((CheckBox) screen.findViewById(R.id.checkBoxHideBattery)).setChecked(true);
        up(screen.findViewById(R.id.btnLanguage));
        up(screen.findViewById(R.id.btnOK));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals("/sdcard1/", prefs.getString("MASIPath", null));
        assertEquals("/sdcard1/", MYWidgetActivity.myPath);
        assertTrue(prefs.getBoolean("MASIHideBattery", false));
        assertTrue(((TextView) widget.findViewById(R.id.freeMem)).getText().toString().startsWith("الذاكرة"));
        assertEquals(View.GONE, widget.findViewById(R.id.Battery).getVisibility());
    }

    /**
     * Ticking the box and moving the slider without OK must change nothing. A plain update
     * broadcast then redraws the widget with the battery still visible, and the static
     * transparency stays 50 rather than the 10 set on the slider.
     */
    @Test
    public void cancelStoresNothingAndTheWidgetKeepsTheSavedLook() {
        View widget = placeWidget();
        MYWidgetActivity screen = open();
        ((CheckBox) screen.findViewById(R.id.checkBoxHideBattery)).setChecked(true);
        ((SeekBar) screen.findViewById(R.id.TransSeekBar)).setProgress(10);
        up(screen.findViewById(R.id.btnCancel));
        assertTrue(screen.isFinishing());
        assertFalse(prefs.contains("MASIHideBattery"));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.Battery).getVisibility());
        assertEquals(50, MYWidgetActivity.backTransparent);
    }

    /**
     * Moving only the hue to 120 gives pure green, so b1's starting colour already had full
     * saturation and value. On b2, Cancel leaves the cyan it opened with even though its hue moved
     * to 0.
     */
    @Test
    public void colourPicksApplyAndOkStoresThem() {
        MYWidgetActivity screen = open();
        ColorDialog dialog = pick(screen, R.id.b1);
        ((SeekBar) dialog.findViewById(R.id.hue)).setProgress(120);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0xFF00FF00, ((Button) screen.findViewById(R.id.b1)).getCurrentTextColor());

        dialog = pick(screen, R.id.b2);
        ((SeekBar) dialog.findViewById(R.id.hue)).setProgress(0);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0xFF00FFFF, ((Button) screen.findViewById(R.id.b2)).getCurrentTextColor());

        ((CheckBox) screen.findViewById(R.id.checkBoxALL)).setChecked(true);
        // With the all box ticked, the b4 pick at hue 0 sets color4 to red but leaves b0 cyan. The
        // b3 pick at hue 240 turns b0 blue, and OK later stores blue as colour 1 even though b1
        // was picked green.
        dialog = pick(screen, R.id.b4);
        ((SeekBar) dialog.findViewById(R.id.saturation)).setProgress(100);
        ((SeekBar) dialog.findViewById(R.id.value)).setProgress(100);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.RED, MYWidgetActivity.color4);
        assertEquals(0xFF00FFFF, ((Button) screen.findViewById(R.id.b0)).getCurrentTextColor());

        dialog = pick(screen, R.id.b3);
        ((SeekBar) dialog.findViewById(R.id.hue)).setProgress(240);
        ((SeekBar) dialog.findViewById(R.id.saturation)).setProgress(100);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.BLUE, ((Button) screen.findViewById(R.id.b0)).getCurrentTextColor());

        up(screen.findViewById(R.id.btnOK));
        assertEquals(Color.BLUE, prefs.getInt("MASIColor1a", 0));
        assertEquals(Color.RED, prefs.getInt("MASIColor4a", 0));
    }

    /**
     * The listener records the colour only when it is handed back the very view given to the
     * constructor, and records 0 otherwise, so the test also proves the view is passed through.
     */
    @Test
    public void colourDialogHandsOnTheStartColourWhenUntouched() {
        View view = new View(app);
        int[] picked = new int[1];
        ColorDialog dialog = new ColorDialog(open(), view, 0xFF123456, (v, color) -> picked[0] = v == view ? color : 0);
        dialog.show();
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0xFF123456, picked[0]);
    }

    /**
     * Share opens a chooser that wraps a text/plain intent. The apps link starts the store search
     * only after a full down and up delivered through the window.
     */
    @Test
    public void shareAndStoreLinksOpenTheirScreens() {
        MYWidgetActivity screen = open();
        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        touch(screen.findViewById(R.id.txtmyApps), MotionEvent.ACTION_DOWN);
        touch(screen.findViewById(R.id.txtmyApps), MotionEvent.ACTION_UP);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/search"));

        // From here on, intents that resolve to no activity fail when started. The test passes
        // only if a lone up on the link records no started activity and lets no exception escape.
        shadowOf(app).checkActivities(true);
        up(screen.findViewById(R.id.txtmyApps));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The static language is set before launch because the warning screen picks its text from it.
     * A finger going down leaves the screen open, and only the lift closes it.
     */
    @Test
    public void warningShowsArabicAndClosesWhenTheFingerLifts() {
        MYWidgetActivity.myLanguage = "A";
        BatteryWarn warn = Robolectric.setupActivity(BatteryWarn.class);
        assertEquals(" إنــتــبــه ", ((TextView) warn.findViewById(R.id.txtBecareful)).getText().toString());
        touch(warn.findViewById(R.id.imgBattery), MotionEvent.ACTION_DOWN);
        assertFalse(warn.isFinishing());
        touch(warn.findViewById(R.id.imgBattery), MotionEvent.ACTION_UP);
        assertTrue(warn.isFinishing());
    }
}
