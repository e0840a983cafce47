/*
 * Bundles one moment's news with its comment and like lists; either list may be null, so check
 * before iterating.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class MomentsDetailData(
    @SerializedName("news")
    val news: MomentsNews,

    @SerializedName("comments")
    val comments: ArrayList<MomentsCommentsItem>?,

    @SerializedName("likes")
    val likes: ArrayList<MomentsLikesItem>?
) : Serializable
