/*
 * Lets the user pick one of six file sort orders, stored as a numeric string under
 * "last_sort_type" in CommonPreferences. initView highlights the stored choice. A missing or
 * unknown value highlights name ascending and writes 4, so the next read hits a real case.
 * Choosing an option saves its code, asks a MainActivity host to refresh its current tab, and
 * closes the dialog. Tapping the background closes without saving.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.CommonPreferences;

public final class SortDialog extends BaseDialog implements View.OnClickListener {
  private Context context;
  private LinearLayout backgroundLayout;// 对话框的背景布局
  private LinearLayout boxLayout;// 组件布局
  private TextView nameAscView;
  private TextView nameDescView;
  private TextView sizeAscView;
  private TextView sizeDescView;
  private TextView timeAscView;
  private TextView timeDescView;

  public SortDialog(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  protected void initView() {
    setContentView(R.layout.dialog_file_sort);

    // 背景布局
    backgroundLayout = (LinearLayout) findViewById(R.id.dialog_bg);
    backgroundLayout.setOnClickListener(this);

    // 组件布局，拦截对话框的关闭事件
    boxLayout = (LinearLayout) findViewById(R.id.dialog_box);
    // Clicks on dialog_box reach onClick's default branch and do nothing, so taps inside the box
    // don't count as background taps.
    boxLayout.setOnClickListener(this);

    nameAscView = (TextView) findViewById(R.id.sort_dialog_name_asc);
    nameAscView.setOnClickListener(this);

    nameDescView = (TextView) findViewById(R.id.sort_dialog_name_desc);
    nameDescView.setOnClickListener(this);

    sizeAscView = (TextView) findViewById(R.id.sort_dialog_size_asc);
    sizeAscView.setOnClickListener(this);

    sizeDescView = (TextView) findViewById(R.id.sort_dialog_size_desc);
    sizeDescView.setOnClickListener(this);

    timeAscView = (TextView) findViewById(R.id.sort_dialog_time_asc);
    timeAscView.setOnClickListener(this);

    timeDescView = (TextView) findViewById(R.id.sort_dialog_time_desc);
    timeDescView.setOnClickListener(this);

    // Integer.valueOf throws NumberFormatException for a stored value that isn't a number. With
    // nothing stored, "-1" goes to the default branch: name ascending is highlighted and "4" is
    // saved.
    switch (Integer.valueOf(CommonPreferences.getInstance().getString("last_sort_type", "-1"))) {
    case 1:// 名称降序
      nameDescView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    case 2:// 大小降序
      sizeDescView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    case 3:// 时间降序
      timeDescView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    case 4:// 名称升序
      nameAscView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    case 5:// 大小升序
      sizeAscView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    case 6:// 时间升序
      timeAscView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    default:// 默认情况排序名称升序
      nameAscView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      CommonPreferences.getInstance().putString("last_sort_type", String.valueOf(4));
      break;
    }
  }

  /**
   * Reruns initView's highlight-and-default logic; the views must already be found by initView, or
   * the first setBackgroundResource throws a NullPointerException.
   */
  private void applyFullScreenLayout() {
    switch (Integer.valueOf(CommonPreferences.getInstance().getString("last_sort_type", "-1"))) {
    case 1:// 名称降序
      nameDescView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    case 2:// 大小降序
      sizeDescView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    case 3:// 时间降序
      timeDescView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    case 4:// 名称升序
      nameAscView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    case 5:// 大小升序
      sizeAscView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    case 6:// 时间升序
      timeAscView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      break;
    default:// 默认情况排序名称升序
      nameAscView.setBackgroundResource(R.drawable.sort_dialog_item_selected);
      CommonPreferences.getInstance().putString("last_sort_type", String.valueOf(4));
      break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.dialog_bg: {// 空白区域，点击关闭对话页
      cancel();
      dismiss();
      break;
    }
    case R.id.sort_dialog_name_desc: {// 名称降序
      saveSortType(1);
      break;
    }
    case R.id.sort_dialog_size_desc: {// 大小降序
      saveSortType(2);
      break;
    }
    case R.id.sort_dialog_time_desc: {// 时间降序
      saveSortType(3);
      break;
    }
    case R.id.sort_dialog_name_asc: {// 名称升序
      saveSortType(4);
      break;
    }
    case R.id.sort_dialog_size_asc: {// 大小升序
      saveSortType(5);
      break;
    }
    case R.id.sort_dialog_time_asc: {// 时间升序
      saveSortType(6);
      break;
    }
    // dialog_box and any unlisted view end up here with no effect.
    default:
      break;
    }
  }

  /**
   * The preference is written before the refresh call, so anything the refresh reads from it
   * already sees the new code. A host that isn't MainActivity gets the saved value but no refresh.
   */
  private void saveSortType(int mode) {
    CommonPreferences.getInstance().putString("last_sort_type", String.valueOf(mode));
    if (context instanceof MainActivity) {
      ((MainActivity) context).refreshCurrentTab();
    }
    cancel();
    dismiss();
  }
}
