/*
 * Stand-in for the photo service the app calls, whose API, web sign-in and image host can't be
 * had here: an in-memory service (users, the signed-in user, followers, follow requesters, recent
 * media with likes and comments, images) that answers the app's HTTP calls from its data, with
 * paging, token checks and error answers. ShadowPhotoServiceClient hands it the calls; no network
 * is used. Tests fill it through its calls, the start from a data file (load).
 */
package standin.photo;

import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoService {

    /** Entries on one page of followers or requesters. */
    public static final int PAGE_SIZE = 3;

    /** API calls one token may make, as the service's rate limit. */
    public static final int CALLS_PER_TOKEN = 500;

    private static final String API_HOST = "api.instagram.com";
    private static final String IMAGE_HOST = "images.ak.instagram.com";
    private static final String CHECK_PAGE_HOST = "www.globo.com";

    /** An answer: HTTP status, content type and body. */
    public static final class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final class User {
        final String id;
        final String username;
        final String fullName;

        User(String id, String username, String fullName) {
            this.id = id;
            this.username = username;
            this.fullName = fullName;
        }

        String profilePicture() {
            return "http://" + IMAGE_HOST + "/profiles/profile_" + id + "_75sq.jpg";
        }

        JSONObject json() throws JSONException {
            return new JSONObject().put("id", id).put("username", username)
                    .put("full_name", fullName).put("profile_picture", profilePicture());
        }
    }

    private static final class Comment {
        final String id;
        final User from;
        final String text;
        final long createdTime;

        Comment(String id, User from, String text, long createdTime) {
            this.id = id;
            this.from = from;
            this.text = text;
            this.createdTime = createdTime;
        }

        JSONObject json() throws JSONException {
            return new JSONObject().put("id", id).put("created_time", Long.toString(createdTime))
                    .put("text", text).put("from", from.json());
        }
    }

    private static final class Media {
        final String id;
        final String type;
        final List<User> likes = new ArrayList<User>();
        final List<Comment> comments = new ArrayList<Comment>();

        Media(String id, String type) {
            this.id = id;
            this.type = type;
        }

        String thumbnail() {
            return "http://" + IMAGE_HOST + "/media/" + id + "_5.jpg";
        }

        JSONObject json() throws JSONException {
            return new JSONObject().put("id", id).put("type", type)
                    .put("link", "http://instagram.com/p/" + id + "/")
                    .put("images", new JSONObject().put("thumbnail",
                            new JSONObject().put("url", thumbnail()).put("width", 150)
                                    .put("height", 150)))
                    .put("likes", new JSONObject().put("count", likes.size())
                            .put("data", users(likes)))
                    .put("comments", new JSONObject().put("count", comments.size())
                            .put("data", comments(comments)))
                    .put("user", USERS.get(sSelf).json());
        }
    }

    private static final Map<String, User> USERS = new LinkedHashMap<String, User>();
    private static final List<User> FOLLOWERS = new ArrayList<User>();
    private static final List<User> REQUESTERS = new ArrayList<User>();
    private static final Map<String, Media> MEDIA = new LinkedHashMap<String, Media>();
    private static final Set<String> TOKENS = new HashSet<String>();
    private static final Map<String, Integer> FAILURES = new HashMap<String, Integer>();
    private static final Map<String, Integer> CALLS = new HashMap<String, Integer>();
    private static final List<String> REQUESTS = new ArrayList<String>();
    private static String sSelf;
    private static boolean sOnline = true;
    private static int sIssued;

    public static synchronized void reset() {
        USERS.clear();
        FOLLOWERS.clear();
        REQUESTERS.clear();
        MEDIA.clear();
        TOKENS.clear();
        FAILURES.clear();
        CALLS.clear();
        REQUESTS.clear();
        sSelf = null;
        sOnline = true;
        sIssued = 0;
    }

    public static synchronized void addUser(String id, String username, String fullName) {
        USERS.put(id, new User(id, username, fullName));
    }

    /** The user who signs in. */
    public static synchronized void setSelf(String userId) {
        sSelf = user(userId).id;
    }

    public static synchronized void addFollower(String userId) {
        FOLLOWERS.add(user(userId));
    }

    public static synchronized void addRequester(String userId) {
        REQUESTERS.add(user(userId));
    }

    /** @param type "image" or "video" */
    public static synchronized void addMedia(String mediaId, String type) {
        MEDIA.put(mediaId, new Media(mediaId, type));
    }

    public static synchronized void like(String mediaId, String userId) {
        MEDIA.get(mediaId).likes.add(user(userId));
    }

    public static synchronized void comment(String mediaId, String userId, String text,
            long createdTimeSeconds) {
        Media media = MEDIA.get(mediaId);
        media.comments.add(new Comment(mediaId + "_" + (media.comments.size() + 1), user(userId),
                text, createdTimeSeconds));
    }

    /** Offline, every call fails as an unknown host. */
    public static synchronized void setOnline(boolean online) {
        sOnline = online;
    }

    /**
     * Makes each API call whose path contains pathPart fail with that status: 503 answers as a
     * proxy in front of the service would, in plain text; others as the API does, in its meta.
     * Status 200 ends the failure.
     */
    public static synchronized void fail(String pathPart, int status) {
        if (status == 200) {
            FAILURES.remove(pathPart);
        } else {
            FAILURES.put(pathPart, status);
        }
    }

    /** @return the URLs asked for so far, in order */
    public static synchronized List<String> requests() {
        return new ArrayList<String>(REQUESTS);
    }

    /** @return a new access token of the signed-in user */
    public static synchronized String issueToken() {
        // The token is built from the user id and a counter, where the real service issues opaque
        // tokens.
        String token = sSelf + ".token" + (++sIssued);
        TOKENS.add(token);
        return token;
    }

    /**
     * The user signs in on the sign-in page and grants access.
     *
     * @return the address the page redirects to, with a new token of the signed-in user
     */
    public static synchronized String signIn(String signInPage) {
        Uri page = Uri.parse(signInPage);
        String redirect = page.getQueryParameter("redirect_uri");
        if (!"token".equals(page.getQueryParameter("response_type"))
                || page.getQueryParameter("client_id") == null) {
            return redirect + "?error=unsupported_response_type";
        }
        return redirect + "#access_token=" + issueToken();
    }

    /**
     * The user declines on the sign-in page.
     *
     * @return the address the page redirects to
     */
    public static synchronized String decline(String signInPage) {
        return Uri.parse(signInPage).getQueryParameter("redirect_uri")
                + "?error=access_denied&error_reason=user_denied"
                + "&error_description=The+user+denied+your+request.";
    }

    /**
     * Fills the service from a data file: self, users (id, username, full_name), followers and
     * requesters (user ids), media (id, type, likes as user ids, comments with from, text and
     * created_time in seconds).
     */
    public static synchronized void load(File file) throws IOException, JSONException {
        JSONObject data = new JSONObject(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            addUser(user.getString("id"), user.getString("username"),
                    user.getString("full_name"));
        }
        setSelf(data.getString("self"));
        JSONArray followers = data.getJSONArray("followers");
        for (int i = 0; i < followers.length(); i++) {
            addFollower(followers.getString(i));
        }
        JSONArray requesters = data.getJSONArray("requesters");
        for (int i = 0; i < requesters.length(); i++) {
            addRequester(requesters.getString(i));
        }
        JSONArray media = data.getJSONArray("media");
        for (int i = 0; i < media.length(); i++) {
            JSONObject item = media.getJSONObject(i);
            String id = item.getString("id");
            addMedia(id, item.getString("type"));
            JSONArray likes = item.getJSONArray("likes");
            for (int j = 0; j < likes.length(); j++) {
                like(id, likes.getString(j));
            }
            JSONArray comments = item.getJSONArray("comments");
            for (int j = 0; j < comments.length(); j++) {
                JSONObject comment = comments.getJSONObject(j);
                comment(id, comment.getString("from"), comment.getString("text"),
                        comment.getLong("created_time"));
            }
        }
    }

    /**
     * Answers one GET of the app.
     *
     * @throws IOException while offline, or for a host the service does not serve
     */
    static synchronized Answer answer(String url) throws IOException {
        REQUESTS.add(url);
        Uri uri = Uri.parse(url);
        if (!sOnline) {
            throw new UnknownHostException(uri.getHost());
        }
        try {
            if (CHECK_PAGE_HOST.equals(uri.getHost())) {
                return new Answer(200, "text/html", "<html></html>".getBytes(StandardCharsets.UTF_8));
            } else if (IMAGE_HOST.equals(uri.getHost())) {
                return image(url);
            } else if (API_HOST.equals(uri.getHost())) {
                return api(uri);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        throw new UnknownHostException(uri.getHost());
    }

    private static Answer image(String url) throws IOException {
        boolean known = false;
        for (User user : USERS.values()) {
            known |= user.profilePicture().equals(url);
        }
        for (Media media : MEDIA.values()) {
            known |= media.thumbnail().equals(url);
        }
        if (!known) {
            return new Answer(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
        // Every known image address, .jpg included, gets a 16 by 16 PNG of one colour taken from
        // the URL's hash, where the real image host serves the JPEG picture itself.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, url.hashCode() & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Answer(200, "image/png", png.toByteArray());
    }

    private static Answer api(Uri uri) throws JSONException {
        String path = uri.getPath();
        for (Map.Entry<String, Integer> failure : FAILURES.entrySet()) {
            if (path.contains(failure.getKey())) {
                if (failure.getValue() == 503) {
                    return new Answer(503, "text/plain",
                            "Service Unavailable".getBytes(StandardCharsets.UTF_8));
                }
                return error(failure.getValue(), "APIError", "The request failed.");
            }
        }
        String token = uri.getQueryParameter("access_token");
        if (!TOKENS.contains(token)) {
            return error(400, "OAuthAccessTokenException", "The access_token provided is invalid.");
        }
        // Calls are counted per token for the whole run with no time window, where the real API
        // counts its limit per hour; here a token that passes 500 calls stays refused until reset.
        int calls = CALLS.containsKey(token) ? CALLS.get(token) + 1 : 1;
        CALLS.put(token, calls);
        if (calls > CALLS_PER_TOKEN) {
            return error(429, "OAuthRateLimitException", "Too many calls with this token.");
        }
        List<String> segments = uri.getPathSegments();
        String self = sSelf;
        JSONObject answer = new JSONObject().put("meta", new JSONObject().put("code", 200));
        if (path.equals("/v1/users/self")) {
            return json(answer.put("data", USERS.get(self).json()));
        } else if (path.equals("/v1/users/" + self + "/followed-by")
                || path.equals("/v1/users/self/followed-by")) {
            return json(page(answer, uri, FOLLOWERS));
        } else if (path.equals("/v1/users/self/requested-by")) {
            return json(page(answer, uri, REQUESTERS));
        } else if (path.equals("/v1/users/" + self + "/media/recent")
                || path.equals("/v1/users/self/media/recent")) {
            JSONArray data = new JSONArray();
            List<Media> media = new ArrayList<Media>(MEDIA.values());
            for (int i = media.size() - 1; i >= 0; i--) {
                data.put(media.get(i).json());
            }
            // All media come in one answer, the most recently added first, with an empty
            // pagination object, where the real API splits recent media into pages.
            return json(answer.put("pagination", new JSONObject()).put("data", data));
        } else if (segments.size() == 4 && segments.get(1).equals("media")
                && MEDIA.containsKey(segments.get(2))) {
            Media media = MEDIA.get(segments.get(2));
            if (segments.get(3).equals("likes")) {
                return json(answer.put("data", users(media.likes)));
            } else if (segments.get(3).equals("comments")) {
                return json(answer.put("data", comments(media.comments)));
            }
        }
        return error(400, "APINotFoundError", "This resource does not exist.");
    }

    /**
     * One page of users from the offset in the cursor parameter, with the next page's URL while
     * more remain.
     */
    private static JSONObject page(JSONObject answer, Uri uri, List<User> all)
            throws JSONException {
        String cursor = uri.getQueryParameter("cursor");
        // The cursor here is the plain offset into the list. For example, with 7 followers,
        // cursors null, 3 and 6 give 3, 3 and 1 entries, and no next_url on the last page. The
        // real API's cursors are opaque and its pagination also carries next_cursor.
        int from = cursor == null ? 0 : Integer.parseInt(cursor);
        int to = Math.min(from + PAGE_SIZE, all.size());
        JSONObject pagination = new JSONObject();
        if (to < all.size()) {
            pagination.put("next_url", uri.buildUpon().clearQuery()
                    .appendQueryParameter("access_token", uri.getQueryParameter("access_token"))
                    .appendQueryParameter("cursor", Integer.toString(to)).build().toString());
        }
        return answer.put("pagination", pagination).put("data", users(all.subList(from, to)));
    }

    private static JSONArray users(List<User> users) throws JSONException {
        JSONArray array = new JSONArray();
        for (User user : users) {
            array.put(user.json());
        }
        return array;
    }

    private static JSONArray comments(List<Comment> comments) throws JSONException {
        JSONArray array = new JSONArray();
        for (Comment comment : comments) {
            array.put(comment.json());
        }
        return array;
    }

    private static Answer error(int code, String type, String message) throws JSONException {
        return new Answer(code, "application/json", new JSONObject().put("meta",
                new JSONObject().put("error_type", type).put("code", code)
                        .put("error_message", message)).toString()
                .getBytes(StandardCharsets.UTF_8));
    }

    private static Answer json(JSONObject body) {
        return new Answer(200, "application/json",
                body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static User user(String id) {
        User user = USERS.get(id);
        if (user == null) {
            throw new IllegalArgumentException("no user " + id);
        }
        return user;
    }

    private PhotoService() {
    }
}
