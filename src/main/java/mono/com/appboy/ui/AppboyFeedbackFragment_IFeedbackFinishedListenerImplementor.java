/*
 * Forwards Appboy's feedback-finished listener callbacks to managed code. The static block
 * registers this class and its native method table with the Mono runtime when the class loads, so
 * the two n_ methods are bound before any instance calls them. The constructor then creates the
 * managed peer, and each interface method passes its arguments straight through and returns
 * whatever the managed handler returns.
 */
package mono.com.appboy.ui;

public class AppboyFeedbackFragment_IFeedbackFinishedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.appboy.ui.AppboyFeedbackFragment.IFeedbackFinishedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry holds colon-separated fields: native method name, JNI
		// signature, handler getter, and invoker type with assembly;
		// (Ljava/lang/String;)Ljava/lang/String; reads as one String argument returning a String.
		__md_methods = 
			"n_beforeFeedbackSubmitted:(Ljava/lang/String;)Ljava/lang/String;:GetBeforeFeedbackSubmitted_Ljava_lang_String_Handler:Com.Appboy.UI.AppboyFeedbackFragment/IFeedbackFinishedListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"n_onFeedbackFinished:(Lcom/appboy/ui/AppboyFeedbackFragment$FeedbackResult;)V:GetOnFeedbackFinished_Lcom_appboy_ui_AppboyFeedbackFragment_FeedbackResult_Handler:Com.Appboy.UI.AppboyFeedbackFragment/IFeedbackFinishedListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Appboy.UI.AppboyFeedbackFragment+IFeedbackFinishedListenerImplementor, AppboyPlatform.AndroidBinding", AppboyFeedbackFragment_IFeedbackFinishedListenerImplementor.class, __md_methods);
	}

	public AppboyFeedbackFragment_IFeedbackFinishedListenerImplementor ()
	{
		super ();
		// The exact-class test skips activation when a subclass is constructed, so a subclass is
		// not bound to this managed type name.
		if (getClass () == AppboyFeedbackFragment_IFeedbackFinishedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Appboy.UI.AppboyFeedbackFragment+IFeedbackFinishedListenerImplementor, AppboyPlatform.AndroidBinding", "", this, new java.lang.Object[] {  });
	}

	@Override
	public java.lang.String beforeFeedbackSubmitted (java.lang.String p0)
	{
		return n_beforeFeedbackSubmitted (p0);
	}

	private native java.lang.String n_beforeFeedbackSubmitted (java.lang.String p0);


	@Override
	public void onFeedbackFinished (com.appboy.ui.AppboyFeedbackFragment.FeedbackResult p0)
	{
		n_onFeedbackFinished (p0);
	}

	private native void n_onFeedbackFinished (com.appboy.ui.AppboyFeedbackFragment.FeedbackResult p0);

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
