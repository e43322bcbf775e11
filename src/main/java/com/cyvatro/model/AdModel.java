/*
 * Gson-mapped ad model that acts as an AdTarget. Its target URL is link_url and it always reports
 * itself as an ad. Its action type is the JSON action_type, which stays 2 when that field is
 * missing.
 */
package com.cyvatro.model;

import com.google.gson.annotations.SerializedName;
import com.cyvatro.action.AdTarget;

import org.jetbrains.annotations.Nullable;

/**
 * 默认只是广告
 * 广告模型
 */
public class AdModel implements AdTarget {
	/**
	 * 链接类型，默认 2（广告）
	 */
	@SerializedName("action_type")
	public int actionType = 2;


	/**
	 * 内容中是否包含广告
	 */
	@SerializedName("show_ad")
	public int showAd;

	/**
	 * 广告主图片
	 */
	@SerializedName("ad_img_url")
	public String adImgUrl;

	/**
	 * 广告主点击跳转地址
	 */
	@SerializedName("link_url")
	public String linkUrl;

	@Override
	@Nullable
	public String getTargetUrl() {
		return linkUrl;
	}

	@Override
	public boolean isAd() {
		return true;
	}

	@Override
	public int getActionType() {
		return actionType;
	}
}
