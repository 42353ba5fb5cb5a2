/*
 * Connects the in-app message view lifecycle listener interface to managed .NET code running in
 * the Mono runtime. Loading the class runs the static block, which registers the class and its
 * native method table with mono.android.Runtime. The constructor then activates the matching
 * managed peer. Each public interface callback passes its arguments unchanged to a private native
 * method, and the runtime routes that method to the managed handler named in the table. The
 * reference list keeps Java objects reachable for as long as the managed side needs them.
 */
package mono.com.appboy.ui.inappmessage.listeners;

public class IInAppMessageViewLifecycleListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.appboy.ui.inappmessage.listeners.IInAppMessageViewLifecycleListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry holds four colon-separated fields: a native method name,
		// its JNI signature, the name of the managed handler getter and the managed type that
		// supplies that handler. The trailing empty string only closes the concatenation. Every
		// name and signature here has to match a native declaration below.
		__md_methods = 
			"n_afterClosed:(Lcom/appboy/models/IInAppMessage;)V:GetAfterClosed_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageViewLifecycleListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_afterOpened:(Landroid/view/View;Lcom/appboy/models/IInAppMessage;)V:GetAfterOpened_Landroid_view_View_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageViewLifecycleListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_beforeClosed:(Landroid/view/View;Lcom/appboy/models/IInAppMessage;)V:GetBeforeClosed_Landroid_view_View_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageViewLifecycleListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_beforeOpened:(Landroid/view/View;Lcom/appboy/models/IInAppMessage;)V:GetBeforeOpened_Landroid_view_View_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageViewLifecycleListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onButtonClicked:(Lcom/appboy/ui/inappmessage/InAppMessageCloser;Lcom/appboy/models/MessageButton;Lcom/appboy/models/IInAppMessageImmersive;)V:GetOnButtonClicked_Lcom_appboy_ui_inappmessage_InAppMessageCloser_Lcom_appboy_models_MessageButton_Lcom_appboy_models_IInAppMessageImmersive_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageViewLifecycleListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onClicked:(Lcom/appboy/ui/inappmessage/InAppMessageCloser;Landroid/view/View;Lcom/appboy/models/IInAppMessage;)V:GetOnClicked_Lcom_appboy_ui_inappmessage_InAppMessageCloser_Landroid_view_View_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageViewLifecycleListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onDismissed:(Landroid/view/View;Lcom/appboy/models/IInAppMessage;)V:GetOnDismissed_Landroid_view_View_Lcom_appboy_models_IInAppMessage_Handler:Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageViewLifecycleListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		// This runs once, at class initialization, so the native methods are bound before any
		// instance can receive a callback.
		mono.android.Runtime.register ("Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageViewLifecycleListenerImplementor, AppboyPlatform.AndroidBinding", IInAppMessageViewLifecycleListenerImplementor.class, __md_methods);
	}


	public IInAppMessageViewLifecycleListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class activates the managed peer here; a subclass
		// instance skips this call.
		if (getClass () == IInAppMessageViewLifecycleListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Appboy.UI.Inappmessage.Listeners.IInAppMessageViewLifecycleListenerImplementor, AppboyPlatform.AndroidBinding", "", this, new java.lang.Object[] {  });
	}


	public void afterClosed (com.appboy.models.IInAppMessage p0)
	{
		// Nothing is checked before forwarding, so a null message or view reaches the managed
		// handler as it was passed.
		n_afterClosed (p0);
	}

	private native void n_afterClosed (com.appboy.models.IInAppMessage p0);


	public void afterOpened (android.view.View p0, com.appboy.models.IInAppMessage p1)
	{
		n_afterOpened (p0, p1);
	}

	private native void n_afterOpened (android.view.View p0, com.appboy.models.IInAppMessage p1);


	public void beforeClosed (android.view.View p0, com.appboy.models.IInAppMessage p1)
	{
		n_beforeClosed (p0, p1);
	}

	private native void n_beforeClosed (android.view.View p0, com.appboy.models.IInAppMessage p1);


	public void beforeOpened (android.view.View p0, com.appboy.models.IInAppMessage p1)
	{
		n_beforeOpened (p0, p1);
	}

	private native void n_beforeOpened (android.view.View p0, com.appboy.models.IInAppMessage p1);


	public void onButtonClicked (com.appboy.ui.inappmessage.InAppMessageCloser p0, com.appboy.models.MessageButton p1, com.appboy.models.IInAppMessageImmersive p2)
	{
		// Button clicks pass the closer, the clicked button and the immersive message in that
		// order, matching the signature registered for n_onButtonClicked.
		n_onButtonClicked (p0, p1, p2);
	}

	private native void n_onButtonClicked (com.appboy.ui.inappmessage.InAppMessageCloser p0, com.appboy.models.MessageButton p1, com.appboy.models.IInAppMessageImmersive p2);


	public void onClicked (com.appboy.ui.inappmessage.InAppMessageCloser p0, android.view.View p1, com.appboy.models.IInAppMessage p2)
	{
		n_onClicked (p0, p1, p2);
	}

	private native void n_onClicked (com.appboy.ui.inappmessage.InAppMessageCloser p0, android.view.View p1, com.appboy.models.IInAppMessage p2);


	public void onDismissed (android.view.View p0, com.appboy.models.IInAppMessage p1)
	{
		n_onDismissed (p0, p1);
	}

	private native void n_onDismissed (android.view.View p0, com.appboy.models.IInAppMessage p1);

	/**
	 * Holds strong references to objects that the managed side adds, so the Java collector cannot
	 * reclaim them while this peer still uses them.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so a peer that never receives references never
		// allocates one.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing before any add is a no-op, and the emptied list is kept for later adds.
		if (refList != null)
			refList.clear ();
	}
}
