/*
 * Drives a home-screen widget that shows free RAM, free internal storage, free external storage
 * and the battery level. Enabling the first instance sets an exact RTC alarm two seconds ahead,
 * and the alarm broadcasts the app-widget update action. Every broadcast that reaches onReceive,
 * whether an alarm tick or a tile click, refreshes each instance through updateAppWidget, which
 * sets the alarm again, so the refresh chain keeps running until onDisabled cancels it. Display
 * settings live in static fields of MYWidgetActivity, and this class also writes two of them,
 * myPath and BatWarnLevel. Tile clicks come back here as broadcasts with custom actions.
 */
package kag.com.memory.storage.widget;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class MyAppWidgetProvider extends AppWidgetProvider
{
    /**
     * Custom action for taps on the RAM tile; onReceive answers it with an "updated" toast, and
     * the refresh loop that follows does the actual refresh.
     */
    private static final String MEMORY_WIDGET_RECEIVER = "MemoryReceiverWidget";
    /**
     * The alarm ticks with the system app-widget update action, so scheduled refreshes enter
     * onReceive by the same action test as system update broadcasts.
     */
    public static final String MEMORY_WIDGET_UPDATE = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
    /**
     * Custom action for taps on either storage tile; it opens MYWidgetActivity.
     */
    private static final String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
    private static final String BATTERY_WIDGET_RECEIVER = "BatteryReceiverWidget";

    private static final String LOG_TAG = "MyWidget";
    /**
     * Shared-preferences file that findPath reads the saved external path from, under the key
     * "MASIPath".
     */
    private static final String PREFS_NAME = "MASISettings";

    /**
     * Locale.US keeps '.' as the decimal mark whatever the device locale is, for example 12.3456
     * becomes "12.35".
     */
    private String roundNumber(double num){
        return  String.format(Locale.US, "%.2f", num);
    }

    /**
     * Returns available RAM in whole MiB, using integer division by 0x100000: 3,221,225,472 bytes
     * gives 3072. Returns -1 if the query throws.
     */
    private static long getFreeMemorySize(Context context)
    {
        long freeMemoryMB=-1;
        try
        {
            ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            freeMemoryMB = memoryInfo.availMem/0x100000L;
        }
        catch (Exception exception){exception.printStackTrace();}
        return freeMemoryMB;
    }

    // Free space of the primary shared storage in GB
    private static double getInternalAvailableSpace(){
        // Stays 0.0 if the StatFs query fails, so the tile then shows "0.00".
        double availableGB=0.0;
        try
        {
            final String INTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
            final StatFs stat = new StatFs(INTERNAL_PATH);
            // Available blocks times block size gives bytes, and dividing by 1073741824.0 (2^30)
            // gives GiB as a fraction.
            final long AvailableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong(); //BYTES
            availableGB=(AvailableSpace/1073741824.0);
        }
        catch (Exception exception){exception.printStackTrace();}

        return availableGB;
    }

    /**
     * Measures free space at MYWidgetActivity.myPath in GiB, or returns 0.0 when the path is
     * missing, relative or unreadable.
     */
    private static double getExternalAvailableSpace(Context context) {
        Log.d(LOG_TAG, "Default Path 1= "+ MYWidgetActivity.myPath);
        // A relative value triggers a search through findPath, and the result is stored back into
        // the shared static. "NA" marks a search that already failed, so that value is not
        // searched again on every tick.
        if(!MYWidgetActivity.myPath.startsWith("/") && !MYWidgetActivity.myPath.equals("NA")){
            MYWidgetActivity.myPath = findPath(context);
        }
        // The startsWith check skips "NA" and any other relative value, since StatFs is only given
        // an absolute existing path.
        if(dirExists(MYWidgetActivity.myPath) && MYWidgetActivity.myPath.startsWith("/")){
            Log.d(LOG_TAG, "Default Path 2= "+ MYWidgetActivity.myPath);
            try {
                final StatFs stat = new StatFs(MYWidgetActivity.myPath);
                final long AvailableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong(); //BYTES
                return AvailableSpace / 1073741824.0;
            } catch (Exception exception) {
                exception.printStackTrace();
                return 0.0;
            }
        }
        else
            return 0.0;
    }

    /**
     * Resolves the external path by trying each entry of the paths string array in order and
     * returning the first that exists. If none exists, it falls back to the path saved in
     * preferences, and if that does not exist either it returns "NA".
     */
    private static String findPath(Context context){

        String[] pathsList = context.getResources().getStringArray(R.array.paths);

        try {
            for (String pathTest : pathsList) {
                if (dirExists(pathTest)) {
                    return pathTest;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This overwrites the shared myPath with the saved preference even when that path turns
        // out not to exist.
        MYWidgetActivity.myPath = settings.getString("MASIPath", "");

        if(dirExists(MYWidgetActivity.myPath))
        {
            Log.d(LOG_TAG, "Default Path Exists = "+ MYWidgetActivity.myPath);
            return MYWidgetActivity.myPath; }
        else
        {
            Log.d(LOG_TAG, "Default Path not Exists = "+ MYWidgetActivity.myPath);
            return "NA"; }
    }

    /**
     * File.exists is true for any existing file-system entry, not only directories.
     */
    private static boolean dirExists(String dirPath) {
        File file = new File(dirPath);
        return file.exists();
    }

    // help to get Battery Level
    private static double getBatterySize(Context context) {
        // Encoding of the result: percent from 0 to 100, plus 1000 while charging or full, so 57 %
        // charging gives 1057. It is -1 when the level is unknown, or 999 when the level is
        // unknown but the device is charging.
        double batteryLevel=-1.0;
        boolean isCharging = false;
        try {
            // registerReceiver with a null receiver registers nothing and just returns the last
            // sticky ACTION_BATTERY_CHANGED intent. If it returns null, the NPE is caught and the
            // level stays -1.
            Intent batteryIntent = context.getApplicationContext()
                    .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int nRawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // Holding the scale as a double makes the division below floating-point: raw 3 over
            // scale 5 gives 60.0.
            double nScaleLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Checking if charging is On
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
            if (nRawLevel >= 0 && nScaleLevel > 0) {
                batteryLevel = nRawLevel * 100 / nScaleLevel;
            }
        }
        catch (Exception exception)
        {
            Log.d(LOG_TAG, "Battery Level exception = -1.0");
            exception.printStackTrace();
        }
        if(isCharging)
            batteryLevel+=1000;

        return batteryLevel;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
     */
    private static void BatteryPopUp(Context context) {
        Intent showDetail = new Intent(context, BatteryWarn.class);
        showDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(showDetail);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // An empty language is taken to mean the static settings were never loaded in this
        // process, for example after boot, so they are read once before any drawing.
        if(MYWidgetActivity.myLanguage.isEmpty()) //If Bootup
            MYWidgetActivity.readData(context); //Read Preferances Data
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget1);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        Log.d(LOG_TAG,"Widget on Receive now..."+intent.getAction());

        // Pushes the bare layout to every instance; the loop below then overwrites each one with
        // filled-in views.
        if(Objects.equals(intent.getAction(), MEMORY_WIDGET_UPDATE)) {
            Log.d(LOG_TAG,"Memory updated now....");
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        }

        if( Objects.equals(intent.getAction(), ACTION_WIDGET_RECEIVER))
        {
            Intent showDetail = new Intent(context, MYWidgetActivity.class);
            showDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(showDetail);
        }

        if( Objects.equals(intent.getAction(), BATTERY_WIDGET_RECEIVER))
        {
            // A language beginning with "E" gives English text, and anything else gives Arabic.
            Toast.makeText(context, MYWidgetActivity.myLanguage.startsWith("E")?
                    "\n Battery Usage Status \n" :"\n بيانات استخدام البطارية \n", Toast.LENGTH_SHORT).show();
            // Opens the system battery usage screen rather than an activity of this app.
            Intent showDetail = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            showDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(showDetail);
        }

        if( Objects.equals(intent.getAction(), MEMORY_WIDGET_RECEIVER))
        {
            String s;
            if(MYWidgetActivity.myLanguage.startsWith("E"))
                s = "\n Data was updated \n";
            else
                s = "\n تم تحديث البيانات \n";

            Log.d(LOG_TAG, s);
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();

        }
        // This loop runs for every action, which is why the alarm tick refreshes the widgets. The
        // three PendingIntents share request code 0 but have different actions, so the system
        // keeps them apart instead of merging them.
        for (int appWidgetId : appWidgetIds)
        {
            Intent memoryIntent = new Intent(context, MyAppWidgetProvider.class);
            memoryIntent.setAction(MEMORY_WIDGET_RECEIVER);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, memoryIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent batteryDetail = new Intent(context, MyAppWidgetProvider.class);
            batteryDetail.setAction(BATTERY_WIDGET_RECEIVER);
            PendingIntent batteryPending = PendingIntent.getBroadcast(context, 0, batteryDetail, PendingIntent.FLAG_IMMUTABLE);

            Intent prgIntent = new Intent(context, MyAppWidgetProvider.class);
            prgIntent.setAction(ACTION_WIDGET_RECEIVER);
            PendingIntent prgPending = PendingIntent.getBroadcast(context, 0, prgIntent, PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.IntAvail, prgPending);
            remoteViews.setOnClickPendingIntent(R.id.ExtAvail, prgPending);
            remoteViews.setOnClickPendingIntent(R.id.freeMem, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.Battery, batteryPending);

            // updateAppWidget adds text and colours to these views, so the full update it pushes
            // keeps the click intents.
            updateAppWidget(context, appWidgetManager, appWidgetId, remoteViews);
        }
        super.onReceive(context, intent);
    }

    /**
     * Applies the static display settings, fills in the text for each tile, pushes the views to
     * one instance, and then sets the next alarm. Hidden tiles are set to GONE and their text is
     * not rewritten.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews)
    {
        remoteViews.setTextColor(R.id.freeMem,MYWidgetActivity.color0);
        remoteViews.setFloat(R.id.freeMem, "setTextSize", MYWidgetActivity.FontSize);
        remoteViews.setTextColor(R.id.IntAvail,MYWidgetActivity.color1);
        remoteViews.setFloat(R.id.IntAvail, "setTextSize", MYWidgetActivity.FontSize);

        if(MYWidgetActivity.HideInternal)
            remoteViews.setViewVisibility(R.id.IntAvail, View.GONE);
        else
        {
            remoteViews.setTextColor(R.id.IntAvail,MYWidgetActivity.color1);
            remoteViews.setViewVisibility(R.id.IntAvail, View.VISIBLE);
            remoteViews.setFloat(R.id.IntAvail, "setTextSize", MYWidgetActivity.FontSize);
        }

        if(MYWidgetActivity.HideExternal)
            remoteViews.setViewVisibility(R.id.ExtAvail, View.GONE);
        else
        {
            remoteViews.setTextColor(R.id.ExtAvail,MYWidgetActivity.color2);
            remoteViews.setViewVisibility(R.id.ExtAvail, View.VISIBLE);
            remoteViews.setFloat(R.id.ExtAvail, "setTextSize", MYWidgetActivity.FontSize);
        }

        if(MYWidgetActivity.HideBattery)
            remoteViews.setViewVisibility(R.id.Battery, View.GONE);
        else
        {
            remoteViews.setTextColor(R.id.Battery,MYWidgetActivity.color3);
            remoteViews.setViewVisibility(R.id.Battery, View.VISIBLE);
            remoteViews.setFloat(R.id.Battery, "setTextSize", MYWidgetActivity.FontSize);
        }

        //set the backgroundcolor for the widget
        int wBackTrans = (int)((100 - MYWidgetActivity.backTransparent) * 2.5); //Percent Value for widget background Transparency
        remoteViews.setInt(R.id.widget1, "setBackgroundColor", Color.argb(wBackTrans,
                Color.red(MYWidgetActivity.color4), Color.green(MYWidgetActivity.color4), Color.blue(MYWidgetActivity.color4)));

        Log.d(LOG_TAG,"-Update Views are OK now-");

        // Battery Percentage Value
        String BatText=""; //Discharge Suffix
        // Read even when the battery tile is hidden, but decoded only when it is shown.
        int nLevel = (int)getBatterySize(context); //Actual Battery Level Update NOW
        if(!MYWidgetActivity.HideBattery) { //ONLY When User Enabled
            // Only a charging value can exceed 100, so a discharging reading of exactly 100 stays
            // as it is. A charging 1100 becomes 100 with a "+" suffix.
            if (nLevel > 100) {
                nLevel -= 1000;
                BatText = "+"; //Charging Suffix
            }
            else // Else: discharging
            {
                // The warning fires only on an exact match while discharging. The threshold is
                // then lowered by one, so the next warning comes at the next lower percent. When
                // it would reach 0 it is reset to 2, so the warning keeps repeating at 2 and 1.
                if(nLevel==MYWidgetActivity.BatWarnLevel) {
                    BatteryPopUp(context);
                    MYWidgetActivity.BatWarnLevel--;
                    if(MYWidgetActivity.BatWarnLevel==0)
                        MYWidgetActivity.BatWarnLevel =2;
                }
            }
            // Red text if Battery Level is less than or equal 15 %
            if(nLevel< 16)
                remoteViews.setTextColor(R.id.Battery, Color.RED); //Actual Level
        }

        // Here only a language beginning with "A" selects Arabic labels; anything else falls
        // through to English.
        if (MYWidgetActivity.myLanguage.startsWith("A"))
        {
            String szText;
            szText ="الذاكرة\n----\n"+getFreeMemorySize(context)+" م.ب";
            remoteViews.setTextViewText(R.id.freeMem, szText);

            if(!MYWidgetActivity.HideInternal)
            {
                szText ="الداخلية\n----\n"+roundNumber(getInternalAvailableSpace())+" ج.ب";
                remoteViews.setTextViewText(R.id.IntAvail, szText);
            }

            if(!MYWidgetActivity.HideExternal)
            {
                szText ="الخارجية\n----\n"+roundNumber(getExternalAvailableSpace(context))+" ج.ب";
                remoteViews.setTextViewText(R.id.ExtAvail, szText);
            }

            if(!MYWidgetActivity.HideBattery)
            {
                szText ="البطارية\n----\n% "+nLevel+BatText;
                remoteViews.setTextViewText(R.id.Battery, szText);
            }
        }
        else
        {
            String szText;
            szText ="Ram Free\n----\n"+getFreeMemorySize(context)+" MB";
            remoteViews.setTextViewText(R.id.freeMem, szText);

            if(!MYWidgetActivity.HideInternal)
            {
                szText ="Int Free\n----\n"+ roundNumber(getInternalAvailableSpace()) +" GB";
                remoteViews.setTextViewText(R.id.IntAvail, szText);
            }

            if(!MYWidgetActivity.HideExternal)
            {
                szText ="Ext Free\n----\n"+roundNumber(getExternalAvailableSpace(context))+" GB";
                remoteViews.setTextViewText(R.id.ExtAvail, szText);
            }

            if(!MYWidgetActivity.HideBattery)
            {
                szText ="Battery\n----\n"+BatText+nLevel+" %";
                remoteViews.setTextViewText(R.id.Battery, szText);
            }
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        Log.d(LOG_TAG,"Widget was updated...");
        // Each refresh sets the next one. Since every call uses an equal PendingIntent, a refresh
        // of several instances still leaves a single pending alarm.
        setTime(context);
    }

    /**
     * Implicit broadcast with request code 0. onDisabled and setTime both rebuild it, and the
     * rebuilt PendingIntent is equal to the original, which lets the alarm be replaced or
     * cancelled.
     */
    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(MEMORY_WIDGET_UPDATE);
        return PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        PendingIntent pi = createClockTickIntent(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    @Override
    public void onEnabled(Context context) {
        // Starts the refresh chain when the first instance is added.
        setTime(context);
        Log.d(LOG_TAG,"Execute widget onEnabled NOW.....");
        super.onEnabled(context);
    }

    private void setTime(Context context){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar WidgetTimer = Calendar.getInstance();
        WidgetTimer.add(Calendar.SECOND, 2);

        PendingIntent pi = createClockTickIntent(context);
        // RTC does not wake the device, so while it sleeps the tick waits until it is awake again.
        am.setExact(AlarmManager.RTC, WidgetTimer.getTimeInMillis(), pi);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Builds the same click intents as onReceive, then does a full refresh of each instance
        // the system names, which also sets the alarm again.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget1);
        // Set Up the OnClick Listener
        for (int appWidgetId : appWidgetIds)
        {
            Intent memoryIntent = new Intent(context, MyAppWidgetProvider.class);
            memoryIntent.setAction(MEMORY_WIDGET_RECEIVER);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, memoryIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent batteryDetail = new Intent(context, MyAppWidgetProvider.class);
            batteryDetail.setAction(BATTERY_WIDGET_RECEIVER);
            PendingIntent batteryPending = PendingIntent.getBroadcast(context, 0, batteryDetail, PendingIntent.FLAG_IMMUTABLE);

            Intent prgIntent = new Intent(context, MyAppWidgetProvider.class);
            prgIntent.setAction(ACTION_WIDGET_RECEIVER);
            PendingIntent prgPending = PendingIntent.getBroadcast(context, 0, prgIntent, PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.IntAvail, prgPending);
            remoteViews.setOnClickPendingIntent(R.id.ExtAvail, prgPending);
            remoteViews.setOnClickPendingIntent(R.id.freeMem, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.Battery, batteryPending);

            updateAppWidget(context, appWidgetManager, appWidgetId, remoteViews);
        }
    }
}
