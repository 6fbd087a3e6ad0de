/*
 * Hidden text field that lets a polling engine thread drive the soft keyboard. IME_OPEN sets the
 * input type, options, starting text and byte limit, then shows the keyboard on the UI thread. The
 * engine then polls IME_GETTEXT for changed text and IME_UPDATE for the moment input ends. The
 * Done action, Back and, in multiline mode, Enter set imeClose, and IME_CLOSE hides the keyboard;
 * volatile flags carry this state between the UI thread and the caller.
 */
package com.syranor.EngineV4s.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syranor.EngineV4s.GaApp;

public class GaIME extends EditText 
{	
	private static final String TAG = "GaIME";

	/**
	 * Bit flags combined into imeMode; the two high bits pick keyboard options and can be added to
	 * any of the others.
	 */
	public static final int IME_MODE__TEXT		= 0x0001;	/*	one line */
	public static final int IME_MODE__NUMBER	= 0x0002;
	public static final int IME_MODE__PHONE		= 0x0004;
	public static final int IME_MODE__DATETIME	= 0x0008;
	public static final int IME_MODE__EMAIL		= 0x0010;	/* email addresses, one line */

	public static final int IME_MODE__ASCII		= 0x0020;
	public static final int IME_MODE__ENCRYPTION= 0x0040;
	public static final int IME_MODE__MULTILINE	= 0x0080;

	public static final int IME_MODE__NO_EXTRACT_UI = 0x20000000; // no extract ui 옵션	
	public static final int IME_MODE__SYMBOLIC		= 0x10000000; // 심볼 키보드
		
	public int imeMode;
	public String defaultText;
	
	public InputMethodManager imm;
	public ByteLengthFilter filter;
	public InputFilter[] filters;
	
	/**
	 * imeOpen is set by the UI runnable in IME_OPEN and cleared by IME_CLOSE or IME_UPDATE;
	 * imeClose marks that input was ended; textChanged marks text not yet read by IME_GETTEXT.
	 */
	public volatile boolean imeOpen;
	public volatile boolean imeClose;
	public volatile boolean textChanged;
	
