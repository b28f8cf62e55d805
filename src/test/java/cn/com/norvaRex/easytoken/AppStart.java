package cn.com.norvaRex.easytoken;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: opens the app as the phone's launcher does and follows each activity it starts,
 * printing every screen (title, visible texts, dialogs, toasts); the last screen is drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.setUp();
		Activity screen = Host.launch(AppStart::print);
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws when the width or
		// height is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream fails when the target folder does not exist; try-with-resources closes
		// the file after compress.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("last screen drawn to target/start.png");
	}

	static void print(Activity screen) {
		System.out.println("=== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
		texts(screen.getWindow().getDecorView(), "  ");
		// The LinkedHashSet drops a dialog recorded more than once and keeps the order in which
		// the dialogs were shown.
		for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
			// A ProgressDialog is also an AlertDialog, so it reaches the second branch only when
			// the first finds no message.
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null)
				System.out.println("  [dialog] " + shadowOf((AlertDialog) dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage());
			else if (dialog instanceof ProgressDialog)
				System.out.println("  [dialog] " + shadowOf((ProgressDialog) dialog).getMessage());
		}
		// Clearing the dialog and toast records here means the next screen's print reports only
		// what that screen showed.
		ShadowDialog.reset();
		if (ShadowToast.getLatestToast() != null)
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	static void texts(View view, String indent) {
		// An invisible or gone view hides its whole subtree, including any children marked
		// visible.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons and EditTexts are TextViews too, so they print under their own class names.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), indent);
	}
}
