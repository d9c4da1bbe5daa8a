// Stands in for RxHttp's HttpStatusCodeException (Maven Central does not serve RxHttp): the
// server answered with a status other than 2xx. Its localized message is that status code.
package rxhttp.wrapper.exception;

import java.io.IOException;

public class HttpStatusCodeException extends IOException {
    private final int statusCode;

    public HttpStatusCodeException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    @Override
    public String getLocalizedMessage() {
        return String.valueOf(statusCode);
    }
}
