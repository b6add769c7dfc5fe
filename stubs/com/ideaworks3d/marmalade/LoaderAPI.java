// Stand-in for the Marmalade engine's LoaderAPI (the engine is not served).
package com.ideaworks3d.marmalade;

public class LoaderAPI
{
	public static LoaderActivity getActivity()
	{
		return LoaderActivity.m_Activity;
	}
}
