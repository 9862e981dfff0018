/*
 * Runs in the background to turn one media feed into notification events. The feed URL and a
 * request count come in as task parameters. The first ten feed entries each get a thumbnail saved
 * under the image directory's Media folder when free space allows. Their comments and likes are
 * then fetched from the Instagram API, or read from the entry itself when that request fails. The
 * results become two ContentValues lists, capped at 30 entries each, which are bulk-inserted into
 * the notification event provider only when the logged-in preference is set. mDownloadImages,
 * which is persisted in the session store, switches image downloads off for every step once space
 * runs low.
 */
package com.velnenor.extras.liveware.extension.instagram;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.velnenor.extras.liveware.extension.instagram.liveware.InstagramBackgroundService;
import com.velnenor.extras.liveware.extension.instagram.persistence.dao.LikesDAO;
import com.velnenor.extras.liveware.extension.instagram.persistence.entity.LikesData;
import com.velnenor.extras.liveware.extension.instagram.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Downloads Media information
 */
public class MediaTasks extends AsyncTask<Object, Void, Void> {

	/**
	 * Taken from the second task parameter. onCancelled uses it to tell the listener how many
	 * requests remain; resetNumberofRequests sets it to zero.
	 */
	private int mNumberOfRequests;
	/**Download the images related to Notifications**/
	private boolean mDownloadImages = true;

	private final static String LOG_TAG = "MediaTasks";

	private static final String DATA = "data";

	private static final String JPG = ".jpg";
	private static final String USERNAME = "username";
	private static final String PROFILE_PICTURE = "profile_picture";
	private static final String IMAGES = "images";
	private static final String ID = "id";
	private static final String LINK = "link";
	private static final String FROM = "from";
	private static final String TEXT = "text";
	private static final String CREATED_TIME = "created_time";
	private static final String COMMENTS = "comments";
	private static final String LIKES = "likes";
	private static final String URL = "url";
	private static final String TYPE = "type";
	private static final String COUNT = "count";
	private static final String VIDEO = "video";
	private static final String META = "meta";
	private static final String CODE = "code";
	/**
	 * The API puts the status code in meta.code, and it is compared here as a string. Any value
	 * other than exactly "200" counts as a failed request.
	 */
	private static final String STATUS = "200";

	/**
	 * Called only from onCancelled, and only while mNumberOfRequests is above zero.
	 */
	private final InstagramBackgroundService.OnCancelTaskListener mOnCancelListener;

	/**
	 * Gap in milliseconds between the publishedTime values given to consecutive likes.
	 */
	private static final int ORGANIZER_TIME = 1000;

	/**
	 * Creates a new Media Task
	 * 
	 * @param listener
	 *            OnCancelTaskListener Listener for task cancel
	 */
	public MediaTasks(InstagramBackgroundService.OnCancelTaskListener listener) {
		mOnCancelListener = listener;
	}

