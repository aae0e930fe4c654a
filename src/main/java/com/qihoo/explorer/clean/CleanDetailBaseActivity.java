/*
 * Base for the cleaning detail screens. It creates a FileDeleteHelper in onCreate, so subclasses
 * must call super.onCreate before using helper. It also supplies empty click and item-click
 * handlers, and its other lifecycle overrides simply pass through to the platform.
 */
package com.qihoo.explorer.clean;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.operation.FileDeleteHelper;

public class CleanDetailBaseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected FileDeleteHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new FileDeleteHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
