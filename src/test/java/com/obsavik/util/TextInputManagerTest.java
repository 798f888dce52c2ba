/*
 * Robolectric tests of TextInputManager's overlay text field and its popup input dialog, run
 * against GameHarness's activity. Each test calls the static API, finds the resulting views in the
 * activity's content view, and checks the native callbacks that NativeGame records. Those
 * callbacks arrive off the test thread, so tests wait with awaitNative or a short sleep before
 * reading NativeGame.calls(). The overlay tests rely on the child order: focus holder, then
 * placeholder, then field.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavik.food.GameHarness;
import com.obsavik.food.R;
import com.obsavik.standin.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextInputManagerTest extends GameHarness
{
	/** The overlay container's children: the focus holder, the placeholder and the field. */
	private ViewGroup overlay()
	{
		// The overlay is taken to be the content view's last child, so anything added to the
		// content view after it would break every index below.
		ViewGroup cContent = activity.findViewById(android.R.id.content);
		return (ViewGroup) cContent.getChildAt(cContent.getChildCount() - 1);
	}

	private List<String> nativeTexts()
	{
		// Keeps the text argument of each text-change callback in call order, including the null
		// sent when the field is cleared.
		List<String> cTexts = new ArrayList<String>();
		for (NativeGame.Call cCall : NativeGame.calls()) {
			if (cCall.name.equals("OnTextChangeCallbackNative")) {
				cTexts.add((String) cCall.args.get(0));
			}
		}
		return cTexts;
	}

	private static void idle()
	{
		// Runs the work queued on the main looper, such as showing the popup, so that it has
		// happened before the test looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void overlayFieldIsPlacedByRatiosAndReportsTyping() throws Exception
	{
		TextInputManager.OpenTextInput(0.1f, 0.5f, 0.8f, 0.1f, "Your name");
		Point cSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(cSize);
		ViewGroup cOverlay = overlay();
		View cHolder = cOverlay.getChildAt(0);
		EditText cPlaceholder = (EditText) cOverlay.getChildAt(1);
		EditText cField = (EditText) cOverlay.getChildAt(2);
		RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) cField.getLayoutParams();
		// Each margin and size is the display size times its ratio, cut to an int; on a 480 by 800
		// display the field sits at x 48, y 400 and is 384 by 80.
		assertEquals((int) (cSize.x * 0.1f), cParams.leftMargin);
		assertEquals((int) (cSize.y * 0.5f), cParams.topMargin);
		assertEquals((int) (cSize.x * 0.8f), cParams.width);
		assertEquals((int) (cSize.y * 0.1f), cParams.height);
		// Text size is half the field height, so an 80-pixel-high field gets 40-pixel text.
		assertEquals((int) (cSize.y * 0.1f) / 2, cField.getTextSize(), 0f);
		assertEquals("Your name", cPlaceholder.getText().toString());
		assertEquals(View.VISIBLE, cPlaceholder.getVisibility());
		// Opening leaves focus on the holder, not the field; the field only takes focus from
		// OpenSearchKeyboard.
		assertTrue(cHolder.isFocused());

		cField.setText("Chef");
		// The callback lands on another thread, so waiting for it keeps the keyboard string and
		// placeholder checks below from racing it.
		awaitNative("OnTextChangeCallbackNative");
		assertEquals("Chef", TextInputManager.GetKeyboardString());
		assertEquals(View.INVISIBLE, cPlaceholder.getVisibility());

		TextInputManager.ClearCurrentText();
		assertEquals(View.VISIBLE, cPlaceholder.getVisibility());
		// The clear is reported asynchronously, so the sleep gives it time to be recorded; the
		// first null in the list comes from opening, which also clears the field.
		Thread.sleep(200);
		assertEquals(Arrays.asList(null, "Chef", null), nativeTexts());
	}

	@Test
	public void focusMovesBetweenFieldAndHolderAndTheFieldIsReused() throws Exception
	{
		TextInputManager.OpenTextInput(0f, 0f, 0.5f, 0.1f, "");
		ViewGroup cOverlay = overlay();
		View cHolder = cOverlay.getChildAt(0);
		EditText cField = (EditText) cOverlay.getChildAt(2);

		TextInputManager.OpenSearchKeyboard();
		// Opening the keyboard moves focus to the field, and closing it hands focus back to the
		// holder.
		assertTrue(cField.isFocused());
		TextInputManager.CloseKeyboardIfOpened();
		assertTrue(cHolder.isFocused());

		TextInputManager.OpenSearchKeyboard();
		TextInputManager.CloseTextInput();
		// Closing the input detaches the field from the overlay while focus stays on the holder.
		assertNull(cField.getParent());
		assertTrue(cHolder.isFocused());

		// Reset so that only calls made after reopening are recorded.
		NativeGame.reset();
		TextInputManager.OpenTextInput(0f, 0f, 0.5f, 0.1f, "");
		// Reopening puts the same detached field instance back at index 2 rather than building a
		// new one.
		assertSame(cField, cOverlay.getChildAt(2));
		// Reopening clears the field, which reports null on the GL thread; it must land first.
		awaitNative("OnTextChangeCallbackNative");
		// This second reset drops the null from reopening, so the list below holds only the typed
		// text.
		NativeGame.reset();
		cField.setText("x");
		Thread.sleep(200);
		assertEquals(Arrays.asList("x"), nativeTexts());

		// Destroying the activity detaches both views, so neither is left with a parent from the
		// destroyed activity.
		controller.pause().stop().destroy();
		assertNull(cField.getParent());
		assertNull(cHolder.getParent());
	}

	@Test
	public void aClosedFieldIsNotCarriedIntoTheNextActivity()
	{
		TextInputManager.OpenTextInput(0f, 0f, 0.5f, 0.1f, "");
		TextInputManager.CloseTextInput();
		restartGame();
		TextInputManager.OpenTextInput(0f, 0f, 0.5f, 0.1f, "");
		// After closing and restarting, the field must be built on the new activity's context, not
		// carried over from the old one.
		assertSame(activity, overlay().getChildAt(2).getContext());
	}

	private AlertDialog popup(boolean bPassword)
	{
		// The max length of 5 is what later cuts "abcdefgh" to "abcde".
		TextInputManager.GetPopupInput(5, "Name your restaurant", "OK", "Cancel", bPassword);
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static EditText field(View cView)
	{
		// Depth-first search of the view tree for its first EditText; gives null when there is
		// none.
		if (cView instanceof EditText) {
			return (EditText) cView;
		}
		if (cView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) cView).getChildCount(); i++) {
				EditText cField = field(((ViewGroup) cView).getChildAt(i));
				if (cField != null) {
					return cField;
				}
			}
		}
		return null;
	}

	private List<String> userInputs()
	{
		List<String> cInputs = new ArrayList<String>();
		for (NativeGame.Call cCall : NativeGame.calls()) {
			if (cCall.name.equals("OnUserInputNative")) {
				// Each call is recorded as its first argument and its text joined by a colon, so
				// OK with "ab" reads "true:ab".
				cInputs.add(cCall.args.get(0) + ":" + cCall.args.get(1));
			}
		}
		return cInputs;
	}

	@Test
	public void popupSendsTheTrimmedTextOnOk() throws Exception
	{
		AlertDialog cDialog = popup(false);
		assertTrue(cDialog.isShowing());
		assertEquals(R.style.AppCompatAlertDialogStyle, ((ContextThemeWrapper) cDialog.getContext()).getThemeResId());
		assertEquals("Name your restaurant", ((TextView) cDialog.findViewById(android.R.id.message)).getText().toString());
		EditText cField = field(cDialog.getWindow().getDecorView());
		// With bPassword false, the password variation bit is clear.
		assertEquals(0, cField.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cField.setText(" ab  ");
		cDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		awaitNative("OnUserInputNative");
		// Leading and trailing spaces are trimmed, so " ab  " is sent as "ab" together with true.
		assertEquals(Arrays.asList("true:ab"), userInputs());

		cField.setText("abcdefgh");
		assertEquals("abcde", cField.getText().toString());
	}

	@Test
	public void popupSendsFalseOnceOnTheNegativeButtonOrCancel() throws Exception
	{
		AlertDialog cDialog = popup(true);
		EditText cField = field(cDialog.getWindow().getDecorView());
		// A password popup sets both the password input variation and the masking transformation.
		assertTrue((cField.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
		assertTrue(cField.getTransformationMethod() instanceof PasswordTransformationMethod);
		cDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		popup(false).cancel();
		idle();
		Thread.sleep(200);
		// The negative button and a cancel each send false with empty text exactly once, giving
		// two entries; the sleep lets the second one land.
		assertEquals(Arrays.asList("false:", "false:"), userInputs());
	}
}
