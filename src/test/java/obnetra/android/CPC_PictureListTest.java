package obnetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.oblenex.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPC_PictureListTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    /**
     * When false, the content resolver gets a null cursor for the picked URI, so no file path can
     * be looked up.
     */
    private boolean mb_provider_has_path = true;

    /** A 400x300 JPEG, red on the left and blue on the right, its EXIF orientation given or none. */
    private File photo(String orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        File file = new File(m_app.activity().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    /** The engine asks for a picture, and the gallery answers with file, or cancels when it is null. */
    private Bitmap pick(int size, String mode, final File file) throws IOException {
        CPC_PictureList.MS_RequestSelectPicture(size, mode, "31", "32");
        RunningApp.idle();
        ShadowActivity.IntentForResult gallery = shadowOf(m_app.activity()).getNextStartedActivityForResult();
        assertEquals(List.of(Intent.ACTION_GET_CONTENT, "image/*", 1000), List.of(gallery.intent.getAction(), gallery.intent.getType(), gallery.requestCode));
        if (file == null) {
            shadowOf(m_app.activity()).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        } else {
            Uri picked = Uri.fromFile(file);
            shadowOf(m_app.activity().getContentResolver()).setCursor(picked, !mb_provider_has_path ? null : new BaseCursor() {
                @Override public boolean moveToFirst() { return true; }
                @Override public String getString(int column) { return file.getPath(); }
                @Override public void close() {}
            });
            shadowOf(m_app.activity()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // The callback carries ids 31 and 32 even when no picture results.
        assertEquals("PictureListCallback;31;32;", RunningApp.waitForCommand("PictureListCallback;"));
        byte[] png = CPC_PictureList.MS_GetPNGData();
        // The PNG is handed over once. A second read must give null.
        assertNull(CPC_PictureList.MS_GetPNGData());
        return (png == null) ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void pickedPictureIsShrunkTurnedByExifAndHandedOverAsPng() throws IOException {
        // MAX 200 scales 400x300 to 200x150, and the 90° turn gives 150x200. The red left half
        // ends up on top, so y 20 is red and y 180 blue.
        Bitmap picture = pick(200, "MAX", photo(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)));
        assertEquals(List.of(150, 200), List.of(picture.getWidth(), picture.getHeight()));
        assertEquals(Color.BLUE, nearest(picture.getPixel(75, 180)));
        assertEquals(Color.RED, nearest(picture.getPixel(75, 20)));

        // Without a file path the EXIF tag is not applied, and the result stays 200x150.
        mb_provider_has_path = false;
        Bitmap unturned = pick(200, "MAX", photo(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)));
        assertEquals(List.of(200, 150), List.of(unturned.getWidth(), unturned.getHeight()));
    }

    @Test
    public void squareCutsTheCentreAndMaxKeepsSmallPictures() throws IOException {
        // SQUARE takes the centre 300x300 (x 50 to 350), with red up to x 200. Scaled to 200, red
        // covers x 0 to 100, so column 20 is red and column 180 blue.
        Bitmap square = pick(200, "SQUARE", photo(null));
        assertEquals(List.of(200, 200), List.of(square.getWidth(), square.getHeight()));
        assertEquals(Color.RED, nearest(square.getPixel(20, 100)));
        assertEquals(Color.BLUE, nearest(square.getPixel(180, 100)));
        Bitmap shortSideAtSize = pick(300, "SQUARE", photo(null));
        assertEquals(List.of(300, 300), List.of(shortSideAtSize.getWidth(), shortSideAtSize.getHeight()));

        // MAX with a size above both sides keeps 400x300, so pictures are never enlarged.
        Bitmap kept = pick(500, "MAX", photo(null));
        assertEquals(List.of(400, 300), List.of(kept.getWidth(), kept.getHeight()));
    }

    @Test
    public void cancelledOrUnreadablePickCallsBackWithNoPicture() throws IOException {
        // A missing file and a cancel must both still call back, with no PNG.
        assertNull(pick(200, "MAX", new File(m_app.activity().getCacheDir(), "gone.jpg")));
        assertNull(pick(200, "MAX", null));
    }

    /** The nearest of red and blue, as JPEG leaves colours a little off. */
    private static int nearest(int pixel) {
        // Only red and blue are compared, which is enough because the test pictures use just those
        // two colours.
        return (Color.red(pixel) > Color.blue(pixel)) ? Color.RED : Color.BLUE;
    }
}
