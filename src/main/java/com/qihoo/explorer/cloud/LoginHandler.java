/*
 * Applies login task messages to LoginActivity on the handler's thread. 101 installs a captcha,
 * 105 shows the captcha error image with a toast, and the 231xx codes go to the activity's finish,
 * dismiss, result and failure callbacks.
 */
package com.qihoo.explorer.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.yunpan.sdk.android.http.model.CaptchaInfo;

final class LoginHandler extends Handler
{
  final LoginActivity activity;

  LoginHandler(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 101:
    {
      CaptchaInfo captchaInfo = (CaptchaInfo)msg.obj;
      // A null CaptchaInfo leaves the captcha views as they were. Otherwise its sc token is stored
      // on the activity, and the captcha row and input are made visible (0 is View.VISIBLE).
      if (captchaInfo != null)
      {
        this.activity.captchaToken = captchaInfo.sc;
        this.activity.captchaImage.setImageBitmap(captchaInfo.captcha);
        this.activity.captchaLayout.setVisibility(0);
        this.activity.captchaEdit.setVisibility(0);
      }
      break;
    }
    case 105:
    {
      // The error image is decoded from resources again each time this message arrives.
      Bitmap errorImage = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.captcha_error);
      this.activity.captchaImage.setImageBitmap(errorImage);
      AndroidUtils.showToast(R.string.getting_captcha_failed);
      break;
    }
    case 21081:
      AppUtils.showTaskCompleted();
      break;
    case 23101:
      this.activity.handleFinishMessage(msg);
      break;
    case 23102:
      this.activity.dismissDialog(msg);
      break;
    case 23103:
      this.activity.handleLoginResult(msg);
      break;
    case 23104:
      this.activity.handleLoginFail(msg);
      break;
    default:
      break;
    }
  }
}
