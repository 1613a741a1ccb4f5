/*
 * Checks that LivePlayer24htvVitrinaActivity, in fullscreen, sizes its surface container to the
 * display's long side by its short side in both portrait and landscape. fullscreenContainer opens
 * the player for channel 5, sets isFullScreen and dispatches a system UI visibility change of 0.
 * It then returns the container's layout params for the check.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;

@RunWith(RobolectricTestRunner.class)
public class LivePlayer24htvVitrinaActivityTest {

    /** Opens the player as Garbage.startChannel does, goes fullscreen and returns the container. */
    ViewGroup.LayoutParams fullscreenContainer() throws Exception {
        // Channel 5 must be in Garbage.channels before the player starts, since its title comes
        // from there.
        Garbage.channels = Garbage.parse("[{\"id\":5,\"name\":\"Детский\"}]", Channel::new);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayer24htvVitrinaActivity.class).putExtra("channel_id", 5);
        LivePlayer24htvVitrinaActivity player = Robolectric.buildActivity(LivePlayer24htvVitrinaActivity.class, intent).setup().get();
        assertEquals("Детский", ((TextView) player.findViewById(R.id.title)).getText().toString());

        player.isFullScreen = true;
        player.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        return player.surfaceContainer.getLayoutParams();
    }

    void assertLandscapeShaped(ViewGroup.LayoutParams params) {
        Point size = new Point();
        // getRealSize gives the whole display. Using max and min makes the check hold in either
        // orientation: a 480x800 display expects width 800 and height 480.
        RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class).getDefaultDisplay().getRealSize(size);
        assertEquals(Math.max(size.x, size.y), params.width);
        assertEquals(Math.min(size.x, size.y), params.height);
    }

    @Test
    public void fullscreenInPortraitIsLandscapeShaped() throws Exception {
        assertLandscapeShaped(fullscreenContainer());
    }

    @Test
    @Config(qualifiers = "land")
    public void fullscreenInLandscapeIsLandscapeShaped() throws Exception {
        assertLandscapeShaped(fullscreenContainer());
    }
}
