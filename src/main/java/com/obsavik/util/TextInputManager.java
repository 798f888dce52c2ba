/*
 * Places a borderless text field over the activity at a rectangle given as fractions of the
 * display size, with a non-focusable grey hint field stacked beneath it, and reports every edit to
 * native code. OpenTextInput builds or reuses these views inside a full-screen overlay that
 * AttachMainLayout adds to the activity once. OpenSearchKeyboard then focuses the field and forces
 * the soft keyboard, while CloseKeyboardIfOpened, ClearCurrentText and CloseTextInput hide it,
 * empty it or detach it. The views live in static fields shared by all these calls, and the public
 * calls other than onDestroy and GetKeyboardString post their view work with runOnUiThread, so
 * callers may be on any thread. GetPopupInput is a separate modal dialog path that reports through
 * NativeMain.OnUserInput.
 */
package com.obsavik.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obsavik.food.MainActivity;
import com.obsavik.food.R;

/**
 * Instances serve only as the focus listener shared by the text field and the focus sink; all
 * other state and behaviour is static.
 */
public class TextInputManager implements View.OnFocusChangeListener
{
	/**
	 * Full-screen overlay added to the activity content once by AttachMainLayout; the sink, hint
	 * and field are all its children.
	 */
	private static RelativeLayout s_cTextInputLayout 	= null;
	/**
	 * A 1x1 focusable layout that receives focus whenever the text field gives it up, so focus has
	 * somewhere to go other than the field.
	 */
	private static RelativeLayout s_cDummyfocusLayout 	= null;
	private static EditText 	s_cMainInput 	= null;
	/**
	 * Hint field, shown while the main input is empty and hidden as soon as it has text.
	 */
	private static EditText 	s_cDefaultText 	= null;
	private static TextInputManager 	s_cFocusChangeListener = null;
	/**
	 * Last text stored by the field's watcher; null until the first change after the field is
	 * created.
	 */
	private static String 		s_szResultText = null;


