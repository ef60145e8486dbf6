package ph.com.caldevio.generalimobilekit;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.LocalServer;

/**
 * The README's start command: the backend replacement and the launcher under Robolectric, then the steps of
 * -Dsteps ("click:id", "type:id=text", "back", "wait:millis", separated by ';'; in "type", {otp:username} stands for
 * the last one-time PIN the server texted to that user), printing the screen's text after each,
 * and a screenshot of the last screen (-Dscreenshot, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        System.out.println("server: " + AppDriver.startServer());
    }

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver().launch();
        show(app, "start");
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] parts = step.trim().split(":", 2);
            switch (parts[0]) {
                case "click": app.click(parts[1]); break;
                case "type": app.type(parts[1].split("=", 2)[0], pin(parts[1].split("=", 2)[1])); break;
                case "back": app.back(); break;
                case "wait": app.waitFor(Long.parseLong(parts[1])); break;
                case "": continue;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            show(app, step.trim());
        }
        File shot = new File(System.getProperty("screenshot", "target/screen.png"));
        app.screenshot(shot);
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }

    private static String pin(String text) {
        return text.startsWith("{otp:") ? LocalServer.lastOtp(text.substring(5, text.length() - 1)) : text;
    }

    private static void show(AppDriver app, String step) {
        System.out.println("=== " + step + " -> " + app.activity().getClass().getSimpleName() + "\n" + app.screenText());
    }
}
