/*
 * EditText whose length limit counts characters by weight. Characters from U+0391 to U+FFE5 count
 * 1, characters up to U+00FF count 0.5, and all others count nothing. The limit comes from the
 * limitSize attribute, defaulting to 140, and is enforced by an input filter that rejects or trims
 * insertions and shows a toast when the limit is hit.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.util.ToastUtils;

@SuppressLint("AppCompatCustomView")
public class LimitEditText extends EditText {

	public final int defaultLimit = 140;
	private int limitSize;
	private InputFilter[] inputFilters;

	public LimitEditText(Context context) {
		super(context);
		initAttributes(null);
	}

	public LimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs);
	}

	private void initAttributes(AttributeSet attributes) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attributes, R.styleable.LimitEditText);
		limitSize = typedArray.getInteger(R.styleable.LimitEditText_limitSize, defaultLimit);
		typedArray.recycle();
		inputFilters = new InputFilter[] { new LengthFilter(limitSize) };
		setFilters(inputFilters);
	}

	/**
	 * May be fractional: limit 140 minus three Chinese characters and one 'a' leaves 136.5.
	 */
	public float getValidLength() {
		return limitSize - countLength(getText().toString());
	}

	// \u0391-\uFFE5 范围内的字符计为 1，\u00FF 及以下计为 0.5，其余不计
	public static float countLength(String text) {
		float valueLength = 0;
		char[] temp = text.toCharArray();
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] >= 0x0391 && temp[i] <= 0xFFE5) {
				valueLength += 1;
			} else if (temp[i] <= 0x00FF) {
				valueLength += 0.5;
			}
		}
		return valueLength;
	}

	/**
	 * Returns the longest prefix whose weight does not exceed length. For "ab中" with length 1, the
	 * result is "ab"; for "中a" with length 0.5, the first character already exceeds the limit and
	 * the result is empty.
	 */
	public static String truncateToLength(String origin, float length) {
		float valueLength = 0;

		char[] temp = origin.toCharArray();

		for (int i = 0; i < temp.length; i++) {
			if (temp[i] >= 0x0391 && temp[i] <= 0xFFE5) {
				valueLength += 1;
			} else if (temp[i] <= 0x00FF) {
				valueLength += 0.5;
			}
			if (valueLength > length) {
				return origin.substring(0, i);
			}
			if (valueLength == length) {
				return origin.substring(0, i + 1);
			}
		}

		return origin;
	}

	private class LengthFilter implements InputFilter {
		public int maxLength;

		public LengthFilter(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// keep is the weight that remains in the field after the range being replaced is
			// removed.
			float keep = 0;
			if (dest != null && !TextUtils.isEmpty(dest)) {
				keep = countLength(dest.toString()) - countLength(dest.subSequence(dstart, dend).toString());
				if (keep >= maxLength) {
					ToastUtils.showToast(String.format(getContext().getString(R.string.text_input_most), maxLength + ""));
					return "";
				}
			}
			float add = 0;
			if (source != null && !TextUtils.isEmpty(source)) {
				add = countLength(source.toString());
			}
			// Deletions, and insertions made only of zero-weight characters, both become an empty
			// replacement.
			if (add <= 0)
				return "";
			if (keep + add <= maxLength) {
				return source;
			}
			float restLength = maxLength - keep;
			ToastUtils
					.showToast(String.format(getContext().getString(R.string.text_input_most), maxLength + ""));
			// Only the part that fits the remaining weight is inserted.
			return truncateToLength(source.toString(), Math.min(restLength, add));
		}

	}
}
