/*
 * Robolectric tests for the app's main activity, started in turn by the launcher, view, edit, send
 * and main intents. Each test builds a fresh activity through start and checks the URI it records
 * from its intent, where downloading that URI puts the copy and what the share chooser carries.
 * Files the tests open are made by write in the app's files directory.
 */
package in.ac.lorretix.ee.SequelMobile;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.Intent;
import android.net.Uri;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SequelMobileAppActivityTest
{
    private static final String NAME = SequelMobileAppActivity.class.getName();

    private static SequelMobileAppActivity start(Intent intent)
    {
        // setup drives the activity through create, start and resume, so each call yields a new,
        // fully started activity.
        return Robolectric.buildActivity(SequelMobileAppActivity.class, intent).setup().get();
    }

    private static File write(String name, String text) throws Exception
    {
        // Files go in the files directory, which the share test relies on being under the
        // provider's root, unlike the cache directory.
        File file = new File(getApplication().getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void launchRecordsNoUri()
    {
        // The launcher intent comes from the package manager, so this also checks that the
        // activity is the one the manifest marks for launching.
        Intent launcher = getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        assertEquals(NAME, launcher.getComponent().getClassName());
        SequelMobileAppActivity activity = start(launcher);
        assertEquals("", activity.getLaunchIntentUri());
        assertEquals("", activity.downloadLaunchIntentUri());
    }

    @Test
    public void viewAndEditRecordTheUriAndOtherActionsDoNot() throws Exception
    {
        Uri uri = Uri.fromFile(write("a", "project"));
        for (String action : new String[] {Intent.ACTION_VIEW, Intent.ACTION_EDIT})
        {
            Intent open = new Intent(action).setDataAndType(uri, "application/octet-stream");
            // Resolving the intent checks that the manifest filter takes both actions with this
            // MIME type.
            assertEquals(NAME, getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
            assertEquals(uri.toString(), start(open).getLaunchIntentUri());
        }
        // A send intent with the same URI records nothing.
        assertEquals("", start(new Intent(Intent.ACTION_SEND, uri)).getLaunchIntentUri());
    }

    @Test
    public void downloadReplacesTheEarlierCopyWhole() throws Exception
    {
        String path = start(new Intent(Intent.ACTION_EDIT, Uri.fromFile(write("a", "a longer project")))).downloadLaunchIntentUri();
        assertTrue(path.endsWith("dlprojects/sequel.csqproj"));
        // Writing "short" over "a longer project" without truncating would leave "shortger
        // project", so the next assertion fails unless the copy is replaced whole.
        assertEquals(path, start(new Intent(Intent.ACTION_EDIT, Uri.fromFile(write("b", "short")))).downloadLaunchIntentUri());
        assertEquals("short", new String(Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void shareImageSendsAProviderUriOnlyForFilesUnderItsRoot() throws Exception
    {
        SequelMobileAppActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.shareImage(write("shot.png", "png").getPath(), "look");
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("Select an application", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://in.ac.lorretix.ee.SequelMobile.fileprovider/"));
        assertEquals("png", new String(activity.getContentResolver().openInputStream(stream).readAllBytes()));
        // A path in the cache directory lies outside the provider's root, so no content URI can be
        // made and shareImage throws.
        assertThrows(IllegalArgumentException.class, () -> activity.shareImage(activity.getCacheDir() + "/a", ""));
    }
}
