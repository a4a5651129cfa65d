package com.qualezo.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片工具类。提供筛选网络图片地址、加载缩略图以及拼接非网络地址字符串的方法。
 */
public class ImageHelper {

	/**
	 * 从混合列表中筛选出以 http:// 开头的网络图片 URL。
	 */
	public static ArrayList<String> filterHttpUrls(List<String> list) {
		ArrayList<String> urls = new ArrayList<String>();
		if (list != null) {
			for (String url : list) {
				// A null element throws NullPointerException here; a null list yields an empty
				// list.
				if (url.startsWith("http://")) {
					urls.add(url);
				}
			}
		}
		return urls;
	}

	/**
	 * 加载最多三张缩略图到三个 ImageView。不足三张时只加载前几张，列表为空时在第一个 ImageView 显示默认图。
	 */
	public static void loadThumbnails(List<String> urls, int width, int height,
			ImageView view1, ImageView view2, ImageView view3) {
		// urls must be non-null; entries after the third are ignored.
		int count = urls.size();
		Context ctx = MyApplication.getAppContext();
		if (count >= 3) {
			// Each image is resized to width x height and center-cropped, with the same default
			// drawable shown while loading and on failure.
			Glide.with(ctx).load(urls.get(0)).override(width, height).centerCrop().placeholder(R.drawable.default_picutre_casefile)
					.error(R.drawable.default_picutre_casefile).into(view1);
			Glide.with(ctx).load(urls.get(1)).override(width, height).centerCrop().placeholder(R.drawable.default_picutre_casefile)
					.error(R.drawable.default_picutre_casefile).into(view2);
			Glide.with(ctx).load(urls.get(2)).override(width, height).centerCrop().placeholder(R.drawable.default_picutre_casefile)
					.error(R.drawable.default_picutre_casefile).into(view3);
		} else if (count == 2) {
			// Views that get no URL are not touched and keep whatever they showed before.
			Glide.with(ctx).load(urls.get(0)).override(width, height).centerCrop().placeholder(R.drawable.default_picutre_casefile)
					.error(R.drawable.default_picutre_casefile).into(view1);
			Glide.with(ctx).load(urls.get(1)).override(width, height).centerCrop().placeholder(R.drawable.default_picutre_casefile)
					.error(R.drawable.default_picutre_casefile).into(view2);
		} else if (count == 1) {
			Glide.with(ctx).load(urls.get(0)).override(width, height).centerCrop().placeholder(R.drawable.default_picutre_casefile)
					.error(R.drawable.default_picutre_casefile).into(view1);
		} else if (count == 0) {
			// For an empty list, the no-picture drawable goes into view1 without cropping or a
			// placeholder.
			Glide.with(ctx).load(Integer.valueOf(R.drawable.casefile_no_picture_default)).override(width, height).into(view1);
		}
	}

	/**
	 * 将混合列表中非 http:// 开头的条目拼接成单个字符串。
	 */
	public static String joinNonHttpStrings(List<String> list) {
		StringBuffer sb = new StringBuffer();
		if (list != null) {
			for (String s : list) {
				if (!s.startsWith("http://")) {
					sb.append(s);
				}
			}
		}
		return sb.toString();
	}
}
