/*
 * Part of the photo service stand-in: a Robolectric shadow of Apache HttpClient's
 * AbstractHttpClient (named in robolectric.properties) that hands every request of the app's
 * DefaultHttpClient to PhotoService instead of the network.
 */
package standin.photo;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AbstractHttpClient.class)
public class ShadowPhotoServiceClient {

    /**
     * Apache HttpClient's doExecute sends the request to the target host, following redirects;
     * this one ignores target and context and answers from the request URI alone.
     */
    @Implementation
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request,
            HttpContext context) throws IOException {
        PhotoService.Answer answer = PhotoService.answer(request.getRequestLine().getUri());
        Response response = new Response(answer.status);
        response.setEntity(new ByteArrayEntity(answer.body, ContentType.parse(answer.contentType)));
        return response;
    }

    private static final class Response extends BasicHttpResponse implements CloseableHttpResponse {
        Response(int status) {
            super(HttpVersion.HTTP_1_1, status, null);
        }

        @Override
        public void close() {
            // The body is in memory: nothing to release.
        }
    }
}
