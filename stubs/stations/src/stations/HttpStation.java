// Stand-in part shared by the HTTP and SOAP station servers: the state folder, the accounts given on
// the command line, and an HTTP server on the port that answers the tester's admin requests and the app.
package stations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public abstract class HttpStation {
    final State state;
    final HttpServer http;

    /** --port P --dir D [--account a:b[:c]]...; the parts of an account go under accountKeys. */
    HttpStation(Map<String, String> options, String... accountKeys) throws IOException {
        state = new State(new File(options.get("dir")));
        state.accounts(options.get("account"), accountKeys);
        http = state.http(Integer.parseInt(options.get("port")), this::serve);
    }

    abstract void serve(HttpExchange exchange) throws IOException;

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }
}
