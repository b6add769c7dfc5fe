// Stand-in for Google Play services' Plus API (a sign-in service; not served). The current person
// is made from the account the client signed in with.
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus
{
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final People PeopleApi = new People();

	public static class People
	{
		public Person getCurrentPerson(GoogleApiClient client)
		{
			Account account = client.getAccount();
			return account == null ? null : new Person(account.name);
		}
	}
}
