/*
 * Pairs an ad-space alias with the MoPub native response stored for it. The response is null until
 * SetResponse is called.
 */
package com.taltatia.mortar;

import com.mopub.nativeads.NativeResponse;

class NativeAdUnit 
{
	public NativeAdUnit(String alias)
	{
		m_adSpaceAlias = alias;
		m_nativeResponse = null;
	}
	
	public String GetAdSpaceAlias()
	{
		return m_adSpaceAlias;
	}
	
	public NativeResponse GetResponse()
	{
		return m_nativeResponse;
	}
	
	public void SetResponse(NativeResponse response)
	{
		m_nativeResponse = response;
	}
	
	private String m_adSpaceAlias;
	NativeResponse m_nativeResponse;
}
