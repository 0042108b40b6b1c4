/*
 * Wraps the YouTube Data API client to turn video searches, related videos, channel searches,
 * channel uploads, comments, video categories and category charts into lists of Track for a
 * SearchFragment. Video searches, related videos and channel uploads work in two steps: a search
 * or playlist request returns only video ids, then getVideoList fetches details for those ids in
 * one comma-joined request. Paging state lives in the instance. mVideosId holds the second half of
 * a 50-result search, mNextToken holds the API page token, and mPlaylistItemRequest is built by
 * getChannel and reused for later pages. After each fetch the fragment is told through setHasNext
 * whether another page exists. Failures are logged and end in an empty list or null, depending on
 * the method.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelSnippet;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadListResponse;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoCategory;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.services.youtube.model.VideoCategorySnippet;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.AppSettings;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MySettings;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.SearchFragment;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.VideoType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.HumanFriendlyInteger;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.Seconds;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;

public class  YouTubeApi{

    /**
     * Items per page: a 50-id search is split into two pages of this size, and the playlist and
     * videos requests also ask for 25 at a time.
     */
    private static final int PER_PAGE_SIZE = 25;
    /**
     * Sent with every request through setKey, since the request initializer adds nothing to
     * requests.
     */
    private static final String YOUTUBE_KEY = AppSettings.YOUTUBE_KEY;

    // Video ids beyond the first page of a search, served on the next page
    private StringBuilder mVideosId= new StringBuilder();
    /**
     * One token field serves the comment, channel-upload, category and category-chart listings, so
     * pages of these listings must not be interleaved on one instance.
     */
    private String mNextToken;
    /**
     * Holds only the items of the last fetched uploads page; getChannelNext clears and refills it
     * on each call.
     */
    private ArrayList<PlaylistItem> mPlaylistItemList = new ArrayList<PlaylistItem>();
    /**
     * Built by getChannel for one channel's uploads playlist and reused by getChannelNext, which
     * changes only its page token; it must exist before getChannelNext runs.
     */
    private YouTube.PlaylistItems.List mPlaylistItemRequest;
    private YouTube mYoutube;
    private SearchFragment mFrag;
    private Context mContext;

    /**
     * Builds the client with an empty request initializer, so each request carries the key itself.
     * The default root URL loses its trailing slash through the "/$" regex before
     * MyUtils.getServerUrl gets it, and a slash is appended again to the result. Only the
     * application context is kept, which lives as long as the app and not the calling screen.
     */
    public YouTubeApi(Context context, SearchFragment frag) {
        mContext = context.getApplicationContext();
        mYoutube=new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new JacksonFactory(), new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
            }
        }).setApplicationName(context.getString(R.string.app_name))
                .setRootUrl(MyUtils.getServerUrl(context, YouTube.DEFAULT_ROOT_URL.replaceAll("/$", "")) + "/").build();
        mFrag = frag;
    }

    /**
     * Returns a new object on every call, so paging state is never shared between instances; the
     * caller must keep the same object across the pages of one listing.
     */
    public static YouTubeApi getInstance(Context context, SearchFragment frag){
        return new YouTubeApi(context, frag);
    }

   public List<Track> getSearch(int page, String query) {
        return search(page, query);
    }
    
    /**
     * Search with no category filter.
     */
    public List<Track> search(int page, String query){
        return search(page, query, null);
    }

    /**
     * Runs one search for up to 50 video ids and serves them as two pages of 25. A page above 0
     * with stored ids gets those ids; any other call runs the search. Example: 50 results give ids
     * 1 to 25 now with hasNext true and ids 26 to 50 on the next call; 18 results give all 18 now
     * with hasNext false. I/O errors give an empty list.
     */
    public List<Track> search(int page, String query, String categoryId){
        List<Track> list;
        // Stored ids exist only after a search that returned more than 25 results.
        if(page > 0 && mVideosId.length()>0){
            list = getVideoList(mVideosId.toString());
            // The stored ids are the one later page: none follows them.
            mFrag.setHasNext(false);
            // With the ids cleared, any further call runs the search again.
            mVideosId.setLength(0);
        }else {
            try {
                // Requests only ids, narrowed by setFields to items(id/videoId); titles, counts
                // and durations come from getVideoList in a second request.
                YouTube.Search.List search = mYoutube.search().list("id");
                search.setKey(YOUTUBE_KEY);
                search.setType("video");
                search.setRegionCode(getRegionCode());
                if(!TextUtils.isEmpty(categoryId)){
                    search.setVideoCategoryId(categoryId);
                }
                // 50 is twice PER_PAGE_SIZE: this page plus the one stored for later.
                search.setMaxResults(50L);

                search.setFields("items(id/videoId)");

                search.setOrder(MySettings.getSortOrderYoutube(mContext));
                search.setQ(query);
                // Failures of execute() land in this inner catch, failures creating the request in
                // the outer one; both log and give an empty list.
                try {
                    SearchListResponse response = search.execute();
                    List<SearchResult> results = response.getItems();
                    StringBuilder sbTop50 = new StringBuilder();
                    int size = results.size();
                    int i;
                    // Only more than 25 results make a second page; exactly 25 fit in one page
                    // with hasNext false.
                    if (size > PER_PAGE_SIZE) {
                        mFrag.setHasNext(true);
                        for (i = 0; i < PER_PAGE_SIZE; i++) {
                            SearchResult singleVideo = results.get(i);
                            sbTop50.append(singleVideo.getId().getVideoId());
                            // A comma goes after every id but the last, so 25 ids give 24 commas
                            // and no trailing comma.
                            if ((i + 1) < PER_PAGE_SIZE ) {
                                sbTop50.append(",");
                            }
                        }
                        // Ids from the 26th onward are joined the same way and kept for the next
                        // page call.
                        for (i = PER_PAGE_SIZE; i < size; i++ ) {
                            SearchResult singleVideo = results.get(i);
                            mVideosId.append(singleVideo.getId().getVideoId());
                            if ((i + 1) < size) {
                                mVideosId.append(",");
                            }
                        }
                    } else {
                        mFrag.setHasNext(false);
                        for (i = 0; i < size; i++ ) {
                            SearchResult singleVideo = results.get(i);
                            sbTop50.append(singleVideo.getId().getVideoId());
                            if ((i + 1) < size) {
                                sbTop50.append(",");
                            }
                        }
                    }
                    list = getVideoList(sbTop50.toString());
                } catch (IOException e) {
                    Log.i("YC", "Could not search: " + e);
                    list = Collections.emptyList();
                }
            } catch (IOException e) {
                Log.i("YC", "Could not initialize: " + e);
                list = Collections.emptyList();
            }
        }
        return list;
    }
    
    /**
     * Searches channels and then fetches their snippets in a second request, giving one Track per
     * channel with setVideo(false). page is unused and hasNext is always false, so channel results
     * are a single list of at most 50.
     */
    public List<Track> searchChannel(int page, String query){
        Log.i("searchChannel", ""+query);
        List<Track> list;
            try{
                YouTube.Search.List search = mYoutube.search().list("id");
                search.setKey(YOUTUBE_KEY);
                search.setRegionCode(getRegionCode());
                search.setType("channel");
                search.setMaxResults(50L);
                
                search.setFields("items(id/channelId)");

                search.setOrder(MySettings.getSortOrderYoutube(mContext));
                search.setQ(query);
                try{
                    SearchListResponse response = search.execute();
                    List<SearchResult> results = response.getItems();
                    StringBuilder sbTop50 = new StringBuilder();
                    int size = results.size();
                    int i;
                    mFrag.setHasNext(false);
                    for(i = 0; i < size; i++){
                        SearchResult singleChannel = results.get(i);
                        sbTop50.append(singleChannel.getId().getChannelId());
                        if((i+1) < size){
                            sbTop50.append(",");
                        }
                    }
                    
                    // No matches return early, before a channels request with an empty id list.
                    if(sbTop50.length() == 0)
                        return  Collections.emptyList();

                    YouTube.Channels.List channelRequest = mYoutube.channels().list("snippet");
                    channelRequest.setKey(YOUTUBE_KEY);
                    // The comma-joined ids fetch up to 50 channels in one request, matching the
                    // search's maxResults.
                    channelRequest.setId(sbTop50.toString());
                    channelRequest.setMaxResults(50L);

                    ChannelListResponse channelResult = channelRequest.execute();
                    List<Channel> channelsList = channelResult.getItems();
                    
                    list = new ArrayList<>();
                    if(channelsList != null){
                        for (Channel channel : channelsList) {
                            final Track item = new Track();
                            // The channel id serves as both Track id and channelId, and the
                            // localized title as both title and channelTitle.
                            final String id = channel.getId();
                            item.setId(id);
                            item.setVideo(false);
                            item.setChannelId(id);
                            item.setType(VideoType.YOUTUBE.name());
                            final ChannelSnippet snippet = channel.getSnippet();
                            item.setThumbnailURL(snippet.getThumbnails().getMedium().getUrl());
                            final String title = snippet.getLocalized().getTitle();
                            item.setTitle(title);
                            item.setChannelTitle(title);

                            DateTime publishedAt = snippet.getPublishedAt();
                            if (publishedAt != null) {
                                // toStringRfc3339 gives yyyy-MM-ddTHH:mm:ss and more, and cutting
                                // at the first T keeps yyyy-MM-dd; if there is no T, indexOf gives
                                // -1, substring throws, and the catch leaves the date empty.
                                String createdOn = publishedAt.toStringRfc3339();

                                String createdDate = "";

                                if (!TextUtils.isEmpty(createdOn)) {
                                    try {
                                        createdDate = createdOn.substring(0, createdOn.indexOf("T"));
                                    } catch (Exception e){

                                    }
                                }
                                item.setPublishedAt(createdDate);
                            }
                            
                            list.add(item);
                        }
                    }else{
                        // A null items list gives an empty list, not null.
                        list =  Collections.emptyList();
                    }
                }catch(IOException e){
                    Log.i("YC", "Could not search: " + e);
                    list= Collections.emptyList();
                }
            }catch(IOException e){
                Log.i("YC","Could not initialize: "+e);
                list= Collections.emptyList();
            }
        return list;
    }

	/**
	 * Same two-page split of 50 ids as search, but finds videos related to videoId, by relevance
	 * and with an empty query instead of the saved sort order. It shares mVideosId with search, so
	 * ids stored by either are served by whichever of the two is next called with a page above 0.
	 */
	public List<Track> getRelatedVideos(int page, String videoId) {
        List<Track> list;
        if (page > 0 && mVideosId.length() > 0) {
            list = getVideoList(mVideosId.toString());
            mFrag.setHasNext(false);
            mVideosId.setLength(0);
        } else {
            try {
                YouTube.Search.List search = mYoutube.search().list("id");
                search.setKey(YOUTUBE_KEY);
                search.setType("video");
                search.setRegionCode(getRegionCode());

                search.setMaxResults(50L);

                search.setFields("items(id/videoId)");

                search.setOrder("relevance");
                search.setRelatedToVideoId(videoId);
                search.setQ("");
                try {
                    SearchListResponse response = search.execute();
                    List<SearchResult> results = response.getItems();
                    StringBuilder sbTop50 = new StringBuilder();
                    int size = results.size();
                    int i;
                    if (size > PER_PAGE_SIZE) {
                        mFrag.setHasNext(true);
                        for (i = 0; i < PER_PAGE_SIZE; i++) {
                            SearchResult singleVideo = results.get(i);
                            sbTop50.append(singleVideo.getId().getVideoId());
                            if ((i + 1) < PER_PAGE_SIZE ) {
                                sbTop50.append(",");
                            }
                        }
                        for (i = PER_PAGE_SIZE; i < size; i++ ) {
                            SearchResult singleVideo = results.get(i);
                            mVideosId.append(singleVideo.getId().getVideoId());
                            if ((i + 1) < size) {
                                mVideosId.append(",");
                            }
                        }
                    } else {
                        mFrag.setHasNext(false);
                        for (i = 0; i < size; i++ ) {
                            SearchResult singleVideo = results.get(i);
                            sbTop50.append(singleVideo.getId().getVideoId());
                            if ((i + 1) < size) {
                                sbTop50.append(",");
                            }
                        }
                    }
                    list = getVideoList(sbTop50.toString());
                } catch (IOException e) {
                    Log.i("YC", "Could not search: " + e);
                    list = Collections.emptyList();
                }

            } catch (IOException e) {
                Log.i("YC", "Could not initialize: " + e);
                list = Collections.emptyList();
            }
        }
        return list;
	}

    /**
     * Fetches one page of up to 50 top-level comment threads as plain text and maps each to a
     * Track. The title is the comment text, channelTitle the author's name and the thumbnail the
     * author's avatar. page is unused: the page is chosen by mNextToken, sent whenever it is not
     * empty. Returns null when the page has no comments or on any error.
     */
    public List<Track> getComments(int page, String videoId){
        try{
            final YouTube.CommentThreads.List videoCommentsList = mYoutube.commentThreads().list("snippet").setVideoId(videoId).setTextFormat("plainText");
            videoCommentsList.setKey(YOUTUBE_KEY);

            videoCommentsList.setMaxResults(50L);
            if (!TextUtils.isEmpty(mNextToken)) {
                videoCommentsList.setPageToken(mNextToken);
            }
            CommentThreadListResponse videoCommentsListResponse = videoCommentsList.execute();
            List<CommentThread> videoComments = videoCommentsListResponse.getItems();

            // The token is stored and reported before the items are read, so hasNext follows the
            // response even when it holds no comments.
            final String nextToken = videoCommentsListResponse.getNextPageToken();
            mFrag.setHasNext(!TextUtils.isEmpty(nextToken));
            mNextToken = nextToken;

            // An empty page prints a message and falls through to the final return null.
            if (videoComments.isEmpty()) {
                System.out.println("Can't get video comments.");
            } else {
                ArrayList<Track> list = new ArrayList<>();
                for (CommentThread item : videoComments) {
                    String createdOn = "";

                    final CommentSnippet snippet = item.getSnippet().getTopLevelComment().getSnippet();

                    final Track track = new Track();
                    track.setTitle(snippet.getTextDisplay());
                    track.setChannelId(snippet.getChannelId());
                    track.setChannelTitle(snippet.getAuthorDisplayName());
                    createdOn = snippet.getPublishedAt().toStringRfc3339();
                    String createdDate = "";

                    if (!TextUtils.isEmpty(createdOn)) {
                        try {
                            // Replacing T with " | " adds two characters before the dot, while the
                            // end index comes from the unchanged string, so lastIndexOf(".") + 2
                            // ends just before the dot: yyyy-MM-ddTHH:mm:ss.SSSZ becomes
                            // yyyy-MM-dd | HH:mm:ss.
                            createdDate = createdOn.replace("T", " | ").substring(0,createdOn.lastIndexOf(".") + 2);
                        } catch (Exception e){

                        }
                    }
                    track.setPublishedAt(createdDate);
                    track.setThumbnailURL(snippet.getAuthorProfileImageUrl());
                    track.setType(VideoType.YOUTUBE.name());

                    list.add(track);
                }
                return list;
            }
        } catch (GoogleJsonResponseException e) {
            // Caught ahead of IOException, its superclass; in the other order this catch would be
            // unreachable and the code would not compile.
            System.err.println("GoogleJsonResponseException code: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
            e.printStackTrace();

        } catch (IOException e) {
            System.err.println("IOException: " + e.getMessage());
            e.printStackTrace();
        } catch (Throwable t) {
            System.err.println("Throwable: " + t.getMessage());
            t.printStackTrace();
        }
        return null;
    }

     /**
      * Lists a channel's uploads, 25 videos per page. A page above 0 with a token reuses the
      * stored request through getChannelNext. Any other call looks up the uploads playlist of the
      * channel whose id is in query, builds mPlaylistItemRequest for it and fetches a page. Errors
      * are printed and give null.
      */
     public List<Track> getChannel(int page, String query){
         Log.i("getChannel()", ""+page);
        List<Track> result = null;
        if(!TextUtils.isEmpty(mNextToken) && page > 0){
            result = getChannelNext();
         }else{
             try{
                 YouTube.Channels.List channelRequest = mYoutube.channels().list("contentDetails");
                 channelRequest.setKey(YOUTUBE_KEY);
                 channelRequest.setId(query);
                 channelRequest.setFields("items/contentDetails,nextPageToken,pageInfo");

                 ChannelListResponse channelResult = channelRequest.execute();

                 List<Channel> channelsList = channelResult.getItems();

                 if (channelsList != null) {
                     // Only the first channel is used; an empty items list throws here and ends in
                     // the Throwable catch, so the result stays null.
                     String uploadPlaylistId = channelsList.get(0).getContentDetails().getRelatedPlaylists().getUploads();

                     // A fresh list and request replace those of any earlier channel.
                     mPlaylistItemList=new ArrayList<>();
                     mPlaylistItemRequest = mYoutube.playlistItems().list("id,contentDetails,snippet");
                     mPlaylistItemRequest.setPlaylistId(uploadPlaylistId);
                     mPlaylistItemRequest.setMaxResults(25L);

                     mPlaylistItemRequest.setKey(YOUTUBE_KEY);
                     
                     // Only video ids and the paging fields come back; details are fetched by
                     // getVideoList.
                     mPlaylistItemRequest.setFields("items(contentDetails/videoId),nextPageToken,pageInfo");
                     
                     // Fetches through the same path later pages use, sending whatever mNextToken
                     // holds at this point.
                     result = getChannelNext();

                 }
             } catch (GoogleJsonResponseException e) {
                 e.printStackTrace();
                 System.err.println("There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
             } catch (Throwable t) {
                 t.printStackTrace();
             }
         }
         return result;
     }

    /**
     * Runs mPlaylistItemRequest with the current mNextToken, stores the response's next token and
     * turns the returned video ids into Tracks through getVideoList. getChannel must have built
     * the request first. An I/O error gives an empty list, while getVideoList itself can return
     * null.
     */
    private List<Track> getChannelNext(){
        List<Track> items = new ArrayList<>();
        mPlaylistItemRequest.setPageToken(mNextToken);
        try{
            PlaylistItemListResponse playlistItemResult = mPlaylistItemRequest.execute();
            mPlaylistItemList.clear();
            mPlaylistItemList.addAll(playlistItemResult.getItems());
            Log.i("playlistItemRequest", ""+mPlaylistItemList.size());

            // Stored before the ids are resolved, so the following call fetches the next page.
            final String nextToken = playlistItemResult.getNextPageToken();
            mNextToken = nextToken;
            mFrag.setHasNext(!TextUtils.isEmpty(nextToken));

            StringBuilder stringBuilder = new StringBuilder();
             
            // i counts the ids only for the log line below.
            int i = 0;
            Iterator<PlaylistItem> itrPlaylist = mPlaylistItemList.iterator();
            while (itrPlaylist.hasNext()) {
                PlaylistItem playlistItem = itrPlaylist.next();
                String id = playlistItem.getContentDetails().getVideoId();
                i++;
                stringBuilder.append(id);
                // Checking hasNext() after next() puts a comma between ids and none after the
                // last.
                if (itrPlaylist.hasNext()) {
                    stringBuilder.append(",");
                }
            }
            Log.i("playlistItem", ""+i);

            items = getVideoList(stringBuilder.toString());
        }catch(IOException e){
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Uses the default locale's country; a locale with only a language, whose getCountry() is
     * empty, falls back to US.
     */
    private String getRegionCode() {
        String countryCode = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "US";
        }
        Log.i("getCategories", "locale: " + countryCode);
        return countryCode;
    }

    /**
     * Parses an ISO 8601 duration as sent in contentDetails, for example PT1H2M3S, into 3600 + 120
     * + 3 = 3723 seconds, and passes that to MyUtils.secondsToString for display.
     */
    private String getDuration(String duration) {
        final PeriodFormatter formatter = ISOPeriodFormat.standard();
        final Period p = formatter.parsePeriod(duration);
        final Seconds s = p.toStandardSeconds();
        long durationInt = s.getSeconds();
        
        String durationStr = MyUtils.secondsToString(durationInt);
        return durationStr;
    }

    /**
     * Fetches details for a comma-joined list of up to 25 video ids in one request and maps each
     * Video to a Track with title, thumbnail, counts, duration and publish date. Any exception,
     * including one raised while mapping a single video, makes the method return null instead of a
     * partial list, so callers can receive null.
     */
    private List<Track> getVideoList(String videosId) {
        try {
            YouTube.Videos.List videoRequest = mYoutube.videos().list("snippet,statistics,contentDetails");
            videoRequest.setId(videosId);
            videoRequest.setKey(YOUTUBE_KEY);
            videoRequest.setMaxResults(25L);
            // The fields mask limits the response to the values the mapping below reads.
            videoRequest.setFields("items(id,snippet/title,snippet/channelTitle,snippet/publishedAt,snippet/channelId,snippet/thumbnails/medium/url,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/commentCount)");

            VideoListResponse response = videoRequest.execute();
            List<Track> items = new ArrayList<>();

            List<Video> vDetails = response.getItems();

            for(Video video : vDetails){
                final Track item = new Track();
                VideoSnippet snippet = video.getSnippet();
                VideoStatistics stat = video.getStatistics();
                VideoContentDetails contentDetails = video.getContentDetails();

                item.setTitle(snippet.getTitle());
                item.setThumbnailURL(snippet.getThumbnails().getMedium().getUrl());
                item.setId(video.getId());
                item.setChannelId(snippet.getChannelId());
                // longValue keeps counts above 2147483647 whole.
                BigInteger yViewCount = stat.getViewCount();
                if(yViewCount != null){
                    item.setViewCount(HumanFriendlyInteger.humanReadableInt(yViewCount.longValue()));
                } else {
                    item.setViewCount(HumanFriendlyInteger.humanReadableInt(0L));
                }

                BigInteger yLikeCount = stat.getLikeCount();
                if(yLikeCount != null){
                    item.setLikesCount(HumanFriendlyInteger.humanReadableInt(yLikeCount.longValue()));
                } else {
                    item.setLikesCount(HumanFriendlyInteger.humanReadableInt(0L));
                }

                BigInteger yCommentCount = stat.getCommentCount();
                if(yCommentCount != null){
                    item.setCommentCount(HumanFriendlyInteger.humanReadableInt(yCommentCount.longValue()));
                } else {
                    item.setCommentCount(HumanFriendlyInteger.humanReadableInt(0L));
                }

                item.setChannelId(snippet.getChannelId());
                item.setChannelTitle(snippet.getChannelTitle());
                // A duration that is not a valid ISO period throws here, and the outer catch then
                // returns null for the whole list.
                item.setDuration(getDuration(contentDetails.getDuration()));
                item.setType(VideoType.YOUTUBE.name());

                DateTime publishedAt = snippet.getPublishedAt();
                if (publishedAt != null) {
                    String createdOn = publishedAt.toStringRfc3339();
                    String createdDate = "";
                    if (!TextUtils.isEmpty(createdOn)) {
                        try {
                            // Same cut at the first T as in searchChannel, keeping yyyy-MM-dd or
                            // leaving the date empty.
                            createdDate = createdOn.substring(0, createdOn.indexOf("T"));
                        } catch (Exception e){
                        }
                    }
                    item.setPublishedAt(createdDate);
                }
                items.add(item);
            }

            return items;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the video categories for the device's region, each mapped to a Track holding its id,
     * channelId and title. A page token is sent only for a page above 0 with a non-empty
     * mNextToken. Returns null when the response has no items or on any error.
     */
    public List<Track> getCategories(int page){
        try {
            YouTube.VideoCategories.List catRequest = mYoutube.videoCategories().list("snippet");
            catRequest.setKey(YOUTUBE_KEY);
            catRequest.setRegionCode(getRegionCode());
            
            catRequest.setFields("items/id,items/snippet,nextPageToken");

            if(!TextUtils.isEmpty(mNextToken) && page > 0){
                catRequest.set("pageToken", mNextToken);
            }
            VideoCategoryListResponse catResult = catRequest.execute();

            final String nextToken = catResult.getNextPageToken();
            mNextToken = nextToken;
            // hasNext is true only when the response carries a non-empty next token.
            mFrag.setHasNext(!TextUtils.isEmpty(nextToken));

            List<VideoCategory> catList = catResult.getItems();
            if (catList != null) {
                
                List<Track> list = new ArrayList<>();
                for (VideoCategory item : catList) {
                    Track cat = new Track();
                    cat.setId(item.getId());

                    VideoCategorySnippet snippet = item.getSnippet();
                    cat.setChannelId(snippet.getChannelId());
                    cat.setTitle(snippet.getTitle());
                    cat.setType(VideoType.YOUTUBE.name());
                    
                    list.add(cat);
                }
                return list;
            }
            
        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the most popular videos of category id in the device's region, 25 per page, reading
     * details from this one videos request with no id lookup. page is unused: which page comes
     * back depends only on mNextToken, sent whenever it is not empty. Returns null on any error.
     */
    public List<Track> getByCategory(int page, String id){
        Log.i("getByCategory", "id: " + id);
        try {
            YouTube.Videos.List videoRequest = mYoutube.videos().list("snippet,statistics,contentDetails");

            videoRequest.setVideoCategoryId(id);
            videoRequest.setChart("mostPopular");
            videoRequest.setRegionCode(getRegionCode());
            videoRequest.setKey(YOUTUBE_KEY);
            videoRequest.setMaxResults(25L);
            if(!TextUtils.isEmpty(mNextToken)){
                videoRequest.setPageToken(mNextToken);
            }
            videoRequest.setFields("items(id,snippet/title,snippet/channelTitle,snippet/publishedAt,snippet/channelId,snippet/thumbnails/medium/url,contentDetails/duration,statistics/viewCount,statistics/likeCount,statistics/commentCount)");
            
            VideoListResponse response = videoRequest.execute();

            // The token is stored before the videos are mapped, so a mapping failure still moves
            // paging forward.
            final String nextToken = response.getNextPageToken();
            mNextToken = nextToken;
            mFrag.setHasNext(!TextUtils.isEmpty(nextToken));
            
            List<Track> items = new ArrayList<>();
            List<Video> vDetails = response.getItems();

            // Mapping matches getVideoList; an exception for any one video, such as an invalid
            // duration, discards the page and returns null.
            for(Video video : vDetails){

                final Track item = new Track();
                VideoSnippet snippet = video.getSnippet();
                VideoStatistics stat = video.getStatistics();
                VideoContentDetails contentDetails = video.getContentDetails();

                item.setTitle(snippet.getTitle());
                item.setThumbnailURL(snippet.getThumbnails().getMedium().getUrl());
                item.setId(video.getId());
                item.setChannelId(snippet.getChannelId());
                // A count the API leaves out (hidden likes, disabled comments) is shown as 0.
                item.setViewCount(HumanFriendlyInteger.humanReadableInt(stat.getViewCount() != null ? stat.getViewCount().longValue() : 0L));
                item.setLikesCount(HumanFriendlyInteger.humanReadableInt(stat.getLikeCount() != null ? stat.getLikeCount().longValue() : 0L));
                item.setCommentCount(HumanFriendlyInteger.humanReadableInt(stat.getCommentCount() != null ? stat.getCommentCount().longValue() : 0L));
                item.setChannelId(snippet.getChannelId());
                item.setChannelTitle(snippet.getChannelTitle());
                item.setDuration(getDuration(contentDetails.getDuration()));
                item.setType(VideoType.YOUTUBE.name());

                DateTime publishedAt = snippet.getPublishedAt();
                if (publishedAt != null) {
                    String createdOn = publishedAt.toStringRfc3339();
                    String createdDate = "";
                    if (!TextUtils.isEmpty(createdOn)) {
                        try {
                            createdDate = createdOn.substring(0, createdOn.indexOf("T"));
                        } catch (Exception e){
                        }
                    }
                    item.setPublishedAt(createdDate);
                }
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
