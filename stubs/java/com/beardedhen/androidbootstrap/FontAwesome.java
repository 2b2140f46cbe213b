/*
 * Stand-in for Android Bootstrap's FontAwesome (only its 2.x, with another API, is served).
 * No icon font ships with the app: getFont gives the platform's default typeface and getUnicode
 * a short word for each icon, so every icon button and row icon shows text.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Typeface;

public class FontAwesome {
	private static final String[] sWords = new String[] {
			"fa-gear", "设置", "fa-cog", "设置", "fa-compass", "发现", "fa-arrow-left", "返回",
			"fa-edit", "编辑", "fa-check", "保存", "fa-plus", "添加", "fa-share-alt", "分享",
			"fa-star", "★", "fa-star-o", "☆", "fa-step-backward", "上一轮", "fa-step-forward", "下一轮",
			"fa-remove", "删除", "fa-angle-right", "›", "fa-chevron-left", "‹", "fa-chevron-right", "›",
			"fa-folder-o", "分类", "fa-list", "描述", "fa-calendar", "日期", "fa-comment-o", "提醒",
			"fa-repeat", "重复",
	};

	public static Typeface getFont(Context context) {
		return Typeface.DEFAULT;
	}

	/**
	 * An icon not in the table shows its name without the "fa-" prefix.
	 */
	public static String getUnicode(String icon) {
		for (int i = 0; i < sWords.length; i += 2) {
			if (sWords[i].equals(icon)) {
				return sWords[i + 1];
			}
		}
		return icon.startsWith("fa-") ? icon.substring(3) : icon;
	}
}
