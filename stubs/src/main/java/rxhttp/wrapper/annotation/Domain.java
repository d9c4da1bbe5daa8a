// Stands in for RxHttp's @Domain (Maven Central does not serve RxHttp): names a base URL that a
// request can be pointed at.
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface Domain {
    String name();
}
