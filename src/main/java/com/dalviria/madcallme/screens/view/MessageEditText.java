/*
 * EditText that draws a divider drawable under each text line, then draws the text on top. It
 * draws enough lines to fill the view height, or more when the text has more lines than fit.
 */
package com.dalviria.madcallme.screens.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalviria.madcallme.R;

public class MessageEditText extends EditText {
    private final Drawable mDividerDrawable;
    private final float mLineSpacingMult;
    private final int mLineSpacingAdd;

    private final Rect mRect = new Rect();
    
    public MessageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLineSpacingMult = 1;
        mLineSpacingAdd = 0;
        mDividerDrawable = context.getResources().getDrawable(R.drawable.message_bg_div);
        setLineSpacing(0, 1);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// Example: height 300 and line height 40 give 7 rows; text with 9 lines raises this to 9.
    	int count = getHeight() / getLineHeight();
        if (getLineCount() > count) {
            count = getLineCount();
        }
        
        // Draw a divider under every line, filling the whole view height
        Rect r = mRect;
        // Starts at the first line's baseline. r receives that line's left and right edges, which
        // set the divider width.
        float baseline = getLineBounds(0, r)* 2/2;
        // Draws count - 1 dividers, each one line height below the previous one.
        for (int i = 0; i < count - 1; i++) {
            mDividerDrawable.setBounds(r.left, (int) baseline, r.right, (int) baseline + mDividerDrawable.getIntrinsicHeight());
            mDividerDrawable.draw(canvas);
            baseline = baseline + getLineHeight() * 2/2;
        }

        // Called last so the text is drawn over the dividers.
        super.onDraw(canvas);
    }
}
