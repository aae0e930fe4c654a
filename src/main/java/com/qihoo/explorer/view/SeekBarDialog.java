/*
 * Dialog that lets the user pick an integer between a minimum and a maximum in fixed steps. The
 * SeekBar works on an offset from the minimum: its range is max minus min, progress holds the
 * offset, and the reported value is progress plus min. Drags snap progress to a step multiple and
 * post message 1 to a DialogTipHandler, which redraws the tip; the value goes to the ValueListener
 * on OK or on the back key.
 */
package com.qihoo.explorer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.ScrollPosition;

public final class SeekBarDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final int mode = 1;
    private ValueListener listener;
    private Button okButton;
    private SeekBar seekBar;
    private TextView titleView;
    private Handler handler;
    TextView tipView;

    private int initialValue = 0;
    private int maxValue = 0;
    int minValue = 0;
    private int step = 0;
    String tipFormat;
    /**
     * Offset from minValue, not the value itself; any drag leaves it a multiple of step.
     */
    int progress = 0;

    public SeekBarDialog(Context context, int initialValue, int maxValue, int minValue, int step) {
        super(context, R.style.dialog_fullscreen);
        handler = new DialogTipHandler(this);
        setContentView(R.layout.seekbar_dialog);
        this.initialValue = initialValue;
        this.step = step;
        this.maxValue = maxValue;
        this.minValue = minValue;
        
        okButton = (Button) findViewById(R.id.dialog_ok_btn);
        okButton.setOnClickListener(this);
        
        // With initial 30, min 10 and max 100, progress starts at 20 on a bar of length 90, and
        // the tip shows 30.
        this.progress = this.initialValue - this.minValue;

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(this.maxValue - this.minValue);
        seekBar.setProgress(this.progress);
        titleView = (TextView) findViewById(R.id.dialog_title);
        tipView = (TextView) findViewById(R.id.dialog_tip);
        // The tip is drawn later on the handler's looper, so a setTipFormat call made right after
        // construction on the same thread is in place before the first format.
        handler.sendEmptyMessage(1);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        // The window takes its width and height from the display info's position and offset
        // fields.
        ScrollPosition position = AndroidUtils.getDisplayInfo();
        wl.width = position.position;
        wl.height = position.offset;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        okButton = (Button) findViewById(R.id.dialog_ok_btn);
        okButton.setOnClickListener(this);
        
        this.progress = this.initialValue - this.minValue;

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(this.maxValue - this.minValue);
        seekBar.setProgress(this.progress);
        titleView = (TextView) findViewById(R.id.dialog_title);
        tipView = (TextView) findViewById(R.id.dialog_tip);
        handler.sendEmptyMessage(1);
    }

    private void applyWindowSize() {
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        ScrollPosition displayInfo = AndroidUtils.getDisplayInfo();
        wl.width = displayInfo.position;
        wl.height = displayInfo.offset;
        window.setAttributes(wl);
    }

    private SeekBarDialog setOkButtonText(String string) {
        okButton.setText(string);
        return this;
    }

    public final SeekBarDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * A null listener is ignored and leaves any earlier one in place.
     */
    public final void setValueListener(ValueListener listener) {
        if (null != listener)
            this.listener = listener;
    }

    public final SeekBarDialog setTipFormat(String tipFormat) {
        this.tipFormat = tipFormat;
        return this;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_ok_btn:
            if (null != listener) {
                listener.onValueSelected(this.progress + this.minValue);
            }
            this.dismiss();
            break;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Backing out also reports the current value, then super handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != listener) {
            listener.onValueSelected(this.progress + this.minValue);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Updates only after the thumb moves at least one step from the stored progress, then
            // rounds to the nearest step multiple: with step 5, a move from 5 to 13 gives 13/5 =
            // 2.6, rounded to 3, so progress 15. The bar itself is not moved here.
            if (Math.abs(progress - this.progress) >= this.step) {
                double calculated = 1.0 * progress / step;
                this.progress = step * (int) Math.round(calculated);
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // On release the bar's progress is truncated down to a step multiple and the bar is moved
        // there, so with step 5 a progress of 13 becomes 10; step must be nonzero, since it
        // divides here.
        int tempValue = seekBar.getProgress() / this.step;
        this.progress = this.step * tempValue;
        this.seekBar.setProgress(this.progress);
        handler.sendEmptyMessage(1);
    }
}
