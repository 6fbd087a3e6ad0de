package com.syranor.EngineV4s.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * GaIME's input filter. It keeps the text within _maxByte bytes, counted as IME_GETTEXT hands
 * them to the engine, cutting typed or pasted text at a whole character. A limit of 0 or less
 * lets everything through.
 */
public class ByteLengthFilter implements InputFilter
{
	public int _maxByte;

	public void setMaxByte(int maxByte)
	{
		_maxByte = maxByte;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		if (_maxByte <= 0)
			return null;

		String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
		int room = _maxByte - kept.getBytes().length;

		String added = source.subSequence(start, end).toString();
		if (added.getBytes().length <= room)
			return null;

		int cut = 0;
		while (cut < added.length())
		{
			int next = added.offsetByCodePoints(cut, 1);
			room -= added.substring(cut, next).getBytes().length;
			if (room < 0)
				break;
			cut = next;
		}

		return source.subSequence(start, start + cut);
	}
}
