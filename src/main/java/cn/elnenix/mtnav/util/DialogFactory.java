/*
 * Builds a waiting dialog from the dialog layout and style and puts the tip into its tvLoad text
 * view. The dialog is returned without being shown, so the caller must call show and later
 * dismiss.
 */
package cn.elnenix.mtnav.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.elnenix.mtnav.R;

/**
 * 对话框工具
 */
public class DialogFactory {

	/**
	 * 等待对话框：转圈和一行提示文字，不能取消，由调用者关闭。
	 */
	public static Dialog creatRequestDialog(Context context, String tip) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_layout);
		((TextView) dialog.findViewById(R.id.tvLoad)).setText(tip);
		dialog.setCancelable(false);
		return dialog;
	}
}
