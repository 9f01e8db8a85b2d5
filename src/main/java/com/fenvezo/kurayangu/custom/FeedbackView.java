package com.fenvezo.kurayangu.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.kurayangu.R;

/**
 * The tappable area laid over a text button. It takes the clicks and tints the button while it
 * is pressed.
 */
public class FeedbackView extends View {

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(context.getResources().getColor(R.color.pressed)));
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        setBackground(background);
        setClickable(true);
    }

    /**
     * Takes the size of the text button it lies over (the view before it in its frame), not all
     * the room that a wrap_content frame offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup frame = (ViewGroup) getParent();
        View button = frame.getChildAt(frame.indexOfChild(this) - 1);
        setMeasuredDimension(resolveSize(button.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(button.getMeasuredHeight(), heightMeasureSpec));
    }
}