	/**
	 * Only logs focus changes of the field and the sink; it does not alter any state.
	 */
	@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == s_cMainInput) {
				HLLog.d("EditText onFocusChange:" + hasFocus);
			} else if (v == s_cDummyfocusLayout) {
				HLLog.d("Dummy onFocusChange:" + hasFocus);
			}
		}

	/**
	 * Runs directly on the caller's thread and does nothing if no activity is returned; it nulls
	 * the overlay and the field, so the next OpenTextInput creates new ones.
	 */
	public static void onDestroy()
	{
		MainActivity cMain = MainActivity.GetActivity();

		if (cMain != null) {
			if (s_cMainInput != null && s_cMainInput.getParent() != null) {
				s_cTextInputLayout.removeView(s_cMainInput);
			}
			// A field detached by CloseTextInput is dropped too, so no view of this activity
			// outlives it.
			s_cMainInput = null;

			if (s_cDummyfocusLayout != null && s_cDummyfocusLayout.getParent() != null) {
				s_cTextInputLayout.removeView(s_cDummyfocusLayout);
				s_cDummyfocusLayout = null;
			}
			if (s_cDefaultText != null && s_cDefaultText.getParent() != null) {
				s_cTextInputLayout.removeView(s_cDefaultText);
				s_cDefaultText = null;
			}

			s_cTextInputLayout 	= null;
			s_cFocusChangeListener = null;
			s_szResultText		= null;
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the hint laid out in the same rectangle as the field.
	 */
	private static void ToggleDefaultText(boolean bDisplay)
	{
		MainActivity cMain = MainActivity.GetActivity();

		if (cMain != null && s_cDefaultText != null) {
			if (bDisplay) {
				s_cDefaultText.setVisibility(View.VISIBLE);
			} else {
				s_cDefaultText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Lazily creates the listener, the overlay and the focus sink, then moves focus to the sink;
	 * it touches views, so it is only called from inside a runnable posted to the UI thread.
	 */
	private static void AttachMainLayout()
	{
		if (s_cFocusChangeListener == null) {
			s_cFocusChangeListener = new TextInputManager();
		}

		MainActivity cMain = MainActivity.GetActivity();

		if (cMain != null) {
			if (s_cTextInputLayout == null) {
				s_cTextInputLayout = new RelativeLayout(cMain);
				cMain.addContentView(s_cTextInputLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}

			if (s_cDummyfocusLayout == null) {
				s_cDummyfocusLayout = new RelativeLayout(cMain);
				s_cDummyfocusLayout.setFocusable(true);
				s_cDummyfocusLayout.setFocusableInTouchMode(true);
				// One pixel square, so the sink can hold focus without taking visible room.
				s_cDummyfocusLayout.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
				s_cDummyfocusLayout.setOnFocusChangeListener(s_cFocusChangeListener);

				s_cTextInputLayout.addView(s_cDummyfocusLayout);
			}

			s_cDummyfocusLayout.requestFocus();
		}
	}

	/**
	 * Returns the value kept by the text watcher rather than reading the field, and null before
	 * OpenTextInput has created the field.
	 */
	public static String GetKeyboardString()
	{
		if (null == s_cMainInput) return (null);

		return (s_szResultText);
	}

	public static void CloseKeyboardIfOpened() {
		HLLog.d("ChatMgr CloseKeyboardIfOpened");

		try {
			MainActivity cMain = MainActivity.GetActivity();

			if (cMain != null) {
				// The activity and the field are read again inside the runnable because either may
				// be gone by the time the UI thread runs it.
				cMain.runOnUiThread(new Runnable() {
						@Override
						public void run()  {
							MainActivity cMain = MainActivity.GetActivity();

							if (cMain != null && s_cMainInput != null) {
								InputMethodManager mgr = (InputMethodManager) cMain.getSystemService(Context.INPUT_METHOD_SERVICE);

								// The keyboard is hidden through the field's window token first;
								// focus then passes from the field to the sink.
								mgr.hideSoftInputFromWindow(s_cMainInput.getWindowToken(), 0);
								s_cMainInput.clearFocus();
								if (s_cDummyfocusLayout != null) {
									s_cDummyfocusLayout.requestFocus();
								}
							}
						}
					});
			}
		} catch (Exception e) {
			HLLog.e("ChatMgr C:" + e.getLocalizedMessage());
		}
	}
	
	public static void ClearCurrentText() {
		HLLog.d("ChatMgr ClearCurrentText");

		try {
			MainActivity cMain = MainActivity.GetActivity();

			if (cMain != null) {
				cMain.runOnUiThread(new Runnable() {
						@Override
						public void run()  {
							MainActivity cMain = MainActivity.GetActivity();

							if (cMain != null && s_cMainInput != null) {
								// setText notifies the field's watcher, which sees length 0, shows
								// the hint, stores "" and calls native with null.
								s_cMainInput.setText("");
							}
						}
					});
			}
		} catch (Exception e) {
			HLLog.e("ChatMgr C:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Detaches the field but keeps it in s_cMainInput, so the next OpenTextInput re-adds the same
	 * view with its one watcher; the hint stays attached but invisible.
	 */
	public static void CloseTextInput() {
		try {
			MainActivity cMain = MainActivity.GetActivity();

			if (cMain != null) {
				cMain.runOnUiThread(new Runnable() {
						@Override
						public void run()  {
							try {
								ToggleDefaultText(false);

								if (s_cMainInput != null) {
									s_cMainInput.clearFocus();
									if (s_cMainInput.getParent() != null) {
										s_cTextInputLayout.removeView(s_cMainInput);
									}

									s_cDummyfocusLayout.requestFocus();
								}
							} catch (Exception e) {
								HLLog.e("ChatMgr C:" + e.getLocalizedMessage());
							}
						}
					});
			}
		} catch (Exception e) {
			HLLog.e("ChatMgr C:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Only acts once OpenTextInput has created the views; the hint turns black here, and
	 * OpenTextInput resets it to light grey.
	 */
	public static void OpenSearchKeyboard()
	{
	    HLLog.d("ChatMgr OpenSearchKeyboard");

		try {
			MainActivity cMain = MainActivity.GetActivity();

			if (cMain != null) {
				cMain.runOnUiThread(new Runnable() {
						@Override
						public void run()  {
							if (s_cDefaultText != null) {
								s_cDefaultText.setTextColor(Color.BLACK);
							}

							// Focus leaves the sink and goes to the field before showSoftInput,
							// since the keyboard is shown for the focused view.
							if (s_cDummyfocusLayout != null) {
								s_cDummyfocusLayout.clearFocus();
							}
							if (s_cMainInput != null) {
								s_cMainInput.requestFocus();
							}

							MainActivity cMain = MainActivity.GetActivity();
							if (cMain != null && s_cMainInput != null) {
								InputMethodManager inputMethodManager =  (InputMethodManager) cMain.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.showSoftInput(s_cMainInput, InputMethodManager.SHOW_FORCED);
							}
						}
					});
			}
		} catch (Exception e) {
			HLLog.e("ChatMgr O:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Converts each ratio to pixels by truncation: on a 1080x1920 display, ratios 0.1, 0.5, 0.8
	 * and 0.05 give x 108, y 960, width 864 and height 96, and the text size becomes 48 px.
	 */
	public static void OpenTextInput(float fXRatio, float fYRatio, float fWidthRatio, float fHeightRatio, String szDefaultText)
	{
		try {
			MainActivity cMain = MainActivity.GetActivity();

			if (cMain != null) {
				cMain.runOnUiThread(new Runnable() {
						@Override
						public void run()  {
							try {
								MainActivity cMain = MainActivity.GetActivity();

								if (cMain != null) {
									AttachMainLayout();

									int nW, nH;
									WindowManager w = cMain.getWindowManager();
									// getSize is used from API 13; older devices use the Display
									// width and height getters.
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
										Point size = new Point();
										w.getDefaultDisplay().getSize(size);
										nW = size.x;
										nH = size.y;
									} else {
										Display d = w.getDefaultDisplay();
										nW = d.getWidth();
										nH = d.getHeight();
									}

									final int nX = (int) (nW * fXRatio);
									final int nY = (int) (nH * fYRatio);
									final int nWidth = (int) (nW * fWidthRatio);
									final int nHeight = (int) (nH * fHeightRatio);

					        		// The field and its watcher are created once and reused on
					        		// each reopen, so the watcher is never added twice.
					        		if (s_cMainInput == null) {
					        			s_cMainInput = new EditText(cMain);
					        			// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from replacing
					        			// the field with a full-screen editor in landscape.
					        			s_cMainInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
					        			s_cMainInput.setBackgroundColor(Color.TRANSPARENT);
					        			s_cMainInput.setOnFocusChangeListener(s_cFocusChangeListener);

										s_cMainInput.addTextChangedListener(new TextWatcher() {
							    				// Stores the text, shows the hint only when it is
							    				// empty, and calls native with null for empty text
							    				// or with the string otherwise.
							    				public void afterTextChanged(Editable s) {
								    				s_szResultText = s.toString();
													
													int nStringLen = s.length();
													if (nStringLen == 0) {
														ToggleDefaultText(true);

														NativeMain.OnTextChangeCallback(null);
													} else {
														ToggleDefaultText(false);

														NativeMain.OnTextChangeCallback(s.toString());
													}
								            		}
												  
							    				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
							    				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
												});

					        		}

									// Text size is half the box height in raw pixels, so it scales
									// with the height ratio.
									s_cMainInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, nHeight / 2);

									// Default text
									if (s_cDefaultText == null) {
										s_cDefaultText = new EditText(cMain);
										s_cDefaultText.setFocusable(false);
										s_cDefaultText.setFocusableInTouchMode(false);
										s_cDefaultText.setBackgroundColor(Color.TRANSPARENT);
									}

									// Reset on every open because OpenSearchKeyboard turns the
									// hint black.
									s_cDefaultText.setTextColor(Color.LTGRAY);

									s_cDefaultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nHeight / 2);
									s_cDefaultText.setText(szDefaultText);

									android.widget.RelativeLayout.LayoutParams childLayout = new android.widget.RelativeLayout.LayoutParams(nWidth, nHeight);
									childLayout.leftMargin = nX;
									childLayout.topMargin = nY;

									// Each view is removed before it is re-added, because addView
									// rejects a view that already has a parent; adding the hint
									// first puts the field above it, both sharing the same
									// rectangle.
									if (s_cDefaultText.getParent() != null) {
										s_cTextInputLayout.removeView(s_cDefaultText);
									}
									s_cTextInputLayout.addView(s_cDefaultText, childLayout);
									if (s_cMainInput.getParent() != null) {
										s_cTextInputLayout.removeView(s_cMainInput);
									}
									s_cTextInputLayout.addView(s_cMainInput, childLayout);

									s_cTextInputLayout.clearFocus();
									// Focus goes to the sink, not the field; the keyboard appears
									// only after OpenSearchKeyboard.
									s_cDummyfocusLayout.requestFocus();

									// Clears text left from an earlier open; the watcher then
									// reports empty text to native and the hint is forced visible.
									s_cMainInput.setText("");
									s_cDefaultText.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								HLLog.e("ChatMgr O:" + e.getLocalizedMessage());
							}
						}
					});
			}	
		} catch (Exception e) {
			HLLog.e("ChatMgr O:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Shows a modal single-line dialog and answers through NativeMain.OnUserInput: true with the
	 * trimmed text on the positive button, false with "" on the negative button or on cancel.
	 */
	static void GetPopupInput(int nCharLen, String szTitle, String szOK, String szNG, boolean bPassword)
	{
		final MainActivity cMain = MainActivity.GetActivity();

		if (cMain != null) {
			cMain.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainActivity cMain = MainActivity.GetActivity();

						if (cMain != null) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cMain, R.style.AppCompatAlertDialogStyle);
				        	alertDialogBuilder.setMessage(szTitle);

				        	LinearLayout layout = new LinearLayout(cMain);
				        	layout.setOrientation(LinearLayout.VERTICAL);
				        	layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)) ;

				        	final EditText userInput = new EditText(cMain);
				        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			        
				        	// The field and the 2 px black line below it share 40 px side margins;
				        	// with the field's background transparent, the line acts as its
				        	// underline.
				        	layoutParams.setMargins(40, 0, 40, 0);        
				        	userInput.setLayoutParams(layoutParams);
									userInput.setSingleLine(); 

				        	if (bPassword)
				        		userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				        	userInput.setBackgroundColor(Color.TRANSPARENT);
				        	userInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

				        	layout.addView(userInput);

				        	View cLine = new View(cMain);
				        	LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
				        	layoutParams1.setMargins(40, 0, 40, 0);
				        	cLine.setLayoutParams(layoutParams1);
						        	    cLine.setBackgroundColor(Color.BLACK);
						        	    layout.addView(cLine);


				        	alertDialogBuilder.setView(layout);

									final InputFilter[] FilterArray = new InputFilter[1];
									// Caps typed length, for example nCharLen 12 rejects a 13th
									// character; setFilters replaces any filters the field already
									// had.
									FilterArray[0] = new InputFilter.LengthFilter(nCharLen);

									userInput.setFilters(FilterArray);

				        	alertDialogBuilder
				        		.setPositiveButton(szOK, new DialogInterface.OnClickListener() {
				        				@Override
				        					public void onClick(DialogInterface dialog, int id) {
				        					//..get label from the EditText
				        					NativeMain.OnUserInput(true, userInput.getText().toString().trim());
				        				}
				        			})
				        			.setNegativeButton(szNG, new DialogInterface.OnClickListener() {
				        					// The negative button dismisses rather than cancels,
				        					// so the cancel listener does not send a second
				        					// report.
				        					public void onClick(DialogInterface dialog, int id) {
				        					dialog.dismiss();
																	NativeMain.OnUserInput(false, "");
				        				}
				        			});

				        	final AlertDialog alertDialog = alertDialogBuilder.create();
				        	alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
				        			@Override  
				        			public void onCancel(DialogInterface dialog) {  
															// Covers closing without a button, such as the back
															// key, which would otherwise send no answer to
															// native.
															NativeMain.OnUserInput(false, "");
				        			}  
				        	});  
				  
				        	alertDialog.show();
						}
					}
				});
		}
	}
}
