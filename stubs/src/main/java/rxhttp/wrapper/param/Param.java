// Stands in for RxHttp's Param (Maven Central does not serve RxHttp): the method and URL of a
// request.
package rxhttp.wrapper.param;

public class Param {
    final String method;
    final String url;

    private Param(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static Param postForm(String url) {
        return new Param("POST", url);
    }
}
