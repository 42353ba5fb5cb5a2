/*
 * Forwards the four HTML in-app message actions from Appboy to a managed listener. Each public
 * method takes the message, a String and a Bundle, and passes them to its native counterpart. The
 * three boolean callbacks return the managed result as is, while onCloseClicked returns nothing.
 * The static block registers all four native methods in one table when the class loads, and the
 * constructor activates the managed peer.
 */
package mono.com.appboy.ui.inappmessage.listeners;

public class IHtmlInAppMessageActionListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.appboy.ui.inappmessage.listeners.IHtmlInAppMessageActionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// All four entries share the argument list (IInAppMessage, String, Bundle) and differ only
		// in the return code, V for onCloseClicked and Z for the other three; each must match the
		// native declarations below.
		__md_methods = 
			"n_onCloseClicked:(Lcom/appboy/models/IInAppMessage;Ljava/lang/String;Landroid/os/Bundle;)V:GetOnCloseClicked_Lcom_appboy_models_IInAppMessage_Ljava_lang_String_Landroid_os_Bundle_Handler:Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onCustomEventFired:(Lcom/appboy/models/IInAppMessage;Ljava/lang/String;Landroid/os/Bundle;)Z:GetOnCustomEventFired_Lcom_appboy_models_IInAppMessage_Ljava_lang_String_Landroid_os_Bundle_Handler:Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onNewsfeedClicked:(Lcom/appboy/models/IInAppMessage;Ljava/lang/String;Landroid/os/Bundle;)Z:GetOnNewsfeedClicked_Lcom_appboy_models_IInAppMessage_Ljava_lang_String_Landroid_os_Bundle_Handler:Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onOtherUrlAction:(Lcom/appboy/models/IInAppMessage;Ljava/lang/String;Landroid/os/Bundle;)Z:GetOnOtherUrlAction_Lcom_appboy_models_IInAppMessage_Ljava_lang_String_Landroid_os_Bundle_Handler:Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerImplementor, AppboyPlatform.AndroidBinding", IHtmlInAppMessageActionListenerImplementor.class, __md_methods);
	}

	public IHtmlInAppMessageActionListenerImplementor ()
	{
		super ();
		// Activation runs only when this exact class is instantiated; a subclass constructor
		// reaching this point skips it.
		if (getClass () == IHtmlInAppMessageActionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Appboy.UI.Inappmessage.Listeners.IHtmlInAppMessageActionListenerImplementor, AppboyPlatform.AndroidBinding", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onCloseClicked (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2)
	{
		n_onCloseClicked (p0, p1, p2);
	}

	private native void n_onCloseClicked (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2);


	@Override
	public boolean onCustomEventFired (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2)
	{
		// The boolean comes entirely from the managed handler; this method adds no default or
		// fallback of its own.
		return n_onCustomEventFired (p0, p1, p2);
	}

	private native boolean n_onCustomEventFired (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2);


	@Override
	public boolean onNewsfeedClicked (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2)
	{
		return n_onNewsfeedClicked (p0, p1, p2);
	}

	private native boolean n_onNewsfeedClicked (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2);


	@Override
	public boolean onOtherUrlAction (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2)
	{
		return n_onOtherUrlAction (p0, p1, p2);
	}

	private native boolean n_onOtherUrlAction (com.appboy.models.IInAppMessage p0, java.lang.String p1, android.os.Bundle p2);

	/**
	 * Holds strong Java references added by the runtime through monodroidAddReference, keeping
	 * those objects reachable while this peer is; it is null until the first addition.
	 */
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
