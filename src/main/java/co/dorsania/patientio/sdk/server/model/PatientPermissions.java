/*
 * Lists three permission levels: None, ReadOnly and ReadWrite.
 */
package co.dorsania.patientio.sdk.server.model;

public enum PatientPermissions
{
	None,
	ReadOnly,
	ReadWrite
}
