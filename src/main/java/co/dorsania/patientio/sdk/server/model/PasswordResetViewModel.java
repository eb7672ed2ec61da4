/*
 * Holds the email address for a password reset request, with a plain getter and setter.
 */
package co.dorsania.patientio.sdk.server.model;

public class PasswordResetViewModel
{
	private String Email;

	public String getEmail()
	{
		return Email;
	}

	public void setEmail(String _Email)
	{
		Email = _Email;
	}
}
