// Stand-in for the Vungle SDK's ad configuration (an ad service, not served): it keeps what is set.
package com.vungle.publisher;

public class AdConfig
{
	private boolean m_Incentivized;
	private String m_IncentivizedUserId;

	public void setIncentivized(boolean incentivized) { m_Incentivized = incentivized; }
	public boolean isIncentivized() { return m_Incentivized; }
	public void setIncentivizedUserId(String id) { m_IncentivizedUserId = id; }
	public String getIncentivizedUserId() { return m_IncentivizedUserId; }
}
