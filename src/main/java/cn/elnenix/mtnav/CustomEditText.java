package cn.elnenix.mtnav;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 经纬度输入框：除文本外记下用户实际输入部分的长度（其后是灰色的格式模板）和输入是否有效。
 */
public class CustomEditText extends EditText {
	/** 实际输入部分（不含模板）的字符数 */
	private int realLengh = 0;
	/** 输入是否有效，由格式监听器判定 */
	private boolean valid = true;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getRealLengh() {
		return realLengh;
	}

	public void setRealLengh(int realLengh) {
		this.realLengh = realLengh;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
