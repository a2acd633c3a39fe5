/*
 * Exercises the look-alike screen in HomeActivity by feeding it synthetic pictures and reading the
 * ranked player rows. setUp waits until each player row has its model folder with a model.txt on
 * external storage, because ranking before that would have nothing to compare. picture draws a
 * face-coloured box on blue. pick drives the source dialog and, for the gallery, hands the photo
 * back as an activity result. detected waits for the progress dialog to close. row and percent
 * parse the shown rows, and assertRanked checks their order. started takes intents from the
 * activity's queue, so every intent it skips is used up.
 */
package com.dorvovio.wisefans.sfv.sosie;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Who do you look like, through WISeFansStarSosieTab in HomeActivity, against the test server. The pictures have a
 * face of one skin tone, gray 151 (bin 9), which the models of assets/sosie rank C. Favre (90% of
 * his histogram in bin 9), J. Gerber (78%), L. Perrin (66%), then the others at 0%.
 */
@RunWith(RobolectricTestRunner.class)
public class StarSosieScreenTest {
	/**
	 * SKIN colours the face box and BLUE the background; a picture in BLUE alone has no face to
	 * detect.
	 */
	private static final int SKIN = 0xbe8c6e, BLUE = 0x2040a0;
	private HomeActivity a;

	@Before
	public void setUp() throws Exception {
		server();
		a = home(HomeActivity.TYPE_STAR);
		// The models are copied into this folder, one subfolder per player row.
		File fr = new File(Environment.getExternalStorageDirectory(), "WISeFans/NATI/FR");
		idle();
		// Allows up to 1000 rounds of idle, each sleeping 10 ms. The assert after the loop makes a
		// copy that has not finished fail in setUp instead of inside a test.
		for (int i = 0; i < 1000 && !filesCopied(fr); i++) {
			idle();
		}
		assertTrue(filesCopied(fr));
	}

