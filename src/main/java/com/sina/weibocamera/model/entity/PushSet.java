/*
 * Red-dot settings parsed from JSON, with one flag for each kind of reply that may trigger a dot.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 红点设置
 */
public class PushSet {
    @SerializedName("re_comment")
    public boolean comment;// 是否评论的回复会触发红点
    @SerializedName("re_praise")
    public boolean praise;// 是否赞的回复会触发红点
    @SerializedName("re_remind")
    public boolean remind;// 是否@回复会触发红点
}
