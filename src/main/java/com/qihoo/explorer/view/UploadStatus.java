/*
 * A status bar view that inflates its layout into itself and keeps handles to a container, an
 * image and two text views, which its setters then fill from resource ids.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;

public class UploadStatus extends LinearLayout{

    private LinearLayout container;
    private ImageView leftImage;
    private TextView  leftText;
    private TextView  rightText;
    
    private UploadStatus(Context context) {
        this(context, null);
    }

    public UploadStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because this view is passed as the parent with attachToRoot true, the inflated views
        // become its children, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.upload_status_main, this, true);

        container = (LinearLayout)findViewById(R.id.upload_status_linearlayout);
        leftImage = (ImageView)findViewById(R.id.left_img);
        leftText = (TextView)findViewById(R.id.text_left);
        rightText = (TextView)findViewById(R.id.text_right);
    }
    
    private String getLeftText(){
        return (String) leftText.getText();
    }
    
    private void setLeftImage(int id){
        leftImage.setImageResource(id);
    }

    /**
     * A count of zero uses the plain string. Any other count is passed as a format argument, so
     * that string resource must then hold a matching format specifier.
     */
    private void setLeftText(int id, int count){
        if(count == 0){
            leftText.setText(getResources().getString(id)); 
        }else{
            leftText.setText(getResources().getString(id, count)); 
        }
    }

    private void setRightDrawable(int id){
        @SuppressWarnings("deprecation")
        Drawable drawable = getResources().getDrawable(id);
        rightText.setCompoundDrawables(null, null, drawable , null);
    }
    /**
     * The id names a color resource, which is turned into a color value before it is set as the
     * background.
     */
    private void setContainerColor(int id){
        container.setBackgroundColor(getResources().getColor(id));
    }
}