	private void idle() throws InterruptedException {
		// Runs the main looper's pending tasks, then sleeps so background threads get time to post
		// their results before the next round.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}

	private boolean filesCopied(File fr) {
		File[] dirs = fr.listFiles();
		// Not ready while no rows are shown, while the folder is missing (listFiles returns null)
		// or while it has fewer entries than there are rows.
		if (rows().getChildCount() == 0 || dirs == null || dirs.length < rows().getChildCount()) {
			return false;
		}
		for (File d : dirs) {
			// Every entry needs a model.txt; an entry that is a plain file fails this too, because
			// nothing can exist inside it.
			if (!new File(d, "model.txt").exists()) {
				return false;
			}
		}
		return true;
	}

	private ViewGroup rows() {
		// The first child of the player list is the container holding one view per player row.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.player_image_list)).getChildAt(0);
	}

	/** A 200x200 picture: a box of the face colour on blue. */
	private static File picture(File f, int face) throws Exception {
		BufferedImage im = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// The face box covers x 60 to 139 and y 50 to 149: 80 by 100 pixels, which is 8000
				// of the picture's 40000 pixels.
				im.setRGB(x, y, x >= 60 && x < 140 && y >= 50 && y < 150 ? face : BLUE);
			}
		}
		ImageIO.write(im, "png", f);
		return f;
	}

	/** The next started intent for the class or action, or a chooser of the action. */
	private Intent started(Activity from, String what) {
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			// A chooser wraps the real intent in EXTRA_INTENT, so a match is tried on the intent's
			// action, on the wrapped action and on the component's class name.
			Intent in = i.getParcelableExtra(Intent.EXTRA_INTENT);
			if (what.equals(i.getAction()) || in != null && what.equals(in.getAction())
					|| i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		// The queue has been emptied without a match, so every intent checked on the way is gone
		// as well.
		throw new AssertionError("not started: " + what);
	}

	/** Taps the frame, chooses camera (0) or gallery (1); the gallery gives back the photo. */
	private void pick(int frame, int source, File photo) throws Exception {
		a.findViewById(frame).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		// Only the gallery path is finished here; for the camera the caller must drive
		// TakePhotoActivity itself.
		if (source == 1) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Intent gallery = started(a, Intent.ACTION_PICK);
			// Returns the picture file's Uri as the gallery's result data, then waits for
			// detection to finish.
			shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			detected();
		}
	}

	private void detected() throws Exception {
		idle();
		// Allows at most 500 extra rounds; the loop stops as soon as the latest dialog is no
		// longer showing.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			idle();
		}
	}

	/** The shown players, "name percent%" each, in list order. */
	private String row(int i) {
		ViewGroup item = (ViewGroup) rows().getChildAt(i);
		// Child 1 holds the name and child 2 the percent text, joined with one space.
		return ((TextView) item.getChildAt(1)).getText() + " " + ((TextView) item.getChildAt(2)).getText();
	}

	private int percent(int i) {
		String r = row(i);
		// For a row ending " 90%", the text after the last space, without the trailing %, gives
		// 90.
		return Integer.parseInt(r.substring(r.lastIndexOf(' ') + 1, r.length() - 1));
	}

	private void assertRanked() {
		assertEquals(View.VISIBLE, a.findViewById(R.id.panel2).getVisibility());
		assertTrue(row(0), row(0).startsWith("C. Favre "));
		assertTrue(row(1), row(1).startsWith("J. Gerber "));
		assertTrue(row(2), row(2).startsWith("L. Perrin "));
		// The top three percents must fall strictly and stay above 0, while the last row must be
		// 0.
		assertTrue(percent(0) > percent(1) && percent(1) > percent(2) && percent(2) > 0);
		assertEquals(0, percent(rows().getChildCount() - 1));
	}

	@Test
	public void aGalleryPictureRanksThePlayersAndOneWithoutFaceFails() throws Exception {
		pick(R.id.panel1_img_capture, 1, picture(File.createTempFile("face", ".png"), SKIN));
		assertRanked();

		// A picture that is all blue has no face: a failure toast shows, the first panel returns
		// and the second hides.
		pick(R.id.user_image, 1, picture(File.createTempFile("wall", ".png"), BLUE));
		assertEquals(a.getString(R.string.fr_detect_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.panel1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.panel2).getVisibility());
		// The first row at 0% shows the earlier ranking was cleared, not left on screen.
		assertEquals(0, percent(0));
	}

	@Test
	public void aCameraPictureRanksThePlayers() throws Exception {
		pick(R.id.panel1_img_capture, 0, null);
		Intent take = started(a, TakePhotoActivity.class.getName());
		// The camera screen is built from the intent the frame started; it must in turn ask for
		// image capture with an EXTRA_OUTPUT path.
		Activity camera = Robolectric.buildActivity(TakePhotoActivity.class, take).setup().get();
		Intent capture = started(camera, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the picture to the output path as a camera would; the capture result then carries
		// no data, since the file is all that is needed.
		picture(new File(out.getPath()), SKIN);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
		// On the capture result the camera screen finishes and returns the output path as
		// FILE_NAME.
		assertEquals(out.getPath(), shadowOf(camera).getResultIntent().getStringExtra("FILE_NAME"));

		// That result is handed back to HomeActivity, which then detects and ranks as in the
		// gallery path.
		shadowOf(a).receiveResult(take, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		detected();
		assertRanked();
	}

	@Test
	public void theResultIsSharedByEmailAsOneImage() throws Exception {
		pick(R.id.panel1_img_capture, 1, picture(File.createTempFile("face", ".png"), SKIN));
		a.imvSwitchPlayer.performClick();
		// Item 2 of the player-switch dialog is the share choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		// The send intent arrives wrapped in a chooser and is unwrapped from EXTRA_INTENT.
		Intent mail = started(a, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(a.getString(R.string.fr_share_message), mail.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared result is a single image 600 pixels wide.
		assertEquals(600, BitmapFactory.decodeFile(image.getPath()).getWidth());
	}

	@Test
	public void aPlayerWhoseFilesCannotBeWrittenLeavesTheShownList() throws Exception {
		// Empties the player folder 101 and replaces it with a plain file of the same name, so
		// nothing can be written for that player.
		File brunner = new File(Environment.getExternalStorageDirectory(), "WISeFans/NATI/FR/101");
		for (File f : brunner.listFiles()) {
			f.delete();
		}
		assertTrue(brunner.delete() && brunner.createNewFile());
		// open returns the activity, so leaving for home and coming back makes the screen rebuild
		// its list.
		open(open(a, HomeActivity.TYPE_HOME), HomeActivity.TYPE_STAR);
		// Polls until rows exist and the first row no longer belongs to the player whose files
		// could not be written.
		for (int i = 0; rows().getChildCount() == 0 || row(0).startsWith("Y. Brunner "); i++) {
			step(i);
		}
		assertTrue(row(0), row(0).startsWith("L. Morandi "));
	}
}
