package kag.com.memory.storage.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Warning screen whose text follows MYWidgetActivity.myLanguage as it stands in memory. Until
 * readData has run, the empty default does not start with "A", so English is shown.
 */
public class BatteryWarn extends Activity  {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batwarn);

        ImageView batteryImage = findViewById(R.id.imgBattery);
        TextView warnText = findViewById(R.id.txtBecareful);
        TextView shutDownText = findViewById(R.id.txtShutDown);
        if (MYWidgetActivity.myLanguage.startsWith("A")) {
            warnText.setText(" إنــتــبــه ");
            shutDownText.setText(" سيتم الإغلاق قريبا!");
        } else {
            warnText.setText("Be Careful ");
            shutDownText.setText("I'll Shut Down Soon! ");
        }

        // The warning closes when the finger lifts from the battery image. The image is not
        // clickable, so the press is claimed here for the lift to reach this listener.
        batteryImage.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                finish();
                return true;
            } else {
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });

    }
}
