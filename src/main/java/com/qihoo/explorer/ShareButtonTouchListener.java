/*
 * Gives the share, open and delete buttons of the image browser a pressed look. On touch down, the
 * icon and label switch to their pressed resources. On touch up, they return to the normal icon
 * and white text. Views with any other id are left unchanged.
 */
package com.qihoo.explorer;

import android.view.MotionEvent;
import android.view.View;

public final class ShareButtonTouchListener implements View.OnTouchListener {
    final BrowseImageActivity activity;

    public ShareButtonTouchListener(BrowseImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent evt) {
        // 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP; other actions, such as moves, leave
        // the appearance unchanged.
        switch (evt.getAction()) {
            case 0:
                // The view id picks which icon and label pair to restyle.
                switch (v.getId()) {
                    case R.id.share_btn_layout:
                        activity.shareIcon.setImageResource(R.drawable.browse_image_share_pressed);
                        activity.shareText.setTextColor(activity.getResources().getColor(R.color.edit_menu_text_pressed));
                        break;
                    case R.id.open_type_layout:
                        activity.openIcon.setImageResource(R.drawable.browse_image_open_pressed);
                        activity.openText.setTextColor(activity.getResources().getColor(R.color.edit_menu_text_pressed));
                        break;
                    case R.id.del_btn_layout:
                        activity.deleteIcon.setImageResource(R.drawable.browse_image_del_pressed);
                        activity.deleteText.setTextColor(activity.getResources().getColor(R.color.edit_menu_text_pressed));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (v.getId()) {
                    case R.id.share_btn_layout:
                        activity.shareIcon.setImageResource(R.drawable.browse_image_share_on);
                        activity.shareText.setTextColor(activity.getResources().getColor(R.color.white));
                        break;
                    case R.id.open_type_layout:
                        activity.openIcon.setImageResource(R.drawable.browse_image_open_on);
                        activity.openText.setTextColor(activity.getResources().getColor(R.color.white));
                        break;
                    case R.id.del_btn_layout:
                        activity.deleteIcon.setImageResource(R.drawable.browse_image_del_on);
                        activity.deleteText.setTextColor(activity.getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // receives it.
        return false;
    }
}
