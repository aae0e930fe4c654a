/*
 * Gives the share, open and delete buttons of the image browser a pressed look while they are
 * touched. On press, the matching icon and label switch to their pressed drawable and text color.
 * On release or cancel, they go back to the normal drawable and white text. Views with any other
 * id are left alone.
 */
package com.qihoo.explorer;

import android.view.MotionEvent;
import android.view.View;

public final class BrowseMenuTouchListener implements View.OnTouchListener {
	
	final BrowseImageActivity activity;
	
	public BrowseMenuTouchListener(BrowseImageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		// DOWN sets the pressed look; UP and CANCEL restore the normal look.
		case MotionEvent.ACTION_DOWN:
			// Views are matched by layout id, so the listener only has an effect when it is
			// attached to the share_btn_layout, open_type_layout or del_btn_layout containers.
			switch (view.getId()) {
			case R.id.share_btn_layout:
				this.activity.shareImage.setImageResource(R.drawable.browse_image_share_pressed);
				this.activity.shareText.setTextColor(this.activity.getResources().getColor(R.color.edit_menu_text_pressed));
				break;
			case R.id.open_type_layout:
				this.activity.openImage.setImageResource(R.drawable.browse_image_open_pressed);
				this.activity.openText.setTextColor(this.activity.getResources().getColor(R.color.edit_menu_text_pressed));
				break;
			case R.id.del_btn_layout:
				this.activity.deleteImage.setImageResource(R.drawable.browse_image_del_pressed);
				this.activity.deleteText.setTextColor(this.activity.getResources().getColor(R.color.edit_menu_text_pressed));
				break;
			default:
				break;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			switch (view.getId()) {
			case R.id.share_btn_layout:
				this.activity.shareImage.setImageResource(R.drawable.browse_image_share_on);
				this.activity.shareText.setTextColor(this.activity.getResources().getColor(R.color.white));
				break;
			case R.id.open_type_layout:
				this.activity.openImage.setImageResource(R.drawable.browse_image_open_on);
				this.activity.openText.setTextColor(this.activity.getResources().getColor(R.color.white));
				break;
			case R.id.del_btn_layout:
				this.activity.deleteImage.setImageResource(R.drawable.browse_image_del_on);
				this.activity.deleteText.setTextColor(this.activity.getResources().getColor(R.color.white));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
