/*
 * Converts an APAtomEntry into an ArticleViewModel by copying its text fields, reformatting its
 * updated date, and resolving video, audio and image URLs. Which image lookup runs depends on the
 * media found. With no audio or video, it tries the large detailed-view URL, then a large
 * thumbnail, then an image item. Otherwise it tries the detailed-view URL, then a large image in
 * the audio or video group.
 */
package com.calletro.genericapp.fragments.mappers

import android.text.TextUtils
import com.calletro.atom.helpers.MediaItemIdentifier
import com.calletro.atom.model.APAtomEntry
import com.calletro.genericapp.fragments.viewmodels.ArticleViewModel
import com.calletro.genericapp.utils.GenericDateUtil
import com.calletro.util.DateUtil
import java.text.ParseException

object ArticleViewModelMapper {

    /**
     * Takes a APAtomEntry and creates a presentable DTO.
     */
    fun map(entity: APAtomEntry): ArticleViewModel {
        val articleViewModel = ArticleViewModel()

        articleViewModel.title = entity.title
        articleViewModel.summary = entity.summary

        articleViewModel.author = entity.author
        articleViewModel.content = entity.content.content
        // A ParseException is only printed, so updated keeps the view model's default and the rest
        // of the mapping still runs.
        try {
            val documentDate = DateUtil.parse(entity.updated)
            if (documentDate != null) {
                articleViewModel.updated = GenericDateUtil.getAtomArticleDateFormat().format(documentDate)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val builderVideo = MediaItemIdentifier.Builder()
        val builderAudio = MediaItemIdentifier.Builder()
        // Each media lookup uses the same value for group type and form, so a video is matched
        // only as group "video" with form "video".
        builderVideo.setGroupType("video").setForm("video")
        builderAudio.setGroupType("audio").setForm("audio")
        articleViewModel.videoUri = entity.getMediaUrl(builderVideo.build())
        articleViewModel.audioUri = entity.getMediaUrl(builderAudio.build())

        // Fill image URI if no audio or video exist
        if (TextUtils.isEmpty(articleViewModel.audioUri) && TextUtils.isEmpty(articleViewModel.videoUri)) {
            var imageUri = entity.getDetailedViewUrl("large")
            if (imageUri == null) {
                val builderThumbnail = MediaItemIdentifier.Builder()
                builderThumbnail.setGroupType("thumbnail").setScale("large")
                imageUri = entity.getMediaUrl(builderThumbnail.build())
                if (imageUri == null) {
                    val builderImage = MediaItemIdentifier.Builder()
                    builderImage.setForm("image").setGroupType("image")
                    imageUri = entity.getMediaUrl(builderImage.build())
                }
            }
            articleViewModel.imageUrl = imageUri
        } else {
            var imageUri = entity.getDetailedViewUrl("large")
            // Only when no detailed-view URL exists is a large image searched for inside the media
            // group already found.
            if (imageUri == null) {
                val builder = MediaItemIdentifier.Builder()

                // Audio takes precedence, so when both audio and video URIs are present the image
                // is looked up in the audio group.
                val groupType = if (!TextUtils.isEmpty(articleViewModel.audioUri)) "audio" else "video"
                builder.setGroupType(groupType).setForm("image").setScale("large")

                imageUri = entity.getMediaUrl(builder.build())
            }
            articleViewModel.imageUrl = imageUri
        }
        return articleViewModel
    }
}
