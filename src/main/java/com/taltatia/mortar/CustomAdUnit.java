/*
 * A MoPub banner view that starts hidden and carries an ad-space alias, a nominal size, scale
 * factors, pixel borders and tracking parameters. The setters for scale and borders raise a change
 * flag only when a value actually differs, and HasChangedSinceLastCheck reads and clears that
 * flag. GetPixelData renders the view offscreen and resamples the result back to the nominal size.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

class CustomAdUnit extends MoPubView
{
	public CustomAdUnit(Activity activity, String alias, int width, int height)
	{
		super(activity);
		// The view stays GONE until other code decides to show it.
		setVisibility(View.GONE);
		m_adSpaceAlias = alias;
		m_width = width;
		m_height = height;
		m_scaleWidth = 1;
		m_scaleHeight = 1;
		m_isLoaded = false;
		m_hasChanged = false;
		m_hasBeenAdded = false;
		m_trackingParameters = new HashMap<String, String>();
	}

	public void FlagChanged()
	{
		m_hasChanged = true;
	}

	public String GetAdSpaceAlias()
	{
		return m_adSpaceAlias;
	}

	public int GetHeight()
	{
		return m_height;
	}

	public float GetHeightScale()
	{
		return m_scaleHeight;
	}

	/**
	 * Draws the view into a bitmap enlarged by the borders, reads the scaled region starting at
	 * (left, top), then nearest-neighbour samples it to width × height. For example, at 320×50
	 * with scale 2 the region is 640×100, and target pixel (x, y) takes source pixel (2x, 2y).
	 */
	public int [] GetPixelData()
	{
		int leftStart = m_leftBorder;
		int topStart = m_topBorder;
		int origWidth = m_width;
		int origHeight = m_height;
		float scaleWidth = m_scaleWidth;
		float scaleHeight = m_scaleHeight;
		int finalWidth = (int)(origWidth * scaleWidth);
		int finalHeight = (int)(origHeight * scaleHeight);

		Bitmap bm = Bitmap.createBitmap(finalWidth + leftStart, finalHeight + topStart, Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(bm);
		int [] src = new int[finalWidth * finalHeight];
		draw(ca);
		bm.getPixels(src, 0, finalWidth, leftStart, topStart, finalWidth, finalHeight);
		int maxIdx = src.length-1;
		int [] trg = new int[origWidth * origHeight];
		for (int x = 0; x < origWidth; x++)
		{
			for (int y = 0; y < origHeight; y++)
			{
				int idx = (int)(y*scaleHeight) * finalWidth + (int)(x*scaleWidth);
				// The index is clamped to the last source pixel so that float rounding in
				// y*scaleHeight or x*scaleWidth can never read past the array.
				if (idx > maxIdx)
				{
					idx = maxIdx;
				}
				trg[y * origWidth + x] = src[idx];
			}
		}
		return trg;
	}
	
	public String GetTrackingParameter(String param)
	{
		return m_trackingParameters.get(param);
	}
	
	public Map<String, String> GetTrackingParameterMap()
	{
		// Returns the field itself, so changes made by callers alter this unit's parameters.
		return m_trackingParameters;
	}

	public int GetWidth()
	{
		return m_width;
	}

	public float GetWidthScale()
	{
		return m_scaleWidth;
	}

	public boolean HasBeenAdded()
	{
		return m_hasBeenAdded;
	}

	/**
	 * Reading clears the flag, so each change is reported to one check only.
	 */
	public boolean HasChangedSinceLastCheck()
	{
		boolean result = m_hasChanged;
		m_hasChanged = false;
		return result;
	}

	public boolean IsLoaded()
	{
		return m_isLoaded;
	}

	/**
	 * Equal values leave the change flag untouched.
	 */
	public void SetBorders(int left, int top)
	{
		if (m_leftBorder != left ||
		    m_topBorder != top)
		{
			m_leftBorder = left;
			m_topBorder = top;
			m_hasChanged = true;
		}
	}

	public void SetHasBeenAdded(boolean added)
	{
		m_hasBeenAdded = added;
	}

	public void SetLoaded(boolean loaded)
	{
		m_isLoaded = loaded;
	}

	public void SetSizeScale(float width, float height)
	{
		if (m_scaleWidth != width ||
		    m_scaleHeight != height)
		{
			m_scaleWidth = width;
			m_scaleHeight = height;
			m_hasChanged = true;
		}
	}

	public void SetTrackingParameter(String param, String value)
	{
		m_trackingParameters.put(param, value);
	}

	private boolean m_hasBeenAdded;
	private boolean m_hasChanged;
	private boolean m_isLoaded;
	private String m_adSpaceAlias;
	private int m_leftBorder;
	private int m_topBorder;
	private int m_width;
	private int m_height;
	private float m_scaleWidth;
	private float m_scaleHeight;
	private Map<String, String> m_trackingParameters;
}
