/*
 * A configuration screen for a home-screen widget. Its settings live in public static fields:
 * readData fills them from a private SharedPreferences file and writeData stores them back, so
 * other classes such as BatteryWarn read them directly. onCreate loads the statics, pushes them
 * into buttons, checkboxes, sliders and the path field, then wires listeners that edit the statics
 * in place. Colour buttons open a ColorDialog, whose callback writes the chosen colour into the
 * matching static. OK saves, reloads and broadcasts a widget update before closing; Cancel reloads
 * the saved values, and FixLanguage relabels every view whenever the language flag changes.
 */
package kag.com.memory.storage.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class MYWidgetActivity extends Activity implements ColorDialog.OnClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener  {
	private static final String LOG_TAG = "MyWidget";
	/**
	 * Buttons b0 to b3 show color0 to color3 as their text colours, as packed ARGB ints; color4 is
	 * a background colour and appears as b4's background.
	 */
	public static int color0 = 0xFF00FFFF;
	public static int color1 = 0xFF00FFFF;
	public static int color2 = 0xFF00FFFF;
	public static int color3 = 0xFFFFFFFF;
	public static int color4 = 0xFF000000;
	/**
	 * A percentage shown on b4, taken straight from the transparency slider's progress; it is 50
	 * when nothing is saved.
	 */
	public static int backTransparent;
	/**
	 * Holds the real size; the font slider shows it minus 10, so the default of 15 puts the slider
	 * at 5.
	 */
	public static int FontSize;

	/**
	 * Only the first letter is checked: a value starting with "A" selects the alternate labels
	 * here and in BatteryWarn, and anything else selects English; readData defaults it to "E".
	 */
	public static String myLanguage = "";
	/**
	 * Holds the external path as typed; writeData wraps a non-empty value in slashes, and a saved
	 * value starting with "NA" is kept out of the edit field on load.
	 */
	public static String myPath = "";
	public static boolean HideInternal;
	public static boolean HideExternal;
	public static boolean HideBattery;
	public static int BatWarnLevel = 2;

	private static final String PREFS_NAME = "MASISettings";
	private TextView tv;
	private TextView txtFontSize;
	private Button b0, b1, b2, b3, b4, btnOK, btnCancel, btnLanguage;
	private CheckBox cbALL,cbHideInternal, cbHideExternal, cbHideBattery;
	private TextView myApps, txtExtPath;
	private SeekBar transSlider;
	private EditText edtExtPath;

	/**
	 * Overwrites every setting static from storage, using the shown defaults for missing keys, and
	 * returns the language so callers can assign it. Because it replaces any unsaved edits, it
	 * also serves as the discard step for Cancel and the reload after saving for OK.
	 */
	public static String readData(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		myLanguage = settings.getString("MASILanguage", "E");
		color0= settings.getInt("MASIColor0a", 0xFF00FFFF);
		color1 = settings.getInt("MASIColor1a", 0xFF00FFFF);
		color2 = settings.getInt("MASIColor2a", 0xFF00FFFF);
		color3 = settings.getInt("MASIColor3a", 0xFFFFFFFF);
		color4 = settings.getInt("MASIColor4a", 0xFF000000);
		backTransparent= settings.getInt("MASITransparent", 50);
		FontSize = settings.getInt("MASIFontSize", 15);

		HideInternal = settings.getBoolean("MASIHideInternal", false);
		HideExternal = settings.getBoolean("MASIHideExternal", false);
		HideBattery = settings.getBoolean("MASIHideBattery", false);
		myPath = settings.getString("MASIPath", "");
		Log.d(LOG_TAG, "File Read OK...");
		return myLanguage;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);

		Context myContext=getApplicationContext();
		// Settings must be loaded before any view is filled, since every setter below reads the
		// statics.
		myLanguage=readData(myContext);
	    PackageInfo pinfo = null;
	    transSlider = findViewById(R.id.TransSeekBar);
	    SeekBar sizeSlider = findViewById(R.id.seekBarFontSize);
		txtFontSize=findViewById(R.id.txtFontSize);

		tv=findViewById(R.id.txtmyMsg);
	    myApps=findViewById(R.id.txtmyApps);
	    txtExtPath=findViewById(R.id.txtExtPath);

		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The title shows the installed package's versionName.
		TextView title=findViewById(R.id.txtTitle);
		title.setText("Memory and Storage \nWidget Configuration v "+pinfo.versionName);

		b0= findViewById(R.id.b0);
		b0.setTextColor(color0);
		b0.setOnClickListener(this);
		b1= findViewById(R.id.b1);
		b1.setTextColor(color1);
		b1.setOnClickListener(this);
		b2= findViewById(R.id.b2);
		b2.setTextColor(color2);
		b2.setOnClickListener(this);
		b3= findViewById(R.id.b3);
		b3.setTextColor(color3);
		b3.setOnClickListener(this);
		b4= findViewById(R.id.b4);
		// Gives b4 readable text. The packed colour is compared as a signed int, so with full
		// alpha it orders by red, then green, then blue; the default 0xFF000000 is below
		// 0xFF808080 and gets white text.
		b4.setTextColor(color4 >= Color.rgb(128, 128, 128)?Color.BLACK:Color.WHITE);
		b4.setBackgroundColor(color4);
		b4.setOnClickListener(this);

		cbALL= findViewById(R.id.checkBoxALL);
        cbHideExternal= findViewById(R.id.checkBoxHideExternal);
        cbHideExternal.setChecked(HideExternal);
		cbHideBattery= findViewById(R.id.checkBoxHideBattery);
        cbHideBattery.setChecked(HideBattery);
        cbHideInternal= findViewById(R.id.checkBoxHideInternal);
        cbHideInternal.setChecked(HideInternal);

        edtExtPath=findViewById(R.id.edtExtPath);
        // A saved path starting with "NA" leaves the field as the layout set it.
        if (!myPath.startsWith("NA")) {
                edtExtPath.setText(myPath);
        }

		btnLanguage= findViewById(R.id.btnLanguage);
		btnOK= findViewById(R.id.btnOK);
		btnCancel= findViewById(R.id.btnCancel);

		Button btnShare = findViewById(R.id.btnShare);

		// The font slider is offset by 10, so a size of 15 gives progress 5.
		setupSeekBar(transSlider, backTransparent);
		setupSeekBar(sizeSlider, FontSize-10);

		// FixLanguage needs every labelled view found above, so it runs only after all the
		// findViewById calls.
		FixLanguage();
		edtExtPath.clearFocus();

        // Ticks go straight into the statics; OK writes them and Cancel reloads the saved ones.
        cbHideInternal.setOnCheckedChangeListener((buttonView, isChecked) -> HideInternal=isChecked);
        cbHideExternal.setOnCheckedChangeListener((buttonView, isChecked) -> HideExternal=isChecked);
        cbHideBattery.setOnCheckedChangeListener((buttonView, isChecked) -> HideBattery=isChecked);

		// Offers the store link as plain text through the system chooser.
		btnShare.setOnClickListener(view -> {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Memory And Storage Widget");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=kag.com.memory.storage.widget");
			startActivity(Intent.createChooser(sharingIntent, "Share by....."));
		});

	    // Acts only when the finger lifts. The flag flips to "A" only from a value starting with
	    // "E", and any other value becomes "E"; the change lives in the static and is not stored
	    // until OK.
	    btnLanguage.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (myLanguage.startsWith("E")) {
                    btnLanguage.setText("Change to English");
                    myLanguage = "A";
                } else {
                    btnLanguage.setText("حول الى العربية");
                    myLanguage = "E";
                }
                FixLanguage();
                return true;
            } else {
                return false;
            }
        });

        btnOK.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // store info to Variables for ease of access later
                // store info to a file for ease of retrieval
                myPath=edtExtPath.getText().toString();
                writeData(myContext, myLanguage);
                myLanguage=readData(myContext);
                // refresh all the widgets...
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra("", false);
                sendBroadcast(intent);
                finish(); // to end the current widget admin process
                return true;
            } else {
                return false;
            }
        });

	    // Closes without calling writeData; readData drops the unsaved edits from the statics.
	    btnCancel.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                myLanguage=readData(myContext);
                finish(); // to end the current widget admin process
                return true;
            } else {
                return false;
            }
        });

		// ****************************************** touch my app event *********************************************
		myApps.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Any failure to open the store page is swallowed, and the touch is reported as
                // unhandled.
                try {
                    Log.d(LOG_TAG, "My App is touched...");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/search?q=pub:Sample Developer"));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    return true;
                } catch (Exception ignored) {
                    return false;
                }
            } else {
                // The text is not clickable, so the press is claimed for the lift to arrive.
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }

        });
	    // ****************************************** touch my app event *********************************************


	}

	/**
	 * Relabels every text view from myLanguage and from the current transparency and font size.
	 * The footer text for tv is chosen in the same branch and set once at the end.
	 */
	private void FixLanguage(){
		String txt;
		if (myLanguage.startsWith("A")) {
			myApps.setText("برامجي  في  قوقل  بلاي");
			b0.setText("الذاكرة");
            b1.setText("الداخلية");
            b2.setText("الخارجية");
            b3.setText("البطارية");
			cbALL.setText("نفس اللون للجميع");
			cbHideExternal.setText(" إخفاء الخارجية");
			cbHideBattery.setText(" إخفاء البطارية");
			cbHideInternal.setText(" إخفاء الداخلية");
			txtExtPath.setText("مجلد الذاكرة الخارجية");
			btnLanguage.setText("Change to English");
			btnOK.setText("تــم");
			btnCancel.setText("الغاء");
			b4.setText("شفافية الخلفية = " + backTransparent + "%");
			txtFontSize.setText("حجم الخط الان = " + FontSize);
			txt ="المس [الذاكرة] لتحديث البيانات.\nالمس [البطارية] لعرض استخدامات البطارية.\nالمس وسط الودجت لشاشة الاعدادات.\n\n     "
					+"برمجة: Sample Developer\n     "
					+"الايميل: developer@mail.example";
		} else {
			myApps.setText("My applications in google play");
			b0.setText("Ram Free");
            b1.setText("Int Free");
            b2.setText("Ext Free");
			b3.setText("Battery ");
			cbALL.setText("Same Color For All.");
			cbHideExternal.setText("Hide External");
			cbHideBattery.setText("Hide Battery");
			cbHideInternal.setText("Hide Internal");
			txtExtPath.setText("External Card Path");
			btnLanguage.setText("حول الى العربية");
			btnOK.setText("OK");
			btnCancel.setText("Cancel");
			b4.setText("Background Transparency = " + backTransparent + "%");
			txtFontSize.setText("Font Size Now = " + FontSize);
			txt =" Touch [Ram Free] to update widget.\nTouch [Battery] to show battery usage.\nTouch Widget Center for Setting Screen.\n\n     "
					+"By: Sample Developer \n     "+"Email: developer@mail.example";
		}
		tv.setText(txt);
	}

    /**
     * Sets the progress first and attaches the listener after, so the initial value never passes
     * through onProgressChanged.
     */
    private void setupSeekBar(SeekBar seekBar, int value) {
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Any slider other than transSlider is treated as the font slider: progress 0 gives size 10,
	 * and progress 8 gives 18. Each step updates the static and its label at once.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromTouch) {
	    if(seekBar==transSlider) {
            backTransparent = progressValue;
            if (myLanguage.startsWith("A")) {
                b4.setText("شفافية الخلفية = " + backTransparent + "%");
            } else {
                b4.setText("Background Transparency = " + backTransparent + "%");
            }
        }
        else {
            // the font size slider starts at 10
            FontSize = progressValue+10;
            if (myLanguage.startsWith("A")) {
                txtFontSize.setText("حجم الخط الان = " + FontSize);
            } else {
                txtFontSize.setText("Font Size Now = " + FontSize);
            }
        }
	}

	/**
	 * Nothing is needed at the start or end of a drag, since onProgressChanged updates the statics
	 * on every step.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * ColorDialog calls this with the picked colour for the button it was opened from. b4 takes
	 * the colour as its background with a contrasting text colour, and the other buttons take it
	 * as their text colour.
	 */
	@Override
	public void onClick(View v, int color) {
		Button b = (Button) v;
		if (b!=b4 ) b.setTextColor(color);  else{ b.setBackgroundColor(color);  b.setTextColor(color >= Color.rgb(128, 128, 128)?Color.BLACK:Color.WHITE); }
		// With cbALL checked, a text colour pick sets color0 to color3 at once; b4 keeps color4.
		if (cbALL.isChecked() && b!=b4) {
		    color0=color1=color2=color3=color;
			b0.setTextColor(color0);
			b1.setTextColor(color1);
			b2.setTextColor(color2);
			b3.setTextColor(color3);
		} else {
		    // Each check compares button identity, so at most one static changes in this branch.
		    if (b==b0) color0=color;
			if (b==b1) color1=color;
			if (b==b2) color2=color;
			if (b==b3) color3=color;
			if (b==b4) color4=color;
		}
	}

	/**
	 * Opens the colour picker seeded with the colour being edited. For b4 that is color4, because
	 * b4's text colour is only the black or white contrast and not a setting.
	 */
	@Override
	public void onClick(View v) {
		Button b = (Button) v;
		if (b==b4)
			new ColorDialog(this, v, color4, this).show();
		else
			new ColorDialog(this, v, b.getTextColors().getDefaultColor(), this).show();
	}

	/**
	 * Writes every static to the same keys readData reads, then applies the changes. The lang
	 * argument is stored rather than the static myLanguage.
	 */
	private void writeData(Context ctx, String lang) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit_settings= settings.edit();
		edit_settings.putString("MASILanguage", lang);
		edit_settings.putInt("MASIColor0a",color0);
		edit_settings.putInt("MASIColor1a",color1);
		edit_settings.putInt("MASIColor2a",color2);
		edit_settings.putInt("MASIColor3a",color3);
		edit_settings.putInt("MASIColor4a",color4);
		edit_settings.putInt("MASITransparent", backTransparent);
		edit_settings.putInt("MASIFontSize", FontSize);

		edit_settings.putBoolean("MASIHideInternal", HideInternal);
        edit_settings.putBoolean("MASIHideExternal", HideExternal);
        edit_settings.putBoolean("MASIHideBattery", HideBattery);
        // Normalisation example: "sdcard" becomes "/sdcard/", "/mnt/ext/" stays unchanged, and an
        // empty path stays empty; the normalised value is also left in myPath.
        if (!myPath.isEmpty()) {
			if (!myPath.startsWith("/")) myPath = "/" + myPath;
			if (!myPath.endsWith("/")) myPath = myPath + "/";
		}
        edit_settings.putString("MASIPath", myPath);

		// apply() queues the disk write but updates the in-memory preferences at once, so the
		// readData call that follows on OK already sees the new values.
		edit_settings.apply();
        Log.d(LOG_TAG, "Widget info was written to file ..");
	}
}
