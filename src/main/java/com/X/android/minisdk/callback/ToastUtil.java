/*
 * Shows a short toast centered on the screen. A null context makes showToast do nothing, and the
 * public constructor builds an object that holds no state.
 */
package com.X.android.minisdk.callback;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 构造和使用Toast
 */
public final class ToastUtil {
    public ToastUtil(){}
    /**
     * 创建Toast，一般使用这个函数即可
     * @param msg 提示的消息内容
     */
    public static void showToast(Context context,String msg){
        if (context != null) {
            Toast toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