	/**
	 * Runs after cancel(false) from doInBackground and reports one fewer request than the task was
	 * given. For example, a count of 3 calls onCancelTask(2), while a count of 0 or a reset count
	 * calls nothing.
	 */
	@Override
	protected void onCancelled(Void result) {

		if (mNumberOfRequests > 0) {
			mOnCancelListener.onCancelTask(mNumberOfRequests - 1);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Sets the number of requests to zero
	 */
	public void resetNumberofRequests() {
		// After this, a later cancellation of the task does not call the listener.
		mNumberOfRequests = 0;
	}

	/**
	 * params[0] must be the feed URL as a String and params[1] the request count as an Integer;
	 * any other types throw ClassCastException. Each comment or like event is built by
	 * getMediaComments or getMediaLikes. When that request fails, parseComments or parseLikes
	 * builds it instead from data inside the feed entry. Both lists are inserted after the feed is
	 * processed, so one bulkInsert call goes out per list.
	 */
	@Override
	protected Void doInBackground(Object... params) {
		String requestUrl = (String) params[0];
		mNumberOfRequests = (Integer) params[1];
		// A null stream skips all parsing and leads to cancel(false) in the else branch below.
		InputStream inputStream = InstagramUtils.getUrlResponse(requestUrl);
		ArrayList<ContentValues> commentList = new ArrayList<ContentValues>();
		ArrayList<ContentValues> likesList = new ArrayList<ContentValues>();

		if (inputStream != null) {
			try {
				// The whole body is read into memory. Lines are joined with "\n" because readLine
				// strips the line endings.
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				/**mDownloadImages is kept in the session store so images are not downloaded again after space ran out**/
				mDownloadImages = InstagramSessionStore.getDownloadImages(ApplicationData.getAppContext());
				Log.d(LOG_TAG, "mDownloadImages : " + mDownloadImages);

				// By this point mDownloadImages holds the persisted flag, so a low-space result
				// from an earlier run still blocks downloads in this one.
				String resultString = sb.toString();
				// nextValue yields a JSONObject for a normal response. The branch below cancels
				// when the response is a bare string.
				Object json = new JSONTokener(resultString).nextValue();
				if (json instanceof JSONObject && !((JSONObject) json).isNull(DATA)) {
					JSONObject jsonResult = (JSONObject) json;
					JSONArray feedJSON = jsonResult.getJSONArray(DATA);

					int searchLength = 0;

					// Caps processing at ten entries. For example, a feed of 25 items gives a
					// searchLength of 10, and a feed of 4 gives 4.
					if (feedJSON.length() > 10) {
						searchLength = 10;
					} else {
						searchLength = feedJSON.length();
					}

					// is first sync
					boolean isFirstSync = LikesDAO.selectAll().size() == 0;

					// Taken before the loop runs, so likes recorded during this run do not change
					// it.
					for (int x = 0; searchLength > x; x++) {
						JSONObject mediaJSON = (JSONObject) feedJSON.get(x);

						// Entries with no id or no images object are skipped entirely, so they
						// produce neither comments nor likes.
						if (!mediaJSON.isNull(ID) && !mediaJSON.isNull(IMAGES)) {
							
							/** Variables that are used to save images**/
							String mediaID = mediaJSON.getString(ID);
							JSONObject media = mediaJSON.getJSONObject(IMAGES);
							JSONObject url = media.getJSONObject("thumbnail");
							// The thumbnail is cached as <media id>.jpg under the Media folder. An
							// existing file is reused without downloading it again.
							File mediaFile = new File(InstagramUtils.getImageDirectory() + "/Media" + "/"
									 + mediaID + JPG);
							
							/**Check if memory space is enough + downloads the thumbnail to the file**/
							if (!isInDirectory(new File(InstagramUtils.getImageDirectory() + "/Media"), mediaFile)) {
								// A media id whose resolved path falls outside the Media folder
								// gets no file, so its events carry no imageUri.
								mediaFile = null;
							} else if (!mediaFile.exists() && mDownloadImages) {
								Log.e(LOG_TAG, "Available Space in KB: "+Long.toString(getAvailableSpaceInKB()));
								// Downloads go ahead only when more than 5000 KB is free on
								// external storage, as measured by getAvailableSpaceInKB.
								if (getAvailableSpaceInKB() > 5000) {
									Log.d(LOG_TAG, "Download of images is to be executed");
									Bitmap bitmap = InstagramUtils.downloadBitmap(url.getString(URL));
									if(bitmap != null){ //if downloadind the bitmap image was successful
										// The bitmap is cropped square and centred before it is
										// written. The returned File replaces mediaFile for the
										// events below.
										mediaFile = InstagramUtils.writeBitmapToFile(InstagramUtils.squareAndCenter(bitmap), "/Media", mediaID + JPG);
									}else{
										Log.d(LOG_TAG, "Bitmap download of image was not successful");
										mediaFile = null;
									}
								} else {
									// Low space turns downloads off for this task, shows a
									// one-time notification and persists the flag. Every later
									// media, profile-picture and task run then skips image
									// downloads.
									mDownloadImages = false;
									createNotification();
									InstagramSessionStore.setDownloadImages(ApplicationData.getAppContext(), mDownloadImages);
								}
							}
							// No thumbnail was downloaded: the events get no image uri.
							if (mediaFile != null && !mediaFile.exists()) {
								// Ensures imageUri is set only for a thumbnail that really exists
								// on disk.
								mediaFile = null;
							}
							
							// Comments and likes are both handled only for entries that have a
							// link, which later becomes the event's friend_key.
							if (!mediaJSON.isNull(LINK)) {
								/**If comments count over zero, do request for getting comments Otherwise uses info from the media.**/
								if (!mediaJSON.isNull(COMMENTS) && !mediaJSON.isNull(TYPE)
										&& !mediaJSON.isNull(LINK)) {
									JSONObject comment = mediaJSON.getJSONObject(COMMENTS);

									int count = comment.getInt(COUNT);

									// The per-media comments request is made only when the entry
									// reports at least one comment.
									if (count > 0) {
										// A false return, meaning no stream, a non-200 code or a
										// parse error, falls back to the comments embedded in the
										// feed entry.
										if (!getMediaComments(mediaID, commentList, 3,
												mediaJSON.getString(TYPE),
												mediaJSON.getString(LINK),mediaFile)) {
											parseComments(mediaJSON, commentList, mediaFile);
										}
									}
								}

								if (!mediaJSON.isNull(LIKES) && !mediaJSON.isNull(TYPE)
										&& !mediaJSON.isNull(LINK)) {
									JSONObject likes = mediaJSON.getJSONObject(LIKES);

									int count = likes.getInt(COUNT);

									if (count > 0) {
										// Likes follow the same pattern: the likes endpoint is
										// tried first, and the likes embedded in the feed entry
										// are used if it fails.
										if (!getMediaLikes(mediaID, likesList, 3,
												mediaJSON.getString(TYPE),
												mediaJSON.getString(LINK), mediaFile, isFirstSync)) {
											parseLikes(mediaJSON, likesList, mediaFile, mediaID);
										}
									}
								}
							}
						}
					}
				} else if (json instanceof String) {
					// A bare string response cancels the task, so onCancelled will notify the
					// listener. Both lists stay empty, so nothing is inserted.
					cancel(false);
				}
			} catch (JSONException e2) {
				// Any JSON or read error ends feed processing at that point. Events already
				// collected in the lists are still inserted below.
				Log.w(LOG_TAG, e2.getMessage());
			} catch (UnsupportedEncodingException e2) {
				Log.w(LOG_TAG, e2.getMessage());
			} catch (IOException e2) {
				Log.w(LOG_TAG, e2.getMessage());
			} finally {
				if (inputStream != null) {
					try {
						// Runs on every path, including the error paths, so the connection's
						// stream is always released here.
						inputStream.close();
					} catch (IOException e) {
						Log.e(LOG_TAG, e.getMessage());
					}
				}
			}
		} else {
			// error
			Log.d("InstagramExtension", "Error Media Tasks: null");
			// A null response cancels the task the same way a bare string does.
			cancel(false);
		}

		/* add all the likes and comments to the event bus */
		if (commentList.size() > 0) {

			// The list is copied into an array because bulkInsert takes a ContentValues array.
			Log.d(LOG_TAG, "comment list size > 0");
			ContentValues[] valueArray = new ContentValues[commentList.size()];
			valueArray = commentList.toArray(valueArray);
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(ApplicationData
							.getAppContext());

			String key = ApplicationData.getAppContext().getString(
					R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN);
			// When the logged-in preference is false or absent, the events are dropped. Downloads
			// and recorded likes from this run are kept.
			boolean loggedin = settings.getBoolean(key, false);

			if (loggedin) {
				ApplicationData.getAppContext().getContentResolver()
						.bulkInsert(Notification.Event.URI, valueArray);
			}
		}

		if (likesList.size() > 0) {
            // The earliest like in the list gets the latest time. With 3 likes, publishedTime is
            // about now+3000, now+2000 and now+1000 ms. The clock is read again on each pass, so
            // the gaps can be slightly larger.
            int timeIndex = likesList.size();

            for (int i = 0; i < likesList.size(); i++) {
                long likeCreatedTime = System.currentTimeMillis() + (timeIndex * ORGANIZER_TIME);
                likesList.get(i).put("publishedTime", likeCreatedTime);
                timeIndex--;
            }

			// Comment events carry their API creation time, but like events carry only these
			// synthetic times.
			ContentValues[] valueArray = new ContentValues[likesList.size()];
			valueArray = likesList.toArray(valueArray);
			/** Check the settings **/
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(ApplicationData
							.getAppContext());

			String key = ApplicationData.getAppContext().getString(
					R.string.INS_PREFERENCE_KEY_EXTENSION_LOGGIN);
			boolean loggedin = settings.getBoolean(key, false);
			// Uses the same login gate as comments, so likes are recorded in LikesDAO even when no
			// events are inserted.
			if (loggedin) {
				ApplicationData.getAppContext().getContentResolver()
						.bulkInsert(Notification.Event.URI, valueArray);
			}
		}

		return null;
	}
	
	/**
	 * Returns true only when the likes request answered with meta code "200". In that case it adds
	 * an event for each like not yet recorded for this media, until likesList holds 30.
	 * numberOfRequests and isFirstSync are not read in this method.
	 */
	private boolean getMediaLikes(String mediaId,
			ArrayList<ContentValues> likesList, int numberOfRequests, String type,
			String friendKey, File mediaFile, boolean isFirstSync) {
		// The access token comes from InstagramSessionStore, and the request goes to the media's
		// likes endpoint.
		String requestUrl = "https://api.instagram.com/v1/media/" + mediaId
				+ "/likes?access_token="
				+ InstagramSessionStore.getAccessToken();

		InputStream inputStream = InstagramUtils.getUrlResponse(requestUrl);

		if (inputStream != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				String resultString = sb.toString();
				Object json = new JSONTokener(resultString).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonResult = (JSONObject) json;

					// A response without meta or code throws JSONException and ends in return
					// false, so the caller then parses the embedded likes.
					JSONObject meta = jsonResult.getJSONObject(META);

					String metaStatus = meta.getString(CODE);

					Bitmap profilePicture = null;

					if (metaStatus.equals(STATUS)) {

						JSONArray feedJSON = jsonResult.getJSONArray(DATA);

						for (int i = 0; i < feedJSON.length(); i++) {
							JSONObject likeJSON = (JSONObject) feedJSON.get(i);

							// The first column of the cursor is read as the number of stored rows
							// for this user and media pair. Zero means the like is new.
							Cursor cursor = LikesDAO.isLikeAdded(likeJSON.getString(ID),
									mediaId);
							int count = 0;
							if (cursor != null && cursor.moveToFirst()) {
								count = cursor.getInt(0);
							}
							if (cursor != null) {
								cursor.close();
							}

							if (count == 0) {

								if (!likeJSON.isNull(PROFILE_PICTURE)
										|| !likeJSON.isNull(USERNAME)
										|| !likeJSON.isNull(ID)) {

									// Any one of the three fields passes the check above. A field
									// that is actually missing makes getString throw, and that
									// ends the whole loop through the catch below.
									String urlPicture = likeJSON.getString(PROFILE_PICTURE);
									
									// Only a fixed URL prefix is stripped. The remainder, or the
									// whole URL if the prefix is absent, is appended to the
									// ProfilePicture folder path.
									String profilePictureExtension = urlPicture.replace("http://images.ak.instagram.com/profiles", ""); 
									
									File profilePictureFile = new File(InstagramUtils.getImageDirectory()
											+ "/ProfilePicture" + profilePictureExtension
											);
									// Profile pictures are checked against the image directory
									// root, not a subfolder. A path that resolves outside it gets
									// no profile_image_uri.
									if (!isInDirectory(new File(InstagramUtils.getImageDirectory()), profilePictureFile)) {
										profilePictureFile = null;
									} else if (!profilePictureFile.exists() && mDownloadImages) {
										profilePicture = InstagramUtils.downloadBitmap(urlPicture);
										if(profilePicture != null){
											profilePictureFile = InstagramUtils.writeBitmapToFile(InstagramUtils.squareAndCenter(profilePicture),
													"/ProfilePicture", profilePictureExtension);
										}else{
											profilePictureFile = null;
										}
									} else if (!profilePictureFile.exists()) {
										profilePictureFile = null;
									}
									// Only the first 30 likes across all media become events.
									// Likes beyond that are still recorded below.
									if(likesList.size()<30){
										ContentValues likesValues = new ContentValues();

										likesValues.put("readStatus", false);
										likesValues.put("display_name",
												likeJSON.getString(USERNAME));

										// Video likes add the view-on-device text after a blank
										// line. Photo likes get only the liked message.
										if (type.equals(VIDEO)) {
                                            String message = String.format(ApplicationData.getAppContext().
                                                    getString(R.string.INS_EVENT_LIKED_VIDEO), likeJSON.getString(USERNAME));
                                            String message2 = String.format(ApplicationData.getAppContext().
                                                    getString(R.string.INS_EVENT_VIEW_ON_DEVICE))+"\n";

											likesValues.put("message",  message + "\n \n" + message2);
										} else {
											String message = String.format(ApplicationData.getAppContext().
                                                    getString(R.string.INS_EVENT_LIKED_PHOTO), likeJSON.getString(USERNAME));
											likesValues.put("message", message + "\n");
										}
										likesValues.put("personal", 1);
										// Receives the media link passed in by the caller.
										likesValues.put("friend_key",
												friendKey);
										// Links each event to the source registered for the
										// extension key given here.
										likesValues.put(
												"sourceId",
												NotificationUtil
														.getSourceId(
																ApplicationData
																		.getAppContext(),
																"EXTENSION_SPECIFIC_ID_INSTAGRAM "));

										if (profilePictureFile != null) {
											likesValues.put("profile_image_uri",
													profilePictureFile.toURI()
															.toString());
										}

										if (mediaFile != null) {
											likesValues.put("imageUri",
													mediaFile.toURI().toString());
										}

										likesList.add(likesValues);
									}

									// The like is recorded even when the list was full. It will
									// therefore never become an event in a later run.
									LikesData likesObj = new LikesData();
									likesObj.setLikeUserId(likeJSON.getString(ID));
									likesObj.setMediaId(mediaId);
									LikesDAO.insert(likesObj);
								}
                            }

						}

						// Reached only after every like in the response was handled without a JSON
						// error.
						return true;
					}

				}

			} catch (JSONException e2) {
				Log.w(LOG_TAG, e2.getMessage());
			} catch (UnsupportedEncodingException e2) {
				Log.w(LOG_TAG, e2.getMessage());
			} catch (IOException e2) {
				Log.w(LOG_TAG, e2.getMessage());
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Log.e(LOG_TAG, e.getMessage());
					}
				}
			}
			// Reached on a non-200 code, a non-object response or any caught exception.
			return false;
		}

		return false;
	}

	/**
	 * Mirrors getMediaLikes for comments, with no LikesDAO deduplication. A comment becomes an
	 * event only if it was created after the latest published event time, and commentList stops
	 * growing at 30. Returns true only for a "200" response parsed without error.
	 */
	private boolean getMediaComments(String mediaId,
			ArrayList<ContentValues> commentList, int numberOfRequests, String type,
			String link, File mediaFile) {
		String requestUrl = "https://api.instagram.com/v1/media/"
				+ mediaId + "/comments?access_token="
				+ InstagramSessionStore.getAccessToken();

		InputStream inputStream = InstagramUtils.getUrlResponse(requestUrl);

		if (inputStream != null) {

			try {

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				String resultString = sb.toString();
				Object json = new JSONTokener(resultString).nextValue();
				if (json instanceof JSONObject) {

					JSONObject jsonResult = (JSONObject) json;
					JSONObject meta = jsonResult.getJSONObject(META);

					Log.d(LOG_TAG, "comments code " + meta.getString(CODE));

					String metaStatus = meta.getString(CODE);

					Bitmap profilePicture = null;

					if (metaStatus.equals(STATUS)) {

						JSONArray feedJSON = jsonResult.getJSONArray(DATA);

						for (int i = 0; i < feedJSON.length(); i++) {
							JSONObject commentJSON = (JSONObject) feedJSON.get(i);

							// from is read before the checks below, so a comment without it throws
							// and ends the method with false.
							JSONObject fromFollower = commentJSON.getJSONObject(FROM);

							if (!commentJSON.isNull(CREATED_TIME)
									|| !commentJSON.isNull(FROM)
									|| !commentJSON.isNull(TEXT)
									|| !fromFollower.isNull(PROFILE_PICTURE)
									|| !fromFollower.isNull(USERNAME)) {
								
								// created_time arrives as seconds in a string and is turned into
								// milliseconds. For example, "12" becomes 12000.
								long commentTime = Long.valueOf(commentJSON.getString(CREATED_TIME))*1000;
								// When the latest event time is 0, no comment passes, so comments
								// are only added after some event has been published. Older or
								// equal times are skipped as already shown.
								if (InstagramUtils.getLatestEventPublishedTime(
										ApplicationData.getAppContext()) != 0
										&& commentTime > InstagramUtils.getLatestEventPublishedTime(
																ApplicationData.getAppContext())) {

									/** Check if we already have downloaded the image for profile picture **/
									
									String urlPicture = fromFollower.getString(PROFILE_PICTURE);
									
									String profilePictureExtension = urlPicture.replace("http://images.ak.instagram.com/profiles", ""); 
									
									File profilePictureFile = new File(InstagramUtils.getImageDirectory()
											+ "/ProfilePicture" + profilePictureExtension);
									
									if (!isInDirectory(new File(InstagramUtils.getImageDirectory()), profilePictureFile)) {
										profilePictureFile = null;
									} else if (!profilePictureFile.exists() && mDownloadImages) {
										profilePicture = InstagramUtils.downloadBitmap(urlPicture);
										if(profilePicture != null){
											profilePictureFile = InstagramUtils.writeBitmapToFile(InstagramUtils.squareAndCenter(profilePicture),
													"/ProfilePicture", profilePictureExtension);
										}else{
											profilePictureFile = null;
										}
										
									} else if (!profilePictureFile.exists()) {
										profilePictureFile = null;
									}
									// Profile pictures are downloaded before this cap check, so
									// images may still be fetched for comments that do not fit.
									if(commentList.size()<30){
										/** Create the values to send to the plugin interface **/
										ContentValues commentValues = new ContentValues();
										commentValues.put("readStatus", false);
										commentValues.put("display_name",
												fromFollower.getString(USERNAME));
	
										if (type.equals(VIDEO)) {
											String message2 = String.format(ApplicationData.
													getAppContext().getString(R.string.INS_EVENT_VIEW_ON_DEVICE));
											commentValues.put("message", String.format(ApplicationData
													.getAppContext().getString(R.string.INS_EVENT_COMMENTS_VIDEO), fromFollower.getString(USERNAME))
													 + "\n \n"
													+ commentJSON.getString(TEXT) + "\n \n" + 
													message2 + "\n");
										} else {
											String message2 = String.format(ApplicationData.
													getAppContext().getString(R.string.INS_EVENT_COMMENTS_PHOTO), fromFollower.getString(USERNAME));
											commentValues.put("message", message2 + "\n \n"
													+ commentJSON.getString(TEXT) + "\n");
										}
										commentValues.put("personal", 1);
	
										// The comment's own creation time orders the event, unlike
										// likes, which get synthetic times in doInBackground.
										commentValues.put("publishedTime",
												commentTime);
										
										commentValues.put("friend_key",
												link);
										commentValues.put(
												"sourceId",
												NotificationUtil
														.getSourceId(
																ApplicationData
																		.getAppContext(),
																"EXTENSION_SPECIFIC_ID_INSTAGRAM "));
	
										if (profilePictureFile != null) {
											commentValues.put("profile_image_uri",
													profilePictureFile.toURI()
															.toString());
										}
	
										if (mediaFile != null) {
											commentValues.put("imageUri", mediaFile
													.toURI().toString());
										}
	
										commentList.add(commentValues);
										
									}
								}
							}
						}
						// The list may have been filled partly, if at all, and the return is still
						// true, so the caller does not fall back.
						return true;
					}

				}

			} catch (JSONException e2) {
				Log.w(LOG_TAG, e2.getMessage());
			} catch (UnsupportedEncodingException e2) {
				Log.w(LOG_TAG, e2.getMessage());
			} catch (IOException e2) {
				Log.w(LOG_TAG, e2.getMessage());
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Log.e(LOG_TAG, e.getMessage());
					}
				}
			}
			return false;
		}

		return false;
	}
	

	/**
	 * Fallback for getMediaLikes that reads likes.data inside the feed entry. It applies the same
	 * LikesDAO deduplication, the same 30-event cap and the same recording of each new like. A
	 * JSON error ends the loop, and likes already added stay in the list.
	 */
	private void parseLikes(JSONObject mediaJSON, ArrayList<ContentValues> likesList,
			File mediaFile, String mediaId) {

		try {
			Bitmap profilePicture;
			JSONObject likes = mediaJSON.getJSONObject(LIKES);

			JSONArray dataLike = likes.getJSONArray(DATA);

			// Only the likes embedded in the feed entry are seen here, which may be fewer than the
			// entry's like count.
			for (int i = 0; dataLike.length() > i; i++) {
				JSONObject likesUser = (JSONObject) dataLike.get(i);

				Cursor cursor = LikesDAO.isLikeAdded(likesUser.getString(ID), mediaId);
				int likeCount = 0;
				if (cursor != null && cursor.moveToFirst()) {
					likeCount = cursor.getInt(0);
				}
				if (cursor != null) {
					cursor.close();
				}

				if (likeCount == 0) {

					if (!likesUser.isNull(PROFILE_PICTURE)
							|| !likesUser.isNull(USERNAME)
							|| !likesUser.isNull(ID)) {

						String urlPicture = likesUser.getString(PROFILE_PICTURE);
						
						String profilePictureExtension = urlPicture.replace("http://images.ak.instagram.com/profiles", ""); 
						
						File profilePictureFile = new File(InstagramUtils.getImageDirectory()
								+ "/ProfilePicture" + profilePictureExtension);

						if (!isInDirectory(new File(InstagramUtils.getImageDirectory()), profilePictureFile)) {
							profilePictureFile = null;
						} else if (!profilePictureFile.exists() && mDownloadImages) {
							profilePicture = InstagramUtils.downloadBitmap(urlPicture);

							if(profilePicture != null){
								profilePictureFile = InstagramUtils.writeBitmapToFile(InstagramUtils.squareAndCenter(profilePicture),
										"/ProfilePicture", profilePictureExtension);
							}else{
								profilePictureFile = null;
							}
							
						} else if (!profilePictureFile.exists()) {
							profilePictureFile = null;
						}
						
						if(likesList.size()<30){
							ContentValues likesValues = new ContentValues();

							likesValues.put("readStatus", false);
							likesValues.put("display_name",
									likesUser.getString(USERNAME));
							if (mediaJSON.getString(TYPE).equals(VIDEO)) {
								String message = String.format(ApplicationData.getAppContext().
                                        getString(R.string.INS_EVENT_LIKED_VIDEO), likesUser.getString(USERNAME));
								String message2 = String.format(ApplicationData.getAppContext().
                                        getString(R.string.INS_EVENT_VIEW_ON_DEVICE))+"\n";
								likesValues.put("message", message + "\n \n" + message2);
							} else {
								String message = String.format(ApplicationData.getAppContext().
                                        getString(R.string.INS_EVENT_LIKED_PHOTO), likesUser.getString(USERNAME));
								likesValues.put("message", message + "\n");
							}

							likesValues.put("personal", 1);

							likesValues.put("friend_key", mediaJSON.getString(LINK));
							likesValues.put(
									"sourceId",
									NotificationUtil.getSourceId(ApplicationData
											.getAppContext(),
											"EXTENSION_SPECIFIC_ID_INSTAGRAM "));

							if (profilePictureFile != null) {
								likesValues.put("profile_image_uri",
										profilePictureFile.toURI().toString());
							}
							if (mediaFile != null) {
								likesValues.put("imageUri", mediaFile.toURI()
										.toString());
							}

							likesList.add(likesValues);
						}

						// Recording the user and media pair makes later runs, and later entries in
						// this run, skip this like.
						LikesData likesObj = new LikesData();
						likesObj.setLikeUserId(likesUser
								.getString(ID));
						likesObj.setMediaId(mediaId);
						LikesDAO.insert(likesObj);

					}

				}
			}

		} catch (JSONException e2) {
			Log.w(LOG_TAG, e2.getMessage());
		}
	}

	/**
	 * Fallback for getMediaComments that reads comments.data inside the feed entry. It uses the
	 * same newer-than-latest-event filter and the same 30-event cap. The media type and link come
	 * from mediaJSON, not from parameters.
	 */
	private void parseComments(JSONObject mediaJSON, ArrayList<ContentValues> commentList,
			File mediaFile) {

		try {
			Bitmap profilePicture;
			JSONObject comment = mediaJSON.getJSONObject(COMMENTS);

			JSONArray dataComment = comment.getJSONArray(DATA);

			for (int i = 0; dataComment.length() > i; i++) {
				JSONObject follower = (JSONObject) dataComment.get(i);

				JSONObject fromFollower = follower.getJSONObject(FROM);

				if (!follower.isNull(CREATED_TIME) || !follower.isNull(FROM)
						|| !follower.isNull(TEXT)
						|| !fromFollower.isNull(PROFILE_PICTURE)
						|| !fromFollower.isNull(USERNAME)) {

					// A created_time that is not numeric makes Long.valueOf throw
					// NumberFormatException, which the JSONException catch below does not handle.
					String commentCreatedTime = follower.getString(CREATED_TIME);
					long commentTime = Long.valueOf(commentCreatedTime)*1000;
					// Same gate as in getMediaComments: with no published event yet (time 0),
					// nothing is added.
					if (InstagramUtils.getLatestEventPublishedTime(ApplicationData
							.getAppContext()) != 0
							&& commentTime > InstagramUtils.getLatestEventPublishedTime(
									ApplicationData.getAppContext())) {
						
						/** Check if we already have downloaded the image for profile picture **/
						String urlPicture = fromFollower.getString(PROFILE_PICTURE);
						
						String profilePictureExtension = urlPicture.replace("http://images.ak.instagram.com/profiles", ""); 
						
						File profilePictureFile = new File(InstagramUtils.getImageDirectory()
								+ "/ProfilePicture" + profilePictureExtension);
						if (!isInDirectory(new File(InstagramUtils.getImageDirectory()), profilePictureFile)) {
							profilePictureFile = null;
						} else if (!profilePictureFile.exists() && mDownloadImages) {
							profilePicture = InstagramUtils.downloadBitmap(urlPicture);

							if(profilePicture != null){
								profilePictureFile = InstagramUtils.writeBitmapToFile(InstagramUtils.squareAndCenter(profilePicture),
										"/ProfilePicture", profilePictureExtension);
							}else{
								profilePictureFile = null;
							}
						} else if (!profilePictureFile.exists()) {
							profilePictureFile = null;
						}
						
						
						if(commentList.size() < 30){
							ContentValues commentValues = new ContentValues();

							commentValues.put("readStatus", false);
							commentValues.put("display_name",
									fromFollower.getString(USERNAME));

							if (mediaJSON.getString(TYPE).equals(VIDEO)) {
								String message2 = String.format(ApplicationData.
										getAppContext().getString(R.string.INS_EVENT_VIEW_ON_DEVICE));
								commentValues.put("message", String.format(ApplicationData.
										getAppContext().getString(R.string.INS_EVENT_COMMENTS_VIDEO), fromFollower

										.getString(USERNAME))
										+ "\n \n"

										+ follower.getString(TEXT) + "\n \n" + message2 + "\n");
							} else {
								String message2 = String.format(ApplicationData.
										getAppContext().getString(R.string.INS_EVENT_COMMENTS_PHOTO), fromFollower.getString(USERNAME));
								commentValues.put("message", message2 + "\n \n"

										+ follower.getString(TEXT) + "\n");
							}

							commentValues.put("personal", 1);

							commentValues.put("publishedTime", commentTime);
							commentValues.put("friend_key", mediaJSON.getString(LINK));
							commentValues.put(
									"sourceId",
									NotificationUtil.getSourceId(ApplicationData
											.getAppContext(),
											"EXTENSION_SPECIFIC_ID_INSTAGRAM "));

							if (profilePictureFile != null) {
								commentValues.put("profile_image_uri",
										profilePictureFile.toURI().toString());
							}

							if (mediaFile != null) {
								commentValues.put("imageUri",
										mediaFile.toURI().toString());
							}
							commentList.add(commentValues);
						}
					}
				}
			}
		} catch (JSONException e2) {
			Log.w(LOG_TAG, e2.getMessage());
		}
	}

	/**
	 * Compares canonical paths, which resolves segments such as ".." and links. Appending the
	 * separator keeps a sibling such as "Media2" from matching "Media". A failure to resolve
	 * either path returns false.
	 */
	private static boolean isInDirectory(File directory, File file) {
		try {
			// A file equal to the directory itself does not match, because its path lacks the
			// trailing separator.
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reports the free space on external storage that is available to apps, in KB.
	 */
	public static long getAvailableSpaceInKB() {
		final long SIZE_KB = 1024L;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Both factors are cast to long before multiplying so large volumes do not overflow int.
		// For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes, which returns
		// 4,000,000 KB.
		long availableSpace = (long) stat.getAvailableBlocks()
				* (long) stat.getBlockSize();
		return availableSpace / SIZE_KB;
	}

	/**
	 * Shows the low-space notice. It is called only when a download is skipped for lack of space,
	 * and then at most once per task, because mDownloadImages is switched off right after.
	 */
	private void createNotification() {

		android.app.Notification.Builder builder = new android.app.Notification.Builder(
				ApplicationData.getAppContext()).setSmallIcon(
				R.drawable.instagram_icon).setAutoCancel(true);
		builder.setContentTitle(ApplicationData.getAppContext().
				getResources().getString(R.string.INS_NOTIFICATION_TITLE_TXT_NOT_ENOUGH_MEMORY_SPACE));
		builder.setContentText(ApplicationData.getAppContext().
				getResources().getString(R.string.INS_NOTIFICATION_MESSAGE_TXT_NOT_ENOUGH_MEMORY_SPACE));

		NotificationManager notificationManager = (NotificationManager) ApplicationData
				.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id means a repeat notice replaces the earlier one instead of stacking.
		notificationManager.notify(10110011, builder.getNotification());
	}
}
