/*
 * Inflates a status bar with an icon, a left label and a right label. Callers set the icon, the
 * left label (with an optional count) and the background color by resource id.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;

public class TransportStatusLayout extends android.widget.LinearLayout
{

    private LinearLayout uploadStatusLayout;
    private ImageView leftImage;
    private TextView leftText;
    private TextView rightText;

    public TransportStatusLayout(Context context)
    {
        this(context, null);
    }

    public TransportStatusLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.upload_status_main, this, true);
        uploadStatusLayout = (LinearLayout)findViewById(R.id.upload_status_linearlayout);
        leftImage = (ImageView)findViewById(R.id.left_img);
        leftText = (TextView)findViewById(R.id.text_left);
        rightText = (TextView)findViewById(R.id.text_right);
    }

    private void setRightDrawable(int resId)
    {
        Resources res = getResources();
        Drawable drawable = res.getDrawable(resId);
        // The drawable goes at the right of rightText and is drawn with whatever bounds it already
        // has.
        rightText.setCompoundDrawables(null, null, drawable, null);
    }

    public final String getLeftText()
    {
        // The cast throws ClassCastException if the label holds styled text rather than a String.
        return (String) leftText.getText();
    }

    public final void setLeftImage(int resId)
    {
        leftImage.setImageResource(resId);
    }

    /**
     * A count of 0 uses the plain string. Otherwise the resource is used as a format with the
     * count as its argument; for example, a "%d files" format with 3 gives "3 files".
     */
    public final void setLeftTextWithCount(int resId, int count)
    {
        if (count == 0)
        {
            leftText.setText(getResources().getString(resId));
        } else
        {
            String hint = getResources().getString(resId, new Object[] {
                    count
            });
            leftText.setText(hint);
        }
    }

    /**
     * color is a color resource id, resolved through Resources, not a raw ARGB value.
     */
    public final void setStatusBackground(int color)
    {
        Resources resources = getResources();
        int bg = resources.getColor(color);
        uploadStatusLayout.setBackgroundColor(bg);
    }
}
