/*
 * Shared base for authorization-code fragments. It holds the patient and sponsor that subclasses
 * fill in, plus the key used for locker requests. Each subclass supplies its own authorization
 * code.
 */
package co.dorsania.patientio.fragment;

import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;

public abstract class AuthorizationCodeBaseFragment extends FormFragment {

	static final String KEY_AUTHORIZATION_CODE_FRAGMENT = "KEY_AUTHORIZATION_CODE_FRAGMENT";

	User mPatient;
	Sponsor mSponsor;

	public abstract String getAuthorizationCode();

	public User getPatient() {
		return mPatient;
	}

	public void setPatient(User patient) {
		mPatient = patient;
	}

	public Sponsor getSponsor() {
		return mSponsor;
	}

	public void setSponsor(Sponsor sponsor) {
		mSponsor = sponsor;
	}

}
