/*
 * Builds a password field from an EditText and a delete button inflated from qpet_view, wrapped in
 * a LinearLayout. The constructor installs a length cap and PasswordInputFilter, plus a text
 * watcher and a focus listener that all receive this wrapper. It also reads the hint and the text
 * size from styled attributes. Callers reach the inner EditText only through the accessor methods.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.StyleableIds;

public class QPasswordEditText extends LinearLayout
{
    private final String tag = "QPasswordEditText";
    ImageButton deleteButton;
    EditText input;

    public QPasswordEditText(Context context)
    {
        this(context, null);
    }

    public QPasswordEditText(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public QPasswordEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        // Inflated with a null parent, so the XML root's layout params are not applied. The layout
        // is attached by addView near the end of the constructor.
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(
                R.layout.qpet_view, null);
        deleteButton = (ImageButton)layout.findViewById(R.id.qpet_delete);
        deleteButton.setOnClickListener(new ClearPasswordClickListener(this));
        input = (EditText)layout.findViewById(R.id.qpet_input);
        // Filters run in array order, so text is cut to 30 characters before PasswordInputFilter
        // sees it.
        InputFilter filters[] = new InputFilter[2];
        filters[0] = new android.text.InputFilter.LengthFilter(30);
        filters[1] = new PasswordInputFilter(this);
        input.setFilters(filters);
        // Index 0 of this attribute set holds the hint and index 1 the text size. Either may be a
        // resource reference or a literal string, so the resource id is tried first and the plain
        // string is the fallback.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.ATTRS_08_09);
        int hintResource = typedArray.getResourceId(0, 0);
        if (hintResource > 0)
        {
            input
                    .setHint(typedArray.getResources().getText(hintResource));
        } else
        {
            input.setHint(typedArray.getString(0));
        }
        input.setHintTextColor(getResources().getColor(R.color.qet_hint_color));
        int textSizeResource = typedArray.getResourceId(1, 0);
        CharSequence textSize = null;
        if (textSizeResource > 0)
            textSize = typedArray.getResources().getText(textSizeResource);
        else
            textSize = typedArray.getString(1);
        // The default is 16 when no size attribute is given. A value such as "12" becomes 12 sp
        // through setTextSize, and a non-numeric string throws NumberFormatException from
        // Float.valueOf.
        float size = 16F;
        if (textSize != null)
            size = Float.valueOf(textSize.toString()).floatValue();
        input.setTextSize(size);
        input.addTextChangedListener(new PasswordTextWatcher(this));
        input.setOnFocusChangeListener(new PasswordFocusListener(this));
        addView(layout);
        // Recycled only after both indexes have been read, because the TypedArray must not be used
        // after recycle.
        typedArray.recycle();
    }

    private void setInputText(String password)
    {
        input.setText(password);
    }

    public final Editable getInputText()
    {
        return input.getText();
    }

    public final void setEditorActionListener(TextView.OnEditorActionListener listener)
    {
        input.setOnEditorActionListener(listener);
    }

    public final boolean requestInputFocus()
    {
        return input.requestFocus();
    }

    /**
     * Reports the inner EditText's window token instead of this layout's, so code hiding the soft
     * keyboard with it targets the field.
     */
    @Override
    public IBinder getWindowToken()
    {
        return input.getWindowToken();
    }

}
