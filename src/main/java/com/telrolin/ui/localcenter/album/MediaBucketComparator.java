/*
 * Orders media buckets by total count, largest first; equal counts compare as 0.
 */
package com.telrolin.ui.localcenter.album;

import com.telrolin.htsg.common.pojo.MediaBucket;

import java.util.Comparator;

public class MediaBucketComparator implements Comparator<MediaBucket> {

	@Override
	public int compare(MediaBucket lhs, MediaBucket rhs) {
		// Compares the counts directly instead of subtracting them, so large counts cannot
		// overflow; counts 3 versus 7 give 1, which places 7 first.
		return lhs.getTotalCount() > rhs.getTotalCount() ? -1 : (lhs.getTotalCount() < rhs.getTotalCount() ? 1 : 0);
	}

}
