/*
 * Supplies Appboy with a notification factory implemented in managed code. createNotification
 * hands the configuration provider, context and both Bundles to the native n_createNotification
 * and returns the Notification it produces unchanged. The static block registers the managed type
 * from the VDS.Android.Common assembly with its one-entry method table, and the constructor
 * activates the managed peer.
 */
package norvotra;

public class NotificationHandler
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.appboy.IAppboyNotificationFactory
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature takes four objects (configuration provider, Context and two Bundles) and
		// returns android/app/Notification; the order must match the native declaration.
		__md_methods = 
			"n_createNotification:(Lcom/appboy/configuration/AppboyConfigurationProvider;Landroid/content/Context;Landroid/os/Bundle;Landroid/os/Bundle;)Landroid/app/Notification;:GetCreateNotification_Lcom_appboy_configuration_AppboyConfigurationProvider_Landroid_content_Context_Landroid_os_Bundle_Landroid_os_Bundle_Handler:Com.Appboy.IAppboyNotificationFactoryInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		mono.android.Runtime.register ("VDS.Android.Common.AppboyNotifications.NotificationHandler, VDS.Android.Common", NotificationHandler.class, __md_methods);
	}

	public NotificationHandler ()
	{
		super ();
		if (getClass () == NotificationHandler.class)
			mono.android.TypeManager.Activate ("VDS.Android.Common.AppboyNotifications.NotificationHandler, VDS.Android.Common", "", this, new java.lang.Object[] {  });
	}

	@Override
	public android.app.Notification createNotification (com.appboy.configuration.AppboyConfigurationProvider p0, android.content.Context p1, android.os.Bundle p2, android.os.Bundle p3)
	{
		return n_createNotification (p0, p1, p2, p3);
	}

	private native android.app.Notification n_createNotification (com.appboy.configuration.AppboyConfigurationProvider p0, android.content.Context p1, android.os.Bundle p2, android.os.Bundle p3);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
