/*
 * Routes Appboy in-app message manager events to a managed listener: before display, on receipt,
 * on message or button clicks, and on dismissal. Each public method forwards its arguments
 * unchanged to a native n_ method bound through the table registered in the static block. It
 * returns the managed result directly, whether an InAppMessageOperation, a boolean or nothing. The
 * constructor activates the managed peer only for this exact class.
 */
package mono.com.appboy.ui.inappmessage.listeners;

public class IInAppMessageManagerListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Five entries, one per listener method, and the return codes show their shapes:
		// Lcom/appboy/ui/inappmessage/InAppMessageOperation; for the pre-display hook, Z for
		// receipt and both click handlers, and V for dismissal.
		__md_methods = 
			"n_beforeInAppMessageDisplayed:(Lcom/appboy/models/IInAppMessage;)Lcom/appboy/ui/inappmessage/InAppMessageOperation;:GetBeforeInAppMessageDisplayed_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onInAppMessageButtonClicked:(Lcom/appboy/models/MessageButton;Lcom/appboy/ui/inappmessage/InAppMessageCloser;)Z:GetOnInAppMessageButtonClicked_Lcom_appboy_models_MessageButton_Lcom_appboy_ui_inappmessage_InAppMessageCloser_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onInAppMessageClicked:(Lcom/appboy/models/IInAppMessage;Lcom/appboy/ui/inappmessage/InAppMessageCloser;)Z:GetOnInAppMessageClicked_Lcom_appboy_models_IInAppMessage_Lcom_appboy_ui_inappmessage_InAppMessageCloser_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onInAppMessageDismissed:(Lcom/appboy/models/IInAppMessage;)V:GetOnInAppMessageDismissed_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onInAppMessageReceived:(Lcom/appboy/models/IInAppMessage;)Z:GetOnInAppMessageReceived_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerImplementor, AppboyPlatform.AndroidBinding", IInAppMessageManagerListenerImplementor.class, __md_methods);
	}

	public IInAppMessageManagerListenerImplementor ()
	{
		super ();
		// The empty constructor signature and empty argument array match this Java constructor,
		// which takes no parameters.
		if (getClass () == IInAppMessageManagerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageManagerListenerImplementor, AppboyPlatform.AndroidBinding", "", this, new java.lang.Object[] {  });
	}

	@Override
	public com.appboy.ui.inappmessage.InAppMessageOperation beforeInAppMessageDisplayed (com.appboy.models.IInAppMessage p0)
	{
		// The returned operation object comes straight from the managed handler, so any null it
		// yields reaches the Appboy caller unchanged.
		return n_beforeInAppMessageDisplayed (p0);
	}

	private native com.appboy.ui.inappmessage.InAppMessageOperation n_beforeInAppMessageDisplayed (com.appboy.models.IInAppMessage p0);


	@Override
	public boolean onInAppMessageButtonClicked (com.appboy.models.MessageButton p0, com.appboy.ui.inappmessage.InAppMessageCloser p1)
	{
		// Receives the pressed button and a closer object; both travel to the managed side, which
		// decides the boolean result.
		return n_onInAppMessageButtonClicked (p0, p1);
	}

	private native boolean n_onInAppMessageButtonClicked (com.appboy.models.MessageButton p0, com.appboy.ui.inappmessage.InAppMessageCloser p1);


	@Override
	public boolean onInAppMessageClicked (com.appboy.models.IInAppMessage p0, com.appboy.ui.inappmessage.InAppMessageCloser p1)
	{
		return n_onInAppMessageClicked (p0, p1);
	}

	private native boolean n_onInAppMessageClicked (com.appboy.models.IInAppMessage p0, com.appboy.ui.inappmessage.InAppMessageCloser p1);


	@Override
	public void onInAppMessageDismissed (com.appboy.models.IInAppMessage p0)
	{
		// Dismissal has no result, so this call only notifies the managed side.
		n_onInAppMessageDismissed (p0);
	}

	private native void n_onInAppMessageDismissed (com.appboy.models.IInAppMessage p0);


	@Override
	public boolean onInAppMessageReceived (com.appboy.models.IInAppMessage p0)
	{
		return n_onInAppMessageReceived (p0);
	}

	private native boolean n_onInAppMessageReceived (com.appboy.models.IInAppMessage p0);

	/**
	 * Null until monodroidAddReference first runs; monodroidClearReferences empties it without
	 * discarding it, and does nothing while it is still null.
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
