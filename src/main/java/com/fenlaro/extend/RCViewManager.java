/*
 * Keeps one process-wide manager that lays native Android edit fields and dialogs over the Moai
 * render view and lets other code drive them by integer tag. onCreate builds the instance,
 * setMoaiView then builds the view tree, and the tag-based setters post their work to the main
 * thread through postOnUIThread, where they look the view up in listDisplayObjects by its id.
 * Getters such as getTextViewTextByTag run on the caller's thread instead. The current alert and
 * progress dialog are kept in fields, and alert choices are reported through
 * RCNativeFactory.nativeAlertResult.
 */
package com.fenlaro.extend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirolia.moai.MoaiActivity;
import com.mirolia.moai.MoaiLog;
import com.mirolia.moai.MoaiView;

import java.util.ArrayList;
import java.util.Iterator;

public class RCViewManager {

	/**
	 * Prefix of the string tag each edit field gets, so tag 7 becomes "EDIT_TEXT_7";
	 * getViewTagFocus returns this string and the String lookup overload matches against it.
	 */
	private static final String PREFIX_EDITTEXT = "EDIT_TEXT_";

	/**
	 * Result sent to nativeAlertResult when an alert is cancelled with the back key or closed by
	 * cancelAlert, kept apart from button indexes, which start at 0.
	 */
	private static final int ALERT_CANCEL_RESULT = -1;

	/**
	 * Set by onCreate and cleared by destroy; instance() returns null outside that span.
	 */
	private static RCViewManager sViewManager;

	/**
	 * Views made by newEditText, searched by id in insertion order; the lookups synchronize on the
	 * list itself.
	 */
	private ArrayList<View> listDisplayObjects;

	private MoaiActivity mActivity;

	private ViewGroup mContentView;

	private AbsoluteLayout mAbsoluteViewLayout;

	private FrameLayout mOverlayLayout;

	private ProgressDialog mActivityIndicator;

	private ActivityIndicatorDialog mActivityIndicatorDialog;

	private MoaiView mMoaiView;

	private AlertDialog mAlertDialog;

	/**
	 * Bound to the main looper, so queued work runs on the UI thread whatever thread calls in;
	 * destroy sets it to null, after which postOnUIThread queues nothing.
	 */
	private Handler mHandler;

	/**
	 * Only prepares state; the layouts stay null until setMoaiView runs, so field calls made
	 * before then find no layout.
	 */
	public RCViewManager(MoaiActivity pActivity) {
		mActivity = pActivity;
		listDisplayObjects = new ArrayList<View>();
		mContentView = null;
		mAbsoluteViewLayout = null;
		mActivityIndicator = null;
		mMoaiView = null;
		mOverlayLayout = null;
		mHandler = new Handler(Looper.getMainLooper());

	}

	public ViewGroup getAbsoluteViewLayout() {
		return mAbsoluteViewLayout;
	}

	public ViewGroup getContentView() {
		return mContentView;
	}

	public FrameLayout getOverlayLayout() {
		return mOverlayLayout;
	}

	public static RCViewManager instance() {
		return sViewManager;
	}

	/**
	 * Builds a content FrameLayout holding the Moai view, then an overlay FrameLayout added after
	 * it so it draws on top, with an AbsoluteLayout inside where edit fields are placed by pixel
	 * position.
	 */
	public void setMoaiView(MoaiView pMoaiView) {

		mContentView = new FrameLayout(mActivity);
		// Focusable in touch mode so setTextViewFocusByTag can move focus off an edit field onto
		// this container and hide the keyboard.
		mContentView.setFocusable(true);
		mContentView.setFocusableInTouchMode(true);
		mContentView.addView(pMoaiView);

		mMoaiView = pMoaiView;

		mOverlayLayout = new FrameLayout(mActivity);
		mContentView.addView(mOverlayLayout);

		mAbsoluteViewLayout = new AbsoluteLayout(mActivity);
		mOverlayLayout.addView(mAbsoluteViewLayout);
	}

	/**
	 * Replaces any earlier instance; setMoaiView must still be called on the new one before fields
	 * can be shown.
	 */
	public static void onCreate(MoaiActivity pActivity) {
		MoaiLog.i("RCViewManager onCreate: Initializing RCViewManager");
		sViewManager = new RCViewManager(pActivity);
	}

	public boolean postOnUIThread(final Runnable pAction) {
		return this.postOnUIThread(pAction, 0);
	}

