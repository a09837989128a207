/*
 * The app's start in its host: launches EQActivity in Robolectric by its launcher intent, with the
 * folder named by -Dmedia.dir served as the media store (none: an empty library), prints what the
 * main screen shows and writes target/screen.png. Run: mvn -q test -Dtest=Start -Dmedia.dir=DIR
 */
package host;

import com.evbeto.mainpro.equalizer.EQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String dir = System.getProperty("media.dir", "");
        EQActivity activity = Host.launch(dir.isEmpty() ? null : new File(dir)).get();
        System.out.println(Host.describe(activity));
        File png = Host.screenshot(activity, new File("target/screen.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
