/*
 * Runs a CountDownTimer that ticks every second, showing the seconds left as the label, and on
 * finish or stop restores the saved label and enables the button again. Each start() first stops
 * any running countdown and then saves the current text.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that, once started, stays disabled for 60 seconds and shows the seconds left.
 */
public class TimeButton extends Button {

    private static final long TOTAL_MILLIS = 60 * 1000;
    private CountDownTimer timer;
    private CharSequence normalText;

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Stopping first restores the normal label, so the text saved next is never a countdown
        // label such as "42s".
        stop();
        normalText = getText();
        setEnabled(false);
        timer = new CountDownTimer(TOTAL_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down: 59999 ms left shows "59s".
                setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        timer.start();
    }

    /**
     * Safe to call when never started.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            reset();
        }
    }

    private void reset() {
        // Clearing the timer makes a later stop() skip cancel and reset.
        timer = null;
        setText(normalText);
        setEnabled(true);
    }
}