	public GaIME(Context context) 
	{
		super(context);
		
		defaultText = "";

		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		filter = new ByteLengthFilter();
		filters = new InputFilter[1];
		filters[0] = filter;
		
		setOnEditorActionListener(new OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					imeClose = true;
					return true;
				}
				
				return false;
			}
		});
		
		setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				return false;
			}
		});
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) 
	{
		// This also fires for setText, so opening the field or calling IME_SETTEXT makes the next
		// IME_GETTEXT return text.
		textChanged = true;
		
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	/**
	 * Stores the text as the value Back restores, then applies it on the UI thread.
	 */
	public void IME_SETTEXT(String string) 
	{
		if(GaApp.debug)
			Log.i(TAG, "========== IME_SETTEXT ==========");
		
		defaultText = string;
		
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				setText(defaultText);
			}
		});
	}

	public int IME_GetCursor() 
	{
		return getSelectionStart();
	}

	/**
	 * Clamps the cursor into range: with length 5, a cursor of 9 becomes 5 and -3 becomes 0. It
	 * runs on the UI thread after any text set before it.
	 */
	public void IME_SetCursor(final int _cursor) 
	{
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				int cursor = _cursor;
				if		(cursor < 0)	cursor = 0;
				else if	(length() <= cursor)	cursor = length();
				
				setSelection(cursor);
			}
		});
	}

	/**
	 * Returns the text's default-charset bytes only once per change, else null; the byte limit is
	 * stored on the filter for later input.
	 */
	public byte[] IME_GETTEXT(int maxByte) 
	{
		if (textChanged)
		{
			textChanged = false;

			filter._maxByte = maxByte;
			
			return getText().toString().getBytes();
		}
		
		return null;
	}

	/**
	 * Returns true only when already open, and false otherwise even while the keyboard is being
	 * opened; imeOpen becomes true only when the UI runnable runs, so a second call before then
	 * posts again.
	 */
	public boolean IME_OPEN(int mode, byte[] bytes, int maxByte)
	{
		if(GaApp.debug)
			Log.i(TAG, "IME_OPEN mode:" + mode);
		
		if (imm == null)
		{
			if(GaApp.debug)
				Log.i(TAG, "IME_OPEN failed");
			
			return false;
		}
		
		if (imeOpen)
		{
			if(GaApp.debug)
				Log.i(TAG, "IME_OPEN already");
			
			return true;
		}
				
		imeMode = mode;
		
		filter.setMaxByte(maxByte);
		
		defaultText = new String(bytes);
		
		imeClose = false;
		
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(GaApp.debug)
					Log.i(TAG, "IME_OPEN mGLView.post");
				
				int mode = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				int option = EditorInfo.IME_ACTION_DONE;

				// The TEXT bit wins over NUMBER, PHONE and DATETIME; mode 0x41 gives a text class
				// with its variation replaced by password, and a mode with none of the four bits
				// leaves only the no-suggestions flag.
				if ((imeMode & IME_MODE__TEXT) > 0)
				{
					if ((imeMode & IME_MODE__EMAIL) > 0)	mode = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
					else									mode = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT;
					
					if ((imeMode & IME_MODE__ASCII) > 0)	mode |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
					if ((imeMode & IME_MODE__ENCRYPTION) > 0)	mode = (mode & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_PASSWORD;
					if ((imeMode & IME_MODE__MULTILINE) > 0)	mode |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				}
				else if ((imeMode & IME_MODE__NUMBER) > 0)
				{
					mode = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER;
				}
				else if ((imeMode & IME_MODE__PHONE) > 0)
				{
					mode = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE;
				}
				else if ((imeMode & IME_MODE__DATETIME) > 0)
				{
					mode = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_DATETIME;
				}
				
				String optionStr =  "symbol=false";
				if ((imeMode & IME_MODE__SYMBOLIC) > 0)
				{
					optionStr =  "symbol=true";
				}
				
				// This replaces IME_ACTION_DONE rather than adding to it.
				if ((imeMode & IME_MODE__NO_EXTRACT_UI) > 0)
				{
					option = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
				}
				
				setInputType(mode);
				setImeOptions(option);
				setPrivateImeOptions(optionStr);

				setText(defaultText);
				setSelection(length());
				
				setFilters(filters);

				requestFocus();
				
				// Softkeyboard Show!
				imm.showSoftInput(GaApp.mImeEditText, 0);

				imeOpen = true;
			}
		});
				
		return false;
	}

	public void IME_CLOSE()
	{
		if(GaApp.debug)
			Log.i(TAG, "IME_CLOSE");
		
		if (imm == null)
		{
			if(GaApp.debug)
				Log.i(TAG, "========== IME_CLOSE FATAL ERROR ==========");
			
			return;
		}
		
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(GaApp.debug)
					Log.i(TAG, "IME_CLOSE run");
				
				// Softkeyboard Hide!!
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
				
				imeClose = true;
				imeOpen = false;
			}
		});
	}
	
	public boolean IME_UPDATE()
	{
		// Returns false once after input ends while open, clearing imeOpen; after IME_CLOSE has
		// run, imeOpen is already false, so it returns true.
		if (imeOpen && imeClose)
		{
			imeOpen = false;
			
			if(GaApp.debug)
				Log.i(TAG, "========== IME_UPDATE _mImeEditText._mImeClose ==========");

			return false;
		}
		
		return true;
	}
	
	@Override 
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if (imeOpen && !imeClose)
		{
			// Back restores the text given at open or by IME_SETTEXT and ends input; Enter is
			// consumed in single-line mode, while in multiline mode it ends input and is still
			// passed on.
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
	            {
					setText(defaultText);
					
					imeClose = true;
					
					return true;
	            }
				else if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					if ((imeMode & IME_MODE__MULTILINE) == 0)
					{
						return true;
					}
					
					imeClose = true;
				}
			}
		}
		
		return super.onKeyPreIme(keyCode, event);
	}
}
