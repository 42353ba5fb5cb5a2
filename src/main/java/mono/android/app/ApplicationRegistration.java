/*
 * Registers two managed application types with the Mono runtime, pairing each assembly-qualified
 * name with its Java class (cvsapp and the crc641e8d66ed419c70b3 MainApplication) and that class's
 * native method table.
 */
package mono.android.app;

public class ApplicationRegistration {

	public static void registerApplications ()
	{
		mono.android.Runtime.register ("ClassicVegasSlots.Android.CVSMainApplication, VDS.Android, Version=1.0.0.464, Culture=neutral, PublicKeyToken=null", com.playtika.cvsapp.class, com.playtika.cvsapp.__md_methods);
		mono.android.Runtime.register ("VDS.Android.Common.MainApplication, VDS.Android.Common, Version=1.0.0.464, Culture=neutral, PublicKeyToken=null", crc641e8d66ed419c70b3.MainApplication.class, crc641e8d66ed419c70b3.MainApplication.__md_methods);
	}
}
