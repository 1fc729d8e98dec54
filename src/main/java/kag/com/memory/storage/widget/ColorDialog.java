package kag.com.memory.storage.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

/**
 * Colour picker with hue, saturation and value sliders and a preview. OK hands the view it was
 * opened for and the picked colour to the listener; Cancel hands nothing.
 */
public class ColorDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnClickListener {
		void onClick(View view, int color);
	}

	private final float[] hsv = new float[3];
	private final SeekBar hue, saturation, value;
	private final View preview;
	private int color;

	public ColorDialog(Context context, View view, int color, OnClickListener listener) {
		super(context);
		this.color = color;
		Color.colorToHSV(color, hsv);

		View layout = LayoutInflater.from(context).inflate(R.layout.color_picker, null);
		preview = layout.findViewById(R.id.preview);
		preview.setBackgroundColor(color);
		// Hue runs 0 to 360, saturation and value 0 to 100. Progress is set before the listener is
		// attached, so an OK with untouched sliders hands on the starting colour unchanged.
		hue = layout.findViewById(R.id.hue);
		hue.setProgress(Math.round(hsv[0]));
		hue.setOnSeekBarChangeListener(this);
		saturation = layout.findViewById(R.id.saturation);
		saturation.setProgress(Math.round(hsv[1] * 100));
		saturation.setOnSeekBarChangeListener(this);
		value = layout.findViewById(R.id.value);
		value.setProgress(Math.round(hsv[2] * 100));
		value.setOnSeekBarChangeListener(this);

		setTitle(R.string.color_dialog_title);
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> listener.onClick(view, this.color));
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> { });
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromTouch) {
		if (seekBar == hue) hsv[0] = progressValue;
		else if (seekBar == saturation) hsv[1] = progressValue / 100f;
		else hsv[2] = progressValue / 100f;
		color = Color.HSVToColor(hsv);
		preview.setBackgroundColor(color);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