	/**
	 * pTime is the delay in milliseconds. Returns false without queuing when the action is null,
	 * the handler was cleared by destroy, or the main looper's thread is no longer alive;
	 * otherwise returns what Handler.postDelayed reports.
	 */
	public boolean postOnUIThread(final Runnable pAction, int pTime) {
		boolean result = false;
		if (pAction != null) {
			if (mHandler != null && mHandler.getLooper() != null && mHandler.getLooper().getThread() != null && mHandler.getLooper().getThread().isAlive()) {
				result = mHandler.postDelayed(pAction, pTime);
			}
		}

		return result;
	}

	/**
	 * Counts newEditText calls and is passed to each RCEditText; it is read when the posted
	 * runnable runs, so two calls queued before either runs pass the same value.
	 */
	private int currentCount= 0;

	/**
	 * Returns pTag at once while the field is built later on the UI thread, so lookups by that tag
	 * find nothing until the runnable has run; if setMoaiView has not run yet the field is never
	 * created. The tag becomes both the view id, used by the int lookups, and part of the string
	 * tag.
	 */
	public int newEditText(final int pTag, final int x, final int y, final int pWidth, final int pHeight, final boolean pSingleLine) {
		currentCount++;

		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				if (mAbsoluteViewLayout != null && mActivity != null) {
					RCEditText ed = new RCEditText(mActivity,currentCount);
					// Width, height and top-left position are in the AbsoluteLayout's pixels; the
					// position methods cast to these params later.
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(pWidth,pHeight,x,y);

					mAbsoluteViewLayout.addView(ed, params);

					ed.setPadding(0, 0, 0, 0);
					ed.setEditTextColor(Color.BLACK);
					ed.setId(pTag);
					ed.setTag(PREFIX_EDITTEXT + pTag);
					ed.setSingleLine(pSingleLine);
					if (pSingleLine) {
						ed.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
					}
					// & binds before |, so the existing horizontal gravity is kept and the
					// vertical part is replaced: centred for one line, top for multi-line.
					ed.setGravity(ed.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK | (pSingleLine ? Gravity.CENTER_VERTICAL : Gravity.TOP));

					// Every focus direction points back to the field itself, so arrow or D-pad
					// navigation does not leave it.
					ed.setNextFocusDownId(pTag);
					ed.setNextFocusUpId(pTag);
					ed.setNextFocusLeftId(pTag);
					ed.setNextFocusRightId(pTag);

					// The field is added to the list last, after it is attached and configured, so
					// lookups only ever find a finished field.
					synchronized (listDisplayObjects) {
						listDisplayObjects.add(ed);
					}

				}
			}
		});

		return pTag;
	}

	/**
	 * Detaches the view from the absolute layout and drops it from the list; an unknown tag does
	 * nothing.
	 */
	public void removeViewByTag(final int pId) {

		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(pId);
					if (view != null) {
						mAbsoluteViewLayout.removeView(view);
						synchronized (listDisplayObjects) {
							listDisplayObjects.remove(view);
						}
					}
				}
			}
		});
	}

	public void setTextViewTextSizeByTag(final int pTag, final float pSize) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(pTag);
					if (view instanceof RCEditText) {
						((RCEditText) view).setEditTextSize(pSize);
					}
				}
			}
		});
	}

	/**
	 * Runs on the calling thread rather than posting; returns the empty string when the tag is
	 * unknown or the view is not a TextView.
	 */
	public String getTextViewTextByTag(int pTag) {
		String text = "";
		synchronized (listDisplayObjects) {
			View view = getDisplayObjectByTag(pTag);
			if (view != null) {
				if (view instanceof TextView) {
					text = ((TextView) view).getText().toString();
				}
			}
		}
		return text;
	}

	public void setTextViewTextByTag(final int pTag, final String pText) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(pTag);
					if (view != null && view instanceof RCEditText) {
						RCEditText editText = (RCEditText) view;

						// Selection is saved before setText and clamped to the new length, so text
						// 'abcdefgh' with selection 5..8 replaced by 'abc' gets selection 3..3
						// instead of an out-of-range setSelection.
						int start = editText.getSelectionStart();
						int end = editText.getSelectionEnd();

						editText.setText(pText);

						final int len = editText.getText().length();

						if (start > len) {
							start = len;
						}

						if (end > len) {
							end = len;
						}

						editText.setSelection(start, end);
					}
				}
			}
		});
	}

	/**
	 * pFocus false, an unknown tag or a non-RCEditText view all take the else branch, which gives
	 * focus to the content container and hides the keyboard.
	 */
	public void setTextViewFocusByTag(final int pTag, final boolean pFocus) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {

				synchronized (listDisplayObjects) {

					View view = getDisplayObjectByTag(pTag);
					if (view != null && view instanceof RCEditText && pFocus) {
						RCEditText editText = (RCEditText) view;

						editText.requestFocus();
						InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

						// Puts the caret after the last character, so focusing a field holding
						// 'abc' places it at 3.
						int position = editText.getText().length();
						Selection.setSelection(editText.getText(), position);
					} else {
						mContentView.requestFocus();
						InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mContentView.getApplicationWindowToken(), 0);
					}
				}

			}
		});
	}

	/**
	 * Coordinates are truncated to whole pixels, so 10.9 becomes 10. The cast requires the view to
	 * carry AbsoluteLayout params, as views made by newEditText do.
	 */
	public void setViewPositionByTag(final int pTag, final float pX, final float pY) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(pTag);
					if (view != null) {
						AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
						params.x = (int) pX;
						params.y = (int) pY;
						view.setLayoutParams(params);
					}
				}
			}
		});
	}

	/**
	 * No scaling is applied: a scale of exactly (-1, -1), which flips both axes, is shown as a 180
	 * degree rotation, and any other pair resets rotation to 0.
	 */
	public void setViewScaleByTag(final int pTag, final float pX, final float pY) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(pTag);
					if (view != null) {
						if (pX == -1 && pY == -1) {
							view.setRotation(180);
						} else {
							view.setRotation(0);
						}
						view.requestLayout();
					}
				}
			}
		});

	}

	/**
	 * Synchronous read of the stored layout position as {x, y}; returns null for an unknown tag.
	 */
	public int[] getViewPositionByTag(int pTag) {
		int[] position = null;
		synchronized (listDisplayObjects) {
			View view = getDisplayObjectByTag(pTag);
			if (view != null) {
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
				position = new int[] { params.x, params.y };
			}
		}
		return position;
	}

	public void setViewVisibleByTag(final int pTag, final boolean pVisibility) {

		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(pTag);
					if (view != null) {
						if (pVisibility) {
							view.setVisibility(View.VISIBLE);
						} else {
							// INVISIBLE rather than GONE, so the hidden field keeps its place in
							// the layout.
							view.setVisibility(View.INVISIBLE);
						}
						view.requestLayout();
					}
				}
			}
		});

	}

	/**
	 * Returns the string tag of the focused view inside the absolute layout, such as
	 * "EDIT_TEXT_7", or null when nothing there has focus.
	 */
	public String getViewTagFocus() {
		String tag = null;
		View view = mAbsoluteViewLayout.findFocus();

		if (view != null) {
			tag = view.getTag().toString();
		}

		return tag;
	}

	public void setTextViewReturnKey(final int pTag, final String pReturnKey) {

		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				View pView = getDisplayObjectByTag(pTag);
				if (pView != null && pView instanceof EditText) {
					// The action chosen here is added to IME_FLAG_NO_EXTRACT_UI. An unknown key
					// name keeps DONE.
					int option = EditorInfo.IME_ACTION_DONE;
					if ("none".equals(pReturnKey)) {
						option = EditorInfo.IME_ACTION_NONE;
					} else if ("go".equals(pReturnKey)) {
						option = EditorInfo.IME_ACTION_GO;
					} else if ("search".equals(pReturnKey)) {
						option = EditorInfo.IME_ACTION_SEARCH;
					} else if ("send".equals(pReturnKey)) {
						option = EditorInfo.IME_ACTION_SEND;
					} else if ("next".equals(pReturnKey)) {
						option = EditorInfo.IME_ACTION_NEXT;
					}

					((EditText) pView).setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI + option);
				}
			}
		});

	}

	/**
	 * Passes the type name straight to RCEditText, which interprets it; views of other classes are
	 * ignored.
	 */
	public void setInputTypeEditTextByTag(final int pTag, final String pType) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				final View view = getDisplayObjectByTag(pTag);
				if (view != null) {
					if (view instanceof RCEditText) {
						RCEditText editText = (RCEditText) view;
						editText.setEditTextInputType(pType);

					}
				}
			}
		});
	}

	public void setSecureTextViewByTag(final int pTag, final boolean pSecure) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				final View view = getDisplayObjectByTag(pTag);
				if (view != null) {
					if (view instanceof RCEditText) {
						((RCEditText) view).setEditTextPassword(pSecure);
					}
				}
			}
		});

	}

	/**
	 * Reads on the calling thread; returns the empty string when no RCEditText has that id.
	 */
	public String getTextViewAlign(int pTag) {
		String result = "";
		RCEditText view = getDisplayObjectByTag(RCEditText.class, pTag);
		if (view != null) {
			result = view.getEditTextAlign();
		}

		return result;
	}

	public void setTextViewAlign(final int pTag, final String pAlign) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				RCEditText view = getDisplayObjectByTag(RCEditText.class, pTag);
				if (view != null) {
					view.setEditTextAlign(pAlign);
				}
			}
		});
	}

	/**
	 * Components are 0 to 255 each and are combined by Color.argb, so (255, 0, 0, 128) gives
	 * half-transparent red. This and the following color and hint setters lock the manager rather
	 * than the list; the lookup still locks the list inside.
	 */
	public void setTextViewColorByTag(final int pTag, final int pR, final int pG, final int pB, final int pA) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (RCViewManager.this) {
					View view = getDisplayObjectByTag(pTag);
					if (view != null) {
						if (view instanceof TextView) {
							((TextView) view).setTextColor(Color.argb(pA, pR, pG, pB));
						}
					}
				}
			}
		});
	}

	public void setViewBackgroundColorByTag(final int pTag, final int pR, final int pG, final int pB, final int pA) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (RCViewManager.this) {
					View view = getDisplayObjectByTag(pTag);
					if (view != null) {
						view.setBackgroundColor(Color.argb(pA, pR, pG, pB));
					}
				}
			}
		});

	}

	public void setTextViewHintTextByTag(final int pTag, final String pHintText) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (RCViewManager.this) {
					RCEditText view = getDisplayObjectByTag(RCEditText.class, pTag);
					if (view != null) {
						view.setHint(pHintText);
					}
				}
			}
		});
	}

	public void setTextViewHintTextColorByTag(final int pTag, final int pR, final int pG, final int pB, final int pA) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (RCViewManager.this) {
					RCEditText view = getDisplayObjectByTag(RCEditText.class, pTag);
					if (view != null) {
						view.setHintTextColor(Color.argb(pA, pR, pG, pB));
					}
				}
			}
		});

	}

	/**
	 * Linear scan in insertion order returning the first view whose id equals pTag, skipping null
	 * entries; with duplicate ids the earliest added wins, and null means no match.
	 */
	public View getDisplayObjectByTag(int pTag) {
		synchronized (listDisplayObjects) {
			View object = null;
			Iterator<View> iter = listDisplayObjects.iterator();
			while (iter.hasNext()) {

				View candidate = iter.next();
				if (candidate != null) {

					if (candidate.getId() == pTag) {
						object = candidate;
						break;
					}
				}
			}
			return object;
		}
	}

	/**
	 * Matches on both class and the view's string tag, as in "EDIT_TEXT_7", rather than the id.
	 */
	public <T extends View> T getDisplayObjectByTag(Class<T> pClass, String pTag) {
		synchronized (listDisplayObjects) {
			View object = null;
			Iterator<View> iter = listDisplayObjects.iterator();
			while (iter.hasNext()) {
				View candidate = iter.next();
				if (candidate != null) {

					if (pClass.isInstance(candidate) && candidate.getTag().equals(pTag)) {
						object = candidate;
						break;
					}
				}
			}
			@SuppressWarnings("unchecked")
			T result = (T) object;
			return result;
		}
	}

	/**
	 * Same scan as the id lookup but also requires the view to be an instance of pClass, so a
	 * match of another class is skipped and the search continues; the unchecked cast rests on that
	 * instance test.
	 */
	public <T extends View> T getDisplayObjectByTag(Class<T> pClass, int pTag) {

		synchronized (listDisplayObjects) {
			View object = null;
			Iterator<View> iter = listDisplayObjects.iterator();
			while (iter.hasNext()) {
				View candidate = iter.next();
				if (candidate != null) {
					if (pClass.isInstance(candidate) && candidate.getId() == pTag) {
						object = candidate;
						break;
					}
				}
			}
			@SuppressWarnings("unchecked")
			T result = (T) object;
			return result;
		}
	}

	/**
	 * Creates the progress dialog lazily and reuses it while shown; hiding dismisses it and drops
	 * the reference, so the next show makes a fresh one. needFooterInfo decides whether back can
	 * cancel it; nothing is done while the activity is finishing.
	 */
	public void setActivityIndicator(final boolean visible, final String text, final boolean needFooterInfo) {
		this.postOnUIThread(new Runnable() {

			@Override
			public void run() {

				synchronized (RCViewManager.this) {
					if (mActivity != null && !mActivity.isFinishing())
					{
						if (visible) {
							if (mActivityIndicator == null) {
								mActivityIndicator = new ProgressDialog(mActivity);
								mActivityIndicator.setOwnerActivity(mActivity);
							}

							mActivityIndicator.setCancelable(needFooterInfo);
							if (needFooterInfo) {
								mActivityIndicator.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
									}
								});

							}

							if (!mActivityIndicator.isShowing()) {
								mActivityIndicator.show();
							}

							// The message is set after show, and a null or empty text clears any
							// earlier message.
							if (text != null && text.length() > 0) {
								mActivityIndicator.setMessage(text);
							} else {
								mActivityIndicator.setMessage("");
							}
						} else if (mActivityIndicator != null) {
							mActivityIndicator.dismiss();

							mActivityIndicator = null;
						}
					}
				}
			}
		});
	}

	/**
	 * Builds on the UI thread: one to three buttons become positive, neutral and negative buttons
	 * in that order; more than three become a list titled "title: message". A null or empty array
	 * shows nothing and reports no result.
	 */
	public void showAlert(final String pTitle, final String pMessage, final String[] pBttns) {
		this
		.postOnUIThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (mActivity != null && !mActivity.isFinishing()) {
					final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
					final DialogInterface.OnClickListener listenerClick = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Remaps the dialog's button constants to the button's index in
							// pBttns. Positive becomes 0, neutral becomes 1 and negative becomes 2.
							// List item indexes (0 and up) pass through unchanged.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								which = 0;
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {
								which = 2;
							} else if (which == DialogInterface.BUTTON_NEUTRAL) {
								which = 1;
							}

							synchronized (RCViewManager.this) {
								mAlertDialog = null;
								RCNativeFactory.nativeAlertResult(which);
							}
						}
					};
					final DialogInterface.OnCancelListener listenerCancel = new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							synchronized (RCViewManager.this) {
								mAlertDialog = null;
								RCNativeFactory.nativeAlertResult(ALERT_CANCEL_RESULT);
							}
						}
					};

					if (pBttns != null) {
						int bttnsLength = pBttns.length;
						if (bttnsLength > 0) {
							if (bttnsLength <= 3) {
								alertBuilder.setTitle(pTitle);
								alertBuilder.setMessage(pMessage);
								alertBuilder.setOnCancelListener(listenerCancel);
								// With buttons {"Yes", "No"}, Yes is the positive button and
								// reports 0, while No is the neutral button and reports 1.
								alertBuilder.setPositiveButton(pBttns[0], listenerClick);
								if (bttnsLength > 1) {
									alertBuilder.setNeutralButton(pBttns[1], listenerClick);
								}
								if (bttnsLength > 2) {
									alertBuilder.setNegativeButton(pBttns[2], listenerClick);
								}
							} else {
								alertBuilder.setTitle(pTitle + ": " + pMessage);
								alertBuilder.setItems(pBttns, listenerClick);
							}
							// The new dialog is stored under the manager's monitor, which the
							// click and cancel listeners also take when they clear it.
							synchronized (RCViewManager.this) {

								mAlertDialog = alertBuilder.create();
								// Touches outside do not close the alert, so it ends only through
								// a button, list item, back key or cancelAlert.
								mAlertDialog.setCanceledOnTouchOutside(false);
								mAlertDialog.show();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * The field is cleared on the calling thread so a second call does nothing; the dialog itself
	 * is dismissed later on the UI thread. Does nothing when no alert is stored.
	 */
	public void cancelAlert() {

		if (mAlertDialog != null) {
			final AlertDialog alert = mAlertDialog;
			mAlertDialog = null;
			this.postOnUIThread(new Runnable()
			{

				@Override
				public void run() {
					if (alert != null) {
						// dismiss, not cancel: the cancel listener would report a second result.
						alert.dismiss();
						RCNativeFactory.nativeAlertResult(ALERT_CANCEL_RESULT);
					}
				}
			});

		}
	}

	/**
	 * Only drops references: later posts return false because mHandler is null, and views and
	 * dialogs already shown are not removed.
	 */
	public void destroy() {
		sViewManager = null;
		mActivity = null;
		mHandler = null;

	}

	/**
	 * Forwards to the Moai view; does nothing before setMoaiView.
	 */
	public void setEnableMultiTouch(boolean enable) {
		if (mMoaiView != null) {
			mMoaiView.setEnableMultiTouch(enable);
		}
	}

	/**
	 * Rotates the whole absolute layout, with all its fields, by the given degrees about the fixed
	 * point (1920, 1080) in its own coordinates rather than its centre.
	 */
	public void rotationView(float rotation) {
		if (mAbsoluteViewLayout != null) {
			mAbsoluteViewLayout.setPivotX(1920);
			mAbsoluteViewLayout.setPivotY(1080);
			mAbsoluteViewLayout.setRotation(rotation);


		}
	}

}
