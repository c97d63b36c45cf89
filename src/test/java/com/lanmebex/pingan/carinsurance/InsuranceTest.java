/*
 * Robolectric tests for the car-insurance screens: the insurance list, the two claim-guide pages
 * it opens and the survey screen that takes photos and submits. The row helper builds the list
 * with the extras the app list passes, taps a row and returns the intent that tap started, and
 * each test builds the next screen from that intent so the forwarded extras reach it. The photo
 * tests tap an image slot, choose camera or gallery in the dialog, feed a result back through the
 * shadow activity and compare the bitmap the ImageView then holds. The gallery case needs the app
 * data directory on disk, so it creates that directory when missing and removes only what it
 * created.
 */
package com.lanmebex.pingan.carinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmebex.pingan.HostTest;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.carinsurance.claimguide.DifClaimAct;
import com.lanmebex.pingan.carinsurance.claimguide.WoundClaimAct;
import com.lanmebex.pingan.survey.SurveyAct;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class InsuranceTest extends HostTest {

	/** The screen row `row` of InsuranceListAct (started as AppList starts it) opens. */
	private static Intent row(int row) {
		Intent it = new Intent().putExtra("PARENT_ID", "47").putExtra("UID", "1")
				.putExtra("LATITUDE", 0d).putExtra("LONGITUDE", 0d);
		// setup() runs the full create, start and resume sequence, so the list is filled before
		// the row is tapped.
		InsuranceListAct act = Robolectric.buildActivity(InsuranceListAct.class, it).setup().get();
		((ListView) act.findViewById(R.id.list)).performItemClick(null, row, row);
		// getNextStartedActivity removes the intent from the shadow's queue, so every call of row
		// builds a new list activity instead of reusing one.
		return shadowOf(act).getNextStartedActivity();
	}

	private static String page(Activity act) {
		// The shadow keeps only the last loadDataWithBaseURL call, so this returns the HTML most
		// recently loaded into the page's WebView.
		return shadowOf((WebView) act.findViewById(R.id.webViewId)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void claimGuides() {
		// Row 0 opens the theft-claim guide and row 1 the injury-claim guide, each identified by a
		// table header in its HTML; row 2 only has to name SurveyAct as its target.
		assertTrue(page(Robolectric.buildActivity(DifClaimAct.class, row(0)).setup().get()).contains("<th>盗抢险案件</th>"));
		assertTrue(page(Robolectric.buildActivity(WoundClaimAct.class, row(1)).setup().get()).contains("<th>误工费</th>"));
		assertEquals(SurveyAct.class.getName(), row(2).getComponent().getClassName());
	}

	/** Taps the image, picks camera (0) or gallery (1) and returns what was asked for. */
	private static Intent pick(SurveyAct act, int image, int choice) {
		// clickOnItem picks by list position in the latest dialog, so the caller's choice index
		// must match the order of the dialog's items.
		act.findViewById(image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		// The request is read with getNextStartedActivityForResult so that receiveResult can match
		// the returned intent to its request code.
		return shadowOf(act).getNextStartedActivityForResult().intent;
	}

	private static Bitmap shown(SurveyAct act, int image) {
		// Casts to BitmapDrawable, so a slot whose drawable is of another type would throw
		// ClassCastException here.
		return ((BitmapDrawable) ((ImageView) act.findViewById(image)).getDrawable()).getBitmap();
	}

	@Test
	public void cancelledPhotoLeavesNextToTappedSlot() throws Exception {
		SurveyAct act = Robolectric.buildActivity(SurveyAct.class, row(2)).setup().get();
		Bitmap placeholder = shown(act, R.id.image1);
		// A cancelled camera result for image1 comes back with null data; the good result that
		// follows is aimed at image2, so the slot to fill must follow the latest tap and image1
		// must keep its exact placeholder.
		shadowOf(act).receiveResult(pick(act, R.id.image1, 0), Activity.RESULT_CANCELED, null);
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		shadowOf(act).receiveResult(pick(act, R.id.image2, 0), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// assertSame checks the very bitmap from the "data" extra, not merely equal pixels.
		assertSame(photo, shown(act, R.id.image2));
		assertSame(placeholder, shown(act, R.id.image1));
	}

	@Test
	public void surveyPhotos() throws Exception {
		SurveyAct act = Robolectric.buildActivity(SurveyAct.class, row(2)).setup().get();
		// The placeholder of image2 is recorded before any pick so that the gallery step can prove
		// it was replaced.
		Bitmap placeholder = shown(act, R.id.image2);
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		Intent camera = pick(act, R.id.image1, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertSame(photo, shown(act, R.id.image1));
		shadowOf(act).receiveResult(pick(act, R.id.image3, 0), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertSame(photo, shown(act, R.id.image3));

		// 相册：应用的数据目录在设备上本就存在
		File dir = new File("/data/data/com.lanmebex.pingan");
		// mkdirs returns true only when it created the directory, so made tells the finally block
		// whether this test owns the directory and its parents.
		boolean made = dir.mkdirs();
		try {
			Intent gallery = pick(act, R.id.image2, 1);
			assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
			assertEquals("image/*", gallery.getType());
			shadowOf(act).receiveResult(gallery, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/phone.png").getAbsoluteFile())));
			assertNotSame(placeholder, shown(act, R.id.image2));
			// A width of 32 shows the picked file itself was decoded and displayed, not just that
			// the placeholder changed.
			assertEquals(32, shown(act, R.id.image2).getWidth());
			// 超过 3.5 MB 的图片也显示
			File big = new File(DATA, "big.png");
			// Arrays.copyOf pads the PNG bytes with zeros up to 4,000,000 bytes, above 3.5 × 1024
			// × 1024 = 3,670,016, while the image bytes at the start stay the same, so the shown
			// width is still 32.
			Files.write(big.toPath(), Arrays.copyOf(Files.readAllBytes(Paths.get("src/main/res/drawable/phone.png")), 4000000));
			shadowOf(act).receiveResult(pick(act, R.id.image3, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big.getAbsoluteFile())));
			assertEquals(32, shown(act, R.id.image3).getWidth());
		} finally {
			// These two files are deleted whether or not the directory was created here.
			new File(dir, "temp.jpg").delete();
			new File(dir, "android_image.jpg").delete();
			// File.delete removes only empty directories, so going from the deepest level upward
			// drops each parent only when nothing else is left in it.
			if (made) {
				dir.delete();
				dir.getParentFile().delete();
				dir.getParentFile().getParentFile().delete();
			}
		}

		act.findViewById(R.id.sureId).performClick();
		assertEquals("提交成功！", waitForDialog(null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the OK button run before the test checks
		// that the screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}

}
