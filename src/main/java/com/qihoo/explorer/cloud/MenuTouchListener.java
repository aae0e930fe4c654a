/*
 * Gives the gallery's share, save and delete buttons a pressed look by swapping each one's icon
 * and label colour as a touch starts and ends. The touched view's id picks which icon and label
 * change, and other ids are ignored. Returning false leaves the touch unconsumed, so the view's
 * click handling still runs.
 */
package com.qihoo.explorer.cloud;

import android.view.MotionEvent;
import android.view.View;

import com.qihoo.explorer.R;

public final class MenuTouchListener
  implements View.OnTouchListener
{
  final GalleryActivity activity;

  public MenuTouchListener(GalleryActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    // Action 0 is ACTION_DOWN and sets the pressed look; 1 (ACTION_UP) and 3 (ACTION_CANCEL)
    // restore the normal look.
    switch (event.getAction())
    {
    case 0:
      // Each button layout has its own icon and label on the activity, so the pressed look is set
      // on those child views, not on the layout.
      switch (v.getId())
      {
      case R.id.share_btn_layout:
        this.activity.shareImage.setImageResource(R.drawable.browse_image_share_pressed);
        this.activity.shareText.setTextColor(this.activity.getResources().getColor(R.color.edit_menu_text_pressed));
        break;
      case R.id.save_btn_layout:
        this.activity.saveImage.setImageResource(R.drawable.browse_image_save_pressed);
        this.activity.saveText.setTextColor(this.activity.getResources().getColor(R.color.edit_menu_text_pressed));
        break;
      case R.id.del_btn_layout:
        this.activity.delImage.setImageResource(R.drawable.browse_image_del_pressed);
        this.activity.delText.setTextColor(this.activity.getResources().getColor(R.color.edit_menu_text_pressed));
        break;
      default:
        break;
      }
      break;
    case 1:
    case 3:
      // Release and cancel both restore the resting icon and white label, so a finger that slides
      // off a button doesn't leave it looking pressed.
      switch (v.getId())
      {
      case R.id.share_btn_layout:
        this.activity.shareImage.setImageResource(R.drawable.browse_image_share_on);
        this.activity.shareText.setTextColor(this.activity.getResources().getColor(R.color.white));
        break;
      case R.id.save_btn_layout:
        this.activity.saveImage.setImageResource(R.drawable.browse_image_save_on);
        this.activity.saveText.setTextColor(this.activity.getResources().getColor(R.color.white));
        break;
      case R.id.del_btn_layout:
        this.activity.delImage.setImageResource(R.drawable.browse_image_del_on);
        this.activity.delText.setTextColor(this.activity.getResources().getColor(R.color.white));
        break;
      default:
        break;
      }
      break;
    // Moves and other actions change nothing, so the look stays as the last down or up set it.
    default:
      break;
    }
    return false;
  }
}
