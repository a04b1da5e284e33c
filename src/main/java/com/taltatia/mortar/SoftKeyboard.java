/*
 * Hosts the system soft keyboard on an invisible, focusable View placed in the activity's view
 * container, so native game code can take text input. The static entry points post to the UI
 * thread and act on one shared editor view. That view hands the IME a BaseInputConnection whose
 * Editable reports each change, with its selection and composing range, to the static
 * TextInputListener. Back and Done are reported to the native library, and Done hides the keyboard
 * when the native side returns true. The keyboard type is a static value that is read when the IME
 * asks for a connection.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class SoftKeyboard
{
	static final String 		TAG = "SoftKeyboard";
	/**
	 * Receives every text change from any connection; SetText with notifyListener false clears it
	 * for a moment.
	 */
	private static TextInputListener	m_textInputListener;
	private static IMortarGameView		m_view;
	/**
	 * Created on the first ShowKeyboard and reused after that; HideKeyboard detaches it from the
	 * container but keeps the object.
	 */
	private static TextEditorDummyView	m_textEditor;
	/**
	 * 1 selects a numeric password field, 2 an email field, and any other value plain text.
	 * ShowKeyboard sets it before posting, so onCreateInputConnection sees the new value.
	 */
	private static int 					m_keyboardType;

	static class TextEditorDummyView extends View 
	{
		/**
		 * Nothing in this class changes it, so Done always reaches the native check.
		 */
		private boolean 				m_hideSoftInputWhenDone = true;
		private TextInputConnection		m_inputConnection;
		private String					m_defaultText = "";
		/**
		 * Gates key handling: while it is true, onKeyDown and onKeyUp ignore keys.
		 */
		private boolean					m_softInputHidden = true;
		private KeyListener 			m_keyListener;
		
		public TextEditorDummyView(Context context)
		{
	    	super(context);
	    	
	    	// Capitalizes at sentence starts and enables autotext, and applies hardware key
	    	// presses to the current Editable.
	    	m_keyListener = new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, true);
	    	EnableSoftInput(true);
		}
		
	    /**
	     * The view must be focusable, also in touch mode, for requestFocus and IME attachment to
	     * work.
	     */
	    public void EnableSoftInput(boolean enable)
	    {
	    	Log.i(TAG, "Enabling soft input");
	    	setFocusable(enable);
	    	setFocusableInTouchMode(enable);
	    }
	    
	    InputMethodManager GetIMM()
	    {
	    	return (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    }
	    
	    InputConnection GetLastInputConnection()
	    {
	    	return m_inputConnection;
	    }
		
		public void HideSoftInput()
		{
	    	HideSoftInput(0);
		}
	    
	    /**
	     * Uses the window token, so the view must be attached; the flag is set even if the IME did
	     * not hide.
	     */
	    public void HideSoftInput(final int flags)
	    {
	    	GetIMM().hideSoftInputFromWindow(getWindowToken(), flags);
			m_softInputHidden = true;
	    }
	    
	    public boolean IsSoftInputActive()
	    {
	    	return GetIMM().isActive(this);
	    }
	    
	    /**
	     * Works only on a live connection. Composing spans are removed before the selection moves,
	     * so an unfinished IME composition does not stay underlined. Errors such as out-of-range
	     * indices from setSelection are logged, not thrown.
	     */
	    public void SetSelectedRegion(int selectionStart, int selectionEnd)
	    {
	    	try
	    	{
				Log.i("taltatia.Mortar", "Keyboard: SetSelectedRegion(" + selectionStart + ", " + selectionEnd + ")");

		        if(GetLastInputConnection() != null)
		        {
		        	Editable editableContent = getEditableText();

		        	if(editableContent != null)
		        	{
			            BaseInputConnection.removeComposingSpans(editableContent);
			            Selection.setSelection(editableContent, selectionStart, selectionEnd);
		        	}
		        }
		        
		        UpdateInputMethodManager();
	    	}
	    	catch(Exception	e)
	    	{
				Log.i("taltatia.Mortar", "SetSelectedRegion: Threw exception");
				Log.i("taltatia.Mortar", e.getMessage());
	    	}
	    }
	    
	    /**
	     * m_defaultText seeds the Editable and the initial cursor of the next connection. The
	     * current content is replaced without notifying the listener, and restartInput makes the
	     * IME call onCreateInputConnection again.
	     */
	    public void SetText(String defaultText)
	    {
	    	m_defaultText = defaultText;
	    	
	    	if(m_inputConnection != null)
	    	{
	    		m_inputConnection.SetText(m_defaultText, false);
	    	}
	    	GetIMM().restartInput(this);
	    }

	    public void ShowSoftInput()
	    {
	    	ShowSoftInput(InputMethodManager.SHOW_FORCED);
	    }
	    
	    /**
	     * Marks the view clicked with the IMM, then selects and focuses it before asking for the
	     * keyboard; showSoftInput only works on the focused view.
	     */
	    public void ShowSoftInput(final int flags)
	    {
	    	final InputMethodManager imm = GetIMM();
	    	GeneralUtilities.CallClassMethodSimple(imm, "viewClicked", View.class, this);
	    	setSelected(true);
	        requestFocus();
	        imm.showSoftInput(this, flags);
	    	m_softInputHidden = false;
	    }

	    /**
	     * Reports the current selection and composing range to the IMM only while this view is its
	     * active target; getComposingSpanStart and End return -1 when nothing is composing.
	     */
	    public void UpdateInputMethodManager()
	    {
	    	InputMethodManager inputMethodManager 	= GetIMM();
	    	Editable 		   textEditable 		= getEditableText(); 
	    	
	    	if(textEditable != null && inputMethodManager.isActive(this))
	    	{
	            int selectionStart = Selection.getSelectionStart(textEditable);
	            int selectionEnd = Selection.getSelectionEnd(textEditable);
	            int composeStart = BaseInputConnection.getComposingSpanStart(textEditable);
	            int composeEnd = BaseInputConnection.getComposingSpanEnd(textEditable);

	            Log.i(TAG, "updateSelection(" + selectionStart + ", " + selectionEnd + ", " + composeStart + ", " + composeEnd + ")");
	            inputMethodManager.updateSelection(this, selectionStart, selectionEnd, composeStart, composeEnd);
	    	}
	    }
		
		@Override
		public boolean dispatchKeyEventPreIme(KeyEvent event)
		{
	        // Back is seen before the IME consumes it. The native side is told once, on the press,
	        // that the edit was cancelled, and the event still continues through normal dispatch.
	        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
	        {
	        	NativeGameLib.keyboardProcessCancelled();
	        }
	        
	        return super.dispatchKeyEventPreIme(event);
		}
		
		Editable getEditableText()
		{
			return (m_inputConnection != null) ? m_inputConnection.getEditable() : null;
		}
		
		@Override
	    public boolean onCheckIsTextEditor() 
		{
	        return true;
	    }
		
	    @Override 
	    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	    {
	        outAttrs.initialCapsMode 	= 0;
	        // The cursor starts at the end of the default text: "abc" gives a selection start and
	        // end of 3, and null text gives 0.
	        final int defaultTextLength = (m_defaultText != null) ? m_defaultText.length() : 0;
	        outAttrs.initialSelStart 	= defaultTextLength;
	        outAttrs.initialSelEnd 		= defaultTextLength;

	        switch (m_keyboardType) 
	        {
	        case 1:
	            outAttrs.inputType 		= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
	            break;
	        case 2:
	            outAttrs.inputType 		= InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	            break;
	        default:
	            outAttrs.inputType 		= InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
	            break;
	        }
	        
	        // No fullscreen extract UI and no accessory action; the action key is Done, which
	        // performEditorAction checks for.
	        outAttrs.imeOptions 		= EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION | EditorInfo.IME_ACTION_DONE;
	        
	        // Each call replaces the previous connection, and the new one takes its Editable from
	        // m_defaultText.
	        m_inputConnection 			= new TextInputConnection();
	        
	        // Moves the selection to the end and also pushes that selection to the IMM.
	        SetSelectedRegion(defaultTextLength, defaultTextLength);
	        
			return m_inputConnection;
	    }
	    
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			Editable editable	= getEditableText();

			// Returning false while the keyboard is hidden lets the key continue through normal
			// dispatch.
			if(!m_softInputHidden && editable != null)
				return m_keyListener.onKeyDown(this, editable, keyCode, event);
			
			return false;
		}
		
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event)
	    {
			Editable editable	= getEditableText();
			
	        if(!m_softInputHidden && editable != null)
	        	return m_keyListener.onKeyUp(this, editable, keyCode, event);
	        
			return false;
	    }
	        
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Touches are never consumed, so they pass through to the views underneath.
			return false;
		}
		
		// inner class
		private class TextInputConnection extends BaseInputConnection
		{
			private MyEditable m_stringBuilder;
			
			public TextInputConnection()
			{
				// true makes this a full editor connection backed by getEditable.
				super(TextEditorDummyView.this, true);
				m_stringBuilder = new MyEditable(m_defaultText);
			}

			class MyEditable extends SpannableStringBuilder
			{
				MyEditable()
				{
					super();
				}
				
				MyEditable(CharSequence str)
				{
					super(str);
				}

				/**
				 * insert, delete, append and clear on SpannableStringBuilder all route through
				 * this overload, so every edit reaches TextChanged.
				 */
				@Override
				public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend)
				{
					super.replace(start, end, tb, tbstart, tbend);

					// Called after super.replace so the listener sees the text after the edit.
					TextInputConnection.this.TextChanged();

					return this;
				}
			}

			int GetComposeEnd()
			{
				return getComposingSpanEnd(m_stringBuilder);
			}
			
			int GetComposeStart()
			{
				return getComposingSpanStart(m_stringBuilder);
			}
			
			int GetSelectEnd()
			{
				return Selection.getSelectionEnd(m_stringBuilder);
			}
			
			int GetSelectStart()
			{
				return Selection.getSelectionStart(m_stringBuilder);
			}

			@Override
			public boolean commitText(CharSequence text, int newCursorPosition)
			{
				boolean returnVal = super.commitText(text, newCursorPosition);
				return returnVal;
			}

			@Override
			public Editable getEditable()
			{
				return m_stringBuilder;
			}

			@Override
			public boolean performEditorAction(int actionCode)
			{
				// 6 is EditorInfo.IME_ACTION_DONE. The keyboard hides only when the native side
				// accepts the text, and super is called in either case.
				if(m_hideSoftInputWhenDone && (actionCode == 6))
				{
					if(NativeGameLib.keyboardProcessDone())
					{
						HideSoftInput();
					}
				}
				
				return super.performEditorAction(actionCode);
			}

			void SetText(String text)
			{
				SetText(text, true);
			}
			
			/**
			 * clear and append each fire TextChanged, so with notification on the listener is
			 * called twice, first with "" and then with the full text. With it off, the listener
			 * is cleared around both calls and restored afterwards.
			 */
			void SetText(String text, boolean notifyListener)
			{
				TextInputListener temp = m_textInputListener;
				
				if(!notifyListener)
					m_textInputListener = null;
	
				m_stringBuilder.clear();
				m_stringBuilder.append(text);
				
				if(!notifyListener)
					m_textInputListener = temp;
			}
			
			void TextChanged()
			{
				if(m_textInputListener == null)
				{
					return;
				}
				
				final String text = m_stringBuilder.toString();

				// The selection and composing range are read from the same builder; the composing
				// values are -1 when the IME is not composing.
				m_textInputListener.onCommitText(text, GetSelectStart(), GetSelectEnd(), GetComposeStart(), GetComposeEnd());
			}
		}
	}
	
	/**
	 * Hides the keyboard and then detaches the view; the view object is kept for the next
	 * ShowKeyboard.
	 */
	public static void HideKeyboard()
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(m_textEditor != null)
					{
						m_textEditor.HideSoftInput();
						MortarGameActivity.sActivity.mViewContainer.removeView(m_textEditor);
					}
				}
				catch(Exception e)
				{
					Log.w(TAG, "HideKeyboard: Threw exception");
					Log.w(TAG, String.valueOf(e.getMessage()));
				}
			}
		});
	}
	
	public static void Prepare(IMortarGameView view)
	{
		SoftKeyboard.m_view = view;
	}
	
	public static void SetSelectedRegion(final int selectionStart, final int selectionEnd)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(m_textEditor != null)
				{
					m_textEditor.SetSelectedRegion(selectionStart, selectionEnd);
				}
			}
		});
	}
	
	public static void SetText(final String text)
    {
    	MortarGameActivity.sActivity.runOnUiThread(new Runnable()
    	{
			@Override
			public void run()
			{
				try
				{
					if(m_textEditor != null)
					{
						m_textEditor.SetText(text);
					}
				}
				catch(Exception e)
				{
					Log.w(TAG, "SetText: Threw exception");
					Log.w(TAG, String.valueOf(e.getMessage()));
				}
			}
    	});
    }
    
    public static void ShowKeyboard(final String stringVal, int keyboardType, int leftMargin, int topMargin, int right, int bottom)
    {
    	m_keyboardType 									= keyboardType;
    	// The size comes from the rectangle's edges. For example, left 10, top 20, right 110 and
    	// bottom 60 give a 100×40 view with margins (10, 20). These params are built on the
    	// calling thread.
    	FrameLayout.LayoutParams frameLayoutParams 		= new FrameLayout.LayoutParams(right - leftMargin, bottom - topMargin, Gravity.TOP | Gravity.LEFT);
    	
    	frameLayoutParams.topMargin 					= topMargin;
    	frameLayoutParams.leftMargin 					= leftMargin;
    	
    	MortarGameActivity.sActivity.runOnUiThread(new Runnable()
    	{
			@Override
			public void run()
			{
				try
				{
					if(m_textEditor == null)
					{
						m_textEditor = new TextEditorDummyView(MortarGameActivity.sActivity);
					}
					else
					{
						// A reused view is removed first because addView throws
						// IllegalStateException for a child that already has a parent.
						MortarGameActivity.sActivity.mViewContainer.removeView(m_textEditor);
					}
					
					m_textEditor.SetText(stringVal);
					MortarGameActivity.sActivity.mViewContainer.addView(m_textEditor, frameLayoutParams);
					// Shown after addView, because focusing and showing the keyboard need an
					// attached view.
					m_textEditor.ShowSoftInput();
				}
				catch(Exception e)
				{
					Log.w(TAG, "ShowKeyboard: Threw exception");
					Log.w(TAG, String.valueOf(e.getMessage()));
				}
			}
    	});
    }
    
    /**
     * One static listener is shared by every connection the editor view creates.
     */
    public static void setTextInputListener(TextInputListener TextInputListener)
    {
    	m_textInputListener = TextInputListener;
    }
}
