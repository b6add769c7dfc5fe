// Stand-in for Google Play services' Plus Person (a sign-in service; not served).
package com.google.android.gms.plus.model.people;

import android.net.Uri;

public class Person
{
	private final String m_Id;

	public Person(String id) { m_Id = id; }

	public String getId() { return m_Id; }

	public Image getImage() { return new Image("https://plus.google.com/s2/photos/profile/" + Uri.encode(m_Id)); }

	public static class Image
	{
		private final String m_Url;

		Image(String url) { m_Url = url; }

		public String getUrl() { return m_Url; }
	}
}
