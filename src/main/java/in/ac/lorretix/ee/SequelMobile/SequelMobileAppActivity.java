/*
 * Captures the data URI of a VIEW or EDIT intent that started the activity, then lets callers read
 * it as text or copy its content into one fixed file in private app storage. It can also share an
 * image file by wrapping its path in a FileProvider content URI and opening a chooser. onCreate
 * must run before getLaunchIntentUri and downloadLaunchIntentUri, since both read
 * m_launchIntentUri, which only onCreate sets.
 */
package in.ac.lorretix.ee.SequelMobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.qtproject.qt5.android.bindings.QtActivity;

public class SequelMobileAppActivity extends QtActivity
{
    /**
     * Set on each onCreate; stays null when the launch action is neither VIEW nor EDIT or the
     * intent carries no data.
     */
    private Uri m_launchIntentUri;
    /**
     * Must match the authority the FileProvider is registered under, or getUriForFile cannot
     * resolve the file.
     */
    private static String AUTHORITY = "in.ac.lorretix.ee.SequelMobile.fileprovider";
    private static String m_emptyString = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if(Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_EDIT.equals(intent.getAction())) // when an intent is fired with different action while the app is open, the onCreate method does not fire, therfore consider only those apps which are launched during start
        {
            m_launchIntentUri = intent.getData();
        }
        else
        {
            m_launchIntentUri = null;
        }
    }

    public String getLaunchIntentUri()
    {
        if(m_launchIntentUri == null)
        {
            return m_emptyString;
        }
        else
        {
            return m_launchIntentUri.toString();
        }
    }
    
    /**
     * Returns the copied file's path, or "" when no URI was captured or any step throws.
     */
    public String downloadLaunchIntentUri()
    {
        if(m_launchIntentUri == null)
            return "";

        // Every call overwrites the same sequel.csqproj, so a path returned earlier now holds the
        // newest content.
        File dir = getDir("dlprojects", Context.MODE_PRIVATE);
        File file = new File(dir, "sequel.csqproj");
        try
        {
            file.delete();
            file.createNewFile();
            file.setWritable(true);
            try(InputStream in = getContentResolver().openInputStream(m_launchIntentUri);
                FileOutputStream out = new FileOutputStream(file, false))
            {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, so the loop stops on any non-positive count.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }
        }
        catch(Exception e)
        {
            Log.d("SequelMobileAppActivity", "Exception found at downloadLaunchIntentUrl: " + e.toString());
            return "";
        }
        return file.getPath();
    }

    public void shareImage(String filePath, String shareMessage)
    {
        File imageFile = new File(filePath);
        // FileProvider throws if the file lies outside the directories the provider is configured
        // to expose.
        Uri contentUri = FileProvider.getUriForFile(this, AUTHORITY, imageFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        String title = "Select an application";
        // The chooser asks the user to pick a target app each time instead of using a saved
        // default.
        Intent chooser = Intent.createChooser(shareIntent, title);

        startActivity(chooser);
    }
}
