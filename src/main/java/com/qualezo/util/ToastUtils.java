/*
 * Shows a short toast built from the toast_layout view, with the text placed in its text_toast
 * field and the toast positioned by X and Y. Each call inflates a fresh view and creates a new
 * Toast.
 */
package com.qualezo.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualezo.R;

/**
 * Toast工具类。提供位置可控的自定义 Toast 显示能力。
 */
public class ToastUtils {

	/**
	 * 显示一个自定义 Toast，允许指定文字和显示的偏移位置。
	 */
	public static void showToast(Context context, int X, int Y, String text) {
		View toast_view = View.inflate(context, R.layout.toast_layout, null); // 加载自定义的布局文件，返回一个View对象
		TextView text_toast = (TextView) toast_view.findViewById(R.id.text_toast); // 找到显示文件的控件
		text_toast.setText(text); // 为控件赋值
		Toast toast = null;
		if (toast != null) {
			toast.cancel();
		} else {
			toast = new Toast(context); // 创建Toast对象
			// LEFT|TOP gravity makes X and Y pixel offsets from the screen's top-left corner.
			toast.setGravity(Gravity.LEFT | Gravity.TOP, X, Y); // 设置显示的位置
		}
		toast.setDuration(Toast.LENGTH_SHORT); // 显示的时间，可选LENGTH_SHORT或者LENGTH_LONG
		toast.setView(toast_view); // 装载View对象
		toast.show(); // 显示
	}
}
