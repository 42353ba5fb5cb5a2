/*
 * Connects the touch listener nested inside the swipe-dismiss touch listener to managed code in
 * the Mono runtime. Loading the class registers a two-entry native method table, and the
 * constructor activates the managed peer. Each callback then calls its parameterless native
 * counterpart. The managed side can pin Java objects through the reference list.
 */
package mono.com.appboy.ui.inappmessage.listeners;

public class TouchAwareSwipeDismissTouchListener_ITouchListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.appboy.ui.inappmessage.listeners.TouchAwareSwipeDismissTouchListener.ITouchListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The "/" in the invoker type and the "+" in the registered name both mark a nested
		// managed type.
		__md_methods = 
			"n_onTouchEnded:()V:GetOnTouchEndedHandler:Com.Appboy.UI.Inappmessage.Listeners.TouchAwareSwipeDismissTouchListener/ITouchListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onTouchStartedOrContinued:()V:GetOnTouchStartedOrContinuedHandler:Com.Appboy.UI.Inappmessage.Listeners.TouchAwareSwipeDismissTouchListener/ITouchListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Appboy.UI.Inappmessage.Listeners.TouchAwareSwipeDismissTouchListener+ITouchListenerImplementor, AppboyPlatform.AndroidBinding", TouchAwareSwipeDismissTouchListener_ITouchListenerImplementor.class, __md_methods);
	}


	public TouchAwareSwipeDismissTouchListener_ITouchListenerImplementor ()
	{
		super ();
		// Activation happens only for an instance of exactly this class; subclass instances skip
		// it.
		if (getClass () == TouchAwareSwipeDismissTouchListener_ITouchListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Appboy.UI.Inappmessage.Listeners.TouchAwareSwipeDismissTouchListener+ITouchListenerImplementor, AppboyPlatform.AndroidBinding", "", this, new java.lang.Object[] {  });
	}


	public void onTouchEnded ()
	{
		n_onTouchEnded ();
	}

	private native void n_onTouchEnded ();


	public void onTouchStartedOrContinued ()
	{
		n_onTouchStartedOrContinued ();
	}

	private native void n_onTouchStartedOrContinued ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is allocated on the first added reference.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// If nothing was ever added, there is nothing to clear.
		if (refList != null)
			refList.clear ();
	}
}
