/*
 * A compound view for one quadrant of the tap test. It inflates quadrant_layout into itself and
 * lets its owner show or hide a blinking tap prompt and a three-row result area, and switch its
 * background between a highlight colour and a normal colour.
 */
package com.raltania.touchscreenrepair.set1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltania.touchscreenrepair.R;

public class QuadrantLayout extends RelativeLayout {
    private TextView value1;
    private TextView value2;
    private TextView value3;
    private TextView tapText;
    private RelativeLayout tapContainer;
    private LinearLayout resultContainer;

    /**
     * Only the two-argument constructor exists, so instances come from XML layouts.
     */
    public QuadrantLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the children, so the findViewById calls below
        // must follow it.
        inflate(getContext(), R.layout.quadrant_layout, this);
        tapContainer = findViewById(R.id.tapContainer);
        value1 = findViewById(R.id.val1);
        value2 = findViewById(R.id.val2);
        value3 = findViewById(R.id.val3);
        resultContainer = findViewById(R.id.rtContainer);
        tapText = findViewById(R.id.tapText);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        tapText.startAnimation(anim);
    }

    public void showTapContainer() {
        tapContainer.setVisibility(View.VISIBLE);
    }

    /**
     * An index of 1 to 3 picks a row. Any other index is ignored, so setValue(4, ...) changes
     * nothing.
     */
    public void setValue(int index, String value) {
        TextView tv;
        switch (index) {
            case 1:
                tv = value1;
                break;
            case 2:
                tv = value2;
                break;
            case 3:
                tv = value3;
                break;
            default:
                return;
        }
        tv.setText(value);
    }

    public void hideTapContainer() {
        // GONE also frees the space the prompt took in the layout.
        tapContainer.setVisibility(View.GONE);
    }

    public void showResultContainer() {
        resultContainer.setVisibility(View.VISIBLE);
    }

    public void setHighlighted() {
        setBackgroundColor(getContext().getResources().getColor(R.color.light_green));
    }

    public void setNormal() {
        setBackgroundColor(getContext().getResources().getColor(R.color.grey));
    }

    public void hideResultContainer() {
        resultContainer.setVisibility(View.GONE);
    }

}
