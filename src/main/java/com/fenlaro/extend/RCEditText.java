/*
 * Single-line text field that reports focus, edit and submit events to RCNativeFactory under its
 * view id, and exposes string-named getters and setters for password mode, read-only state, size,
 * input type, alignment and color. Three listeners are installed in the constructor and share the
 * editing fields. beforeTextChanged and onTextChanged fill those fields before afterTextChanged
 * reads them. A completed change is forwarded only while the field has focus (tracked in
 * isEditing) and its id is positive.
 */
package com.fenlaro.extend;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TextKeyListener;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class RCEditText extends EditText
{

	private int mID;
	private boolean isPassword;
	/**
	 * True while the field has focus; afterTextChanged reports edits only while it is set, so text
	 * changed in code while the field is unfocused is not reported.
	 */
	private boolean isEditing;

	/**
	 * Filled by the watcher's first two callbacks for one edit and read in afterTextChanged;
	 * onTextChanged runs after beforeTextChanged, so editingCount ends as the number of inserted
	 * characters and editingBefore as the number replaced.
	 */
	private int editingStart;
	private int editingBefore;
	private int editingCount;
	private int editingAfter;

	/**
	 * Full text captured just before the latest change, sent along with the new text.
	 */
	private String oldText = "";
	private int startPosition;
	private int numberDeleted;

	/**
	 * Last color passed to setEditTextColor and returned by getEditTextColor; 0 until it is first
	 * set.
	 */
	private int mTextColor;
	/**
	 * Key listener attached only by setReadOnly(false); the constructor does not install it.
	 */
	private TextKeyListener mKeyListener;

	public RCEditText(Context context, int id)
	{
		super(context);
		mID = id;
		isEditing = false;

		OnFocusChangeListener focusChangeListener = new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				isEditing = hasFocus;
				RCNativeFactory.NotifyTextOnFocus(v.getId(), hasFocus);
			}
		};

		setOnFocusChangeListener(focusChangeListener);

		TextWatcher textWatcher = new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

				editingStart = start;
				editingBefore = before;
				editingCount = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				oldText = s.toString();
				editingStart = start;
				editingCount = count;
				editingAfter = after;
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Views without a positive id send no report at all.
				if (getId() > 0)
				{
					int id = getId();
					String newText = s.toString();

					// Example: typing "x" at index 4 gives start 4 and count 1, so insertionText
					// is the single character at index 4 of the new text.
					int insertionStart = editingStart;
					String insertionText = "";
					if (editingCount > 0)
						insertionText = newText.substring(insertionStart,
								insertionStart + editingCount);

					int numberDeleted;
					// Net deletion: replacing 3 characters with 1 gives 3 - 1 = 2, while a pure
					// insert gives a negative value that is clamped to 0.
					numberDeleted = editingBefore - editingCount;
					if (numberDeleted <= 0)
						numberDeleted = 0;

					if (isEditing)
					{
						RCNativeFactory.NotifyTextChangeComplete(id, oldText,
								newText, insertionStart, insertionText,
								numberDeleted);
					}
				}
			}
		};
		addTextChangedListener(textWatcher);

		OnEditorActionListener editorActionListener = new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event)
			{
				// Every listed IME action, including NEXT and NONE, is treated as a submit.
				boolean consumed = actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_NONE;

				if (consumed)
				{
					// Submit field; a field that keeps its focus goes on reporting edits
					isEditing = view.hasFocus();
					RCNativeFactory.NotifyTextOnSubmit(view.getId());
				}

				// Returning false leaves the action unconsumed, so the platform's default handling
				// still runs after the notification.
				return false;
			}
		};
		setOnEditorActionListener(editorActionListener);

		isPassword = false;
		// Plain text listener without auto-capitalization or auto-text; the input type it reports
		// follows isPassword at the moment it is asked, adding the password variation and
		// no-suggestions flag.
		mKeyListener = new TextKeyListener(TextKeyListener.Capitalize.NONE,
				false)
		{

			@Override
			public int getInputType()
			{
				int inputType = InputType.TYPE_CLASS_TEXT;
				if (isPassword)
				{
					inputType = InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				}
				return inputType;
			}
		};
		// default value
		setTransformationMethod(SingleLineTransformationMethod.getInstance());
		setSingleLine();
		// The keyboard's action key shows Done, which the editor listener handles as a submit.
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public boolean getIsPassword()
	{
		return isPassword;
	}

	public void setEditTextPassword(boolean isPassword)
	{
		this.isPassword = isPassword;
		// Only the display transformation changes here; the input type is left as it is.
		TransformationMethod tranMethod = isPassword ? PasswordTransformationMethod
				.getInstance()
				: SingleLineTransformationMethod.getInstance();
		setTransformationMethod(tranMethod);
	}

	/**
	 * @return the readonly
	 */
	public boolean isReadOnly()
	{
		// True when no key listener is attached, as setReadOnly(true) leaves it.
		return getKeyListener() == null;
	}

	/**
	 * @param isReadOnly
	 *            the readonly to set
	 */
	public void setReadOnly(boolean isReadOnly)
	{
		// A null listener blocks typing, which isReadOnly detects; otherwise the stored text
		// listener is put back.
		KeyListener keyListener = null;
		if (!isReadOnly)
		{
			keyListener = mKeyListener;
		}
		setKeyListener(keyListener);
	}

	/**
	 * @return the size
	 */
	public float getEditTextSize()
	{
		// Converts pixels back to dip, for example 48 px at density 2.0 gives 24.
		return getTextSize() / getResources().getDisplayMetrics().density;
	}

	/**
	 * @param textSize
	 *            the textsize to set
	 */
	public void setEditTextSize(float textSize)
	{
		// The size is taken in dip, as getEditTextSize returns it.
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}

	public String getEditTextInputType()
	{
		String textInputType = "unknown";
		int currentType = getInputType();

		// Class, flags and variation are checked in that order and each match overwrites the
		// earlier name, so an email text type reads "email" rather than "default".
		int varType = InputType.TYPE_MASK_CLASS & currentType;
		switch (varType)
		{
		case InputType.TYPE_CLASS_TEXT:
			textInputType = "default";
			break;
		case InputType.TYPE_CLASS_PHONE:
			textInputType = "phone";
			break;
		case InputType.TYPE_CLASS_NUMBER:
			textInputType = "number";
			break;
		default:
			break;
		}

		// Matches only when the flag bits equal the decimal flag exactly.
		int varClass = InputType.TYPE_MASK_FLAGS & currentType;
		switch (varClass)
		{
		case InputType.TYPE_NUMBER_FLAG_DECIMAL:
			textInputType = "decimal";
			break;
		}

		int varVariation = InputType.TYPE_MASK_VARIATION & currentType;
		switch (varVariation)
		{
		case InputType.TYPE_TEXT_VARIATION_URI:
			textInputType = "url";
			break;
		case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
			textInputType = "email";
			break;
		}
		return textInputType;
	}

	/**
	 * @param theInputType
	 *            the input type to set
	 */
	public void setEditTextInputType(String theInputType)
	{
		// Unknown names, including "default", leave input at TYPE_NULL, and when not in password
		// mode the current type is then kept.
		int input = InputType.TYPE_NULL;
		if ("number".equals(theInputType))
		{
			input = InputType.TYPE_CLASS_NUMBER;
		} else if ("email".equals(theInputType))
		{
			input = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| InputType.TYPE_CLASS_TEXT;
		} else if ("phone".equals(theInputType))
		{
			input = InputType.TYPE_CLASS_PHONE;
		} else if ("url".equals(theInputType))
		{
			input = InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
		} else if ("decimal".equals(theInputType))
		{
			input = InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_CLASS_NUMBER;
		}

		if (isPassword)
		{
			input |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}

		if (input != InputType.TYPE_NULL)
			setInputType(input);
	}

	/**
	 * @return the align
	 */
	public String getEditTextAlign()
	{
		// Any horizontal gravity other than center, right or left yields "unknown".
		String editTextAlignment = "unknown";
		int gravity = getGravity();
		int hGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		switch (hGravity)
		{
		case Gravity.CENTER_HORIZONTAL:
			editTextAlignment = "center";
			break;
		case Gravity.RIGHT:
			editTextAlignment = "right";
			break;
		case Gravity.LEFT:
			editTextAlignment = "left";
			break;
		}

		return editTextAlignment;
	}

	/**
	 * @param align
	 *            the align to set
	 */
	public void setEditTextAlign(String align)
	{
		// Unrecognized names fall back to left.
		int gravity = Gravity.LEFT;
		if ("left".equals(align))
		{
			gravity = Gravity.LEFT;

		} else if ("center".equals(align))
		{
			gravity = Gravity.CENTER_HORIZONTAL;

		} else if ("right".equals(align))
		{
			gravity = Gravity.RIGHT;
		}

		// Retain vertical alignment. Set new horizontal alignment.
		gravity |= getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
		setGravity(gravity);
	}

	/**
	 * @return the color
	 */
	public int getEditTextColor()
	{
		return mTextColor;
	}

	/**
	 * @param textColor
	 *            the textColor to set
	 */
	public void setEditTextColor(int textColor)
	{
		mTextColor = textColor;
		setTextColor(textColor);
	}

	public void setEditTextFont(String theFont)
	{
	}
}
