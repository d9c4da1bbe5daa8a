// Stands in for RxHttp's ParseException (Maven Central does not serve RxHttp): the answer could
// not be read as the asked type. Its localized message is the error code.
package rxhttp.wrapper.exception;

import java.io.IOException;

public class ParseException extends IOException {
    private final String errorCode;

    public ParseException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String getLocalizedMessage() {
        return errorCode;
    }
}
