/*
 * Turns the app-wide sort choice in BaseActivity.sSortOrder, loaded by MyApp.loadSettings, into
 * the order value each search source expects. Each method logs the index and maps 0 to 3 onto its
 * own keyword; none of them reads the Context argument. ITEMS_COUNT is a shared count of 25.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app;

import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;

public class MySettings {

	public static final int ITEMS_COUNT = 25;
	
	public static String getSortOrderYoutube(Context ctx){
		// Index 0 is relevance, 1 view count, 2 rating, 3 date; for example 1 gives "viewCount".
		int sortOrder = BaseActivity.sSortOrder;
		Log.i("getSortOrderYoutube()", sortOrder+"");
		// Any index outside 0 to 3 falls through the switch and keeps this value.
		String order = "relevance";
        switch (sortOrder){
        case 0:
        	order = "relevance";
            break;
        case 1:
        	order = "viewCount";
        	break;
        case 2:
        	order = "rating";
        	break;
        case 3:
        	order = "date";
        	break;
        }
        return order;
	}
	
	public static String getSortOrderVimeo(Context ctx){
		int sortOrder = BaseActivity.sSortOrder;
		Log.i("getSortOrderVimeo()", sortOrder+"");
		// An index outside 0 to 3 returns this initial value unchanged.
		String order = "relevance";
        switch (sortOrder){
        case 0:
        	order = "relevant";
            break;
        case 1:
        	order = "plays";
        	break;
        case 2:
        	order = "likes";
        	break;
        case 3:
        	order = "date";
        	break;
        }
        return order;
	}
	
	public static String getSortOrderDM(Context ctx){
		int sortOrder = BaseActivity.sSortOrder;
		Log.i("getSortOrderDM()", sortOrder+"");
		String order = "relevance";
        switch (sortOrder){
        case 0:
        	order = "relevance";
            break;
        case 1:
        	order = "visited";
        	break;
        case 2:
        	order = "trending";
        	break;
        // For index 3 this source gets "old"; other indexes outside 0 to 3 keep "relevance".
        case 3:
        	order = "old";
        	break;
        }
        return order;
	}
	
	/**
	 * Gives a MediaStore order clause only for index 3, the date-added column followed by " DESC"
	 * for newest first; every other index returns null, which a ContentResolver query treats as
	 * its default order.
	 */
	public static String getSortOrderMedia(Context ctx){
		 int sortOrder = BaseActivity.sSortOrder;
		 Log.i("getSortOrderMedia()", sortOrder+"");
	     String order = null;
	     switch (sortOrder){
	     case 3:
	       order = MediaStore.Video.Media.DATE_ADDED  + " DESC";
	       break;
	     }
	     return order;
	}
}
