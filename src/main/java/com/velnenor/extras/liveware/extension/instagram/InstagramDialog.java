/*
 * Shows the service's sign-in page in a WebView and turns the page's final redirect into a stored
 * session. onCreate loads the authorize URL, and LoginWebViewClient watches every navigation. When
 * one reaches the redirect URI, it either hands the token found after the fragment marker to
 * VerifyTask or closes the dialog. VerifyTask fetches the signed-in user's profile off the main
 * thread and saves the token, id, user name and full name. Then, back on the main thread, it tells
 * the listener and dismisses the dialog. The caller's progress dialog is closed whenever a page
 * finishes loading.
 */
package com.velnenor.extras.liveware.extension.instagram;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnenor.extras.liveware.extension.instagram.utils.InstagramUtils;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login dialog: the user signs in on the service's web page, which redirects to REDIRECT_URI with
 * the access token. The session of that token is stored and the listener told.
 */
public class InstagramDialog extends Dialog {

    private static final String LOG_TAG = "InstagramDialog";

    /** The client id and redirect URI this extension is registered with at the service. */
    private static final String CLIENT_ID = "instagram-smart-extension";
    /**
     * Matched as a prefix, so the redirect counts whatever fragment or query follows it.
     */
    private static final String REDIRECT_URI = "http://localhost/instagram-smart-extension";

    /**
     * response_type=token asks the service to put the token in the redirect's fragment rather than
     * in its query, which is why ACCESS_TOKEN begins with '#'.
     */
    private static final String AUTHORIZE_URL = "https://api.instagram.com/oauth/authorize/"
            + "?client_id=" + CLIENT_ID + "&redirect_uri=" + REDIRECT_URI
            + "&response_type=token";

    private static final String ACCESS_TOKEN = "#access_token=";

    /**
     * Shown by the caller; this dialog only dismisses it.
     */
    private final ProgressDialog mProgressDialog;

    /**
     * May stay null; onPostExecute then only closes the dialog.
     */
    private OnVerifyListener mVerifyListener;

    /**
     * Listener for a verified login.
     */
    public interface OnVerifyListener {
        /**
         * @param accessToken the received access token
         */
        void onVerify(String accessToken);
    }

    /**
     * @param progressDialog shown while the sign-in page loads; dismissed once it has loaded
     */
    public InstagramDialog(Context context, ProgressDialog progressDialog) {
        super(context);
        mProgressDialog = progressDialog;
    }

    public void setVerifierListener(OnVerifyListener listener) {
        mVerifyListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.INS_ACTIVITY_LOGIN_TITLE);
        setContentView(R.layout.login_dialog);
        WebView webView = (WebView) findViewById(R.id.weblogin);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the very first page's navigations already pass
        // through it.
        webView.setWebViewClient(new LoginWebViewClient());
        webView.loadUrl(AUTHORIZE_URL);
    }

    private class LoginWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView itself load every sign-in page that is not the
            // redirect.
            if (!url.startsWith(REDIRECT_URI)) {
                return false;
            }
            // The redirect carries either the token or, when the user declined, error=...
            int tokenIndex = url.indexOf(ACCESS_TOKEN);
            if (tokenIndex >= 0) {
                // Everything after the marker up to the end of the URL is taken as the token, so a
                // redirect ending in #access_token=abc passes abc.
                new VerifyTask().execute(url.substring(tokenIndex + ACCESS_TOKEN.length()));
            } else {
                Log.d(LOG_TAG, "Login not granted: " + url);
                dismiss();
            }
            // True in both branches, so the WebView never loads the redirect URI itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load, not only the first; later calls dismiss an already
            // closed dialog.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Fetches the signed-in user off the main thread and stores the session.
     */
    private class VerifyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... tokens) {
            String accessToken = tokens[0];
            InputStream inputStream = InstagramUtils
                    .getUrlResponse("https://api.instagram.com/v1/users/self?access_token="
                            + accessToken);
            // A null response ends like a failed verification: no session is stored and the dialog
            // just closes.
            if (inputStream == null) {
                return null;
            }
            Scanner scanner = new Scanner(inputStream, "UTF-8");
            try {
                // With \A as the delimiter, next() returns the whole response as one string; the
                // user's fields sit in its data object.
                JSONObject user = new JSONObject(scanner.useDelimiter("\\A").next())
                        .getJSONObject("data");
                // The session is saved here on the background thread, before the listener hears of
                // the login.
                new InstagramSessionStore().saveInstagramSession(accessToken,
                        user.getString("id"), user.getString("username"),
                        user.getString("full_name"));
                return accessToken;
            } catch (JSONException e) {
                Log.w(LOG_TAG, "Login not verified: " + e.getMessage());
                return null;
            } finally {
                // Closing the scanner also closes the response stream it wraps.
                scanner.close();
            }
        }

        @Override
        protected void onPostExecute(String accessToken) {
            if (accessToken != null && mVerifyListener != null) {
                mVerifyListener.onVerify(accessToken);
            }
            // Dismissed whether or not the login was verified, so a failed verification also
            // closes the dialog.
            dismiss();
        }
    }
}
