/*
 * Acts as a launch trampoline that forwards its intent extras to MainActivity and then finishes.
 * When the key_shortcut extra equals "shortcutPackage", it only runs HomeDeferredTask on a new
 * thread and finishes without starting MainActivity. When the extra equals the album path string,
 * it also starts AlbumActivity. In the normal path, HomeStartupTask runs on a background thread
 * after finishing.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

public class HomeActivity extends Activity {

    private void startWorkerThread() {
        new Thread(new HomeDeferredTask(this)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the application-wide exit flag on each launch.
        QihooApplication.exitRequested = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout dimension = new LinearLayout(this);
        dimension.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        dimension.setBackgroundDrawable(null);
        Intent intent = new Intent(this, MainActivity.class);
        String action = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
            action = intent.getExtras().getString("key_shortcut");
            String shortCutPackage = "shortcutPackage";
            if (shortCutPackage.equals(action)) {
                new Thread(new HomeDeferredTask(this)).start();
                this.finish();
                return;

            }
        }
        startActivity(intent);
        // AlbumActivity is started after MainActivity, so it opens on top of it.
        if ("/图片/".equals(action)) {
            Intent album = new Intent(this, AlbumActivity.class);
            startActivity(album);
        }
        this.finish();
        new Thread(new HomeStartupTask(this)).start();
    }

}
