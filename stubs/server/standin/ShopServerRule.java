// Test helper for the shop stand-in: runs ShopServer around each test (or class) and points the JVM at it.
package standin;

import org.junit.rules.ExternalResource;

/**
 * In a test: {@code @ClassRule public static ShopServerRule shop = new ShopServerRule();} (up
 * before Robolectric creates the Application) or {@code @Rule public ShopServerRule shop = ...};
 * while it runs, the app's own *.example URLs reach the stand-in.
 */
public class ShopServerRule extends ExternalResource {
    private ShopServer server;

    @Override
    protected void before() throws Throwable {
        server = new ShopServer().start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ShopServer server() {
        return server;
    }
}
