/*
 * Serves a full-screen photo pager, building one FlickingViewer fragment per gallery item read
 * from a ChatAlbumItemManager. As a FragmentStatePagerAdapter it keeps only nearby page fragments
 * alive and saves the state of the others. Because getItemPosition always answers POSITION_NONE,
 * every notifyDataSetChanged makes the pager rebuild its pages from the manager's current items.
 */
package com.skplanet.ec2sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.skplanet.ec2sdk.view.PhotoViewer.ChatAlbumItemManager;
import com.skplanet.ec2sdk.view.PhotoViewer.FlickingViewer;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItem;

public class PhotoViewPagerAdapter extends FragmentStatePagerAdapter {
	private int albumType;
	private ChatAlbumItemManager itemManager;
	
	public PhotoViewPagerAdapter(FragmentManager fm, ChatAlbumItemManager itemManager, int albumType) {
		super(fm);
		this.albumType = albumType;
		this.itemManager = itemManager;
	}
	
	@Override
	public int getItemPosition(Object object) {
		
		// POSITION_NONE marks every existing page as gone, so after a data change the pager
		// recreates pages instead of keeping old fragments at shifted positions.
		return POSITION_NONE;
	}
	
	@Override
	public Fragment getItem(int position) {
		FlickingViewer fragment = null;
		// With no manager, or no item at this position, null is returned instead of a fragment.
		if (itemManager == null) {
			return fragment;
		} else {
			GalleryItem item = itemManager.getItem(position);
			
			if (item == null) {
				return fragment;
			} else {
				item.getFileName();
				int mediaType = item.getMediaType();
				// Every page receives the albumType given at construction, and the boolean
				// argument is always false here.
				FlickingViewer frg = FlickingViewer.newInstance(
						item.getRootPath(), 
						item.getOriginalFileName(), 
						item.getFileName(), 
						albumType, 
						item.getSrcPath(), 
						false, 
						mediaType, 
						item.getWidth(), 
						item.getHeight());
				
				return frg;
			}
		}
	}

	@Override
	public int getCount() {
		// The count comes from the manager and is 0 when none is set; the subtraction of
		// notSentCount is clamped so the result is never negative.
		int result = 0;
		if (itemManager == null) {
			return result;
		} else {
			result = itemManager.getCount();
			if (result == 0) {
				return result;
			} else {
				int notSentCount = 0;
				
				if (itemManager.getCount() - notSentCount < 0) {
					result = 0;
				} else {
					result = itemManager.getCount() - notSentCount; 
				}
			}
			
			return result;
		}
	}
}
