/*
 * Resolves the app's launcher activity through the package manager, starts it through the full
 * Robolectric lifecycle and makes it visible. It then walks the window's decor view tree to print
 * the visible texts and renders that same tree into a PNG. The contacts provider is registered
 * before the activity is built, so it is already in place when setup runs. start calls printTexts
 * once on the window root, and printTexts recurses from there.
 */
package com.eltaria.incomeiphonec;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.PhoneContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the manifest's launcher activity under Robolectric, prints the texts on its
 * screen and writes target/screen.png of its window. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(PhoneContactsProvider.class, PhoneContactsProvider.AUTHORITY);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match, so an app without any launcher activity throws
		// IndexOutOfBoundsException here.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<?> launcher = Class.forName(info.activityInfo.name);
		// setup() runs create, start and resume, and visible() attaches the decor view to the
		// window so that it is laid out.
		ActivityController<?> controller = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class))
				.setup().visible();
		View root = controller.get().getWindow().getDecorView();
		System.out.println("Started " + launcher.getName());
		printTexts(root);
		// Bitmap.createBitmap throws on a zero width or height, so this step depends on the layout
		// above having given the root a size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream does not create missing directories, so the target directory must
		// already exist, as it does under a Maven build.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	/**
	 * Works depth first in preorder. A view that is not VISIBLE is skipped together with its whole
	 * subtree, so texts inside GONE or INVISIBLE containers are never printed, and empty TextViews
	 * print nothing.
	 */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
