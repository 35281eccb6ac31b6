package com.fenlavan.video.maker;

import com.fenlavan.video.maker.activities.MainActivity;

import host.frames.FrameServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric (README: mvn test -Dtest=StartApp): launches MainActivity with
 * the host's part and the frame server (serving target/frame-server), prints the views on screen
 * and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.setUp();
        File frames = new File("target/frame-server");
        frames.mkdirs();
        FrameServer server = FrameServer.start(RuntimeEnvironment.getApplication().getString(R.string.frame_server_url), frames);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Host.idle(200);
        System.out.print(Host.describe(activity.getWindow().getDecorView()));
        File file = Host.screenshot(activity, new File("target/start-screen.png"));
        System.out.println("screenshot: " + file.getAbsolutePath());
        server.stop();
    }
}
