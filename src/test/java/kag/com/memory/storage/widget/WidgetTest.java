/*
 * Tests run under Robolectric and check the home-screen widget's figures, colours, taps,
 * alarm-driven redraws and low-battery warning. Before each test they fake the free memory as 3
 * GiB and register storage stats for the external storage directory. Battery state comes from
 * sticky broadcasts. The static language and warning level on MYWidgetActivity are reset every
 * time because the widget both reads and changes them.
 */
package kag.com.memory.storage.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget, placed and driven as the widget host and the system do. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The host's view of the placed widget; it is replaced whenever the host rebuilds it.
     */
    private View widget;

    @Before
    public void reset() {
        MYWidgetActivity.myLanguage = "";
        MYWidgetActivity.BatWarnLevel = 2;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 GiB shows as "3072 MB", that is 3 × 1024.
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // At the shadow's 4096-byte block size, 3932160 available blocks come to exactly 15 GiB,
        // which the widget shows as "15.00 GB".
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000000, 4000000, 3932160);
    }

    /**
     * The broadcast is sticky, so a later read of the current battery state finds it. A scale of
     * 100 makes the level equal the percentage.
     */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /**
     * Idling lets the update work posted on placement finish before the test reads the views.
     */
    private void place() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidgets(MyAppWidgetProvider.class, R.layout.widget1, 1)[0]);
        ShadowLooper.idleMainLooper();
    }

    /**
     * An untargeted update broadcast, which the provider receives as it would a periodic refresh.
     */
    private void tick() {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        ShadowLooper.idleMainLooper();
    }

    private TextView text(int id) {
        return widget.findViewById(id);
    }

    @Test
    public void drawsEnglishFigures() {
        battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
        place();
        assertEquals("Ram Free\n----\n3072 MB", text(R.id.freeMem).getText().toString());
        assertEquals("Int Free\n----\n15.00 GB", text(R.id.IntAvail).getText().toString());
        assertEquals("Ext Free\n----\n0.00 GB", text(R.id.ExtAvail).getText().toString());
        assertEquals("Ram Free\n----\n3072 MB", text(R.id.freeMem).getText().toString());
        // While discharging at 57 the battery text uses color3.
        assertEquals(MYWidgetActivity.color3, text(R.id.Battery).getCurrentTextColor());
    }

    @Test
    public void drawsArabicChargingLowAndHidesItems() {
        app.getSharedPreferences("MASISettings", 0).edit().putString("MASILanguage", "A")
                .putBoolean("MASIHideInternal", true).commit();
        // Charging at 15 shows the level with a trailing plus in red, and the hidden internal item
        // is gone while the external one stays.
        battery(15, BatteryManager.BATTERY_STATUS_CHARGING);
        place();
        assertEquals("الذاكرة\n----\n3072 م.ب", text(R.id.freeMem).getText().toString());
        assertEquals(View.GONE, text(R.id.IntAvail).getVisibility());
        assertEquals(View.VISIBLE, text(R.id.ExtAvail).getVisibility());
        assertEquals("البطارية\n----\n% 15+", text(R.id.Battery).getText().toString());
        assertEquals(Color.RED, text(R.id.Battery).getCurrentTextColor());
    }

    /**
     * Placement schedules an alarm between one and two seconds ahead. Firing it after memory drops
     * to 1 GiB redraws "1024 MB", so every redraw reads fresh figures, and the disabled broadcast
     * removes the alarm.
     */
    @Test
    public void eachRedrawSchedulesTheNextTickAndDisableCancelsIt() throws Exception {
        place();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 1000 && ahead <= 2000);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("Ram Free\n----\n1024 MB", text(R.id.freeMem).getText().toString());

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, MyAppWidgetProvider.class));
        ShadowLooper.idleMainLooper();
        assertNull(alarms.getNextScheduledAlarm());
    }

    /**
     * Rebuilding from the last pushed views proves the tap handlers travel inside those views
     * rather than living only in the first host view.
     */
    @Test
    public void tapsToastAndOpenScreens() {
        place();
        // The host rebuilds the widget from the last views pushed, as after a rotation.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = manager.getAppWidgetIds(new ComponentName(app, MyAppWidgetProvider.class))[0];
        shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(id);
        widget = shadowOf(manager).getViewFor(id);
        assertEquals("Ram Free\n----\n3072 MB", text(R.id.freeMem).getText().toString());
        text(R.id.freeMem).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\n Data was updated \n", ShadowToast.getTextOfLatestToast());

        text(R.id.Battery).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\n Battery Usage Status \n", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());

        text(R.id.ExtAvail).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MYWidgetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The warning level starts at 2. Discharging at 2 opens the warning and leaves the level at 1,
     * charging at 1 opens nothing, and discharging at 1 warns again and leaves the level at 2.
     */
    @Test
    public void lowBatteryWarnsOnlyWhileDischargingAtTheThreshold() {
        battery(2, BatteryManager.BATTERY_STATUS_DISCHARGING);
        place();
        assertEquals(BatteryWarn.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, MYWidgetActivity.BatWarnLevel);

        battery(1, BatteryManager.BATTERY_STATUS_CHARGING);
        tick();
        assertNull(shadowOf(app).getNextStartedActivity());

        battery(1, BatteryManager.BATTERY_STATUS_DISCHARGING);
        tick();
        assertEquals(BatteryWarn.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, MYWidgetActivity.BatWarnLevel);
    }

    @Test
    public void savedExternalPathShowsItsFreeSpace() {
        // 524288 available blocks of 4096 bytes make 2 GiB, "2.00 GB". The path is saved with a
        // trailing slash, in the form the settings screen stores.
        File card = new File(app.getCacheDir(), "card");
        assertTrue(card.mkdirs());
        ShadowStatFs.registerStats(card, 1000000, 600000, 524288);
        app.getSharedPreferences("MASISettings", 0).edit().putString("MASIPath", card + "/").commit();
        place();
        assertEquals("Ext Free\n----\n2.00 GB", text(R.id.ExtAvail).getText().toString());
    }
}
