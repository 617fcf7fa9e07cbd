package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Sends a {@link PostRequest} over HttpURLConnection and returns the status and body.
 */
public class UploadHttpClient {

    private static final int TIMEOUT_MS = 60000;

    public HttpResult sendRequest(PostRequest request) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (final Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.entity != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(request.entity.getContent().length);
                final OutputStream out = connection.getOutputStream();
                try {
                    out.write(request.entity.getContent());
                } finally {
                    out.close();
                }
            }
            final int status = connection.getResponseCode();
            final InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            final byte[] body = in == null ? new byte[0] : IOUtils.toByteArray(in);
            if (in != null) {
                in.close();
            }
            return new HttpResult(status, connection.getResponseMessage(), new RawPayloadEntity(body));
        } finally {
            connection.disconnect();
        }
    }
}
