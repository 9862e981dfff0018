package com.velnenor.extras.liveware.extension.instagram.persistence.database;

/**
 * TABLE_NAMES and CREATE_TABLE_STATEMENTS must list the same tables, because an upgrade drops only
 * the listed names before it recreates them.
 */
public class DatabaseSchema {

	// Table Names
	public static final String TABLE_INSTAGRAM_LIKES = "instagram_likes";
	public static final String TABLE_INSTAGRAM_COMMENTS = "instagram_comments";
	public static final String TABLE_INSTAGRAM_FOLLOWERS = "instagram_followers";
	public static final String TABLE_INSTAGRAM_REQUESTERS = "instagram_requests";
	public static final String TABLE_INSTAGRAM_MEDIA = "instagram_media";

	/**
	 * TABLES Common columns names
	 */
	public static final String FIELD_ID = "_id";
	public static final String FIELD_MEDIA_ID = "media_id";
	public static final String FIELD_LIKE_USER_ID = "like_user_id";
	public static final String FIELD_COMMENT_ID = "comment_id";
	public static final String FIELD_FOLLOWER_ID = "follower_id";
	public static final String FIELD_MEDIA_PATH = "media_path";
	public static final String FIELD_REQUEST_ID = "request_id";

	/**
	 * Every name here is dropped on upgrade. A table that is in the create list but not here keeps
	 * its old columns and rows across upgrades.
	 */
	static final String[] TABLE_NAMES = { TABLE_INSTAGRAM_LIKES,	// (_id INTEGER
																	// PRIMARY KEY AUTOINCREMENT, MEDIA_ID TEXT, LIKE_USER_ID TEXT);
			TABLE_INSTAGRAM_COMMENTS,			                    // (_id INTEGER PRIMARY KEY AUTOINCREMENT, COMMENT_ID TEXT UNIQUE);
			TABLE_INSTAGRAM_FOLLOWERS,			                    // (_id INTEGER PRIMARY KEY AUTOINCREMENT, FOLLOWER_ID TEXT);
			TABLE_INSTAGRAM_REQUESTERS,			                    // (_id INTEGER PRIMARY KEY AUTOINCREMENT, REQUEST_ID TEXT);
			TABLE_INSTAGRAM_MEDIA };		                        // (_id INTEGER PRIMARY KEY AUTOINCREMENT, MEDIA_PATH TEXT, MEDIA_ID TEXT);
    
    /**
     * Every table uses an autoincrement _id. The comments table also keeps its text comment id
     * unique, so SQLite rejects a second row with the same id; the other tables accept repeated
     * text values.
     */
    static final String[] CREATE_TABLE_STATEMENTS = {
			"create table if not exists " + TABLE_INSTAGRAM_LIKES + " (" + FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_MEDIA_ID + " TEXT, " + FIELD_LIKE_USER_ID
			+ " TEXT" + ");",
			"create table if not exists " + TABLE_INSTAGRAM_COMMENTS + " (" + FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_COMMENT_ID + " TEXT UNIQUE" + ");",
			"create table if not exists " + TABLE_INSTAGRAM_FOLLOWERS + " (" + FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_FOLLOWER_ID + " TEXT" + ");",
			"create table if not exists " + TABLE_INSTAGRAM_REQUESTERS + " (" + FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_REQUEST_ID + " TEXT" + ");",
			"create table if not exists " + TABLE_INSTAGRAM_MEDIA + " (" + FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_MEDIA_PATH + " TEXT, " + FIELD_MEDIA_ID
			+ " TEXT"
			+ ");" 
	};
}
